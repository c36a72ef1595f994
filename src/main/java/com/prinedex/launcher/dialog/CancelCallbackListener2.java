package com.prinedex.launcher.dialog;

import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;

class CancelCallbackListener2 implements OnCancelListener {
	private final DialogCallbacks callback;
	final LauncherDialogs owner;

	CancelCallbackListener2(LauncherDialogs ownerIn,final DialogCallbacks callbackIn) {
		owner=ownerIn;
		callback=callbackIn;
	}

	/**
	 * A cancel counts as a rejection; with a null callback it does nothing.
	 */
	public void onCancel(DialogInterface dialog) {
		if (callback != null) {
			callback.onReject();
		}

	}

}
