/*
 * Single broadcast receiver shared by every ActionGroup that has time triggers: groups join with
 * register and leave with unregister, and the system registration exists only while at least one
 * group is listening. On a time-zone or clock change, each group re-checks its time ranges through
 * fireTimeTrigger. On each per-minute tick, each group checks exact matches through
 * fireTickTrigger.
 */
package com.prinedex.theme.sskin.action;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.format.Time;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.TimeZone;

class TimeReceiver extends BroadcastReceiver {

    /**
     * Static, so one listener list serves the single instance; adding a group that is already
     * present has no effect.
     */
    private static ArrayList listeners = new ArrayList();
    private static TimeReceiver instance;

    public static TimeReceiver getInstance() {
        if (null == instance) {
            instance = new TimeReceiver();
        }
        return instance;
    }

    private TimeReceiver() {
    }

    public void register(Context context, ActionGroup actionGroup) {
        if (!listeners.contains(actionGroup)) {
            listeners.add(actionGroup);
            // The receiver is registered with the system only when the first group joins; later
            // groups are just added to the list.
            if (listeners.size() == 1) {
                //register-time action is occurred only when time trigger is set
                IntentFilter filter = new IntentFilter(Intent.ACTION_TIMEZONE_CHANGED);
                filter.addAction(Intent.ACTION_TIME_CHANGED);
                filter.addAction(Intent.ACTION_TIME_TICK);
                context.registerReceiver(this, filter);
            }
        }
    }

    public void unregister(Context context, ActionGroup actionGroup) {
        if (listeners.contains(actionGroup)) {
            listeners.remove(actionGroup);
            // The system registration is removed when the last group leaves, using the context
            // passed by that group.
            if (listeners.size() == 0) {
                context.unregisterReceiver(this);
            }
        }
    }

    @Override
    public void onReceive(Context context, final Intent intent) {

        if (intent.getAction().equals(Intent.ACTION_TIMEZONE_CHANGED)) {
            String timezoneName = intent.getStringExtra(Intent.EXTRA_TIMEZONE);
            // The Time is built in the zone named by the broadcast extra, so the hour and minute
            // that groups compare reflect the new zone.
            final Time currentTime = new Time(TimeZone.getTimeZone(timezoneName).getID());
            currentTime.set(System.currentTimeMillis());
            Iterator iter = listeners.iterator();
            while (iter.hasNext()) {
                ActionGroup group = (ActionGroup) iter.next();
                group.fireTimeTrigger(currentTime);
            }

        } else if (intent.getAction().equals(Intent.ACTION_TIME_CHANGED)) {
            final Time currentTime = new Time();
            currentTime.set(System.currentTimeMillis());
            Iterator iter = listeners.iterator();
            while (iter.hasNext()) {
                ActionGroup group = (ActionGroup) iter.next();
                group.fireTimeTrigger(currentTime);
            }

        } else if (intent.getAction().equals(Intent.ACTION_TIME_TICK)) {
            final Time currentTime = new Time();
            currentTime.set(System.currentTimeMillis());
            Iterator iter = listeners.iterator();
            while (iter.hasNext()) {
                ActionGroup group = (ActionGroup) iter.next();
                group.fireTickTrigger(currentTime);
            }
        }
    }
}
