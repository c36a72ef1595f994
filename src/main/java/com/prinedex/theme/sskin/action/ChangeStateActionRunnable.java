/*
 * When run, evaluates the owner's toState expression against the target, passes the resulting
 * string to the target's removeObject, then continues with the base run.
 */
package com.prinedex.theme.sskin.action;

import android.os.Handler;

import java.util.Iterator;

class ChangeStateActionRunnable extends ActionRunnable {
	
	final ChangeStateAction owner;

	public ChangeStateActionRunnable(ChangeStateAction owner, ActionTarget scene, Action action, Iterator it, Handler handler) {
		super(scene, action, it, handler);
		this.owner = owner;
	}

	@Override
	public void run() {
		target.removeObject(owner.toState.evaluateString(target));
		super.run();
	}
}
