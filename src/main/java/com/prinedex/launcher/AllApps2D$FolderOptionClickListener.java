/*
 * Click listener that asks the launcher to show dialog 20 through showDialog, whichever view was
 * clicked.
 */
package com.prinedex.launcher;

import android.view.View;

class AllApps2D$FolderOptionClickListener implements View.OnClickListener {
	final AllApps2D allApps;

	AllApps2D$FolderOptionClickListener(AllApps2D allApps) {
		this.allApps = allApps;
	}

	@Override
	public void onClick(View view) {
		this.allApps.launcher.showDialog(20);
	}
}
