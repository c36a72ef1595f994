/*
 * Click listener that closes the space dialog with both flags true, then leaves edit mode if
 * isEditing still reports it active.
 */
package com.prinedex.launcher;

import android.view.View;

class AllApps2D$20 implements View.OnClickListener {
	final AllApps2D allApps;

	AllApps2D$20(AllApps2D allApps) {
		this.allApps = allApps;
	}

	@Override
	public void onClick(View view) {
		this.allApps.closeSpaceDialog(true, true);
		if (this.allApps.isEditing())
			this.allApps.setEditing(false);
	}
}
