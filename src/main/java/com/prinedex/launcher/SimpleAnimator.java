/*
 * Runs a time-based animation on the Handler of the thread that built it. start posts the object,
 * and each run divides elapsed time by duration, applies the optional interpolator and reports the
 * value to the listener, reposting itself until the duration has passed. stop or the end of a run
 * sets paused, which turns any queued run into a no-op.
 */
package com.prinedex.launcher;

import android.os.Handler;
import android.os.SystemClock;
import android.view.animation.Interpolator;

public class SimpleAnimator implements Runnable {
    public void start() {
    	// A running animation already has a pending post; removing it keeps two update loops from
    	// running at once.
    	if (!this.paused)
    		this.handler.removeCallbacks(this);
    	this.paused = false;
    	this.handler.post(this);
    	this.startTime = SystemClock.uptimeMillis(); 
    	if (this.listener != null)
    		this.listener.onAnimationStart();  
    	this.progress = 0.0F;
    }
    
    public void stop() {
    	this.paused = true;
    	this.handler.removeCallbacks(this);
    }

	@Override
	public void run() {
		if (!this.paused) {
			long l1 = SystemClock.uptimeMillis() - this.startTime;
			if (l1 < this.duration) {
				// With the default 300 ms and 150 ms elapsed, f1 is 0.5 before the interpolator is
				// applied.
				float f1 = ((float)l1) / ((float)this.duration);
				if (this.interpolator != null)
					f1 = this.interpolator.getInterpolation(f1);	
				this.progress = f1;					
				if (this.listener != null)
					this.listener.onAnimationUpdate(f1);
				this.handler.post(this);					
				return;
			}
			this.paused = true;
			if (this.listener != null)
				this.listener.onAnimationEnd();
			progress = 1.0f;
		}
	}

	private AnimatorListener	listener;
	private Handler				handler;
	private long				startTime;
	private int					duration	= 300;
	private Interpolator		interpolator;
	private boolean				paused;
	private float				progress;

	public SimpleAnimator() {
		this(null);
	}

	public SimpleAnimator(Interpolator interpolator) {
		this.interpolator = interpolator;
		this.handler = new Handler();
		this.paused = true;
	}

	public interface AnimatorListener {
		void onAnimationStart();

		void onAnimationUpdate(float progress);

		void onAnimationEnd();
	}
	
	public void setDuration(int duration) {
		this.duration = duration;
	}

	public void setAnimatorListener(AnimatorListener listener) {
		this.listener = listener;
	}

	public boolean isPaused() {
		return this.paused;
	}

	public float getProgress() {
		return this.progress;
	}
}
