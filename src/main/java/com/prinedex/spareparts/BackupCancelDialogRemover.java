/*
 * Cancel listener that removes one managed dialog of the backup settings activity, using the
 * dialog id fixed at construction, whenever that dialog is cancelled.
 */
package com.prinedex.spareparts;

import android.content.DialogInterface;

class BackupCancelDialogRemover implements DialogInterface.OnCancelListener {
	BackupCancelDialogRemover(NemusSparePartsBackupSettingActivity in, int arg2) {
		this.activity = in;
		dialogId = arg2;
	}

	public void onCancel(DialogInterface paramDialogInterface) {
		activity.removeDialog(this.dialogId);
	}

	final NemusSparePartsBackupSettingActivity activity;
	private final int dialogId;
}
