/*
 * Animation listener that, when the captured view's animation ends, detaches the listener from the
 * view's current animation if one remains, clears the animation, and calls showFolderRename only
 * when the openFolder flag given at construction is true.
 */
package com.prinedex.launcher;

import android.view.View;
import android.view.animation.Animation;

class AllApps2D$FolderRenameAnimationListener implements Animation.AnimationListener {
	final AllApps2D allApps;
	private final View view;
	private final boolean openFolder;

	AllApps2D$FolderRenameAnimationListener(AllApps2D allApps, View view, boolean openFolder) {
		this.allApps = allApps;
		this.view = view;
		this.openFolder = openFolder;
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
		if (this.openFolder)
			this.allApps.showFolderRename();
	}
}
