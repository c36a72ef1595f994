/*
 * Runs in two passes. The first run records the start time, evaluates the wait length and reposts
 * itself after that delay; the second run chains to the next step. Pausing or holding records the
 * time already waited, so resuming or releasing reposts only the remainder.
 */
package com.prinedex.theme.sskin.action;

import android.os.Handler;
import android.os.SystemClock;

import java.util.Iterator;

class WaitActionRunnable extends ActionRunnable {
	final WaitAction action4;
	protected long startTime2, elapsed, waitTime;
	private boolean first = true;

	public WaitActionRunnable(WaitAction action, ActionTarget target, Action a, Iterator iterator, Handler h) {
		super(target, a, iterator, h);
		this.action4 = action;
	}
	
	@Override
	public void pause() {
		elapsed = SystemClock.uptimeMillis() - startTime2;
		super.pause();
	}
	
	@Override
	public void resume() {
		if(!paused) {
			// Example: with waitTime 1000 and 400 ms elapsed at pause, this reposts after 600 ms.
			long offset = waitTime - elapsed;
			handler.postDelayed(this, offset);
		}
	}
	
	@Override
	public void hold() {
		if(!paused) {
			super.hold();
			elapsed = SystemClock.uptimeMillis() - startTime2;
		}
	}
	
	@Override
	public void release() {
		if(paused) {
			if(paused) {
				// Reposts only what is left of the wait, e.g. 750 ms when 250 of 1000 had elapsed
				// at hold.
				long offset = waitTime - elapsed;
				handler.postDelayed(this, offset);
			}
			paused = false;
		}
	}
	
	public void run() {
		// first separates the initial timing pass from the later run that advances the sequence.
		if(first) {
			startTime2 = SystemClock.uptimeMillis();
			waitTime = action4.duration.evaluateLong(target);
			handler.postDelayed(this, waitTime);
			first = false;
		} else {
			super.run();
		}
	}
}
