/*
 * Keeps one shared monitor per clock host and switches periodic refresh work on and off according
 * to how much weight its registered RefCounter views hold. Views add or change their count through
 * register, unregister and updateWeight, and these all update one running total. When that total
 * goes from zero to positive, the tick runnable is posted and a battery-change receiver plus a
 * delayed poll task are started. When it falls back to zero, all of these are stopped. Any refresh
 * that is requested reaches the host through refreshAll.
 */
package com.prinedex.theme.sskin.liveback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import java.util.ArrayList;

public final class BatteryMonitor
{
	/**
	 * Only one instance exists at a time, and it is bound to a single host. A call with a
	 * different host tears down the old instance's listeners, tick and receiver before a fresh one
	 * is built. So a host switch drops every earlier registration.
	 */
	public static BatteryMonitor getInstance(ClockHost host)
	{
		if (instance == null) {
			instance = new BatteryMonitor();
			instance.host = host;
			instance.context = host.getContext();
		} else if (instance.host != host) {
			instance.reset();
			instance = new BatteryMonitor();
			instance.host = host;
			instance.context = host.getContext();
		}
		return instance;
	}
	
	/**
	 * The tick is cancelled only when the total is positive, because that is the only time
	 * register or updateWeight will have posted it.
	 */
	private void reset()
	{
		listeners.clear();
		if (totalWeight > 0) {
			handler.removeCallbacks(tickRunnable);
		}
		unregisterBatteryReceiver();
		totalWeight = 0;
	}
	
	/**
	 * A null or already-registered view is ignored, so the same view's count is never added twice.
	 * For example, registering views with counts 0 and then 2 starts the tick and the receiver
	 * only on the second call.
	 */
	public void register(RefCounter view)
	{
		if ((view != null) && (!listeners.contains(view))) {
			listeners.add(view);
			view.listener = this;
			int oldTotal = totalWeight;
			totalWeight += view.count;
			if ((oldTotal == 0) && (totalWeight > 0)) {
				handler.post(tickRunnable);
				registerBatteryReceiver();
			}
		}
	}
	
	public void unregister(RefCounter view)
	{
		if ((view != null) && (listeners.contains(view))) {
			listeners.remove(view);
			view.listener = null;
			int oldTotal = totalWeight;
			totalWeight -= view.count;
			if ((oldTotal > 0) && (totalWeight == 0)) {
				handler.removeCallbacks(tickRunnable);
				unregisterBatteryReceiver();
			}
		}
	}
	
	/**
	 * The old count is swapped for the view's current one. For example, with a total of 2 and a
	 * view going from old=2 to count=0, the total drops to 0, everything stops, and the host is
	 * drawn once so the last state stays visible.
	 */
	public void updateWeight(RefCounter view, int old)
	{
		if ((view != null) && (listeners.contains(view))) {
			int oldTotal = totalWeight;
			totalWeight -= old;
			totalWeight += view.count;
			if ((oldTotal == 0) && (totalWeight > 0)) {
				handler.removeCallbacks(tickRunnable);
				handler.post(tickRunnable);
				registerBatteryReceiver();
			} else if ((oldTotal > 0) && (totalWeight == 0)) {
				handler.removeCallbacks(tickRunnable);
				unregisterBatteryReceiver();
				refreshAll();
			}
		}
	}
	
	public void refreshAll()
	{
		if (host != null) {
			host.refreshTime();
			host.refreshDisplay();
			host.refreshSkin();
		}
	}
	
	public void scheduleUpdate()
	{
		// With no tick running the host is drawn once now, so a change shows. A pending update
		// posts a ResetRunnable first. The poll is then rescheduled a full pollInterval from now.
		if (totalWeight == 0)
			refreshAll();
		if (pendingUpdates != 0) {
			handler.post(new ResetRunnable(this));
		}
		handler.removeCallbacks(pollTask);
		handler.postDelayed(pollTask, pollInterval);
	}
	
	/**
	 * ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver also gets the current battery
	 * state when it registers. The poll task is created once and reused, and its first run is
	 * pollInterval milliseconds (30000) away.
	 */
	private void registerBatteryReceiver()
	{
		if (batteryReceiver == null) {
			batteryReceiver = new BatteryReceiver(this);
		}
		IntentFilter filter = new IntentFilter(
				Intent.ACTION_BATTERY_CHANGED);
		context.registerReceiver(batteryReceiver, filter);
		if (pollTask == null) {
			pollTask = new RampRunnable(this);
		}
		handler.postDelayed(pollTask, pollInterval);
	}
	
	private void unregisterBatteryReceiver()
	{
		if (batteryReceiver != null) {
			context.unregisterReceiver(batteryReceiver);
			batteryReceiver = null;
		}
		if (pollTask != null) {
			handler.removeCallbacks(pollTask);
		}
	}
	
	private BroadcastReceiver batteryReceiver;
	private RampRunnable pollTask;
	int pendingUpdates = 0;
	int pollInterval = 30000;
	private RefreshRunnable tickRunnable = new RefreshRunnable(this);
	int checkInterval = 30;
	/**
	 * A no-argument Handler binds to the Looper of the thread that builds the monitor, so
	 * getInstance must run on a looper thread.
	 */
	Handler handler = new Handler();
	/**
	 * This is the sum of the counts of all registered views. Only its crossings between zero and
	 * positive start or stop work.
	 */
	private int totalWeight = 0;
	ClockHost host = null;
	private Context context;
	private static BatteryMonitor instance = null;
	private ArrayList<RefCounter> listeners = new ArrayList();
}
