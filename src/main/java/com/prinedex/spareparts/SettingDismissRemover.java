/*
 * Dismiss listener that removes the managed dialog with the id given at construction from the
 * backup settings activity on every dismissal.
 */
package com.prinedex.spareparts;

import android.content.DialogInterface;

class SettingDismissRemover implements DialogInterface.OnDismissListener {
	SettingDismissRemover(NemusSparePartsBackupSettingActivity in, int arg2) {
		this.activity = in;
		dialogId = arg2;
	}

	public void onDismiss(DialogInterface paramDialogInterface) {
		this.activity.removeDialog(this.dialogId);
	}

	final NemusSparePartsBackupSettingActivity activity;
	private final int dialogId;
}
