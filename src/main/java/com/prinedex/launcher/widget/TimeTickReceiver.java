package com.prinedex.launcher.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.format.Time;

/**
 * Moves the hands of an AClock on each time tick, time change and time zone change.
 */
class TimeTickReceiver extends BroadcastReceiver {
    private final AClock clock;

    TimeTickReceiver(AClock clock) {
        this.clock = clock;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction())) {
            clock.time = new Time(intent.getStringExtra("time-zone"));
        }
        clock.updateTime();
        clock.invalidate();
    }
}
