/*
 * Negative-button handler of the change-password dialog. It takes no action, so the standard
 * button dismissal is its only effect.
 */
package com.prinedex.launcher.dialog;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

class PasswordCancelClickListener implements OnClickListener {
	final LauncherDialogs owner;

	PasswordCancelClickListener(LauncherDialogs ownerIn) {
		owner = ownerIn;
	}

	public void onClick(DialogInterface dialog, int which) 
	{
	}
}
