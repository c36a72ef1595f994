/*
 * On each tick, when the minute is 0 it refreshes the clock's backgrounds for hour h, and when
 * hour and minute are both 0 it also refreshes the date and redraws.
 */
package com.prinedex.launcher.widget;

class AnalogClockTicker implements TickListener {
	final AnalogClock clock;

	AnalogClockTicker(AnalogClock clock) {
		this.clock = clock;
	}

	@Override
	public void onTick(int h, int m) {
		if (m == 0) {
			clock.updateBackground(h);
			clock.updateClockBackground(h);
		}
		if (h == 0 && m == 0) {
			clock.updateDate();
			clock.invalidate();
		}
	}
}
