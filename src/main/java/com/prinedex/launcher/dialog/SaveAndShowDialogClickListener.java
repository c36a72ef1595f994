/*
 * First step of setting a password: it keeps the trimmed entry on the shared owner and then opens
 * dialog 9, whose confirm handler compares the retyped value against it.
 */
package com.prinedex.launcher.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.EditText;

class SaveAndShowDialogClickListener implements DialogInterface.OnClickListener {

	final LauncherDialogs owner;

	private final EditText input;

	private final Activity activity;

	SaveAndShowDialogClickListener(LauncherDialogs _owner, EditText _input, Activity _activity) {
		owner = _owner;
		input = _input;
		activity = _activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Store password for later confirmation.
		owner.pendingPassword = input.getText().toString().trim();
		// Display dialog in confirm mode.
		activity.showDialog(9);
	}
}
