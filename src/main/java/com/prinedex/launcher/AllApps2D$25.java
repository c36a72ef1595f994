/*
 * Long-press listener that calls showFolderRename and returns true, telling Android the long press
 * was consumed.
 */
package com.prinedex.launcher;

import android.view.View;

class AllApps2D$25 implements View.OnLongClickListener {
	final AllApps2D allApps;

	AllApps2D$25(AllApps2D allApps) {
		this.allApps = allApps;
	}

	@Override
	public boolean onLongClick(View view) {
		this.allApps.showFolderRename();
		return true;
	}
}
