/*
 * Lets a tap on the second layout container check radio1 and uncheck radio0, keeping the two
 * buttons mutually exclusive.
 */
package com.prinedex.launcher.dialog;

import android.view.View;
import android.widget.RadioButton;

class SecondLayoutClickListener implements View.OnClickListener {
	final ViewModeDialog owner;
	private final RadioButton radio1;
	private final RadioButton radio0;

	SecondLayoutClickListener(ViewModeDialog _owner, RadioButton _radio1, RadioButton _radio0) {
		owner = _owner;
		radio1 = _radio1;
		radio0 = _radio0;
	}

	public void onClick(View v) {
		radio1.setChecked(true);
		// radio1 was just checked, so this always unchecks radio0.
		radio0.setChecked(!radio1.isChecked());
	}
}
