/*
 * Counts references and reports each change, with the count from before it, to an optional
 * BatteryMonitor listener; notifyListener asks the listener to schedule an update.
 */
package com.prinedex.theme.sskin.liveback;

public final class RefCounter {
	int count;
	BatteryMonitor listener;

	public RefCounter() {
		count = 0;
		listener = null;
	}

	public void increment() {
		int oldCount = count;
		count++;
		if (listener != null)
			listener.updateWeight(this, oldCount);
	}

	public void decrement() {
		int oldCount = count;
		count--;
		if (listener != null)
			listener.updateWeight(this, oldCount);
	}

	public void notifyListener() {
		if (listener != null)
			listener.scheduleUpdate();
	}
}
