/*
 * Button handler that does nothing of its own; pressing the button just closes the dialog.
 */
package com.prinedex.launcher.dialog;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {

	final LauncherDialogs owner;

	DismissClickListener(LauncherDialogs _owner) {
		owner = _owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
