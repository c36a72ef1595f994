/*
 * Cancel button handler that only calls AppSortDialog.onClosed, telling the launcher the sort
 * dialog closed.
 */
package com.prinedex.launcher.dialog;

import android.content.DialogInterface;

class SortCancelListener implements DialogInterface.OnClickListener {
	final AppSortDialog owner;

	SortCancelListener(AppSortDialog _owner) {
		owner = _owner;
	}

	public void onClick(DialogInterface dialog, int which) {
		owner.onClosed();
	}
}
