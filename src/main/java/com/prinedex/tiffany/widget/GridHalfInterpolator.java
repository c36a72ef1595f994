/*
 * Linear interpolator returning half its input: 0.0 gives 0.0 and 1.0 gives 0.5, so progress stops
 * halfway.
 */
package com.prinedex.tiffany.widget;

import android.view.animation.Interpolator;

class GridHalfInterpolator implements Interpolator {
	final TFGridView gridView;

	GridHalfInterpolator(TFGridView gridView) {
		this.gridView = gridView;
	}

	@Override
	public float getInterpolation(float input) {
		return 0.5f * input;
	}
}
