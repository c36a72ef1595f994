/*
 * Cancel listener that removes the managed dialog with the id given at construction from the
 * backup settings activity whenever that dialog is cancelled.
 */
package com.prinedex.spareparts;

import android.content.DialogInterface;

class SettingCancelRemover implements DialogInterface.OnCancelListener {
	SettingCancelRemover(NemusSparePartsBackupSettingActivity in, int arg2) {
		this.activity = in;
		dialogId = arg2;
	}

	public void onCancel(DialogInterface paramDialogInterface) {
		this.activity.removeDialog(this.dialogId);
	}

	final NemusSparePartsBackupSettingActivity activity;
	private final int dialogId;
}
