/*
 * Handles OK on ConfirmDialog's message by telling the owner's launcher that the confirmation was
 * accepted.
 */
package com.prinedex.launcher.dialog;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

class ConfirmOkListener implements OnClickListener {
	final ConfirmDialog owner;

	ConfirmOkListener(ConfirmDialog ownerIn) {
		owner=ownerIn;
	}

	public void onClick(DialogInterface dialog, int which) 
	{
		owner.launcher.onConfirmAccepted();	
	}
}
