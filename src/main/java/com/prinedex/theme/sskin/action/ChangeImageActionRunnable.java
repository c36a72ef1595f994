/*
 * Animates a bitmap target from its current image to the owner's image. onStart installs the new
 * image as an overlay and hands the transition to the target. applyProgress advances the
 * transition, and at full progress it makes the image the base bitmap and clears the transition.
 */
package com.prinedex.theme.sskin.action;

import android.os.Handler;

import com.prinedex.theme.sskin.transition.Transition;

import java.util.Iterator;

class ChangeImageActionRunnable extends SceneAnimation {
	
	final ChangeImageAction owner;
	private final Transition animator;
    private BitmapActionTarget bitmapTarget;

	public ChangeImageActionRunnable(ChangeImageAction owner, BitmapActionTarget target, Action action, Iterator it, Handler handler) {
		super(target, action, it, handler);
		this.owner = owner;
		this.animator = Transition.create(owner.effect);
		this.animator.setProgress(0);
		bitmapTarget = target;
		// The duration is evaluated once, at construction, against the target.
		this.duration = owner.duration.evaluateLong(this.target);
		setInterpolator(owner.interpolator);
	}
	
	@Override
	protected void onStart() {
        bitmapTarget.setBitmapOverlay(owner.image);
        bitmapTarget.setImage(animator, owner.directionLeft);
		super.onStart();
	}

	@Override
	protected void applyProgress(float progress) {
		this.animator.setProgress(progress);
		if (progress >= 1) {
            bitmapTarget.setBitmap(owner.image);
            bitmapTarget.setImage(null, true);
        }
	}
}
