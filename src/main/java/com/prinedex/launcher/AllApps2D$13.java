/*
 * Bubble-menu item listener that builds an android.intent.action.DELETE intent on a package URI
 * for the captured app and starts it through the launcher's startActivitySafely.
 */
package com.prinedex.launcher;

import android.content.Intent;
import android.net.Uri;

class AllApps2D$13 implements BubbleMenuView$OnBubbleMenuItemClickListener {
	final AllApps2D allApps;
	private final ApplicationInfo info;

	AllApps2D$13(AllApps2D allApps, ApplicationInfo info) {
		this.allApps = allApps;
		this.info = info;
	}

	@Override
	public void onItemClick(BubbleMenuView$BubbleMenuItem item) {
		// Only apps without flag bit 0 can be uninstalled.
		if ((this.info != null) && ((0x1 & this.info.flags2) == 0)) {
			// The package comes from info.intent's component rather than componentName, so that
			// intent and its component must be set here.
			Uri uri = Uri.fromParts("package",
					this.info.intent.getComponent().getPackageName(), null);
			Intent deleteIntent = new Intent("android.intent.action.DELETE", uri);
			this.allApps.launcher.startActivitySafely(deleteIntent, this.info);
		}
	}
}
