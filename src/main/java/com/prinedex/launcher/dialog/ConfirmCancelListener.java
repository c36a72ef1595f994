/*
 * Negative-button listener for ConfirmDialog's message. Its click does nothing, so pressing cancel
 * only lets the dialog close.
 */
package com.prinedex.launcher.dialog;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

class ConfirmCancelListener implements OnClickListener {
	final ConfirmDialog owner;

	ConfirmCancelListener(ConfirmDialog ownerIn) {
		owner = ownerIn;
	}

	public void onClick(DialogInterface dialog, int which) 
	{
	}
}
