/*
 * Dismiss listener that clears the activity's selected entry each time its dialog closes, however
 * it is closed.
 */
package com.prinedex.theme;

import android.content.DialogInterface;

class UninstallDismissListener implements DialogInterface.OnDismissListener {
	final ThemeMainActivity activity;

	UninstallDismissListener(ThemeMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		this.activity.selectedEntry = null;
	}
}
