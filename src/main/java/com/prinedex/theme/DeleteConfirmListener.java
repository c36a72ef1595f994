/*
 * Dialog button handler that deletes the selected theme through the activity's theme loader,
 * removes it from the adapter for the current list or grid mode, and then clears the selection.
 */
package com.prinedex.theme;

import android.content.DialogInterface;

class DeleteConfirmListener implements DialogInterface.OnClickListener {
	final ThemeMainActivity activity;

	DeleteConfirmListener(ThemeMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (this.activity.selectedEntry != null) {
			this.activity.resourceManager.getThemeLoader().deleteTheme(this.activity.selectedEntry.themeInfo);
			if (this.activity.isListMode) {
				this.activity.listAdapter.remove(this.activity.selectedEntry);
			} else {
				this.activity.gridAdapter.remove(this.activity.selectedEntry);
			}

			this.activity.selectedEntry = null;
		}

	}
}
