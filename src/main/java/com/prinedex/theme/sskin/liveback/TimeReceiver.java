package com.prinedex.theme.sskin.liveback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered by ClockManager while its clocks run. A time tick, time change or time zone change
 * asks the manager for a refresh; the clocks read the time when they draw.
 */
class TimeReceiver extends BroadcastReceiver {
	private final ClockManager manager;

	TimeReceiver(ClockManager manager) {
		this.manager = manager;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		manager.refresh();
	}
}
