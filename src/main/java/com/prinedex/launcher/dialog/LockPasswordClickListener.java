/*
 * Checks the digits typed into the lock-screen password dialog against the password in the
 * application's lock settings and reports the result through the optional callback. The comparison
 * is an exact string match with no trimming. A match calls onAccept. A mismatch shows a short
 * failure toast and then calls onReject. With a null callback, the toast is the only result.
 */
package com.prinedex.launcher.dialog;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.widget.EditText;
import android.widget.Toast;

import com.prinedex.launcher.LauncherApplication;
import com.prinedex.launcher.LauncherLockActivity;
import com.prinedex.launcher.R;

class LockPasswordClickListener implements OnClickListener {
	final LauncherDialogs owner;

	private final LauncherLockActivity activity;

	private final EditText passwordField;

	private final DialogCallbacks callback;

	LockPasswordClickListener(LauncherDialogs ownerIn,final LauncherLockActivity activityIn, final EditText passwordFieldIn,final DialogCallbacks callbackIn) {
		owner=ownerIn;
		activity=activityIn;
		passwordField=passwordFieldIn;
		callback=callbackIn;
	}

	public void onClick(DialogInterface dialog, int which) {
		LauncherApplication app = (LauncherApplication) activity.getApplication();

		String enteredPW = passwordField.getText().toString();
		if (app.lockSettings.getPassword().equals(enteredPW)) {
			if (callback != null) {
				callback.onAccept();
			}
		} else {
			Toast.makeText(activity.getApplicationContext(),
					R.string.lock_info_failed_password, Toast.LENGTH_SHORT)
					.show();
			if (callback != null) {
				callback.onReject();
			}
		}
	}

}
