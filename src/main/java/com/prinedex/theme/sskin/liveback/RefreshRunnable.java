/*
 * Refreshes the host's time, display and skin when a host is set, then reposts itself after
 * checkInterval.
 */
package com.prinedex.theme.sskin.liveback;

class RefreshRunnable implements Runnable {
	final BatteryMonitor owner;

	RefreshRunnable(BatteryMonitor owner) {
		this.owner = owner;
	}

	public void run() {
		if(owner.host != null) {
			owner.host.refreshTime();
			owner.host.refreshDisplay();
			owner.host.refreshSkin();
		}
		owner.handler.postDelayed(this, owner.checkInterval);
	}
}
