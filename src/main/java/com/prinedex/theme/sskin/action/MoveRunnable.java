/*
 * Animates a scene from its current position to a destination computed when the animation starts.
 * onStart fixes the offsets and the duration, and applyProgress then moves the scene by only the
 * change since the last applied offset.
 */
package com.prinedex.theme.sskin.action;

import android.os.Handler;

import java.util.Iterator;

class MoveRunnable extends SceneAnimation {
	
    final MoveScheme scheme;
	private int distanceX, distanceY;
	/**
	 * Offset already applied so far; reset to zero in onStart so a restart begins from nothing.
	 */
	private int stepX, stepY;
	
	public MoveRunnable(MoveScheme scheme, IntActionTarget target, Action action, Iterator<Action> actionList, Handler handler) {
		super(target, action, actionList, handler);
        this.scheme = scheme;
		setInterpolator(scheme.interpolator);
	}
	
	@Override
	protected void onStart() {
		
		int curx = scene.getX();
		int cury = scene.getY();
		
		int destx = (int)scheme.leftExpr.evaluateLong(scene);
		int desty = (int)scheme.topExpr.evaluateLong(scene);
		
		if(scheme.durationExpr != null) {
			duration = scheme.durationExpr.evaluateLong(target);
		} else {
			if(scheme.speed < 0) {
				duration = scheme.duration;
			} else {
				int distance = (int)Math.sqrt((Math.pow(destx-curx, 2)) + Math.pow(desty-cury, 2));
				// The speed form scales duration by distance: from (0,0) to (300,400) with
				// "400:1000" gives distance 500 and 500*1000/400 = 1250.
				duration = (long)(((float)(distance * scheme.duration)) / scheme.speed);
			}
		}

		distanceX = destx - curx;
		distanceY = desty - cury;
		stepX = 0;
		stepY = 0;
		super.onStart();
	}

	@Override
	protected void applyProgress(float progress) {
		
		int progressX = Math.round(distanceX * progress);
		int progressY = Math.round(distanceY * progress);
		
		int curx = scene.getX();
		int cury = scene.getY();
		
		// Moves relatively: with distanceX 100, progress 0.25 then 0.5 gives steps of 25 and 25,
		// so other changes to the scene's position are kept.
		int stepx = progressX-stepX;
		int stepy = progressY-stepY;
		
		if(stepx!=0 || stepy!=0) {
			int old_x = curx + stepx;
			int old_y = cury + stepy;
			scene.setPosition(old_x, old_y);
			stepX = progressX;
			stepY = progressY;
		}
	}

}
