/*
 * Confirm handler that uninstalls the selected theme's package, reports it through
 * sendThemeDelete, removes the entry from the adapter for the current mode and clears the
 * selection. Nothing happens without a selected entry, a ThemeInfo and a package name.
 */
package com.prinedex.theme;

import android.content.DialogInterface;

import com.prinedex.theme.sskin.ThemePackage;

class UninstallConfirmListener implements DialogInterface.OnClickListener {
	final ThemeMainActivity activity;

	UninstallConfirmListener(ThemeMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (this.activity.selectedEntry != null) {
			ThemeInfo info = this.activity.selectedEntry.themeInfo;
			if (info != null) {
				String packageName = info.packageName;
				if (packageName != null) {
					String prefix = info.prefix;
					(new ThemePackage(this.activity.getApplicationContext())).deleteTheme(packageName, false);
					// A prefix of two or more characters is sent with a trailing dot, so "ab"
					// becomes "ab."; a null or one-character prefix is sent as an empty string.
					if (prefix != null && prefix.length() > 1) {
						this.activity.sendThemeDelete(packageName,
								new StringBuilder(String.valueOf(prefix)).append(".").toString());
					} else {
						this.activity.sendThemeDelete(packageName, "");
					}

					if (this.activity.isListMode) {
						this.activity.listAdapter.remove(this.activity.selectedEntry);
					} else {
						this.activity.gridAdapter.remove(this.activity.selectedEntry);
					}

					this.activity.selectedEntry = null;
				}
			}
		}

	}
}
