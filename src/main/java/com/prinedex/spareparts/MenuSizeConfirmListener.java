package com.prinedex.spareparts;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.prinedex.launcher.Launcher;
import com.prinedex.launcher.R;
import com.prinedex.tiffany.widget.TFGallery;
import com.prinedex.tiffany.widget.TFVerticalGallery;

class MenuSizeConfirmListener implements DialogInterface.OnClickListener {
	MenuSizeConfirmListener(NemusSparePartsMenu in) {
		menu = in;
	}

	public void onClick(DialogInterface paramDialogInterface, int paramInt) {
		AlertDialog localAlertDialog = (AlertDialog) paramDialogInterface;
		TFGallery localTFGallery1 = (TFGallery) localAlertDialog.findViewById(R.id.hGallery);
		TFVerticalGallery localTFVerticalGallery1 = (TFVerticalGallery) localAlertDialog.findViewById(R.id.vGallery);
		// Both selections must lie within 3..Launcher.MAX_CELL_COUNT. An out-of-range value
		// returns early, saving nothing and leaving the pending cells set.
		int i = ((Integer) localTFGallery1.getSelectedItem()).intValue();
		if ((i < 3) || (i > Launcher.MAX_CELL_COUNT))
			return;
		int j = ((Integer) localTFVerticalGallery1.getSelectedItem()).intValue();
		if ((j < 3) || (j > Launcher.MAX_CELL_COUNT))
			return;
		// The order is: save, update the summary, ask the launcher to reload, and only then clear
		// the pending values.
		menu.saveCellCount(i, j);
		this.menu.showCellCountSummary(i, j);
		this.menu.notifyLauncherReload(false);
		this.menu.resetPendingCell();
	}

	final NemusSparePartsMenu menu;
}
