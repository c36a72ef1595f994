/*
 * Moves a value linearly between 0 and 1 over duration milliseconds, toward 1 when forward and
 * toward 0 otherwise, and reports it through a TweenCallback. setForwardAt starts a run when the
 * direction changes. tickRunnable then posts itself on a 33 ms grid until elapsed reaches
 * duration, and finally calls onEnd. A direction change during a run reverses from the value
 * already reached instead of jumping.
 */
package com.prinedex.launcher;

import android.os.Handler;
import android.os.SystemClock;

class SymmetricalLinearTween {
        public SymmetricalLinearTween(boolean forward, int duration, TweenCallback callback) {
            // The tween starts at rest at the end that matches its direction: 1 when forward, 0
            // otherwise.
            this.currentValue = forward ? 1f : 0f;
            this.forward = forward;
            this.duration = duration;
            this.callback = callback;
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
         * Removes the pending tick and ends the run, so a later direction change starts a new
         * one; currentValue is unchanged.
         */
        public void cancel() {
        	this.handler.removeCallbacks(tickRunnable);
        	this.running = false;
        }
        
        public void setForward(boolean forward) {
                setForwardAt(forward, SystemClock.uptimeMillis());
        }

        public void setForwardAt(boolean forward, long time) {
                // Asking for the current direction does nothing, so repeated calls neither restart
                // nor disturb a run.
                if (forward == this.forward)
                        return;
                if (!this.running)
                {
                        this.startTime = time;
                        this.running = true;
                        this.callback.onStart();
                        // startTime comes from the caller's time, while the first tick is
                        // scheduled 33 ms after the current uptime.
                        long firstTick = 33L + SystemClock.uptimeMillis();
                        this.handler.postAtTime(this.tickRunnable, firstTick);
                }
                else
                {
                        // Reversing mid-run: shift the start so progress continues from the current value
                        long now = SystemClock.uptimeMillis();
                        // With duration 300 and a reversal 100 ms into a forward run, startTime
                        // becomes now - 200, so the backward value 1 - 200/300 equals the 1/3
                        // already reached.
                        this.startTime = now + (now - this.startTime) - this.duration;
                }
                this.forward = forward;
        }

        Runnable tickRunnable = new Runnable() {
                public void run() {
                        long start = startTime;
                        long elapsed = SystemClock.uptimeMillis() - start;
                        float progress = (float)elapsed / (float)duration;
                        // Backward runs mirror progress, so the same elapsed time counts down from
                        // 1.
                        if (!forward) {
                            progress = 1.0F - progress;
                        }
                        float value = progress;
                        if (value > 1.0F)
                            value = 1.0F;
                        else if (value < 0.0F)
                            value = 0.0F;
                           float previousValue = currentValue;
                           currentValue = value;
                           callback.onUpdate(value, previousValue);
                           // Ticks fall on multiples of 33 ms after start, about 30 per second;
                           // elapsed 70 schedules the next tick at start + 99.
                           long nextTick = 33L * (1 + (int)(elapsed / 33L)) + start;
                        if (elapsed < duration)
                        {
                                handler.postAtTime(this, nextTick);
                        }
                        // The last tick has already reported a value clamped to 1 or 0 before
                        // onEnd is called.
                        if (elapsed >= duration)
                        {
                                callback.onEnd();
                                running = false;
                        }
                }
        };

}
