/*
 * Click handler that casts the setting activity's parent to TFNaviBarActivity and asks its
 * navigation bar to go back; the parent must be of that type.
 */
package com.prinedex.spareparts;

import android.view.View;

import com.prinedex.tiffany.widget.TFNaviBarActivity;

class LauncherNaviBackListener implements View.OnClickListener {
	final LauncherSettingActivity activity;
	LauncherNaviBackListener(LauncherSettingActivity in){activity = in;}
	public void onClick(View paramView) {
		((TFNaviBarActivity) activity.getParent())
				.getNaviBar().goBack();
	}
}
