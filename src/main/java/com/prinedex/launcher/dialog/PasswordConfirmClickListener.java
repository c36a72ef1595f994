/*
 * Second step of setting a password: the retyped text is compared with owner.pendingPassword,
 * which the first step stored. On a mismatch only a toast is shown. On a match inside the
 * launcher, the password is stored in the application's lock settings, the lock is enabled, and
 * message 3000 is sent. On a match inside the lock activity, the password is set and saved to the
 * "launcherlock" preferences, the launcher is started unless the lock activity was opened from it,
 * and the callback is told of acceptance.
 */
package com.prinedex.launcher.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import com.prinedex.launcher.Launcher;
import com.prinedex.launcher.LauncherApplication;
import com.prinedex.launcher.LauncherLockActivity;
import com.prinedex.launcher.R;

class PasswordConfirmClickListener implements DialogInterface.OnClickListener {

	final LauncherDialogs owner;

	private final EditText input;

	private final Activity activity;

	private final DialogCallbacks callback;

	PasswordConfirmClickListener(LauncherDialogs _owner, EditText _input, Activity _activity, DialogCallbacks _callback) {
		owner = _owner;
		input = _input;
		activity = _activity;
		callback = _callback;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		final String repeated = input.getText().toString().trim();
		// Both entries are trimmed, so " abc" and "abc " match. pendingPassword must be set before
		// this dialog is confirmed.
		if (owner.pendingPassword.equals(repeated)) {
			// Passwords matched => update and finish.
			if (activity instanceof Launcher) {
				Launcher launcher = (Launcher) activity;
				((LauncherApplication) activity.getApplication()).lockSettings.setPassword(repeated);
				launcher.setLockEnabled(true);
				launcher.sendMessage(3000);
			} else if (activity instanceof LauncherLockActivity) {
				LauncherLockActivity lock = (LauncherLockActivity) activity;
                lock.getLockSettings().setPassword(repeated);
                // This path writes the key to preferences itself right after setting it.
                lock.getLockSettings().saveKey(lock.getSharedPreferences("launcherlock", Launcher.PREFERENCES_MODE), "password");
                // Starts the launcher only when the lock screen was not opened from it.
                if (!lock.isStartedFromLauncher()) {
                    Launcher.startLauncher(activity, 6);
                }
                // The callback is notified only on the lock activity path, and only after the
                // password has been saved.
                if (callback != null) {
                    callback.onAccept();
                }
			}
		} else {
			// Passwords do not match => error and retry.
			Toast.makeText(activity.getApplicationContext(), R.string.lock_password_text_confirm_wrong, Toast.LENGTH_SHORT).show();
		}
	}
}
