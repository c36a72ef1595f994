/*
 * Dialog button handler that, whatever button was pressed, calls readBackup on the activity's
 * backup manager with a fixed sdcard file path and the name given at construction.
 */
package com.prinedex.spareparts;

import android.content.DialogInterface;

class BackupReadListener implements DialogInterface.OnClickListener {
	BackupReadListener(NemusSparePartsBackupSettingActivity in, String arg2) {
		this.activity = in;
		name = arg2;
	}

	public void onClick(DialogInterface paramDialogInterface, int paramInt) {
		this.activity.backupManager.readBackup("/sdcard/nemuslauncher/backup/backup.xml", this.name);
	}

	final NemusSparePartsBackupSettingActivity activity;
	private final String name;
}
