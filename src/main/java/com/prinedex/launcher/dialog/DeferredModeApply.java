/*
 * Applies the view-mode choice after a list click. It first sets the tab layout from radio1:
 * layout 1 if radio1 is checked, otherwise layout 0. It then sets the sort mode from the clicked
 * position and dismisses the dialog.
 */
package com.prinedex.launcher.dialog;

import android.app.AlertDialog;
import android.widget.RadioButton;

class DeferredModeApply implements Runnable {
	final ModeItemClickListener owner;
	private final RadioButton radio1;
	private final int arg2;
	private final AlertDialog dlg;

	DeferredModeApply(ModeItemClickListener _owner, RadioButton _radio1, int _arg2, AlertDialog _dlg) {
		owner = _owner;
		radio1 = _radio1;
		arg2 = _arg2;
		dlg = _dlg;
	}

	public void run() {
		// 레이아웃 적용
		if (radio1.isChecked()) {
			// first.
			owner.owner.applyLayout(0);
		} else {
			// second.
			owner.owner.applyLayout(1);
		}

		// 모드 변경.
		owner.owner.setViewMode(arg2);

		// 다이얼로그 닫기.
		dlg.dismiss();
	}
}
