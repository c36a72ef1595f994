/*
 * Animation listener that calls showMenuIfOpen at start and, at end, applies the visible flag
 * fixed at construction through applyOpenState, then starts the menu's top fade when the static
 * AllAppsMenu.disableFade is true.
 */
package com.prinedex.launcher;

import android.view.animation.Animation;

class AllApps2D$9 implements Animation.AnimationListener {
	final AllApps2D allApps;
	private final boolean visible;

	AllApps2D$9(AllApps2D allApps, boolean visible) {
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
		if (AllAppsMenu.disableFade)
			this.allApps.menu.startTopFade();
	}
}
