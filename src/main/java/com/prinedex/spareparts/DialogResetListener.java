/*
 * Color picker button handler that calls saveColor on the host and only then dismisses the picker.
 */
package com.prinedex.spareparts;

import android.content.DialogInterface;

class DialogResetListener implements DialogInterface.OnClickListener {
	final ColorPickerDialog host;
	DialogResetListener(ColorPickerDialog in){host = in;}
	public void onClick(DialogInterface paramDialogInterface, int paramInt1) {
		host.saveColor();
		host.dismissPicker();
	}
}
