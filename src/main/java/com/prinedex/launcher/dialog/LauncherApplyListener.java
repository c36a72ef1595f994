/*
 * Positive-button handler of the lock-mode grid dialog. It passes the clicked dialog, cast to
 * Dialog, to launcher.applyLockMode. The cast holds because the callback comes from the
 * AlertDialog built in createGridDialog.
 */
package com.prinedex.launcher.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

import com.prinedex.launcher.Launcher;

class LauncherApplyListener implements OnClickListener {
	final LauncherDialogs owner;
	private final Launcher launcher;

	LauncherApplyListener(LauncherDialogs ownerIn,final Launcher launcherIn) {
		owner=ownerIn;
		launcher=launcherIn;
	}

	public void onClick(DialogInterface dialog, int which) {
		launcher.applyLockMode((Dialog)dialog);
	}
}
