/*
 * Sends message 450 to the launcher each time the dialog is dismissed, whatever closed it.
 */
package com.prinedex.launcher.dialog;

import android.content.DialogInterface;

import com.prinedex.launcher.Launcher;

class ReloadOnDismissListener implements DialogInterface.OnDismissListener {

	final LauncherDialogs owner;

	private final Launcher launcher;

	ReloadOnDismissListener(LauncherDialogs _owner, Launcher _activity) {
		owner = _owner;
		launcher = _activity;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		launcher.sendMessage(450);
	}
}
