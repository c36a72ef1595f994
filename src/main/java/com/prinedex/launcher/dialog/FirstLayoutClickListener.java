/*
 * Lets a tap on the first layout container check radio0 and uncheck radio1, keeping the two
 * buttons mutually exclusive.
 */
package com.prinedex.launcher.dialog;

import android.view.View;
import android.widget.RadioButton;

class FirstLayoutClickListener implements View.OnClickListener {
	final ViewModeDialog owner;
	private final RadioButton radio0;
	private final RadioButton radio1;

	FirstLayoutClickListener(ViewModeDialog _owner, RadioButton _radio0, RadioButton _radio1) {
		owner = _owner;
		radio0 = _radio0;
		radio1 = _radio1;
	}

	public void onClick(View v) {
		// checked.
		radio0.setChecked(true);
		// radio0 is checked just above, so this always unchecks radio1.
		radio1.setChecked(!radio0.isChecked());
	}
}
