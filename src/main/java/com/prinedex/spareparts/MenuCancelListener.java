/*
 * Dialog cancel listener whose only action is to call resetPendingCell on the menu it was built
 * with.
 */
package com.prinedex.spareparts;

import android.content.DialogInterface;

class MenuCancelListener implements DialogInterface.OnCancelListener {
	MenuCancelListener(NemusSparePartsMenu in) {
		menu = in;
	}

	public void onCancel(DialogInterface paramDialogInterface) {
		this.menu.resetPendingCell();
	}

	final NemusSparePartsMenu menu;
}
