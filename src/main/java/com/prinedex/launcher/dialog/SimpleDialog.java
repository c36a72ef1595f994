/*
 * Builds the untitled, icon-less locked-page message dialog for the Launcher and holds the shared
 * close path. OK, the cancel button and cancelling all end in dismissAndReset, and OK first
 * reports the confirmation to the launcher.
 */
package com.prinedex.launcher.dialog;

import android.app.AlertDialog;
import android.app.Dialog;

import com.prinedex.launcher.Launcher;
import com.prinedex.launcher.R;

public class SimpleDialog {

	Launcher launcher;

	public SimpleDialog(Launcher L) {
		super();
		launcher = L;
	}

	public Dialog createDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(launcher);

		builder.setIcon(0);
		builder.setTitle(null);
		builder.setMessage(R.string.this_page_is_locked);
		builder.setCancelable(true);
		builder.setOnCancelListener(new DismissCancelListener(this));
		builder.setPositiveButton(launcher.getString(android.R.string.ok),
				new PositiveClickListener(this));
		builder.setNegativeButton(launcher.getString(android.R.string.cancel),
				new DismissAndResetClickListener(this));

		return builder.create();

	}

	/**
	 * Closes through the launcher's managed dialog id 4 rather than a dialog object.
	 * Activity.dismissDialog throws if no dialog with that id was shown through showDialog.
	 */
	void dismissAndReset() {
		launcher.dismissDialog(4);

		launcher.onLockedPageDialogClosed();
	}
}
