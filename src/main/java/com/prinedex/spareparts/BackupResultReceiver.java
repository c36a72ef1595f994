/*
 * Broadcast receiver that reads the int extra "result", which defaults to -1 when absent, and
 * refreshes the backup settings activity's backup info only when that value is 1 or 4.
 */
package com.prinedex.spareparts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class BackupResultReceiver extends BroadcastReceiver {
	BackupResultReceiver(NemusSparePartsBackupSettingActivity in){activity = in;}
	public void onReceive(Context paramContext, Intent paramIntent) {
		int i = paramIntent.getIntExtra("result", -1);
		if ((i == 1) || (i == 4)) {
			activity.refreshBackupInfo();
		}
		paramIntent.getBooleanExtra("kill_launcher", false);
	}

	final NemusSparePartsBackupSettingActivity activity;
}
