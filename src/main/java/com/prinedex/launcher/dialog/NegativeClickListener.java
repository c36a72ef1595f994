/*
 * Button handler with no action; the button just closes the dialog.
 */
package com.prinedex.launcher.dialog;

import android.content.DialogInterface;

class NegativeClickListener implements DialogInterface.OnClickListener {

	final LauncherDialogs owner;

	NegativeClickListener(LauncherDialogs _owner) {
		owner = _owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
