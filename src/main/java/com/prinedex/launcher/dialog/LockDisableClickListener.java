/*
 * Turns the lock off and then closes the lock screen. The cast is unchecked, so the context must
 * be a LauncherLockActivity.
 */
package com.prinedex.launcher.dialog;

import android.content.Context;
import android.content.DialogInterface;

import com.prinedex.launcher.LauncherLockActivity;

class LockDisableClickListener implements DialogInterface.OnClickListener {

	final LauncherDialogs owner;

	private final Context context;

	LockDisableClickListener(LauncherDialogs _owner, Context _context) {
		owner = _owner;
		context = _context;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		LauncherLockActivity lock = (LauncherLockActivity) context;
        lock.setLockEnabled(false);
        lock.close();
	}
}
