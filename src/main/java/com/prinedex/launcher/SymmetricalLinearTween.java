package com.prinedex.launcher;

import android.os.Handler;
import android.os.SystemClock;

/**
 * Linear value that moves toward 1 when forward and toward 0 otherwise, ticking every 33 ms. It
 * starts at rest at the end it points to.
 */
class SymmetricalLinearTween {
        public SymmetricalLinearTween(boolean paramBoolean, int paramInt, TweenCallback paramTweenCallback) {
            this.currentValue = paramBoolean ? 1f : 0f;
            this.forward = paramBoolean;
            this.duration = paramInt;
            this.callback = paramTweenCallback;
            this.handler = new Handler();
        }
        
        TweenCallback callback;
    float currentValue;
        int duration;
        boolean forward;

        Handler handler;
        
        boolean running;
        
        long startTime;

        /**
         * Only removes the pending tick; running and currentValue are unchanged.
         */
        public void cancel() {
        	this.handler.removeCallbacks(tickRunnable);
        }
        
        public void setForward(boolean paramBoolean) {
                setForwardAt(paramBoolean, SystemClock.uptimeMillis());
        }

        public void setForwardAt(boolean paramBoolean, long paramLong) {
                // Same direction is a no-op; no run starts.
                if (paramBoolean == this.forward)
                        return;
                if (!this.running)
                {
                        this.startTime = paramLong;
                        this.running = true;
                        this.callback.onStart();
                        long l2 = 33L + SystemClock.uptimeMillis();
                        this.handler.postAtTime(this.tickRunnable, l2);
                }
                else
                {
                        // Reversing mid-run: shift the start so progress continues from the current value
                        long l1 = SystemClock.uptimeMillis();
                        // With duration 300 and 100 ms elapsed, startTime becomes now-200. The
                        // reversed value is then 1-200/300 = 1/3, the value already reached.
                        this.startTime = l1 + (l1 - this.startTime) - this.duration;
                }
                this.forward = paramBoolean;
        }

        Runnable tickRunnable = new Runnable() {
                public void run() {
                        long l1 = startTime;
                        long l2 = SystemClock.uptimeMillis() - l1;
                        float f1 = (float)l2 / (float)duration;
                        if (!forward) {
                            f1 = 1.0F - f1;
                        }
                        float f3 = f1;
                        if (f3 > 1.0F)
                            f3 = 1.0F;
                        else if (f3 < 0.0F)
                            f3 = 0.0F;
                           float f2 = currentValue;
                           currentValue = f3;
                           callback.onUpdate(f3, f2);
                           // Ticks stay on a 33 ms grid from startTime. For example, at 70 ms the
                           // next tick is at startTime+99.
                           long l3 = 33L * (1 + (int)(l2 / 33L)) + l1;
                        if (l2 < duration)
                        {
                                handler.postAtTime(this, l3);
                        }
                        // The last update lands at or past duration, so the clamped value is
                        // exactly 1 or 0.
                        if (l2 >= duration)
                        {
                                callback.onEnd();
                                running = false;
                        }
                }
        };

}
