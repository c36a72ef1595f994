/*
 * Dismiss listener bound to a ThemeApplyActivity; onDismiss does nothing, so dismissing the dialog
 * leaves the activity's state as it is.
 */
package com.prinedex.theme;

import android.content.DialogInterface;

class ApplyDismissListener
  implements DialogInterface.OnDismissListener
{
  final ThemeApplyActivity activity;

  ApplyDismissListener(ThemeApplyActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onDismiss(DialogInterface paramDialogInterface)
  {
  }
}
