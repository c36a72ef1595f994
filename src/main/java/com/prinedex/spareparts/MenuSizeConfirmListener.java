/*
 * Applies the cell grid chosen in the dialog. It reads the selected Integers from the horizontal
 * and vertical galleries and, only when both lie within 3..Launcher.MAX_CELL_COUNT, saves them,
 * shows the summary, notifies the launcher to reload with false, and finally resets the pending
 * cell.
 */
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

	public void onClick(DialogInterface dialogInterface, int which) {
		AlertDialog dialog = (AlertDialog) dialogInterface;
		TFGallery hGallery = (TFGallery) dialog.findViewById(R.id.hGallery);
		TFVerticalGallery vGallery = (TFVerticalGallery) dialog.findViewById(R.id.vGallery);
		int cellX = ((Integer) hGallery.getSelectedItem()).intValue();
		// An out-of-range value makes the handler return silently, so nothing is saved and the
		// pending cell is not reset.
		if ((cellX < 3) || (cellX > Launcher.MAX_CELL_COUNT))
			return;
		int cellY = ((Integer) vGallery.getSelectedItem()).intValue();
		if ((cellY < 3) || (cellY > Launcher.MAX_CELL_COUNT))
			return;
		menu.saveCellCount(cellX, cellY);
		this.menu.showCellCountSummary(cellX, cellY);
		this.menu.notifyLauncherReload(false);
		this.menu.resetPendingCell();
	}

	final NemusSparePartsMenu menu;
}
