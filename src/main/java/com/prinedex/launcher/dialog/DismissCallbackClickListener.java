/*
 * Button handler that reports a rejection to the callback when pressed; with a null callback it
 * only closes the dialog.
 */
package com.prinedex.launcher.dialog;

import android.content.DialogInterface;

class DismissCallbackClickListener implements DialogInterface.OnClickListener {

	final LauncherDialogs owner;

	private final DialogCallbacks callback;

	DismissCallbackClickListener(LauncherDialogs _owner, DialogCallbacks _callback) {
		owner = _owner;
		callback = _callback;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (callback != null) {
			callback.onReject();
		}
	}
}
