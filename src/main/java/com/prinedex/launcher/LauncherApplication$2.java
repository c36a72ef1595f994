package com.prinedex.launcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class LauncherApplication$2 extends BroadcastReceiver {
	final LauncherApplication app;

	LauncherApplication$2(LauncherApplication app) {
		this.app = app;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		app.externalAppsChanged = true;
	}
}
