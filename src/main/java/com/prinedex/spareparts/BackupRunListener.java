/*
 * Dialog button handler that calls runBackup on the activity's backup manager, whatever button was
 * pressed. It passes the application context rather than the activity, false for the boolean flag,
 * the fixed sdcard backup path and the name given at construction.
 */
package com.prinedex.spareparts;

import android.content.Context;
import android.content.DialogInterface;

import com.prinedex.launcher.LauncherBackupManager;

class BackupRunListener implements DialogInterface.OnClickListener {
	BackupRunListener(NemusSparePartsBackupSettingActivity in, String arg2) {
		this.activity = in;
		name = arg2;
	}

	public void onClick(DialogInterface paramDialogInterface, int paramInt) {
		LauncherBackupManager localBackupRestoreManager = this.activity.backupManager;
		Context localContext = this.activity.getApplicationContext();
		localBackupRestoreManager.runBackup(localContext, false, "/sdcard/nemuslauncher/backup/backup.xml", this.name);
	}

	final NemusSparePartsBackupSettingActivity activity;
	private final String name;
}
