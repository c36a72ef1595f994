/*
 * Button handler with an empty body; the button only closes the dialog.
 */
package com.prinedex.launcher.dialog;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {

	final LauncherDialogs owner;

	CancelClickListener(LauncherDialogs _owner) {
		owner = _owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
