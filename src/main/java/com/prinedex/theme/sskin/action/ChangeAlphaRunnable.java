/*
 * Animates an IntActionTarget from its current reading toward the owner's toAlpha. onStart
 * computes the end value and the duration once, and applyProgress applies steps in proportion to
 * progress.
 */
package com.prinedex.theme.sskin.action;

import android.os.Handler;

import java.util.Iterator;

class ChangeAlphaRunnable extends SceneAnimation {
	
	private int startAlpha;
	private int endAlpha;
	
	final ChangeAlphaAction owner;
	
	public ChangeAlphaRunnable(ChangeAlphaAction owner, IntActionTarget target, Action action, Iterator iter, Handler handler) {
		super(target, action, iter, handler);
		this.owner = owner;
		
		setInterpolator(owner.interpolator);
	}
	
	@Override
	protected void onStart() {
		this.startAlpha = this.scene.getY2();
		
		long alpha = owner.toAlpha.evaluateLong(this.scene);
		// Clamps to 0..100, then scales to 0..255; for example 50 gives (int)(50*255/100f) = 127.
		if (alpha < 0) {
			alpha = 0;
		} else if (alpha > 100) {
			alpha = 100;
		}
		this.endAlpha = (int)(alpha * 255 / 100f);
		
		if (owner.durationExpr != null) {
			super.duration = owner.durationExpr.evaluateLong(super.target);
		} else {
			if (owner.speed < 0) {
				super.duration = owner.duration;
			} else {
				// With a speed set, duration grows with distance: start 255, end 127, duration
				// 1000, speed 2 gives 128*1000/2 = 64000.
				super.duration = (long)((float)(Math.abs(this.startAlpha - this.endAlpha) * owner.duration) / owner.speed);
			}
		}
		
		super.onStart();
	}
	
	@Override
	protected void applyProgress(float progress) {
		// The cast truncates toward zero: halfway from 255 to 127 gives (int)(-64.0) = -64, so 191
		// is applied.
		int deltaAlpha = (int)((this.endAlpha - this.startAlpha) * progress);
		this.scene.setVisibility(this.startAlpha + deltaAlpha);
	}
	
}
