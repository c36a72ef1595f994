/*
 * Animation listener that calls showMenuIfOpen when the animation starts and, when it ends, passes
 * the visible flag fixed at construction to applyOpenState.
 */
package com.prinedex.launcher;

import android.view.animation.Animation;

class AllApps2D$11 implements Animation.AnimationListener {
	final AllApps2D allApps;
	private final boolean visible;

	AllApps2D$11(AllApps2D allApps, boolean visible) {
		this.allApps = allApps;
		this.visible = visible;
	}

	@Override
	public void onAnimationStart(Animation animation) {
		this.allApps.showMenuIfOpen();
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		this.allApps.applyOpenState(this.visible);
	}
}
