/*
 * Click listener that calls the launcher's onSearchRequested when viewMode is 0 and
 * openAppSettings for any other mode.
 */
package com.prinedex.launcher;

import android.view.View;

class AllApps2D$6 implements View.OnClickListener {
	final AllApps2D allApps;

	AllApps2D$6(AllApps2D allApps) {
		this.allApps = allApps;
	}

	@Override
	public void onClick(View view) {
		if (this.allApps.viewMode == 0)
			this.allApps.launcher.onSearchRequested();
		else
			this.allApps.openAppSettings();
	}
}
