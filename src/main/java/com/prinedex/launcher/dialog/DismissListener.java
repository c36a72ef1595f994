/*
 * Dismiss handler with an empty body, so closing the dialog triggers nothing further.
 */
package com.prinedex.launcher.dialog;

import android.content.DialogInterface;

class DismissListener implements DialogInterface.OnDismissListener {

	final LauncherDialogs controller;

	DismissListener(LauncherDialogs _owner) {
		controller = _owner;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
	}
}
