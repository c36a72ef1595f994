package com.prinedex.tiffany.widget;

import android.graphics.Rect;
import android.view.View;
import android.view.animation.TranslateAnimation;

/**
 * Told by a TFChooserGroup after each layout whether its buttons moved; moved buttons slide from
 * their old place to the new one.
 */
class ChooserLayoutCallback {
	private static final int DURATION = 200;

	final TFChooserGroup group;

	ChooserLayoutCallback(TFChooserGroup group) {
		this.group = group;
	}

	void onBoundsChanged() {
		for (int i = 0; i < group.getChildCount(); i++) {
			Rect from = group.previousBounds[i];
			Rect to = group.currentBounds[i];
			if (from.left != to.left) {
				View child = group.getChildAt(i);
				TranslateAnimation slide = new TranslateAnimation(from.left - to.left, 0, 0, 0);
				slide.setDuration(DURATION);
				child.startAnimation(slide);
			}
		}
	}

	void onBoundsUnchanged() {
	}
}
