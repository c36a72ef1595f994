/*
 * When the dialog is dismissed, removes managed dialog 3 and then finishes the backup settings
 * activity, in that order.
 */
package com.prinedex.spareparts;

import android.content.DialogInterface;

class BackupDismissFinisher implements DialogInterface.OnDismissListener {
	BackupDismissFinisher(NemusSparePartsBackupSettingActivity in){this.activity = in;}
	public void onDismiss(DialogInterface paramDialogInterface) {
		activity.removeDialog(3);
		activity.finish();
	}
	final NemusSparePartsBackupSettingActivity activity;
}
