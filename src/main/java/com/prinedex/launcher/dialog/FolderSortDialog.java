/*
 * Offers the folder_sort_list choices in a list dialog and sorts the currently open folder by the
 * chosen index. With menuMode set it sorts the MenuFolder open in AllApps2D; otherwise it sorts
 * the Folder returned by launcher.getOpenFolder(). Choosing, cancelling and dismissing all remove
 * the launcher dialog with id 2.
 */
package com.prinedex.launcher.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.util.Log;

import com.prinedex.launcher.AllApps2D;
import com.prinedex.launcher.Folder;
import com.prinedex.launcher.Launcher;
import com.prinedex.launcher.MenuFolder;
import com.prinedex.launcher.R;

public class FolderSortDialog implements DialogInterface.OnCancelListener, DialogInterface.OnClickListener, DialogInterface.OnDismissListener {

	String[] items;
	private boolean menuMode;
	private Launcher launcher;

	public FolderSortDialog(Launcher launcher, boolean menuMode) {
		this.launcher = launcher;
		// The array order must match the switch indexes in onClick.
		items = this.launcher.getResources().getStringArray(R.array.folder_sort_list);
		this.menuMode = menuMode;
	}

	public Dialog createDialog() {

		final AlertDialog.Builder alert2 = new AlertDialog.Builder(launcher);

		alert2.setTitle(launcher.getString(R.string.dialog_appsort_title));
		alert2.setItems(items, this);
		alert2.setInverseBackgroundForced(true);

		AlertDialog dlg = alert2.create();
		dlg.setOnCancelListener(this);
		dlg.setOnDismissListener(this);

		return dlg;
	}

	@Override
	public void onCancel(DialogInterface arg0) {
		dismissDialog();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		dismissDialog();
	}

	/**
	 * Exceptions from removeDialog are swallowed, so the repeat call from a click followed by its
	 * dismiss does not throw out of the listener.
	 */
	private void dismissDialog() {
		try {
			launcher.removeDialog(2);
		} catch (Exception ex) {
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The dialog is removed before sorting, so it closes even when no folder is open.
		dismissDialog();

		// 모드 따라.
		if (menuMode) {
			// open된 폴더 가져온다.
			MenuFolder folder = ((AllApps2D) launcher.getAllAppsView()).getOpenFolder();
			if (folder == null) {
				Log.e("SelectFolderSort", "SelectFolderSort : folder is null.");
				return;
			}
			// Index to MenuFolder sort. Indexes above 2 do nothing.
			switch (which) {
			// For example, which = 1 sorts by usage here but by install time in the other branch.
			case 0:
				folder.sortByName();
				break;
			case 1:
				folder.sortByUsage();
				break;
			case 2:
				folder.sortByInstallTime();
				break;
			default:
				break;
			}
		} else {
			Folder folder = launcher.getOpenFolder();
			if (folder == null) {
				Log.e("SelectFolderSort", "SelectFolderSort : folder is null.");
				return;
			}
			// Index to Folder sort, in a different order from the menu-mode branch.
			switch (which) {
			case 0:
				folder.sortByName();
				break;
			case 1:
				folder.sortByInstallTime();
				break;
			case 2:
				folder.sortByUsage();
				break;
			default:
				break;
			}
		}
	}
}
