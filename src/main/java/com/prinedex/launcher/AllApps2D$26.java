package com.prinedex.launcher;

import android.view.View;

class AllApps2D$26 implements View.OnClickListener {
	final AllApps2D allApps;

	AllApps2D$26(AllApps2D allApps) {
		this.allApps = allApps;
	}

	/**
	 * The folder dialog's close button, which always passes true.
	 */
	@Override
	public void onClick(View view) {
		this.allApps.closeFolderDialog(true);
	}
}
