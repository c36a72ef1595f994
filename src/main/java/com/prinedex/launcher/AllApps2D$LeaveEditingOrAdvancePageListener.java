/*
 * Long-click listener that leaves edit mode when editing is set and otherwise calls advancePage;
 * it always returns true, consuming the long press.
 */
package com.prinedex.launcher;

import android.view.View;

class AllApps2D$LeaveEditingOrAdvancePageListener implements View.OnLongClickListener {
	final AllApps2D allApps;

	AllApps2D$LeaveEditingOrAdvancePageListener(AllApps2D allApps) {
		this.allApps = allApps;
	}

	@Override
	public boolean onLongClick(View view) {
		if (this.allApps.editing)
			this.allApps.setEditing(false);
		else
			this.allApps.advancePage();
		return true;
	}
}
