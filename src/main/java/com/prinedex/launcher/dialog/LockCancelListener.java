/*
 * Cancel handler for the lock-screen password dialog. Cancelling counts as a rejection and calls
 * the callback's onReject, or does nothing when no callback was given.
 */
package com.prinedex.launcher.dialog;

import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;

class LockCancelListener implements OnCancelListener {
	private final DialogCallbacks callback;
	final LauncherDialogs owner;

	LockCancelListener(LauncherDialogs ownerIn,final DialogCallbacks callbackIn) {
		owner=ownerIn;
		callback=callbackIn;
	}

	public void onCancel(DialogInterface dialog) {
		if (callback != null) {
			callback.onReject();
		}

	}

}
