/*
 * Runs a page transition on a string target only when the target matches the owner's toPage.
 * shouldStart combines the base check with that match, and onStart hands over the transition and
 * resets the target. Each progress step advances the transition and calls commit2. onFinish
 * releases the target after the base finish.
 */
package com.prinedex.theme.sskin.action;

import android.os.Handler;

import com.prinedex.theme.sskin.transition.Transition;

import java.util.Iterator;

class ChangePageActionRunnable extends TargetAnimation {
	
	final ChangePageAction owner;
	private final Transition animator;

	public ChangePageActionRunnable(ChangePageAction owner, StringActionTarget target, Action action, Iterator it, Handler handler) {
		super(target, action, it, handler);
		this.owner = owner;
		this.animator = Transition.create(owner.effect);
		this.animator.setProgress(0);
		// The duration is evaluated once, at construction, against the target.
		this.duration = owner.duration.evaluateLong(target);
		setInterpolator(owner.interpolator);
	}

	@Override
	protected boolean shouldStart() {
		boolean shouldStart = super.shouldStart();
		boolean matchesPage = stringTarget.matches( owner.toPage );
		return shouldStart && matchesPage;
	}

	@Override
	protected void onStart() {
		stringTarget.setImage(animator, owner.directionLeft);
		stringTarget.reset();
		super.onStart();
	}
	
	@Override
	protected void applyProgress(float progress) {
		this.animator.setProgress(progress);
		stringTarget.commit2();
	}	

	@Override
	protected void onFinish() {
		super.onFinish();
		stringTarget.release();
	}
}
