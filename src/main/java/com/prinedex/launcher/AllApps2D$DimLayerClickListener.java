package com.prinedex.launcher;

import android.view.View;

class AllApps2D$DimLayerClickListener implements View.OnClickListener {
	final AllApps2D allApps;

	AllApps2D$DimLayerClickListener(AllApps2D allApps) {
		this.allApps = allApps;
	}

	/**
	 * A tap on the folder dialog's dim layer closes the dialog, always animated.
	 */
	@Override
	public void onClick(View view) {
		this.allApps.closeFolderDialog(true);
	}
}
