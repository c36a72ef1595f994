/*
 * Gallery entry that pairs a theme with its adapter position, which getView refreshes.
 */
package com.prinedex.theme;

class ThemeItem
{
  ThemeInfo info;
  int position;
  final ThemeWallpaperChooser chooser;

  ThemeItem(ThemeWallpaperChooser chooser)
  {
	  this.chooser = chooser;
  }
}
