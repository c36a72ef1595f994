/*
 * Negative-button handler for SimpleDialog's locked-page message. It delegates to the owner's
 * dismissAndReset, the same path that runs when the dialog is cancelled.
 */
package com.prinedex.launcher.dialog;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

class DismissAndResetClickListener implements OnClickListener {
	final SimpleDialog owner;

	DismissAndResetClickListener(SimpleDialog ownerIn) {
		owner = ownerIn;
	}

	public void onClick(DialogInterface dialog, int which) {
		owner.dismissAndReset();
	}
}
