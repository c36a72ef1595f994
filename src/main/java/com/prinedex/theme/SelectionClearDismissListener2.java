package com.prinedex.theme;

import android.content.DialogInterface;

class SelectionClearDismissListener2 implements DialogInterface.OnDismissListener {
	final ThemeMainActivity activity;

	SelectionClearDismissListener2(ThemeMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Clearing on dismiss makes the confirm listeners' null check skip any stale entry.
		this.activity.selectedEntry = null;
	}
}
