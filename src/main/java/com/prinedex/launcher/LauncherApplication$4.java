package com.prinedex.launcher;

class LauncherApplication$4 implements Runnable {
	final LauncherApplication app;

	LauncherApplication$4(LauncherApplication app) {
		this.app = app;
	}

	@Override
	public void run() {
		app.hiddenAppSettings.save(app.getHidePrefs());
		app.hiddenAppSettings.load(app.getSharedPreferences("launcherHide", Launcher.PREFERENCES_MODE));
		app.hiddenAppSettings.dump();
	}
}
