package com.prinedex.tiffany.widget;

import android.view.animation.Interpolator;

/**
 * Maps the pulled fraction of a TFScrollView to the drawn fraction: the further the pull, the
 * less the content follows.
 */
class OverscrollInterpolator implements Interpolator {
	final TFScrollView scrollView;

	OverscrollInterpolator(TFScrollView scrollView) {
		this.scrollView = scrollView;
	}

	@Override
	public float getInterpolation(float input) {
		return input / (1f + input) / 2f;
	}
}
