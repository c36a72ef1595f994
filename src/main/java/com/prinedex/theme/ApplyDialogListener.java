/*
 * Dialog button handler that sends the activity's selected theme to
 * ThemeApplyActivity.sendApplyMessage. The button index is not checked, so every button it is
 * bound to does this.
 */
package com.prinedex.theme;

import android.content.DialogInterface;

class ApplyDialogListener
  implements DialogInterface.OnClickListener
{
  final ThemeApplyActivity activity;

  ApplyDialogListener(ThemeApplyActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    ThemeApplyActivity.sendApplyMessage(this.activity, this.activity.selectedTheme);
  }
}
