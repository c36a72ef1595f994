/*
 * Dialog button handler that, whatever button was pressed, calls writeBackup on the activity's
 * backup manager with the fixed sdcard backup file path and the name given at construction.
 */
package com.prinedex.spareparts;

import android.content.DialogInterface;

class BackupWriteListener implements DialogInterface.OnClickListener {
	BackupWriteListener(NemusSparePartsBackupSettingActivity in, String arg2) {
		this.activity = in;
		name = arg2;
	}

	public void onClick(DialogInterface paramDialogInterface, int paramInt) {
		this.activity.backupManager.writeBackup("/sdcard/nemuslauncher/backup/backup.xml", this.name);
	}

	final NemusSparePartsBackupSettingActivity activity;
	private final String name;
}
