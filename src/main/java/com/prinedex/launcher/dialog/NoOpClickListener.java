/*
 * Negative-button handler of the mode password dialog. Its click does nothing beyond the dialog's
 * own closing.
 */
package com.prinedex.launcher.dialog;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

class NoOpClickListener implements OnClickListener {
	final LauncherDialogs owner;

	NoOpClickListener(LauncherDialogs ownerIn) {
		owner=ownerIn;
	}

	public void onClick(DialogInterface dialog, int which) 
	{
	}
}
