/*
 * Handles the apply button. If the theme loader supports the selected theme's density, the theme
 * goes straight to ThemeApplyActivity.sendApplyMessage; otherwise the activity shows dialog 2.
 */
package com.prinedex.theme;

import android.view.View;

class ApplyButtonListener
  implements View.OnClickListener
{
  final ThemeApplyActivity activity;

  ApplyButtonListener(ThemeApplyActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onClick(View paramView)
  {
    ThemeInfo localThemeInfo = this.activity.selectedTheme;
    if (this.activity.resourceManager.getThemeLoader().isDensitySupported(localThemeInfo))
    {
      ThemeApplyActivity.sendApplyMessage(this.activity, localThemeInfo);
      return;
    }
    this.activity.showDialog(2);
  }
}
