/*
 * Unlocks the launcher when the typed text equals the stored lock password exactly; otherwise a
 * short toast reports the wrong password and the launcher stays locked.
 */
package com.prinedex.launcher.dialog;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import com.prinedex.launcher.Launcher;
import com.prinedex.launcher.LauncherApplication;
import com.prinedex.launcher.R;

class PasswordCheckClickListener implements DialogInterface.OnClickListener {

	final LauncherDialogs owner;

	private final Launcher launcher;
	private final EditText input;

	PasswordCheckClickListener(LauncherDialogs _owner, Launcher _activity, EditText _input) {
		owner = _owner;
		launcher = _activity;
		input = _input;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The input is compared as typed, without trimming, so surrounding spaces must match the
		// stored value.
		if (((LauncherApplication) launcher.getApplication()).lockSettings.getPassword().equals(input.getText().toString())) {
			launcher.unlock();
		} else {
			Toast.makeText(launcher.getApplicationContext(), R.string.lock_password_text_confirm_unlock_wrong, Toast.LENGTH_SHORT).show();
		}
	}
}
