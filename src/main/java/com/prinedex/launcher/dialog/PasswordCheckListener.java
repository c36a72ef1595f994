/*
 * Unlocks once the change-password dialog's entry matches the password stored in the application's
 * lock settings. What unlocking means depends on the host activity. A Launcher clears its locked
 * flag and calls delayLaunch with 1000, a LauncherLockActivity calls unlock(true), and any other
 * activity gets no action. A wrong entry only shows a short failure toast.
 */
package com.prinedex.launcher.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.widget.EditText;
import android.widget.Toast;

import com.prinedex.launcher.Launcher;
import com.prinedex.launcher.LauncherApplication;
import com.prinedex.launcher.LauncherLockActivity;
import com.prinedex.launcher.R;

class PasswordCheckListener implements OnClickListener {
	final LauncherDialogs owner;
	private final Activity activity;
	private final EditText passwordField;

	PasswordCheckListener(LauncherDialogs ownerIn, final Activity activityIn,
			final EditText passwordFieldIn) {
		owner = ownerIn;
		activity = activityIn;
		passwordField = passwordFieldIn;
	}

	public void onClick(DialogInterface dialog, int which) {
		LauncherApplication app = (LauncherApplication) activity
				.getApplication();

		String enteredPW = passwordField.getText().toString();
		// This is an exact match on the untrimmed text, unlike the new-password path in
		// PasswordConfirmListener, which trims before storing.
		if (app.lockSettings.getPassword().equals(enteredPW)) {

			if (activity instanceof Launcher) {
				final Launcher launcher = (Launcher) activity;
				launcher.setLocked(false);
				launcher.delayLaunch(1000);
			} else if (activity instanceof LauncherLockActivity) {
				final LauncherLockActivity lockActivity = (LauncherLockActivity) activity;
				lockActivity.unlock(true);
			}
		} else {
			Toast.makeText(activity.getApplicationContext(),
					R.string.lock_info_failed_password, Toast.LENGTH_SHORT)
					.show();
		}
	}

}
