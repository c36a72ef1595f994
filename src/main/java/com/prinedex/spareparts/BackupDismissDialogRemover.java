/*
 * Dismiss listener that removes the managed dialog whose id was given at construction, so every
 * dismissal, including one caused by cancelling, discards that dialog.
 */
package com.prinedex.spareparts;

import android.content.DialogInterface;

class BackupDismissDialogRemover implements DialogInterface.OnDismissListener {
	BackupDismissDialogRemover(NemusSparePartsBackupSettingActivity in, int arg2) {
		this.activity = in;
		dialogId = arg2;
	}

	public void onDismiss(DialogInterface paramDialogInterface) {
		activity.removeDialog(this.dialogId);
	}

	final NemusSparePartsBackupSettingActivity activity;
	private final int dialogId;
}
