/*
 * Dialog button handler that ignores which button was pressed and finishes the backup settings
 * activity it was created with.
 */
package com.prinedex.spareparts;

import android.content.DialogInterface;

class BackupCloseClickListener implements DialogInterface.OnClickListener {
	BackupCloseClickListener(NemusSparePartsBackupSettingActivity in){this.activity = in;}
	public void onClick(DialogInterface paramDialogInterface, int paramInt) {
		activity.finish();
	}
	final NemusSparePartsBackupSettingActivity activity;
}
