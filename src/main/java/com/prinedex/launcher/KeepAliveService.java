/*
 * A started service that only logs its create, start and destroy calls;
 * LauncherApplication.onCreate starts it, and binding is refused because onBind returns null.
 */
package com.prinedex.launcher;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class KeepAliveService extends Service {
	static final String TAG = "Launcher.KeepAliveService";
	
	@Override
	public void onCreate() {
		super.onCreate();
		Log.i(TAG, "onCreate()");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i(TAG, "onDestroy()");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i(TAG, "onStartCommand()");
        // START_NOT_STICKY: if the process is killed, the system does not restart this service
        // until something starts it again.
        return Service.START_NOT_STICKY;
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
