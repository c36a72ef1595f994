/*
 * Click listener that calls the launcher's openSettings, with no dependence on which view was
 * clicked.
 */
package com.prinedex.launcher;

import android.view.View;

class AllApps2D$SettingsClickListener implements View.OnClickListener {
	final AllApps2D allApps;

	AllApps2D$SettingsClickListener(AllApps2D allApps) {
		this.allApps = allApps;
	}

	@Override
	public void onClick(View view) {
		this.allApps.launcher.openSettings();
	}
}
