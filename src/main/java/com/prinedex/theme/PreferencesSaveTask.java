/*
 * Runnable that stores the activity's list-mode flag under the "isList" key, writing it
 * synchronously through commit.
 */
package com.prinedex.theme;

import android.content.SharedPreferences;

class PreferencesSaveTask implements Runnable {
	final ThemeMainActivity activity;

	PreferencesSaveTask(ThemeMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		SharedPreferences.Editor editor = this.activity.preferences.edit();
		editor.putBoolean("isList", this.activity.isListMode);
		editor.commit();
	}
}
