/*
 * When the dialog is cancelled, for example with the back key, it reports a rejection to the
 * callback. With a null callback, cancelling does nothing extra.
 */
package com.prinedex.launcher.dialog;

import android.content.DialogInterface;

class CancelCallbackListener implements DialogInterface.OnCancelListener {

	final LauncherDialogs owner;

	private final DialogCallbacks callback;

	
	CancelCallbackListener(LauncherDialogs _owner, DialogCallbacks _callback) {
		owner = _owner;
		callback = _callback;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		if (callback != null) {
			callback.onReject();
		}
	}
}
