/*
 * Builds the add-item chooser as an AlertDialog list backed by an AddAdapter and routes its events
 * back to the Launcher. The same object is the list-click, cancel, dismiss and show listener for
 * the dialog it builds. Showing the dialog reports onAddDialogShown. Cancelling it or picking a
 * row reports onAddDialogClosed, and a pick then calls the matching Launcher picker.
 */
package com.prinedex.launcher.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnDismissListener;
import android.content.DialogInterface.OnShowListener;

import com.prinedex.launcher.AddAdapter;
import com.prinedex.launcher.Launcher;
import com.prinedex.launcher.R;

public class AddItemDialog implements OnCancelListener, OnClickListener,
		OnDismissListener, OnShowListener {

	private Launcher launcher;
	private AddAdapter adapter;

	public AddItemDialog(Launcher launcher ) {
		this.launcher = launcher;
	}
	
	/**
	 * A new AddAdapter is made on every call and replaces the field, so each dialog built lists
	 * the rows of its own adapter.
	 */
	public Dialog createAddDialog() 
	{
		adapter = new AddAdapter(launcher);

		AlertDialog.Builder builder = new AlertDialog.Builder(launcher);
		builder.setTitle(launcher.getString(R.string.menu_item_add_item));
		builder.setAdapter(adapter, this);
		builder.setInverseBackgroundForced(true);

		final AlertDialog dialog = builder.create();
		dialog.setOnCancelListener(this);
		dialog.setOnDismissListener(this);
		dialog.setOnShowListener(this);
		return dialog;

	}
	public void onCancel(DialogInterface dialog) {
		launcher.onAddDialogClosed();

	}

	public void onDismiss(DialogInterface dialog) {
	}

	/**
	 * The close is reported before any picker runs, so the launcher is told the dialog closed
	 * whatever was chosen. A position outside 0 to 4 only reports the close.
	 */
	public void onClick(DialogInterface dialog, int which) {
		launcher.onAddDialogClosed();
		// positions of the items in the AddAdapter
		switch (which) 
		{
			case 0:
				launcher.pickShortcut();
				break;

			case 1:
				launcher.pickLiveFolder();
				break;

			case 2:
				launcher.pickAppWidget();
				break;

			case 3:
				launcher.pickWallpaper();
				break;

			case 4:
				launcher.pickApplication();
				break;
		}
	}
	public void onShow(DialogInterface dialog) 
	{
		launcher.onAddDialogShown();
	}
}
