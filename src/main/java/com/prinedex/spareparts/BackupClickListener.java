package com.prinedex.spareparts;

import android.os.Bundle;
import android.view.View;

class BackupClickListener implements View.OnClickListener {
	BackupClickListener(NemusSparePartsBackupSettingActivity in, String arg2) {
		activity = in;
		type = arg2;
	}

	public void onClick(View paramView) {
		Bundle localBundle = new Bundle();
		localBundle.putString("type", this.type);
		// The type travels in the args bundle under the key "type"; this listener always opens
		// DIALOG_BACKUP_OPTION.
		activity.showDialog(NemusSparePartsBackupSettingActivity.DIALOG_BACKUP_OPTION, localBundle);
	}

	final NemusSparePartsBackupSettingActivity activity;
	private final String type;
}
