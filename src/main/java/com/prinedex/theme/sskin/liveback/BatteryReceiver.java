package com.prinedex.theme.sskin.liveback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered by BatteryMonitor while it ticks. A battery change refreshes the host once.
 */
class BatteryReceiver extends BroadcastReceiver {
	private final BatteryMonitor monitor;

	BatteryReceiver(BatteryMonitor monitor) {
		this.monitor = monitor;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		monitor.refreshAll();
	}
}
