/*
 * Submits the dialog from the keyboard: a Done action on the text field clicks the positive
 * button, so it runs the same handler as a tap on that button.
 */
package com.prinedex.launcher.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class SubmitOnDoneListener implements TextView.OnEditorActionListener {

	final LauncherDialogs owner;

	private final AlertDialog dialog;

	SubmitOnDoneListener(LauncherDialogs _owner, AlertDialog _dialog) {
		owner = _owner;
		dialog = _dialog;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		}
		// Leaving the event unconsumed lets the editor's default Done handling continue.
		return false;
	}
}
