/*
 * Text watcher that mirrors each text change into the current EditSpace: the text is stored as the
 * space's label, copied into its edit_text view, and the space is invalidated so it redraws.
 */
package com.prinedex.launcher;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

class AllApps2D$17 implements TextWatcher {
	final AllApps2D allApps;

	AllApps2D$17(AllApps2D allApps) {
		this.allApps = allApps;
	}

	@Override
	public void beforeTextChanged(CharSequence text,
			int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence text, int start,
			int before, int count) {
		EditSpace space = this.allApps.editSpace;
		space.label = String.valueOf(text);
		((TextView) space.findViewById(R.id.edit_text)).setText(text);
		space.invalidate();
	}

	@Override
	public void afterTextChanged(Editable editable) {
	}
}
