/*
 * OK button handler of the app sort dialog. It passes the AppInfoAdapter built in
 * AppSortDialog.createDialog to AllApps2D.applyFolderAdapter, and the dialog's dismiss listener
 * then reports the closing.
 */
package com.prinedex.launcher.dialog;

import android.content.DialogInterface;

import com.prinedex.launcher.AllApps2D;
import com.prinedex.launcher.AppInfoAdapter;

class SortConfirmListener implements DialogInterface.OnClickListener {
	final AppSortDialog owner;
	private final AppInfoAdapter arrAdapterSortApps;

	SortConfirmListener(AppSortDialog _owner, AppInfoAdapter _arrAdapterSortApps) {
		owner = _owner;
		arrAdapterSortApps = _arrAdapterSortApps;
	}

	public void onClick(DialogInterface dialog, int which) {
		((AllApps2D) owner.launcher.getAllAppsView()).applyFolderAdapter(arrAdapterSortApps);
	}
}
