package com.prinedex.launcher;

class LauncherApplication$3 implements Runnable {
	final LauncherApplication app;

	LauncherApplication$3(LauncherApplication app) {
		this.app = app;
	}

	@Override
	public void run() {
		app.lockSettings.save(app.getLockPrefs());
		app.lockSettings.load(app.getSharedPreferences("launcherlock", Launcher.PREFERENCES_MODE));
		app.lockSettings.dump();
	}
}
