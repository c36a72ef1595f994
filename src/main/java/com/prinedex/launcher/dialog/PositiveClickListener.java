/*
 * OK handler for SimpleDialog. It reports the confirmation to the launcher before dismissAndReset
 * closes the dialog and reports the close.
 */
package com.prinedex.launcher.dialog;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

class PositiveClickListener implements OnClickListener {
	final SimpleDialog owner;

	PositiveClickListener(SimpleDialog ownerIn) {
		owner = ownerIn;
	}

	public void onClick(DialogInterface dialog, int which) {
		owner.launcher.onLockedPageConfirmed();
		owner.dismissAndReset();
	}
}
