package com.prinedex.tiffany.widget;

import android.view.animation.AnimationUtils;

/**
 * Brings a TFScrollView's overscroll back to 0. A fling that hit an edge first pulls the content
 * past the edge in the direction of its velocity.
 */
class OverscrollEffect implements Runnable {
	private static final int DURATION = 300;

	final TFScrollView scrollView;
	private long startTime;
	private int startOffset;

	OverscrollEffect(TFScrollView scrollView) {
		this.scrollView = scrollView;
	}

	void release(float velocity) {
		scrollView.removeCallbacks(this);
		if (scrollView.overscrollOffset == 0) {
			scrollView.overscrollOffset = (int) (velocity / 20);
		}
		startOffset = scrollView.overscrollOffset;
		startTime = AnimationUtils.currentAnimationTimeMillis();
		scrollView.post(this);
	}

	void stop() {
		scrollView.removeCallbacks(this);
	}

	@Override
	public void run() {
		float t = (AnimationUtils.currentAnimationTimeMillis() - startTime) / (float) DURATION;
		if (t >= 1f) {
			scrollView.overscrollOffset = 0;
		} else {
			scrollView.overscrollOffset = (int) (startOffset * (1f - t) * (1f - t));
			scrollView.post(this);
		}
		scrollView.invalidate();
	}
}
