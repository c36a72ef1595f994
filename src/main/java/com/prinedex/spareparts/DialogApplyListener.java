/*
 * Color picker button handler that first dismisses the picker, then has the host's workspace
 * reload its icon pressed color.
 */
package com.prinedex.spareparts;

import android.content.DialogInterface;

class DialogApplyListener implements DialogInterface.OnClickListener {
	final ColorPickerDialog host;
	DialogApplyListener(ColorPickerDialog in){host = in;}
	public void onClick(DialogInterface paramDialogInterface, int paramInt1) {
		host.dismissPicker();
		host.workspace.loadIconPressedColor();
	}
}
