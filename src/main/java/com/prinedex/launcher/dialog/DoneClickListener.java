/*
 * When the input field reports the Done action, it clicks the dialog's positive button, so the
 * keyboard submits through the same path as the button.
 */
package com.prinedex.launcher.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class DoneClickListener implements TextView.OnEditorActionListener {

	final LauncherDialogs owner;

	private final AlertDialog dialog;


	DoneClickListener(LauncherDialogs _owner, AlertDialog _dialog) {
		owner = _owner;
		dialog = _dialog;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		}
		// The event is not consumed, so default Done handling still runs.
		return false;
	}
}
