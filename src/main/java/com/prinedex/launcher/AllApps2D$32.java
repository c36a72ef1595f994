/*
 * Animation listener that, at animation end, restores the open folder: one child layout becomes
 * visible, the captured layout is set to GONE, the folder's MenuFolderGridView is made interactive
 * again, and the folder redraws.
 */
package com.prinedex.launcher;

import android.view.View;
import android.view.animation.Animation;
import android.widget.LinearLayout;

class AllApps2D$32 implements Animation.AnimationListener {
	final AllApps2D allApps;
	private final LinearLayout layout;

	AllApps2D$32(AllApps2D allApps, LinearLayout layout) {
		this.allApps = allApps;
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
		// openFolder can be null by the time the animation ends, and then nothing is touched.
		if (this.allApps.openFolder != null) {
			((LinearLayout) this.allApps.openFolder
					.findViewById(2131230809)).setVisibility(View.VISIBLE);
			this.layout.setVisibility(View.GONE);
			((MenuFolderGridView) this.allApps.openFolder
					.findViewById(2131230812)).setInteractive(true);
			this.allApps.openFolder.invalidate();
		}
	}
}
