/*
 * Lets Done on the keyboard press the change-password dialog's positive (BUTTON1) button, as if OK
 * had been tapped. Returning false leaves the action unconsumed, so default handling still
 * follows.
 */
package com.prinedex.launcher.dialog;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

class EditorActionListener implements OnEditorActionListener {
	final LauncherDialogs owner;

	EditorActionListener(LauncherDialogs ownerIn,final AlertDialog dialogIn) {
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
