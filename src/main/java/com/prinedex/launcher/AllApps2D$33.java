/*
 * Animation listener that, at animation end, shows the captured EditSpace's bottom_layout, sets
 * the captured layout to GONE, turns on the grid's dim overlay and invalidates the space. Unlike
 * the folder version it checks no open state and always acts on the captured space.
 */
package com.prinedex.launcher;

import android.view.View;
import android.view.animation.Animation;
import android.widget.LinearLayout;

class AllApps2D$33 implements Animation.AnimationListener {
	final AllApps2D allApps;
	private final EditSpace space;
	private final LinearLayout layout;

	AllApps2D$33(AllApps2D allApps, EditSpace space, LinearLayout layout) {
		this.allApps = allApps;
		this.space = space;
		this.layout = layout;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		((LinearLayout) this.space.findViewById(R.id.bottom_layout))
				.setVisibility(View.VISIBLE);
		this.layout.setVisibility(View.GONE);
		((EditSpaceGridView) this.space.findViewById(R.id.grid))
				.setDrawsDimOverlay(true);
		this.space.invalidate();
	}
}
