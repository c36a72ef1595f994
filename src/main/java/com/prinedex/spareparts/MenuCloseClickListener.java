/*
 * Dialog button handler that, whatever button was pressed, calls resetPendingCell on the menu,
 * just as the cancel path does.
 */
package com.prinedex.spareparts;

import android.content.DialogInterface;

class MenuCloseClickListener implements DialogInterface.OnClickListener {
	MenuCloseClickListener(NemusSparePartsMenu in) {
		menu = in;
	}

	public void onClick(DialogInterface paramDialogInterface, int paramInt) {
		this.menu.resetPendingCell();
	}

	final NemusSparePartsMenu menu;
}
