/*
 * Drives a value from 0 to 1 over duration milliseconds on a Handler and passes each eased value
 * to applyProgress in a subclass. run moves through phase 0 (not started), 1 (running) and 2
 * (done), posting itself again until progress reaches 1, and then calls the base run and onFinish.
 * startTime2 is the clock origin: pause, resume, hold and release save elapsedTime and rebase
 * startTime2, so time spent stopped is not counted as progress.
 */
package com.prinedex.theme.sskin.action;

import android.os.Handler;
import android.os.SystemClock;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;

import java.util.HashMap;
import java.util.Iterator;

/**
 * base class for interpolated actions
 */
public abstract class InterpolatedAction extends ActionRunnable {

    /**
     * A null interpolator means progress is applied linearly.
     */
    protected Interpolator interpolator;
    /**
     * Static and keyed by name, so every instance using the same interpolator name shares one
     * object.
     */
    private static HashMap interpolatorCache = new HashMap();

    protected long elapsedTime;

    protected int phase = 0;
    protected boolean started = false;
    protected boolean paused2 = false;

    protected long startTime2;
    protected long duration;

    public InterpolatedAction(ActionTarget target, Action action,
            Iterator iter, Handler handler) {
        super(target, action, iter, handler);
    }

    public boolean isPaused() {
        return paused2;
    }

    /**
     * abstract method for applying attribute value for interpolated value
     */
    abstract protected void applyProgress(float value);

    @Override
    public void pause() {
        if (paused2)
            return;

        super.pause();
        if (!paused) {
            // elapsedTime is taken here only if hold has not already captured it.
            elapsedTime = SystemClock.uptimeMillis() - startTime2;
        }
        this.paused2 = true;
    }

    @Override
    public void resume() {
        if (!paused2)
            return;

        // Rebasing keeps progress steady: with 400 ms elapsed, startTime2 becomes now minus 400,
        // so the next t continues from the same point.
        startTime2 = SystemClock.uptimeMillis() - elapsedTime;
        super.resume();
        this.paused2 = false;
    }

    @Override
    public void hold() {
        if (paused)
            return;

        super.hold();
        elapsedTime = SystemClock.uptimeMillis() - startTime2;
    }

    @Override
    public void release() {
        if (!paused)
            return;
        startTime2 = SystemClock.uptimeMillis() - elapsedTime;
        super.release();
    }

    /**
     * Each recognised name is built once and cached; an unrecognised name leaves interpolator
     * null.
     */
    protected void setInterpolator(String interpolatorName) {
        interpolator = null;
        if (interpolatorName != null) {
            interpolator = (Interpolator) interpolatorCache.get(interpolatorName);
            if (interpolator == null) {
                if (interpolatorName.equals("normal")) {
                    interpolator = new LinearInterpolator();

                } else if (interpolatorName.equals("accelerate")) {
                    interpolator = new AccelerateInterpolator();

                } else if (interpolatorName.equals("accelerateDecelerate")) {
                    interpolator = new AccelerateDecelerateInterpolator();

                } else if (interpolatorName.equals("decelerate")) {
                    interpolator = new DecelerateInterpolator();

                } else if (interpolatorName.equals("overshoot")) {
                    interpolator = new OvershootInterpolator();
                }

                if (interpolator != null) {
                    interpolatorCache.put(interpolatorName, interpolator);
                }
            }
        }
    }

    @Override
    public void run() {
        if (phase == 0) {
            startTime2 = SystemClock.uptimeMillis();
            phase = 1;
            if (shouldStart()) {
                onStart();
            } else
                return;
        }

        long interval = 0;
        if (phase == 1) {
            // A duration of 0 jumps straight to 1; otherwise t is capped at 1, for example 500 ms
            // into a 2000 ms duration gives 0.25.
            float t = Math.min(0 == duration ? 1.0f : (SystemClock.uptimeMillis() - startTime2) / (float) duration, 1.0f);
            float q = (interpolator != null) ? interpolator.getInterpolation(t) : t;

            if (1.0f == t) {
                phase = 2;
            }

            float dt = (t - lastProgress) * 1000;
            float dq = (q - lastValue) * 1000;
            lastValue = q;
            lastProgress = t;

            // When the eased value has not changed, applyProgress is skipped and interval stays 0,
            // so run is posted again without delay.
            if (0 != dq) {
                applyProgress(q);

                // Example: for a linear curve over 1000 ms the slope dq/dt is 1, giving 1000000 /
                // 20000000 = 0.05, which truncates to a 0 ms interval. A flatter slope gives a
                // longer wait, up to 2000 ms. A falling slope, as in the overshoot curve, goes
                // negative and is clamped to 0.
                interval = (long) Math.min(Math.max(0, Math.pow(duration, 2) / (dq / dt * 20000000))
                        , 2000); // at most 2 sec

                updateCount++;
            }
        }

        // On completion the base run and then onFinish are called; otherwise run is posted again
        // unless paused2 is set.
        if (phase == 2) {
            super.run();
            onFinish();

        } else if (!paused2) {
            handler.postDelayed(this, interval);
        }
    }

    private float lastValue = 0;
    private float lastProgress = 0;
    private int updateCount = 0;

    protected boolean shouldStart() {
        return true;
    }

    protected void onStart() {
        // startTime is in seconds and moves the origin back; with startTime 3 and duration 10000,
        // the first t is already 0.3.
        if (startTime > 0) {
            startTime2 -= startTime * 1000;
        }

        // Read by clearActions and by subclass onFinish, so finish work runs only after a real
        // start.
        started = true;
    }

    protected void onFinish() {
        if (started) {
            started = false;
        }
    }
}
