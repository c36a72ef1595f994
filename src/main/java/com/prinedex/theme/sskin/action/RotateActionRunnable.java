/*
 * Animates by deltas. onStart evaluates the target amount and works out the duration. Each
 * applyProgress call then adds only the change since the previous call to the scene's current
 * value, so changes made elsewhere in the meantime are kept.
 */
package com.prinedex.theme.sskin.action;

import android.os.Handler;

import java.util.Iterator;

class RotateActionRunnable extends SceneAnimation {
	final RotateAction action2;
	private int targetAngle, lastAngle;
	
	public RotateActionRunnable(RotateAction action, IntActionTarget target, Action a, Iterator iterator, Handler h) {
		super(target, a, iterator, h);
		this.action2 = action;
		setInterpolator(action.interpolator);
	}
	
	@Override
	protected void onStart() {
		targetAngle = (int)action2.toAngle.evaluateLong(scene);
		
		if(action2.durationExpr != null) {
			duration = action2.durationExpr.evaluateLong(target);
		} else {
	    	if(action2.speed < 0) {
	    		duration = action2.duration;
	    	} else {
	    		// With a speed, the duration scales with the angle: angle 180, duration 1000 and
	    		// speed 2 give |180*1000/2| = 90000. A negative angle gives the same positive
	    		// result.
	    		duration = (long)Math.abs((float)(targetAngle * action2.duration) / action2.speed);
	    	}
		}
    		
    	// Reset before each start, so the first applyProgress applies the whole step from zero.
    	lastAngle = 0;
		super.onStart();
	}

	@Override
	protected void applyProgress(float progress) {
		// Example: with targetAngle 90, progress 0.5 gives 45; if lastAngle was 30, the scene
		// value grows by 15.
		int angle = (int)(0 + targetAngle * progress);
		int rotation = scene.getAlpha2();
		scene.setAlpha(rotation + (angle - lastAngle));
		lastAngle = angle;
	}
}
