/*
 * When radio1 becomes checked, refills the dialog's mode list with secondLabels and highlights
 * layout1 by passing 1 to ViewModeDialog.updateBackgrounds.
 */
package com.prinedex.launcher.dialog;

import android.app.AlertDialog;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.prinedex.launcher.R;

class SecondModeCheckListener implements CompoundButton.OnCheckedChangeListener {
	final ViewModeDialog owner;
	private final AlertDialog dlg;
	private final FrameLayout layout0;
	private final FrameLayout layout1;

	SecondModeCheckListener(ViewModeDialog _owner, AlertDialog _dlg, FrameLayout _layout0, FrameLayout _layout1) {
		owner = _owner;
		dlg = _dlg;
		layout0 = _layout0;
		layout1 = _layout1;
	}

	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Unchecking is ignored; FirstModeCheckListener repaints when radio0 turns on, so only the
		// newly checked side acts.
		if (isChecked) {
			// 뷰모드 리스트 다시 세팅.
			((ListView) dlg.findViewById(R.id.list)).setAdapter(new ArrayAdapter<String>(owner.launcher, R.layout.dialog_viewmode_listitem, owner.secondLabels));
			// 버튼 선택 모드 변경.
			owner.updateBackgrounds(1, owner.launcher, layout0, layout1);
		}
	}
}
