/*
 * Dismiss listener bound to one dialog id; each dismissal removes that managed dialog, so the
 * activity's next showDialog for the id creates a new one.
 */
package com.prinedex.spareparts;

import android.content.DialogInterface;

class BackupDismissRemover implements DialogInterface.OnDismissListener {
	BackupDismissRemover(NemusSparePartsBackupSettingActivity in, int arg2) {
		this.activity = in;
		dialogId = arg2;
	}

	public void onDismiss(DialogInterface paramDialogInterface) {
		this.activity.removeDialog(this.dialogId);
	}

	final NemusSparePartsBackupSettingActivity activity;
	private final int dialogId;
}
