/*
 * Time-based alpha animation driven by SystemClock.uptimeMillis: startWithOffset records the start
 * time, duration and an offset, and getProgress returns elapsed/duration plus offset, so progress
 * runs from offset toward 1. isFinished is true once progress reaches 1, or after finish or
 * markFinished. The nested subclasses map that progress to an alpha between a caller's start alpha
 * and 255. finish notifies onAnimationEnd only on the first call after a start, while markFinished
 * ends silently.
 */
package com.prinedex.launcher;

import android.os.SystemClock;

public abstract class AlphaAnimator {

    private long startTime;
    private int duration = 300;
    
    /**
     * Added to progress and subtracted from the finish threshold; an offset of 0.5 with duration
     * 300 finishes after 150 ms.
     */
    private float offset; //beginning point.
    private int state = AlphaAnimator.FINISHED;

    private static final int ANIMATING = 1;
    private static final int FINISHED = 2;

    static interface AlphaAnimatorListener {
        void onAnimationStart();
        void onAnimationEnd();
    }
    AlphaAnimatorListener listener;

    AlphaAnimator() {
    }

    void start(int duration) {
        startWithOffset(duration, 0.0f);
    }

    /**
     * Notifies onAnimationStart before resetting the clock; calling again while running restarts
     * from now.
     */
    void startWithOffset(int duration, float offset) {
        if (listener != null) {
            listener.onAnimationStart();
        }
        startTime = SystemClock.uptimeMillis();
        state = ANIMATING;
        this.duration = duration;
        this.offset = offset;
    }

    abstract int computeAlpha(int startAlpha);

    boolean isFinished() {
        return state == FINISHED
                || (float) (SystemClock.uptimeMillis() - startTime)
					/ (float) this.duration >= 1.0f - offset;
    }

    /**
     * Unlike finish, ends without calling onAnimationEnd; has no effect when not animating.
     */
    void markFinished() {
        if (state == ANIMATING) {
            state = FINISHED;
        }
    }
    
    void finish() {
        if (state == ANIMATING) {
            state = FINISHED;
            if (listener != null) {
                listener.onAnimationEnd();
            }
        }
    }

    /**
     * Not clamped: once elapsed time passes duration * (1 - offset), the value exceeds 1.
     */
    float getProgress() {
        return (float) (SystemClock.uptimeMillis()- startTime)
                / (float) this.duration + offset;
    }
    
    void setListener(AlphaAnimatorListener listener) {
        this.listener = listener;
    }

    /**
     * Dips from 255 to startAlpha at progress 0.5 and back to 255 at 1; startAlpha 55 at progress
     * 0.25 gives curAlpha 0.25 * 200 * 2 = 100, result 155.
     */
    static class DecreaseIncreaseAlphaAnimator extends
            AlphaAnimator {

        @Override
        protected int computeAlpha(int startAlpha) {
			float progress = getProgress();
            if (progress  !=-1) {
				int curAlpha = progress > 0.5f ?
					(int) ((255 - startAlpha) * (1.0 - (progress - 0.5) * 2.0))
					: (int) (progress * (255 - startAlpha) * 2f);
	            startAlpha = 0xFF - (int) curAlpha;
			}
			return startAlpha;
        }
    }

    /**
     * Falls linearly from 255 at progress 0 to startAlpha at 1; startAlpha 55 at 0.5 gives 55 +
     * 100 = 155.
     */
    static class TopDecreaseAlphaAnimator extends
            AlphaAnimator {
	
	    @Override
	    protected int computeAlpha(int startAlpha) {
			float progress = getProgress();
	        if (progress !=-1) {
				int curAlpha = (int) ((255 - startAlpha) * (1.0f - progress));
	            startAlpha = startAlpha + (int) curAlpha;
			}
	        return startAlpha;
        }
    }

    /**
     * Rises from startAlpha to 255 at progress 0.5 and back; startAlpha 55 at 0.25 gives 55 + 100
     * = 155.
     */
    static class IncreaseDecreaseAlphaAnimator extends
            AlphaAnimator {

        @Override
        protected int computeAlpha(int startAlpha) {
			float progress = getProgress();
            if (progress  !=-1) {
				int curAlpha = progress > 0.5f ?
					(int) ((255 - startAlpha) * (1.0 - (progress - 0.5) * 2.0))
					: (int) (progress * (255 - startAlpha) * 2f);
            	startAlpha = (int) (startAlpha + curAlpha);
			}
			return startAlpha;
        }
    }

    /**
     * Rises linearly from startAlpha at progress 0 to 255 at 1; startAlpha 55 at 0.5 gives 255 -
     * 100 = 155.
     */
    static class BottomIncreaseAnimator extends
            AlphaAnimator {

        @Override
        protected int computeAlpha(int startAlpha) {
			float progress = getProgress();
	        if (progress  !=-1) {
				int curAlpha = (int) ((255 - startAlpha) * (1.0f - progress));
	            startAlpha = 0xFF + (int) (- 1f * curAlpha);
			}
			return startAlpha;
        }
    }
}
