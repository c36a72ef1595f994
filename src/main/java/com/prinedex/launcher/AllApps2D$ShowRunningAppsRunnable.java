/*
 * Runnable that reaches AllApps2D through the kill listener that posted it and switches it to view
 * mode 1.
 */
package com.prinedex.launcher;

class AllApps2D$ShowRunningAppsRunnable implements Runnable {
	final AllApps2D$KillRunningAppsClickListener outer;

	AllApps2D$ShowRunningAppsRunnable(AllApps2D$KillRunningAppsClickListener outer) {
		this.outer = outer;
	}

	@Override
	public void run() {
		this.outer.allApps.setViewMode(1);
	}
}
