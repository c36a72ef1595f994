/*
 * Animation listener that, when the animation ends, unhooks and clears the captured view's
 * animation and then detaches the view, plus its dimLayer when present, from the captured parent.
 * The parent must be a CellLayout and the view a MenuFolder, or the casts throw.
 */
package com.prinedex.launcher;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

class AllApps2D$29 implements Animation.AnimationListener {
	final AllApps2D allApps;
	private final View view;
	private final ViewGroup group;

	AllApps2D$29(AllApps2D allApps, View view, ViewGroup group) {
		this.allApps = allApps;
		this.view = view;
		this.group = group;
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		Animation current = this.view.getAnimation();
		if (current != null)
			current.setAnimationListener(null);
		this.view.clearAnimation();
		CellLayout cellLayout = (CellLayout) this.group;
		cellLayout.detachViewRaw(this.view);
		if (((MenuFolder) this.view).dimLayer != null)
			cellLayout.detachViewRaw(((MenuFolder) this.view).dimLayer);
	}
}
