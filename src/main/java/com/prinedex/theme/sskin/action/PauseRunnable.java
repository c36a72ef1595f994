/*
 * When run, calls flush on the action target and then ActionRunnable.run; the stored scheme is not
 * read here.
 */
package com.prinedex.theme.sskin.action;

import android.os.Handler;

import java.util.Iterator;

class PauseRunnable extends ActionRunnable {
	final PauseScheme scheme;
	
	public PauseRunnable(PauseScheme scheme, ActionTarget target, Action action, Iterator<Action> actionList, Handler handler) {
		super(target, action, actionList, handler);
		this.scheme = scheme;
	}

	@Override
	public void run() {
		target.flush();
		super.run();
	}

}
