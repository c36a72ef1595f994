/*
 * Click listener: with legacyLayout set it toggles viewMode, 0 becoming 1 and any other value
 * becoming 0; otherwise it calls openAppSettings.
 */
package com.prinedex.launcher;

import android.view.View;

class AllApps2D$5 implements View.OnClickListener {
	final AllApps2D allApps;

	AllApps2D$5(AllApps2D allApps) {
		this.allApps = allApps;
	}

	@Override
	public void onClick(View view) {
		if (this.allApps.legacyLayout) {
			if (this.allApps.viewMode == 0)
				this.allApps.setViewMode(1);
			else
				this.allApps.setViewMode(0);
		} else {
			this.allApps.openAppSettings();
		}
	}
}
