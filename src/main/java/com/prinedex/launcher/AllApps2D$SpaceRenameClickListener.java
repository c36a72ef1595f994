/*
 * Click listener for a button of the edit-space rename UI; the commit flag fixed at construction
 * picks the branch onClick takes, and each branch calls AllApps2D.commitSpaceRename.
 */
package com.prinedex.launcher;

import android.view.View;

class AllApps2D$SpaceRenameClickListener implements View.OnClickListener {
	final AllApps2D allApps;
	/**
	 * Set once in the constructor and read only by onClick.
	 */
	private final boolean commit;

	AllApps2D$SpaceRenameClickListener(AllApps2D allApps, boolean commit) {
		this.allApps = allApps;
		this.commit = commit;
	}

	/**
	 * Handles a space rename dialog button by calling commitSpaceRename.
	 */
	@Override
	public void onClick(View view) {
		if (this.commit)
			this.allApps.commitSpaceRename();
		else
			this.allApps.commitSpaceRename();
	}
}
