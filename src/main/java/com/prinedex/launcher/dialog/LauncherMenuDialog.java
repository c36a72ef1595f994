/*
 * Shows the launcher menu as an AlertDialog over LauncherMenuAdapter and keeps
 * launcher.menuDialogShowing in step: it is set on show and cleared on cancel or on an item click.
 * A click dismisses dialog 18 first, then passes the row position to launcher.handleMenuSelection.
 */
package com.prinedex.launcher.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import com.prinedex.launcher.Launcher;
import com.prinedex.launcher.R;

public class LauncherMenuDialog implements DialogInterface.OnCancelListener, DialogInterface.OnClickListener,
		DialogInterface.OnDismissListener, DialogInterface.OnShowListener {

	private Launcher launcher;

	public LauncherMenuDialog(Launcher launcher) {
		this.launcher = launcher;
	}

	public Dialog createDialog() {
		final AlertDialog.Builder alert2 = new AlertDialog.Builder(launcher);

		alert2.setTitle(launcher.getString(R.string.dialog_launchermenu_title));
		alert2.setAdapter(new LauncherMenuAdapter(this, launcher), this);
		alert2.setInverseBackgroundForced(true);

		AlertDialog dlg = alert2.create();
		dlg.setOnCancelListener(this);
		dlg.setOnDismissListener(this);
		dlg.setOnShowListener(this);

		return dlg;
	}

	@Override
	public void onCancel(DialogInterface arg0) {
		dismissDialog();
	}

	/**
	 * Left empty, so a dismiss from any other path leaves menuDialogShowing unchanged.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
	}

	private void dismissDialog() {
		launcher.menuDialogShowing = false;
		// Exceptions from dismissDialog are ignored, so handleMenuSelection still runs after a
		// failed dismiss.
		try {
			launcher.dismissDialog(18);
		} catch (Exception ex) {
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dismissDialog();
		launcher.handleMenuSelection(which);
	}

	@Override
	public void onShow(DialogInterface dialog) {
		launcher.menuDialogShowing = true;
	}

}
