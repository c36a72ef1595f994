/*
 * Click handler that finishes the settings main activity it was created with.
 */
package com.prinedex.spareparts;

import android.view.View;

class SettingMainCloseListener implements View.OnClickListener {
	final SettingMainActivity activity;
	SettingMainCloseListener(SettingMainActivity in){activity = in;}
	public void onClick(View paramView) {
		activity.finish();
	}
}
