/*
 * Positive-button handler of the lock delay dialog. It clears the launcher's locked state first,
 * then calls delayLaunch with 3000, where the change-password check uses 1000.
 */
package com.prinedex.launcher.dialog;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

import com.prinedex.launcher.Launcher;

class LockDelayListener implements OnClickListener {
	final LauncherDialogs owner;

	private final Launcher launcher;

	LockDelayListener(LauncherDialogs ownerIn,final Launcher launcherIn) {
		owner=ownerIn;
		launcher=launcherIn;
	}

	public void onClick(DialogInterface dialog, int which) {
		launcher.setLocked(false);
		launcher.delayLaunch(3000);
	}

}
