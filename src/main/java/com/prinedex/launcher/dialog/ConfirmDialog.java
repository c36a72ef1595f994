/*
 * Builds a confirmation message dialog for the Launcher with OK and cancel buttons. OK goes
 * through ConfirmOkListener, which reaches the launcher through this object to call
 * onConfirmAccepted. Cancel goes to ConfirmCancelListener, which does nothing. The cancel, dismiss
 * and show callbacks registered on this object are empty.
 */
package com.prinedex.launcher.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnDismissListener;
import android.content.DialogInterface.OnShowListener;

import com.prinedex.launcher.Launcher;
import com.prinedex.launcher.R;

public class ConfirmDialog implements OnCancelListener, OnDismissListener,
		OnShowListener {

	/**
	 * Left package-visible so ConfirmOkListener can reach the launcher through its owner
	 * reference.
	 */
	Launcher launcher;

	public ConfirmDialog(Launcher launcher) {
		this.launcher = launcher;
	}

	public Dialog createMessageDialog() {

		AlertDialog.Builder b = new AlertDialog.Builder(launcher);
		b.setMessage(R.string.dr_confirm_message_string);
		b.setInverseBackgroundForced(true);
		b.setPositiveButton(android.R.string.ok, new ConfirmOkListener(this));
		b.setNegativeButton(android.R.string.cancel,
				new ConfirmCancelListener(this));
		final AlertDialog d = b.create();
		d.setOnCancelListener(this);
		d.setOnDismissListener(this);
		d.setOnShowListener(this);
		return d;
	}

	public void onCancel(DialogInterface dialog) {

	}

	public void onDismiss(DialogInterface dialog) {

	}

	public void onShow(DialogInterface dialog) {

	}

}
