/*
 * Turns a raw scroll distance into an eased, capped one for a page of the given size.
 * computeScroll strips the sign, applies the pass-through, damped or fling curve picked by mode,
 * caps the result at getMaxScroll and restores the sign. setSize must give a positive size first,
 * since a size of 0 or less makes computeScroll return 0.
 */
package com.prinedex.launcher;

/**
 * Scrolling helper
 * 
 */
public class ScrollHelper {
	/**
	 * Default flinging type
	 */
	static int defaultMode = 2;
	/**
	 * Default flinging tension, Lower => slower fling, higher => faster fling
	 */
	static float defaultTension = 8f;
	/**
	 * Snap threshold factor 0.02 is 1/50. i.e. 1/50 the size of the screen.
	 */
	static float snapThreshold = .02f;
	/**
	 * Used to modify the responsiveness of flings. Lower => slower, higher =>
	 * faster
	 */
	static float flingScale = .26f;
	/**
	 * Taken from defaultMode at construction: 0 passes the distance through, 1 damps it, 2 applies
	 * the fling curve.
	 */
	private int mode = defaultMode;
	private int size;
	float tension;
	float scale;

	public ScrollHelper(int size) {
		this.size = size;
		setTension(defaultTension);
	}

	public ScrollHelper() {
		this(0);
	}

	public void setSize(int size) {
		this.size = size;
	}

	public int getMaxScroll() {
		int maxScroll = size;
		switch (mode) {
		case 0:
			// In mode 0 the cap is half the size.
			maxScroll = maxScroll / 2;
			break;
		case 1:
			break;
		case 2:
			float dX = 1;
			dX = dX / Math.abs(dX);
			// easeOut(1) is 1, so in mode 2 the cap is flingScale · size, for example 260 pixels
			// when size is 1000.
			maxScroll = (int) (easeOut(Math.abs(1)) * dX * flingScale * size);
		}
		return maxScroll;
	}

	public int computeScroll(int delta) {
		// Checked before applyFling, which divides by size.
		if (size <= 0) {
			return 0;
		}

		boolean pos = delta >= 0;
		if (!pos)
			delta = Math.abs(delta);
		int ret = 0;
		switch (mode) {
		case 0:
			ret = delta;
			break;
		case 1:
			ret = applyDamping(delta);
			break;
		case 2:
			ret = applyFling(delta);
			break;
		default:
			break;
		}

		int maxScroll = getMaxScroll();
		ret = Math.min(ret, maxScroll);
		if (!pos) {
			ret = -ret;
		}
		return ret;
	}

	private int applyDamping(int delta) {
		// Below 2% of size the distance passes unchanged; for example, size 1000 gives a threshold
		// of 20 pixels.
		int threshold = (int) (snapThreshold * size);
		if (Math.abs(delta) >= threshold) {
			float damp = delta / 4000f;
			return threshold + Math.round(getResponse(damp) * (size - threshold));

		}
		return delta;
	}

	private int applyFling(int delta) {
		// Example with size 1000 and delta 200: dS is 0.2, easeOut gives 1 + (−0.8)³ = 0.488, and
		// the result is round(0.488 · 0.26 · 1000) = 127. delta is never negative here, since
		// computeScroll strips the sign.
		float dS = (float) delta / size;
		if (dS == 0) {
			return delta;
		}
		float dX = dS;
		dX = dX / Math.abs(dX);
		dX = easeOut(Math.abs(dS)) * dX;
		// For dS of 1 or more easeOut is at least 1, so the magnitude is clamped to 1 and the
		// fling tops out at flingScale · size.
		dX = dX / (Math.abs(dX) >= 1f ? Math.abs(dX) : 1f);
		return Math.round(dX * flingScale * size);
	}

	public void setTension(float tension) {
		this.tension = tension;
		scale = 1f;
		// scale is reset to 1 so getResponse(1) is measured unscaled; its reciprocal makes
		// getResponse(1) return exactly 1.
		scale = 1 / getResponse(1f);
	}

	public float getResponse(float f) {
		f = tension * f;
		double exp = -f;
		// Small scaled inputs use f − (1 − e^−f); larger ones use the same mapped exponential as
		// ScrollHelper$ScrollInterpolator, so with the default tension of 8 any input of 0.125 or
		// more takes the second branch.
		if (f < 1f) {
			f = f - 1f * (1.0f - (float) Math.exp(exp));
		} else {
			exp = 1.0f - f;
			f = 1.0f - (float) Math.exp(exp);
			double minValExp = -1.0;
			f = f * (1f - (float) Math.exp(minValExp)) + (float) Math.exp(minValExp);
		}
		return f * scale;
	}

	private float easeOut(float f) {
		f--;// dX
		return (1 + f * f * f);
	}
}
