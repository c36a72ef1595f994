/*
 * Moves an int target by an offset spread over the animation. Each step applies only the change
 * since the previous step to the target's current position, so changes made to that position by
 * others during the run are kept.
 */
package com.prinedex.theme.sskin.action;

import android.os.Handler;

import java.util.Iterator;

class DeltaMoveActionRunnable extends SceneAnimation {
	
	final DeltaMoveAction owner;
	/**
	 * Total offset, fixed when the run starts.
	 */
	private int startX, startY;
	/**
	 * Part of the offset already applied to the target.
	 */
	private int appliedX, appliedY;

	public DeltaMoveActionRunnable(DeltaMoveAction owner, IntActionTarget scene, Action action, Iterator it, Handler handler ) {
		super(scene, action, it, handler);
		this.owner = owner;
		setInterpolator(owner.interpolator);
	}

	@Override
	protected void onStart() {
		int x = (int)owner.deltaX.evaluateLong(scene);
		int y = (int)owner.deltaY.evaluateLong(scene);

		// An explicit duration expression wins, and a negative speed uses the owner's duration.
		// Otherwise the duration scales with distance: for x=30 and y=40 the distance is 50, so a
		// duration of 100 and a speed of 200 give 50*100/200 = 25.
		if( owner.durationExpr != null )
			this.duration = owner.durationExpr.evaluateLong(target);
		else if( owner.speed < 0 )
			this.duration = owner.duration;
		else
			this.duration = (long)((float)((int)Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2)) * owner.duration) / owner.speed);

		startX = x;
		startY = y;
		appliedX = 0;
		appliedY = 0;
		super.onStart();
	}

	@Override
	protected void applyProgress(float progress) {
		// Each value is rounded from the total; for example, startX=10 at progress 0.25 gives 3.
		final int x = Math.round(startX * progress);
		final int y = Math.round(startY * progress);

		int sx = scene.getX();
		int sy = scene.getY();
		final int deltaX = x - appliedX;
		final int deltaY = y - appliedY;
		// setPosition is skipped when rounding produces no change since the last step.
		if(deltaX != 0 || deltaY != 0) {
			scene.setPosition(sx + deltaX, sy + deltaY);
			appliedX = x;
			appliedY = y;
		}
	}

}
