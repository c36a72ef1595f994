/*
 * Click listener that calls the launcher's closeAllApps with true, regardless of the clicked view.
 */
package com.prinedex.launcher;

import android.view.View;

class AllApps2D$3 implements View.OnClickListener {
	final AllApps2D allApps;

	AllApps2D$3(AllApps2D allApps) {
		this.allApps = allApps;
	}

	@Override
	public void onClick(View view) {
		this.allApps.launcher.closeAllApps(true);
	}
}
