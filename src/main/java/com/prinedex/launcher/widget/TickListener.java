/*
 * Callback for receiving the current hour and minute on each clock tick.
 */
package com.prinedex.launcher.widget;

public interface TickListener {
	void onTick(int hour, int minute);
}
