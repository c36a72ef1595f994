/*
 * Click handler that casts the settings main activity's parent to TFNaviBarActivity and tells its
 * navigation bar to go back; the parent must be of that type.
 */
package com.prinedex.spareparts;

import android.view.View;

import com.prinedex.tiffany.widget.TFNaviBarActivity;

class SettingMainNaviBackListener implements View.OnClickListener {
	final SettingMainActivity activity;
	SettingMainNaviBackListener(SettingMainActivity in){activity = in;}
	public void onClick(View paramView) {
		((TFNaviBarActivity) activity.getParent())
				.getNaviBar().goBack();
	}
}
