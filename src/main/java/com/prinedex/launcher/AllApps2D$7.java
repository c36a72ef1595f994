/*
 * Click listener that calls openEditSpace with false, false and 1, ignoring the clicked view.
 */
package com.prinedex.launcher;

import android.view.View;

class AllApps2D$7 implements View.OnClickListener {
	final AllApps2D allApps;

	AllApps2D$7(AllApps2D allApps) {
		this.allApps = allApps;
	}

	@Override
	public void onClick(View view) {
		this.allApps.openEditSpace(false, false, 1);
	}
}
