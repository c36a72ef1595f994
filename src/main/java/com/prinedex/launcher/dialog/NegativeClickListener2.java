package com.prinedex.launcher.dialog;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

class NegativeClickListener2 implements OnClickListener {
	final SimpleDialog owner;

	NegativeClickListener2(SimpleDialog ownerIn) {
		owner = ownerIn;
	}

	public void onClick(DialogInterface dialog, int which) {
		// Closes and resets without confirming the locked page.
		owner.dismissAndReset();
	}
}
