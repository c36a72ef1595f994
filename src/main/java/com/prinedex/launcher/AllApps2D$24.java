/*
 * Click listener that calls showFolderRename on the AllApps2D, whichever view was clicked.
 */
package com.prinedex.launcher;

import android.view.View;

class AllApps2D$24 implements View.OnClickListener {
	final AllApps2D allApps;

	AllApps2D$24(AllApps2D allApps) {
		this.allApps = allApps;
	}

	@Override
	public void onClick(View view) {
		this.allApps.showFolderRename();
	}
}
