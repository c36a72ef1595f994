/*
 * Produces an int that moves from a start value to an end value over a set duration. start records
 * the start time and posts a runnable to a Handler on the constructing thread. Until the duration
 * has passed, the runnable reposts itself, computes the elapsed fraction (optionally eased by an
 * Interpolator) and notifies the listener. getValue maps the current fraction onto the range, and
 * cancel stops the reposting.
 */
package com.prinedex.launcher;

import android.os.Handler;
import android.os.SystemClock;
import android.view.animation.Interpolator;

public class IntValueAnimator {
	int duration;
	Interpolator interpolator;

	long startTime;
	Handler handler;
	boolean finished;

    private int startValue;
    private int endValue;
    float fraction;

    AnimatorListener listener;
	
	/**
	 * Runs once per message-loop pass rather than at a fixed rate; at or after the duration it
	 * sets fraction to 1 and calls onFinish instead of onUpdate.
	 */
	private Runnable updateRunnable = new Runnable() {
		@Override
		public void run() {
			if (!finished) {
				long elpased = SystemClock.uptimeMillis() - startTime;
				if (elpased >= duration) {
					finished = true;
					fraction = 1;
					if (listener != null) {
						listener.onFinish(IntValueAnimator.this);
					}
				} else {
					float v = (float)elpased / duration;
					if (interpolator != null) {
						v = interpolator.getInterpolation(v);
					}
					fraction = v;
					if (listener != null) {
						listener.onUpdate(IntValueAnimator.this);
					}
					handler.post(updateRunnable);
				}
			}
		}
		
	};
	
    public int getValue() {
    	// With values 0 and 100 and a fraction of 0.25, this returns 25.
    	return Math.round(startValue + (endValue - startValue) * fraction);
    }
    
	public IntValueAnimator(int startValue, int endValue) {
		duration = 300;
        interpolator = null;
        handler = new Handler();
        // Starts finished, so isRunning is false and cancel does nothing until start is called.
        finished = true;
        
        this.startValue = startValue;
        this.endValue = endValue;
	}
	
    public interface AnimatorListener {
        void onStart(IntValueAnimator a);
        void onUpdate(IntValueAnimator a);
        void onFinish(IntValueAnimator a);
        void onCancel(IntValueAnimator a);
    };

    public void setListener(AnimatorListener listener) {
    	this.listener = listener;
    }

	public void setInterpolator(Interpolator interpolator) {
		this.interpolator = interpolator;
	}
	
	public void setDuration(int duration) {
		this.duration = duration;
	}
	
	/**
	 * A restart removes the pending pass first. The first pass is posted rather than run, so when
	 * start is called on the handler's thread, startTime and fraction are already set before it
	 * runs.
	 */
	public void start() {
        if (!finished) {
            handler.removeCallbacks(updateRunnable);
        }
        finished = false;
        handler.post(updateRunnable);
        
    	startTime = SystemClock.uptimeMillis();
    	fraction = 0;
		if (listener != null) {
			listener.onStart(this);
		}
	}
	
	/**
	 * onCancel fires only for a running animation, and fraction keeps its last value.
	 */
	public void cancel() {
        if(!finished) {
            finished = true;
            handler.removeCallbacks(updateRunnable);
            if (listener != null) {
                listener.onCancel(this);
            }
        }
	}
	
	public boolean isRunning() {
		return !finished;
	}
}
