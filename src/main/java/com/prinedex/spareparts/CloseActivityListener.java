/*
 * Click listener that finishes the given LauncherSettingActivity when the view it is attached to
 * is clicked.
 */
package com.prinedex.spareparts;

import android.view.View;

class CloseActivityListener implements View.OnClickListener {
    final LauncherSettingActivity activity;

    CloseActivityListener(LauncherSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
