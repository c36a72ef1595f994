/*
 * Drives a two-axis scroll animation by giving each axis its own AxisScroller and keeping both in
 * step. A plain scroll clears the flinging flag; computeScrollOffset then derives one progress
 * fraction from the X axis's start time and duration, optionally reshaped by the interpolator, and
 * applies it to both axes. Flings and spring-backs set the flag, and each later call steps each
 * axis on its own until it finishes. Callers poll computeScrollOffset and read getCurrX and
 * getCurrY after it returns true.
 */
package com.prinedex.tiffany.widget;

import android.content.Context;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

/**
 * Scrolls and flings along both axes, one AxisScroller per axis. The mode picks the model of
 * the flings: 0 physical, 1 spline.
 */
public class FlingScroller {
	/**
	 * Milliseconds used by the four-argument startScroll.
	 */
	private static final int DEFAULT_DURATION = 250;

	/**
	 * Each axis keeps its own position, velocity, start, duration and finished flag, and the
	 * getters below read those fields directly.
	 */
	private final AxisScroller scrollerX;
	private final AxisScroller scrollerY;
	/**
	 * May be null, in which case plain scrolls progress linearly with time.
	 */
	private final Interpolator interpolator;

	/** Model of the next fling: 0 physical, 1 spline. */
	private int mode;

	/** True while a fling or spring-back runs, false during a plain scroll. */
	private boolean flinging;

	public FlingScroller(Context context) {
		this(context, null);
	}

	public FlingScroller(Context context, Interpolator interpolator) {
		this.interpolator = interpolator;
		scrollerX = new AxisScroller();
		scrollerY = new AxisScroller();
		AxisScroller.computePhysics(context, 1f);
	}

	/**
	 * Stored here so fling can choose the model, and also pushed down to both axes.
	 */
	public void setMode(int mode) {
		this.mode = mode;
		scrollerX.setMode(mode);
		scrollerY.setMode(mode);
	}

	public int getMode() {
		return mode;
	}

	/**
	 * Same as setMode.
	 */
	public void setScrollMode(int mode) {
		setMode(mode);
	}

	/**
	 * Finished only when both axes are, so one axis still moving keeps the animation alive.
	 */
	public final boolean isFinished() {
		return scrollerX.finished && scrollerY.finished;
	}

	/**
	 * Sets both flags without touching the positions, so the current values stay where they are;
	 * passing false makes isFinished report false again.
	 */
	public final void forceFinished(boolean finished) {
		scrollerX.finished = scrollerY.finished = finished;
	}

	public final int getCurrX() {
		return scrollerX.current;
	}

	public final int getCurrY() {
		return scrollerY.current;
	}

	/**
	 * Length of the combined velocity vector: for example, vx 3 and vy 4 give 5.
	 */
	public float getCurrVelocity() {
		float vx = scrollerX.currentVelocity;
		float vy = scrollerY.currentVelocity;
		return (float) Math.sqrt(vx * vx + vy * vy);
	}

	public final int getStartX() {
		return scrollerX.start;
	}

	public final int getFinalX() {
		return scrollerX.finalPosition;
	}

	public final int getFinalY() {
		return scrollerY.finalPosition;
	}

	/**
	 * The longer of the two axis durations, because the axes may finish at different times.
	 */
	public final int getDuration() {
		return Math.max(scrollerX.duration, scrollerY.duration);
	}

	/**
	 * Moves the positions on; returns false once the animation has ended.
	 */
	public boolean computeScrollOffset() {
		if (isFinished()) {
			return false;
		}
		if (!flinging) {
			// The X axis alone supplies time and duration for both axes; startScroll gives both
			// axes the same duration.
			long elapsed = AnimationUtils.currentAnimationTimeMillis() - scrollerX.startTime;
			int duration = scrollerX.duration;
			if (elapsed < duration) {
				// For example, 125 ms elapsed of 250 gives 0.5 before interpolation.
				float q = (float) elapsed / duration;
				if (interpolator != null) {
					q = interpolator.getInterpolation(q);
				}
				scrollerX.updateCurrent(q);
				scrollerY.updateCurrent(q);
			} else {
				// Once time is up, both axes are finished but this call still returns true; the
				// next call returns false.
				abortAnimation();
			}
		} else {
			step(scrollerX);
			step(scrollerY);
		}
		return true;
	}

	private static void step(AxisScroller scroller) {
		// Short-circuit order matters: advance runs only when computeOffset returns false, and the
		// axis is finished only when both return false.
		if (!scroller.finished && !scroller.computeOffset() && !scroller.advance()) {
			scroller.finish();
		}
	}

	public void startScroll(int startX, int startY, int dx, int dy) {
		startScroll(startX, startY, dx, dy, DEFAULT_DURATION);
	}

	public void startScroll(int startX, int startY, int dx, int dy, int duration) {
		// Clearing the flag makes computeScrollOffset take the time-based path.
		flinging = false;
		scrollerX.startScroll(startX, dx, duration);
		scrollerY.startScroll(startY, dy, duration);
	}

	/**
	 * Same as the five-argument startScroll.
	 */
	public void startScrollWithDuration(int startX, int startY, int dx, int dy, int duration) {
		startScroll(startX, startY, dx, dy, duration);
	}

	/**
	 * Starts a bounce back into the bounds; returns true when one axis was outside them.
	 */
	public boolean springBack(int startX, int startY, int minX, int maxX, int minY, int maxY) {
		// A spring-back runs on the stepped path, like a fling.
		flinging = true;
		boolean backX = scrollerX.startScrollClamped(startX, minX, maxX);
		boolean backY = scrollerY.startScrollClamped(startY, minY, maxY);
		// Both axes are started before the OR, so the Y axis starts even when X already reports
		// true.
		return backX || backY;
	}

	public void fling(int startX, int startY, int velocityX, int velocityY,
			int minX, int maxX, int minY, int maxY) {
		// Passes no overscroll on either axis.
		fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY, 0, 0);
	}

	public void fling(int startX, int startY, int velocityX, int velocityY,
			int minX, int maxX, int minY, int maxY, int overX, int overY) {
		flinging = true;
		// Mode 1 selects the spline fling, and any other value gives the physical one.
		if (mode == 1) {
			scrollerX.startSplineFling(startX, velocityX, minX, maxX, overX);
			scrollerY.startSplineFling(startY, velocityY, minY, maxY, overY);
		} else {
			scrollerX.startFling(startX, velocityX, minX, maxX, overX);
			scrollerY.startFling(startY, velocityY, minY, maxY, overY);
		}
	}

	/**
	 * Same as the ten-argument fling.
	 */
	public void flingWithOverScroll(int startX, int startY, int velocityX, int velocityY,
			int minX, int maxX, int minY, int maxY, int overX, int overY) {
		fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY, overX, overY);
	}

	public void abortAnimation() {
		scrollerX.finish();
		scrollerY.finish();
	}
}
