/*
 * When run, resets the target as a BitmapActionTarget, then calls ActionRunnable.run.
 */
package com.prinedex.theme.sskin.action;

import android.os.Handler;

import java.util.Iterator;

class RemoveRunnable extends ActionRunnable {
    final RemoveScheme scheme;
	
    private BitmapActionTarget bitmapTarget;
	
	public RemoveRunnable(RemoveScheme scheme, ActionTarget target, Action action, Iterator<Action> actionList, Handler handler) {
		super(target, action, actionList, handler);
		this.scheme = scheme;
		// RemoveScheme.newRunnable checks the type first; if built elsewhere with another target
		// type, this cast throws ClassCastException.
		bitmapTarget = (BitmapActionTarget)target;
	}

	@Override
	public void run() {
		bitmapTarget.reset();
		super.run();
	}

}
