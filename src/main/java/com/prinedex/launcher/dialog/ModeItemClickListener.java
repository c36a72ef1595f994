/*
 * Handles a tap on a view-mode row by posting DeferredModeApply to the list view. Applying the
 * layout and mode, and dismissing the dialog, therefore happen after the click handling returns.
 */
package com.prinedex.launcher.dialog;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RadioButton;

class ModeItemClickListener implements AdapterView.OnItemClickListener {
	final ViewModeDialog owner;
	private final RadioButton radio1;
	private final AlertDialog dlg;

	ModeItemClickListener(ViewModeDialog _owner, RadioButton _radio1, AlertDialog _dlg) {
		owner = _owner;
		radio1 = _radio1;
		dlg = _dlg;
	}

	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		arg0.post(new DeferredModeApply(this, radio1, arg2, dlg));
	}
}
