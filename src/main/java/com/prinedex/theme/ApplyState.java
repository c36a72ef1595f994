/*
 * Groups an applied flag, a theme, a result code and the owning activity.
 */
package com.prinedex.theme;

class ApplyState
{
  boolean applied;
  ThemeInfo info;
  int resultCode;
  final ThemeApplyActivity activity;

  ApplyState(ThemeApplyActivity activity)
  {
	  this.activity = activity;
  }
}
