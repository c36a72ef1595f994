/*
 * Cancel handler for SimpleDialog, so cancelling the dialog runs dismissAndReset, the same path as
 * its cancel button.
 */
package com.prinedex.launcher.dialog;

import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;

class DismissCancelListener implements OnCancelListener {
	final SimpleDialog owner;

	DismissCancelListener(SimpleDialog ownerIn) {
		owner = ownerIn;
	}

	public void onCancel(DialogInterface dialog) {
		owner.dismissAndReset();
	}
}
