package com.prinedex.tiffany.widget;

import android.content.Context;
import android.view.ViewConfiguration;
import android.view.animation.AnimationUtils;

/**
 * Computes scroll positions along one axis, either with a physical
 * deceleration model or with a spline model, including the bounces at the bounds.
 */
class AxisScroller {
    /**
     * The position the current part of the scroll started from.
     */
    int start;

    /**
     * The final position given to the scroller.
     */
    int finalPosition;

    /**
     * The duration in milliseconds that the scroll should take.
     */
    int duration;

    /**
     * The current position.
     */
    int current;
    
    /**
     * The phase of the scroller: scrolling, overshooting or bouncing back.
     */
    private int mode;
    
    /**
     * The model of the scroller: physical or spline.
     */
    private int type;
    
    /**
     * The initial velocity.
     */
    int velocity;

    /**
     * The time the scroller started.
     */
    long startTime;
    
    /**
     * The current scroll velocity.
     */
    float currentVelocity;
    
    /**
     * The deceleration of the scroll.
     */
    float deceleration;

    /**
     * Factor applied to the velocity when a bounce ends.
     */
    private float friction;

    /**
     * Flag to indicate whether it has finished the scroll.
     */
    boolean finished;
    
    /**
     * The over-scroll amount.
     */
    private int overscroll;
    
    /**
     * Scale applied to the deceleration term of the physical model.
     */
    private float accelScale;
    
    /**
     * The scale of the spline curve.
     */
    private float scale;
    
    /**
     * Bounds of the spline model, set only by startSplineFling. A spline position outside them
     * ends the step.
     */
    private int minBound;
    private int maxBound;
    
    /**
     * Reciprocal of the spline duration in milliseconds. It turns elapsed time into curve time,
     * and a duration of 0 makes it infinite.
     */
    private float inverseDuration;
    
    private float scaledVelocity;
    
    /**
     * Distance from the bound at which a bounce started.
     */
    private int startOffset;
    
    /**
     * Computes the deceleration used by the physical model.
     *
     * @param context The application context.
     * @param scale Multiplier for the deceleration; values that are not positive count as 1.
     */
    static void computePhysics(Context context, float scale) {
        // Density times 160 is pixels per inch, and gravity is in inches per second squared, so
        // the coefficient is in pixels per second squared. Density 1.5 gives 240 pixels per inch.
        final float density = context.getResources().getDisplayMetrics().density * 160.0f;
        // This negated test also replaces NaN with 1.
        if (!(scale > 0)) {
            scale = 1;
        }
        physicalCoefficient = density
            * GRAVITY * ViewConfiguration.getScrollFriction()
            * scale;
    }
    
    AxisScroller() {
        mode = SCROLL_MODE;
        type = MODEL_SPLINE;
        friction = DECELERATION_RATE;
        finished = true;
    }
    
    /**
     * Updates the current position to the f-th part between
     * the initial and final positions.
     *
     * @param f The fraction of the scroll that's been done.
     */
    void updateCurrent(float f) {
        final int sx = start;
        // Only the offset is rounded, not the sum: start 100, final 300 and f 0.25 give 150.
        current = sx + Math.round(f * (finalPosition - sx));
    }
    
    /**
     * The deceleration has the opposite sign to the velocity, so it always slows the motion. A
     * zero velocity gets the positive coefficient.
     */
    static float signedDeceleration(int initialVelocity) {
        if (initialVelocity > 0) {
            return -physicalCoefficient;
        } else {
            return physicalCoefficient;
        }
    }

    /**
     * Solves end = start + v*t + deceleration*t*t/2 for the earlier root and returns milliseconds.
     * Start 0, end 100, velocity 1000 and deceleration -2000 give 112. A negative discriminant
     * means the end is never reached and gives 0.
     */
    static int computeDuration(int start, int end, float velocity, float deceleration) {
        float t = velocity * velocity - (start - end) * (2.0f * deceleration);

        if (t >= 0) {
            t = (float) Math.sqrt(t);
            return (int) (1000.0f * (-velocity - (deceleration < 0.0f ? -t : t)) / deceleration);
        } else {
            return 0;
        }
    }

    /**
     * Starts scrolling from a starting point over the given distance.
     * 
     * @param startX Starting scroll offset in pixels.
     * @param dx Distance to travel.
     * @param duration Duration of the scroll in milliseconds.
     */
    void startScroll(int startX, int dx, int duration) {
        finished = false;
        start = startX;
        finalPosition = startX + dx;
        startTime = AnimationUtils.currentAnimationTimeMillis();
        this.duration = duration;
        
        deceleration = 0f;
        velocity = 0;
        scale = 8f;
        inverseDuration = 1f / this.duration;
    }
    
    /**
     * Stops the animation and moves the scroller to the final position.
     */
    void finish() {
        current = finalPosition;
        finished = true;
    }

    /**
     * Sets the factor applied to the velocity when a bounce ends.
     * 
     * @param friction A float representing friction (default is 0.16)
     */
    void setFriction(float friction) {
        this.friction = friction;
    }

    /**
     * Starts a bounce back to the nearest bound if the start position lies
     * outside of the bounds. Returns true if a bounce was started.
     */
    boolean startScrollClamped(final int start, final int minBound,
            final int maxBound) {
        // Marked finished first, so the return value shows whether startBounce ran.
        finished = true;
        
        this.start = start;
        velocity = 0;
        startTime = AnimationUtils.currentAnimationTimeMillis();
        duration = 0;
        
        if (start < minBound) {
            startBounce(start, minBound, false);
        } else if (start > maxBound) {
            startBounce(start, maxBound, true);
        } else {
            current = start;
        }
        
        return !finished; 
    }
    
    private void startBounce(int start, int finalPosition, boolean positive) {
        finished = false;
        mode = BOUNCE_MODE;
        // A bounce oscillates about the bound, so the start and the final position are both the
        // bound.
        this.finalPosition = this.start = finalPosition;
        duration = BOUNCE_DURATION; 
        // The bounce curve is velocity / BOUNCE_FREQUENCY * sin(t * BOUNCE_FREQUENCY) and peaks at
        // 100 ms. Moving the start back by half the duration puts that peak, the start offset, at
        // the current time, so the bounce ends at the bound.
        startTime -= BOUNCE_DURATION / 2;
        // Scaling the offset by the frequency makes the sine amplitude equal to the offset: 20 px
        // out gives about 314 and an amplitude of 20.
        velocity = (int) ((positive ? 1.0 : -1.0) * (Math.abs(
            finalPosition - start) * BOUNCE_FREQUENCY));           
        // Signed offset from the bound. It is the starting point of the spline bounce curve.
        startOffset = start - finalPosition;
    }
    
    /**
     * Starts a fling using the physical model.
     *
     * @param start The position where the scrolling began.
     * @param velocity The most recent velocity.
     * @param minBound The minimum allowable position.
     * @param maxBound The maximum allowable position.
     * @param overscroll The increased space for overshooting.
     */
    void startFling(final int start, int velocity,
            final int minBound, final int maxBound,
            final int overscroll) {
        mode = SCROLL_MODE;
        type = MODEL_PHYSICAL;  
        this.overscroll = overscroll;
        finished = false;
        this.start = start;
        startTime = AnimationUtils.currentAnimationTimeMillis();
        this.velocity = velocity;
        deceleration = signedDeceleration(velocity);
        // Time until the velocity reaches zero, and the distance covered by then. Velocity 1000
        // with deceleration -2000 gives 500 ms and 250 px.
        duration = (int) (-1000f * velocity / deceleration);
        finalPosition = start - Math.round((velocity * velocity) / (2f * deceleration));
        
        // A stop beyond a bound is cut to the bound, and the duration becomes the time needed to
        // reach it.
        if (finalPosition < minBound) {
            finalPosition = minBound;
            duration = computeDuration(this.start, minBound,
                this.velocity, deceleration);
        }
        
        if (finalPosition > maxBound) {
            finalPosition = maxBound;
            duration = computeDuration(this.start, maxBound,
                this.velocity, deceleration);
        }
         
        // Starting outside the bounds has three cases. Beyond the overscroll limit, it bounces
        // back from the limit. Moving inward, it bounces from where it is. Moving outward, it
        // joins the sine curve of an overshoot.
        if (start > maxBound) {
            if (start >= maxBound + overscroll) {
                startScrollClamped(maxBound + overscroll, minBound,
                    maxBound);
            } else if (velocity <= 0) {
                startScrollClamped(start, minBound, maxBound);
            } else {
                final long curr = AnimationUtils.currentAnimationTimeMillis();
                // theta is the time on the sine curve at which the displacement equals start -
                // maxBound for this velocity. Shifting the start time and amplitude velocity makes
                // the curve pass through the current state now.
                final double theta =
                    Math.atan((start - maxBound)
                        * BOUNCE_FREQUENCY
                        / velocity) / BOUNCE_FREQUENCY;
                startTime = (long) (curr - 1000.0 * theta);
                this.start = maxBound;
                this.velocity = (int) (velocity / Math.cos(theta * BOUNCE_FREQUENCY));
                adjustForBounds();
            }
        } else if (start < minBound) {
            if (start <= minBound - overscroll) {
                startScrollClamped(minBound - overscroll, minBound,
                    maxBound);
            } else if (velocity >= 0) {              
                startScrollClamped(start, minBound, maxBound);
            } else {
                final long curr = AnimationUtils.currentAnimationTimeMillis();
                final double theta =
                    Math.atan((start - minBound)
                        * BOUNCE_FREQUENCY
                        / velocity) / BOUNCE_FREQUENCY;
                startTime = (long) (curr - 1000.0 * theta);
                this.start = minBound;
                this.velocity = (int) (velocity / Math.cos(theta * BOUNCE_FREQUENCY));
                adjustForBounds();
            }
        }
        
        // Set on every path above, including the clamped bounces.
        accelScale = 1f;
    }
    
    /**
     * Starts a fling using the spline model.
     * 
     * @param start The starting position of the scroller.
     * @param velocity The initial velocity carried over from the fling.
     * @param minBound The minimum allowable scroll position.
     * @param maxBound The maximum allowable scroll position.
     * @param overscroll Not used by the spline model.
     */
    void startSplineFling(int start, int velocity, final int minBound,
        final int maxBound, final int overscroll) {
        mode = SCROLL_MODE;
        type = MODEL_SPLINE;
        finished = false;
        this.velocity = velocity;
        scale = 10f;
        scaledVelocity = velocity / scale;
        startTime = AnimationUtils.currentAnimationTimeMillis();
        this.start = start;
        
        // Total travel is the curve value at time 1 times SPLINE_DISTANCE_RATIO.
        int distance = (int) (splineCurve(1.0f) * SPLINE_DISTANCE_RATIO);
        
        this.duration = 4000;
        inverseDuration = 1f / this.duration;
        
        if (distance > 10) {
            distance -= 2;
        }
        
        // inverseDuration stays based on 4000 ms, so the scroll stops at 3000 ms, three quarters
        // of the way along the curve.
        this.duration = (int) (this.duration * 0.75f);
        
        this.minBound = minBound;
        this.maxBound = maxBound;
        
        // The end position is clamped to the bounds; the curve itself is not.
        finalPosition = Math.round(distance) + start;
        finalPosition = Math.min(finalPosition, this.maxBound);
        finalPosition = Math.max(finalPosition, this.minBound);
        
        if (start > maxBound) {
            startScrollClamped(start, minBound, maxBound);
        } else if (start < minBound) {
            startScrollClamped(start, minBound,
                maxBound);
        }
    }
    
    /**
     * In the physical model, velocity / BOUNCE_FREQUENCY is the amplitude of the sine at the
     * bound. Within overscroll it is a plain bounce. Otherwise it overshoots by overscroll and
     * stops when the sine reaches it: amplitude 200 and overscroll 100 give asin(0.5) / 5π s,
     * about 33 ms.
     */
    private void adjustForBounds() {
        if (type == MODEL_PHYSICAL) {
            float distance = velocity / BOUNCE_FREQUENCY;
            if (Math.abs(distance) < overscroll) {
                mode = BOUNCE_MODE;
                finalPosition = start;
                duration = BOUNCE_DURATION;
            } else {
                mode = OVERSHOOT_MODE;
                final int oscroll =
                    (velocity > 0 ? overscroll : -overscroll);
                finalPosition = start + oscroll;
                final double theta = Math.asin(oscroll / distance);
                duration =
                    (int) (theta * 1000.0 / BOUNCE_FREQUENCY);
            }
        } else if (type == MODEL_SPLINE) {
            mode = OVERSHOOT_MODE;
        }
    }

    /**
     * Moves to the next phase once the current one has ended, and returns false when no phase
     * follows. totalDuration is the time until the velocity decays to zero.
     */
    boolean advance() {
        final int totalDuration = (int) (-1000f * velocity / deceleration);
        if (type == MODEL_PHYSICAL) {
            switch (mode) {
                case SCROLL_MODE:
                    // A scroll not cut short by a bound simply stops. Otherwise the velocity left
                    // at the bound carries into the next phase.
                    if (duration >= totalDuration) {
                        return false;
                    }                   
                    start = finalPosition;
                    velocity += deceleration * duration / 1000f;
                    startTime += duration;
                    adjustForBounds();
                    break;
                case OVERSHOOT_MODE:
                    startTime += duration;
                    startBounce(finalPosition,
                        finalPosition - (velocity > 0 ? overscroll : -overscroll),
                        velocity > 0);
                    break;
                case BOUNCE_MODE:
                    velocity *= friction;
                    // Always true for an int velocity, so the bounce ends here
                    if (Math.abs(velocity) < Float.MAX_VALUE) {
                        return false;
                    }
                    startTime += duration;
                    break;
            }
        } else if (type == MODEL_SPLINE) {
            switch (mode) {
                case SCROLL_MODE: {
                    final int elapsedTime = 
                        (int) (AnimationUtils.currentAnimationTimeMillis()
                            - startTime);
                    if (elapsedTime >= duration) {
                        return false;
                    }
                    // Velocity is estimated from positions SPLINE_TIME_OFFSET ms apart, with t2
                    // floored at 0.
                    final int t2 =
                        (elapsedTime > SPLINE_TIME_OFFSET
                            ? elapsedTime - SPLINE_TIME_OFFSET : 0);
                    final float distance1 = splineCurve(elapsedTime * inverseDuration);
                    final float distance2 =
                        splineCurve(t2 * inverseDuration);
                    final float v =
                        ((float) Math.round(distance1 * SPLINE_DISTANCE_RATIO)
                            - Math.round(distance2 * SPLINE_DISTANCE_RATIO))
                            / (elapsedTime - t2) * 1000f;
                    // With no motion left, the fling ends where it is.
                    if (v == 0) {
                        finished = true;
                        finalPosition = start;
                        return false;
                    }
                    start = finalPosition;
                    velocity = (int) v;
                    scaledVelocity = velocity / scale;
                    startTime += elapsedTime;
                    adjustForBounds();
                    break;
                }
                case OVERSHOOT_MODE:
                case BOUNCE_MODE:
                    return false;
            }
        }        
        computeOffset();       
        return true;
    }              

    /**
     * Updates current and currentVelocity for the present time. Returns false once the phase has
     * run its duration or the spline position leaves the bounds.
     */
    boolean computeOffset() {
        final long currentTime =
            AnimationUtils.currentAnimationTimeMillis() - startTime;
        final float t = currentTime / 1000f;
        double x;
        if (type == MODEL_PHYSICAL) {
            if (currentTime > duration) {
                return false;
            }
            if (mode == SCROLL_MODE) {
                currentVelocity = velocity + deceleration * t;
                // Position is deceleration * accelScale * t * t / 2 + velocity * t, with t in
                // seconds.
                x = t * (deceleration * accelScale * t) / 2f
                    + velocity * t;
            } else {
                // Overshoot and bounce follow a sine of frequency 5π, which takes 0.2 s per half
                // period.
                final float d = t * BOUNCE_FREQUENCY;
                currentVelocity = (float) velocity * (float) Math.cos(d);
                x = velocity / BOUNCE_FREQUENCY * Math.sin(d);
            }
            current = (int) x + start;
            return true;
        } else if (type == MODEL_SPLINE) {
            if (mode == SCROLL_MODE) {
                final float distance = Math.round(
                    splineCurve(currentTime * inverseDuration)
                        * SPLINE_DISTANCE_RATIO);
                // This is the curve distance only; its sign comes from the velocity below.
                x = (int) Math.signum(finalPosition - start) * distance;
                final int t2 =
                    (currentTime > SPLINE_TIME_OFFSET
                        ? (int) currentTime
                            - SPLINE_TIME_OFFSET : 0);
                currentVelocity = currentTime == t2 ? currentVelocity :
                    (distance - Math.round(splineCurve(t2 * inverseDuration)
                        * SPLINE_DISTANCE_RATIO))
                        / (currentTime - t2) * 1000f;
                if (velocity < 0) {
                    x = -x;
                }
                if (currentTime > duration
                    || minBound == maxBound) {
                    return false;
                }
                final int position = start + (int) x;
                if (position < minBound || maxBound < position) {
                    return false;
                }
                // The position never passes the clamped end position.
                if (velocity > 0 && position > finalPosition
                    || velocity < 0 && position < finalPosition) {
                    x = finalPosition - start;
                }
            } else if (mode == BOUNCE_MODE) {
                // Offsets are truncated to whole pixels, so the bounce ends as soon as the
                // truncated offset is 0.
                x = (int) sampleDistance(startOffset, 0, currentTime);
                final int t2 =
                    (currentTime > SPLINE_TIME_OFFSET
                        ? (int) currentTime
                            - SPLINE_TIME_OFFSET : 0);
                final double x2 =
                    (int) sampleDistance(startOffset, 0, t2);
                final float dt = currentTime - t2;
                currentVelocity =
                    dt == 0 ? currentVelocity : (float) (x - x2) / dt * 1000f;
                if (x == 0) {
                    return false;
                }
            } else if (mode == OVERSHOOT_MODE) {
                x = (int) sampleDistance(0, velocity, currentTime);
                final long t2 =
                    (currentTime > SPLINE_TIME_OFFSET
                        ? (int) currentTime
                            - SPLINE_TIME_OFFSET : 0);
                final double x2 =
                    (int) sampleDistance(0, velocity, t2);
                final float dt = currentTime - t2;
                currentVelocity =
                    dt == 0 ? currentVelocity : (float) (x - x2) / dt * 1000f;
                if (x == 0) {
                    return false;
                }
            } else {
                x = 0;
            }
            current = start + (int) x;
            return true;
        }
        return false;
    }

    /**
     * A critically damped curve, e^(-omega t) * ((2 * velocity + omega * start) * t + start). A
     * bounce from an offset uses a = 200, so omega is about 14.1. A nonzero velocity uses a = 100,
     * so omega is 10, and start is ignored.
     */
    private float sampleDistance(float start, float velocity,
        float currentTime) {
        float a;
        if (velocity == 0) {
            a = 200;
        } else {
            a = 100;
            start = 0;
        }
        final float t = currentTime / 1000.0f;
        final float omega = (float) Math.sqrt(a / 1.0f);
        return (float) Math.exp(omega * -1.0f * t)
            * ((2.0f * velocity / 1.0f + omega * start) * t + start);
    } 
    
    private float splineCurve(float time) {        
        // Difference of two decaying exponentials. Both are 1 at time 0, so the curve starts at 0,
        // and its sign follows the velocity.
        final float h0 = scaledVelocity * -1.0f / -9.9998f;
        return ((float) Math.exp(-0.0001001358f * time) * h0
            - h0 * (float) Math.exp(-9.9999f * time)) * scale;
    }
    
    /**
     * Sets the model kept in type, not the phase kept in mode.
     */
    void setMode(int type) {
        this.type = type;
    }
    
    /**
     * Default friction applied to the velocity when a bounce ends.
     */
    private final static float DECELERATION_RATE = 0.16f;
    // 5 * PI
    private final static float BOUNCE_FREQUENCY = 15.707964f;
    /**
     * Half a period of the bounce sine at BOUNCE_FREQUENCY.
     */
    private final static int BOUNCE_DURATION = 200;
    private final static int SCROLL_MODE = 0;
    private final static int OVERSHOOT_MODE = 1;
    private final static int BOUNCE_MODE = 2;
    private final static int MODEL_PHYSICAL = 0;
    private final static int MODEL_SPLINE = 1;
    // Earth's gravity in inches per second squared
    private final static float GRAVITY = 386.0878f;
    /**
     * Stays 0 until computePhysics runs, and the physical model divides by it, so computePhysics
     * has to run before startFling.
     */
    static float physicalCoefficient;
    /**
     * Window in milliseconds for the spline velocity estimate.
     */
    private final static int SPLINE_TIME_OFFSET = 30;
    private final static int SPLINE_DISTANCE_RATIO = 4;
}
