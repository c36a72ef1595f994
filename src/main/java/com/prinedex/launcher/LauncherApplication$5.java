package com.prinedex.launcher;

import android.database.ContentObserver;
import android.os.Handler;

class LauncherApplication$5 extends ContentObserver {
	final LauncherApplication app;

	LauncherApplication$5(LauncherApplication app, Handler handler) {
		super(handler);
		this.app = app;
	}

	@Override
	public void onChange(boolean selfChange) {
		if (!app.externalAppsChanged) {
			app.model.startLoaderTask(app, false, false, true);
		}
	}
}
