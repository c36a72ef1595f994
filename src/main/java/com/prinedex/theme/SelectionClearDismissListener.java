/*
 * Dismiss listener that clears the activity's selected entry each time its dialog closes, however
 * it is closed.
 */
package com.prinedex.theme;

import android.content.DialogInterface;

class SelectionClearDismissListener implements DialogInterface.OnDismissListener {
	final ThemeMainActivity activity;

	SelectionClearDismissListener(ThemeMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		this.activity.selectedEntry = null;
	}
}
