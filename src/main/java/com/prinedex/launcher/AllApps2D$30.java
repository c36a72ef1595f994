/*
 * Runnable that looks up the input method service through the launcher and asks it to show the
 * soft keyboard for the captured EditText, with no flags.
 */
package com.prinedex.launcher;

import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

class AllApps2D$30 implements Runnable {
	final AllApps2D allApps;
	private final EditText text;

	AllApps2D$30(AllApps2D allApps, EditText text) {
		this.allApps = allApps;
		this.text = text;
	}

	@Override
	public void run() {
		((InputMethodManager) this.allApps.launcher
				.getSystemService("input_method")).showSoftInput(
				this.text, 0);
	}
}
