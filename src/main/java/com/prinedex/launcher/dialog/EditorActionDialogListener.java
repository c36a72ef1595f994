/*
 * Lets the keyboard's Done action submit the mode password dialog by clicking its BUTTON1, the
 * positive button. It returns false in every case, so the text view still gets its default
 * handling of the action.
 */
package com.prinedex.launcher.dialog;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

class EditorActionDialogListener implements OnEditorActionListener {
	final LauncherDialogs owner;

	EditorActionDialogListener(LauncherDialogs ownerIn,final AlertDialog dialogIn) {
		owner=ownerIn;
		dialog=dialogIn;
	}
	private final AlertDialog dialog;

	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if(actionId == EditorInfo.IME_ACTION_DONE)
			dialog.getButton(AlertDialog.BUTTON1).performClick();
		return false;

	}
}
