/*
 * Click listener that kills the packages of the running-app items captured at construction, then
 * posts a ShowRunningAppsRunnable that switches AllApps2D to view mode 1 after 100 ms.
 */
package com.prinedex.launcher;

import android.view.View;

import java.util.ArrayList;

class AllApps2D$KillRunningAppsClickListener implements View.OnClickListener {
	final AllApps2D allApps;
	private final ArrayList runningAppItems;

	AllApps2D$KillRunningAppsClickListener(AllApps2D allApps, ArrayList runningAppItems) {
		this.allApps = allApps;
		this.runningAppItems = runningAppItems;
	}

	@Override
	public void onClick(View view) {
		int count = this.runningAppItems.size();
		String[] packageNames = new String[count];
		// Package names are collected in list order from each item's componentName; an empty list
		// passes a zero-length array.
		for (int index = 0; index < count; index++) {
			packageNames[index] = ((RunningApps$RunningApplicationInfo) this.runningAppItems
					.get(index)).componentName.getPackageName();
		}
		RunningApps.killPackages(this.allApps.getContext(),
				packageNames);
		this.allApps.postDelayed(new AllApps2D$ShowRunningAppsRunnable(this), 100L);
	}
}
