/*
 * Closes the lock screen when the button is pressed. If the stored context is not a
 * LauncherLockActivity, the click does nothing.
 */
package com.prinedex.launcher.dialog;

import android.content.Context;
import android.content.DialogInterface;

import com.prinedex.launcher.LauncherLockActivity;

class LockCloseClickListener implements DialogInterface.OnClickListener {

	final LauncherDialogs controller;

	private final Context context;

	LockCloseClickListener(LauncherDialogs _owner, Context _context) {
		controller = _owner;
		context = _context;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (context instanceof LauncherLockActivity) {
			LauncherLockActivity lock = (LauncherLockActivity) context;
            lock.close();
		}
	}
}
