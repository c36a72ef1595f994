/*
 * Runs one highlight pulse for the dock. startFadeIn stamps a start time and posts a message, and
 * handleMessage keeps re-posting itself: it raises alpha from 0 to 255 over 500 ms, holds for 150
 * ms, then lowers it back to 0 over another 500 ms. Each step invalidates the dock, whose drawing
 * reads getAlpha(). The state field decides when a new pulse may start.
 */
package com.prinedex.launcher;

import android.os.Handler;
import android.os.Message;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

class BlinkHandler extends Handler {
	
	private Interpolator fadeOutInterpolator = new DecelerateInterpolator();
	
	private Interpolator fadeInInterpolator = new LinearInterpolator();
	
	private int alpha = 0;
	
	private float progress = 0.0F;
	
	private final DockBar dock;
	
	private static final int MSG_FADE_IN = 0;
	private static final int MSG_FADE_OUT = 1;
	private static final int MSG_BLINK_PAUSE = 2;
	
	private static final int STAT_READY = 0;
	private static final int STAT_FADE_IN = 1;
	private static final int STAT_FADE_OUT = 2;
	
	private static final float BLINK_DUR = 500.0f;
	private static final int BLINK_PAUSE = 150;
	
	private int state;
	
	private long startTime;

	public BlinkHandler(DockBar dock) {
		startTime = 0;
		alpha = 0;
		progress = 0.0f;
		state = STAT_READY;

		this.dock = dock;
	}

	public void startFadeIn() {

		// Requests during a running pulse, including its 150 ms pause, are ignored, because state
		// only returns to STAT_READY when the fade-out completes.
		if (state == STAT_READY) {
			startTime = AnimationUtils.currentAnimationTimeMillis();
			sendMessage(obtainMessage(MSG_FADE_IN));
		}
	}
	
	public int getAlpha() {
		return alpha;
	}
	
	private void resetStartTime() {
		startTime = AnimationUtils.currentAnimationTimeMillis();
	}
	
	@Override
    public void handleMessage(Message msg) {

        long curTime;
        long diffTime;
        
        switch (msg.what) {

        case MSG_FADE_IN:
        
        	state = STAT_FADE_IN;
        	curTime = AnimationUtils.currentAnimationTimeMillis();
        	diffTime = curTime - startTime;
        	
        	if (diffTime >= BLINK_DUR) {

        		alpha = 255;
        		progress = 1.0f;

        		sendMessageDelayed(obtainMessage(MSG_BLINK_PAUSE), BLINK_PAUSE);

        		dock.invalidate();

        	} else {

        		// Linear ramp: 250 ms in gives t = 0.5 and alpha (int)(255 × 0.5) = 127.
        		float t = ((float) diffTime * 1.0f) / BLINK_DUR;
        		progress = fadeInInterpolator.getInterpolation(t);

        		alpha = (int) (255.0f * progress);

        		dock.invalidate();

        		// Re-posted with no delay, so the fade advances on every pass of the looper until
        		// 500 ms have passed.
        		sendMessage(obtainMessage(MSG_FADE_IN));
        	}

        	break;

        case MSG_BLINK_PAUSE:

        	// Restarting the clock here makes the fade-out measure its 500 ms from the end of the
        	// pause, not from the start of the fade-in.
        	resetStartTime();
        	sendMessage(obtainMessage(MSG_FADE_OUT));

        	break;

        case MSG_FADE_OUT:

        	state = STAT_FADE_OUT;

        	curTime = AnimationUtils.currentAnimationTimeMillis();
        	diffTime = curTime - startTime;

        	if (diffTime >= BLINK_DUR) {

        		alpha = 0;
        		progress = 0.0f;
        		dock.invalidate();

        		resetStartTime();

        		state = STAT_READY;

        	} else {
        		// t runs from 1 down to 0; on the decelerating curve 1 − (1 − t)², 250 ms in gives
        		// t = 0.5, progress 0.75 and alpha 191.
        		float t = 1.0f - ((float) diffTime * 1.0f) / BLINK_DUR;
        		progress = fadeOutInterpolator.getInterpolation(t);

        		alpha = (int) (255.0f * progress);
        		dock.invalidate();

        		sendMessage(obtainMessage(MSG_FADE_OUT));
        	}

        	break;
        }

	} // handleMessage()
	
}
