/*
 * Interpolates a value from a reading taken at start toward a target. onStart evaluates toScale
 * against the scene, records the start value from scene.getX2 and works out the duration.
 * applyProgress writes each in-between value through scene.setRotation.
 */
package com.prinedex.theme.sskin.action;

import android.os.Handler;

import java.util.Iterator;

class ScaleActionRunnable extends SceneAnimation {
	final ScaleAction action3;
	private int targetScale, startScale;
	
	public ScaleActionRunnable(ScaleAction action, ActionTarget target, Action a, Iterator iterator, Handler h) {
		super(target, a, iterator, h);
		this.action3 = action;
		setInterpolator(action.interpolator);
	}
	
	@Override
	protected void onStart() {
		targetScale = (int)action3.toScale.evaluateLong(scene);
		startScale = scene.getX2();
		
		if(action3.durationExpr != null) {
			duration = action3.durationExpr.evaluateLong(target);
		} else {
	    	if(action3.speed < 0) {
	    		duration = action3.duration;
	    	} else {
	    		// Only the target's magnitude counts: target -3, duration 1000 and speed 2 give
	    		// 3*1000/2 = 1500. The start value plays no part.
	    		duration = (long)Math.abs((float)(Math.abs(targetScale) * action3.duration) / action3.speed);
	    	}
		}
    		
    	super.onStart();
	}

	@Override
	protected void applyProgress(float progress) {
		// Example: start 1, target 3 and progress 0.25 give 1 + 2*0.25 = 1.5, which is truncated
		// to 1 when written.
		float scale = startScale + (targetScale - startScale) * progress;
		scene.setRotation((int)scale);
	}
}
