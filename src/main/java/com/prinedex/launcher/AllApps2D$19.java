/*
 * Long-press listener that calls showSpaceRename and returns true, which tells Android the long
 * press was handled.
 */
package com.prinedex.launcher;

import android.view.View;

class AllApps2D$19 implements View.OnLongClickListener {
	final AllApps2D allApps;

	AllApps2D$19(AllApps2D allApps) {
		this.allApps = allApps;
	}

	@Override
	public boolean onLongClick(View view) {
		this.allApps.showSpaceRename();
		return true;
	}
}
