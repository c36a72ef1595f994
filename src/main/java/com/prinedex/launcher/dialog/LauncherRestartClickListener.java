/*
 * When the button is pressed, it restarts the launcher. The stored context must be a Launcher, or
 * the cast fails.
 */
package com.prinedex.launcher.dialog;

import android.content.Context;
import android.content.DialogInterface;

import com.prinedex.launcher.Launcher;

class LauncherRestartClickListener implements DialogInterface.OnClickListener {

	final LauncherDialogs owner;

	private final Context context;

	LauncherRestartClickListener(LauncherDialogs _owner, Context _context) {
		owner = _owner;
		context = _context;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
        ((Launcher) context).restartLauncher();
	}
}
