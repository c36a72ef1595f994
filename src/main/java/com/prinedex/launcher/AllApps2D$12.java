/*
 * Bubble-menu item listener that ignores the clicked item and passes the package name of the
 * captured ApplicationInfo's componentName, with the launcher, to AllApps2D.openAppDetails.
 */
package com.prinedex.launcher;

class AllApps2D$12 implements BubbleMenuView$OnBubbleMenuItemClickListener {
	final AllApps2D allApps;
	private final ApplicationInfo info;

	AllApps2D$12(AllApps2D allApps, ApplicationInfo info) {
		this.allApps = allApps;
		this.info = info;
	}

	@Override
	public void onItemClick(BubbleMenuView$BubbleMenuItem item) {
		AllApps2D.openAppDetails(this.allApps.launcher, this.info.componentName
				.getPackageName());
	}
}
