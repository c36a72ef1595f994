/*
 * Click listener that forwards the commit flag set at construction to commitFolderRename, letting
 * one class serve both a confirming and a declining view.
 */
package com.prinedex.launcher;

import android.view.View;

class AllApps2D$27 implements View.OnClickListener {
	final AllApps2D allApps;
	private final boolean commit;

	AllApps2D$27(AllApps2D allApps, boolean commit) {
		this.allApps = allApps;
		this.commit = commit;
	}

	@Override
	public void onClick(View view) {
		if (this.commit)
			this.allApps.commitFolderRename(true);
		else
			this.allApps.commitFolderRename(false);
	}
}
