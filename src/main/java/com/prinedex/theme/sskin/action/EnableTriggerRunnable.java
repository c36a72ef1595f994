/*
 * Runnable step that, when run, sets the trigger flag named by the scheme on the action target to
 * the scheme's enable value, then calls ActionRunnable.run.
 */
package com.prinedex.theme.sskin.action;

import android.os.Handler;

import java.util.Iterator;

class EnableTriggerRunnable extends ActionRunnable {
	final EnableTriggerScheme scheme;
	
	public EnableTriggerRunnable(EnableTriggerScheme scheme, ActionTarget target, Action action, Iterator<Action> actionList, Handler handler) {
		super(target, action, actionList, handler);
		this.scheme = scheme;

	}

	@Override
	public void run() {
		target.setFlag(scheme.triggerName, scheme.enabled);
		super.run();
	}

}
