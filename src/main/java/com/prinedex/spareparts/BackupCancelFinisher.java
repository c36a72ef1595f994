/*
 * When the dialog is cancelled, removes managed dialog 3 from the backup settings activity and
 * then finishes the activity, closing the whole screen.
 */
package com.prinedex.spareparts;

import android.content.DialogInterface;

class BackupCancelFinisher implements DialogInterface.OnCancelListener {
	BackupCancelFinisher(NemusSparePartsBackupSettingActivity in) {
		this.activity = in;
	}

	public void onCancel(DialogInterface paramDialogInterface) {
		this.activity.removeDialog(3);
		this.activity.finish();
	}

	final NemusSparePartsBackupSettingActivity activity;
}
