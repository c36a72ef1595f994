/*
 * Sets the owner's pendingUpdates to zero and checkInterval back to its base of 30.
 */
package com.prinedex.theme.sskin.liveback;

public class ResetRunnable implements Runnable {
	final BatteryMonitor owner;

	public ResetRunnable(BatteryMonitor owner) {
		this.owner = owner;
	}

	public void run() {
		owner.pendingUpdates = 0;
		owner.checkInterval = (int)(30 + 3 * owner.pendingUpdates);
	}
}
