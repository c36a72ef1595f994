package com.prinedex.launcher;

import android.content.SharedPreferences;

class LauncherApplication$1 implements SharedPreferences.OnSharedPreferenceChangeListener {
	final LauncherApplication app;

	LauncherApplication$1(LauncherApplication app) {
		this.app = app;
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs,
			String key) {
		app.model.reloadApps();
	}
}
