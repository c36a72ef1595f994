package com.prinedex.launcher;

import android.view.View;

class AllApps2D$HideMenuOrRunningAppsRunnable implements Runnable {
	final AllApps2D allApps;

	AllApps2D$HideMenuOrRunningAppsRunnable(AllApps2D allApps) {
		this.allApps = allApps;
	}

	/**
	 * Only one layer closes per run, so the menu is closed before the
	 * running-apps list.
	 */
	@Override
	public void run() {
		if (this.allApps.menu.getVisibility() == View.VISIBLE)
			allApps.menu.setVisibility(View.GONE);
		else if (allApps.runningAppsLayout.getVisibility() == View.VISIBLE)
			allApps.runningAppsLayout.setVisibility(View.GONE);
	}
}
