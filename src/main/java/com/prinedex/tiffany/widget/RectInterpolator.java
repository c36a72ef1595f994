package com.prinedex.tiffany.widget;

import android.graphics.Rect;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

/**
 * Maps two equal-length arrays of rectangles to in-between rectangles, easing progress with a
 * decelerate curve.
 */
public class RectInterpolator {

	private static final Interpolator DECELERATE_INTERPOLATOR = new DecelerateInterpolator();
	private Interpolator interpolator;

	public RectInterpolator() {
		interpolator = DECELERATE_INTERPOLATOR;
	}

	/**
	 * Returns null if either array is null or the lengths differ. Progress is clamped to 0..1, and
	 * result is reused only when its length matches; otherwise a new array is built. Each edge
	 * moves from its from value toward its to value by the eased progress, truncated to int: left
	 * 0 to 100 at eased 0.75 gives 75.
	 */
	public Rect[] interpolateRects(Rect[] from, Rect[] to, Rect[] result, float t) {
		Rect[] ret = null;
		if (from == null || to == null) {
			return null;
		}

		if (from.length != to.length) {
			return null;
		}

		t = Math.max(0.0f, Math.min(1.0f, t));
		final int itemCount = from.length;

		boolean reuse = result != null && result.length == itemCount;
		ret = reuse ? result : new Rect[itemCount];

		final float adjustedProgress = interpolator.getInterpolation(t);

		for (int i = 0; i < itemCount; i++) {
			// Reused arrays may hold null slots, which are filled here; any existing Rect is
			// overwritten in place.
			if (ret[i] == null) {
				ret[i] = new Rect();
			}

			ret[i].left = from[i].left + (int) ((to[i].left - from[i].left) * adjustedProgress);
			ret[i].right = from[i].right + (int) ((to[i].right - from[i].right) * adjustedProgress);
			ret[i].top = from[i].top + (int) ((to[i].top - from[i].top) * adjustedProgress);
			ret[i].bottom = from[i].bottom + (int) ((to[i].bottom - from[i].bottom) * adjustedProgress);
		}

		return ret;
	}
}
