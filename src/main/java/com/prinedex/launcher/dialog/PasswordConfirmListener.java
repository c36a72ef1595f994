/*
 * Handles OK in the mode password dialog in one of two modes fixed at construction. In verify mode
 * it compares the typed text with the stored password. A match inside a LauncherLockActivity opens
 * managed dialog 4, and a mismatch shows a failure toast. In new-password mode it stores the
 * trimmed text in the owner's pendingPassword and opens managed dialog 5, without checking the
 * value here.
 */
package com.prinedex.launcher.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.widget.EditText;
import android.widget.Toast;

import com.prinedex.launcher.LauncherApplication;
import com.prinedex.launcher.LauncherLockActivity;
import com.prinedex.launcher.R;

class PasswordConfirmListener implements OnClickListener {
	final LauncherDialogs owner;

	private final boolean setNewPassword;
	private final EditText passwordField;
	private final Activity activity;

	PasswordConfirmListener(LauncherDialogs ownerIn,final  boolean setNewPasswordIn,final EditText passwordFieldIn,final Activity activityIn) {

		owner=ownerIn;
		setNewPassword=setNewPasswordIn;
		passwordField=passwordFieldIn;
		activity=activityIn;
	}

	public void onClick(DialogInterface dialog, int which) {
		if (setNewPassword == false) { // accept

			LauncherApplication app = (LauncherApplication) activity.getApplication();

			String enteredPW = passwordField.getText().toString();
			if (app.lockSettings.getPassword().equals(enteredPW)) {
				// A correct password in any other kind of activity produces no visible result.
				if (activity instanceof LauncherLockActivity) {
					final LauncherLockActivity lockActivity = (LauncherLockActivity) activity;

					lockActivity.showDialog(4);
				}

			} else {
				Toast.makeText(activity.getApplicationContext(),
						R.string.lock_info_failed_password,
						Toast.LENGTH_SHORT).show();
			}
		} else { // create new pw +  confirm
			owner.pendingPassword = passwordField.getText().toString().trim();
			activity.showDialog(5);
		}

	}

}
