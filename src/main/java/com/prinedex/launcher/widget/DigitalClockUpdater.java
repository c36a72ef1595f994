/*
 * Repaints the DigitalClock's hour, minute and AM/PM images from the current 12-hour time, then
 * posts itself on the clock's handler for the next whole second of uptime. A detached clock ends
 * the chain.
 */
package com.prinedex.launcher.widget;

import android.os.SystemClock;

import java.util.Calendar;

class DigitalClockUpdater implements Runnable {
	final DigitalClock clock;

	DigitalClockUpdater(DigitalClock clock) {
		this.clock = clock;
	}

	@Override
	public void run() {
		if (clock.detached){
			return;
		}
        clock.calendar.setTimeInMillis(System.currentTimeMillis());
        int hour = clock.calendar.get(Calendar.HOUR);
        int minute =clock.calendar.get(Calendar.MINUTE);
        int ampm = clock.calendar.get(Calendar.AM_PM);

        // HOUR runs 0-11; show 12 instead of 0
        if (hour == 0) {
            hour = 12;
        }

		if (clock.ampmView != null){
			clock.ampmView.setBackgroundDrawable(ampm == 0 ? clock.amDrawable : clock.pmDrawable);
		}
		if (clock.hour1View != null){
			clock.hour1View.setImageDrawable(clock.timeDigits[hour / 10]);
		}
		if (clock.hour2View != null){
			clock.hour2View.setImageDrawable(clock.timeDigits[hour % 10]);
		}
		if (clock.minute1View != null){
			clock.minute1View.setImageDrawable(clock.timeDigits[minute / 10]);
		}
		if (clock.minute2View != null){
			clock.minute2View.setImageDrawable(clock.timeDigits[minute % 10]);
		}
		// At the top of the hour PM adds 12, e.g. 3 PM gives 15; 12 PM gives 24, which
		// updateBackground replaces with the current hour.
		if (minute == 0) {
            clock.updateBackground(ampm == 0 ? hour: hour+12);
        }
		if (hour == 12 && minute == 0) {
            clock.updateDate();
        }
		clock.invalidate();            
		long now = SystemClock.uptimeMillis();
        // Rounds up to the next whole second, e.g. 12345 gives 13000.
        long next = now + (1000 - now % 1000);
        clock.handler.postAtTime(clock.tickRunnable, next);
	}
}
