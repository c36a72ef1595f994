/*
 * Raises the owner's checkInterval by 3 on each run, from 33 up to 45 after five runs, and reposts
 * itself every pollInterval until then.
 */
package com.prinedex.theme.sskin.liveback;

public class RampRunnable implements Runnable {
	final BatteryMonitor owner;

	public RampRunnable(BatteryMonitor owner) {
		this.owner = owner;
	}

	public void run() {
		if (owner.pendingUpdates < 5) 
		{
			owner.pendingUpdates += 1;
			owner.checkInterval = (int)(3.0 * owner.pendingUpdates) + 30; // interval grows with each step, up to 5 steps
			owner.handler.postDelayed(this, owner.pollInterval);
		}
	}
}
