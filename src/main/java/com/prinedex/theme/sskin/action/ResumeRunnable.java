/*
 * When run, calls commit on the action target and then ActionRunnable.run; the stored scheme is
 * not read here.
 */
package com.prinedex.theme.sskin.action;

import android.os.Handler;

import java.util.Iterator;

class ResumeRunnable extends ActionRunnable {
    final ResumeScheme scheme;
    
	public ResumeRunnable(ResumeScheme scheme, ActionTarget target, Action action, Iterator<Action> actionList, Handler handler) {
		super(target, action, actionList, handler);
		this.scheme = scheme;
	}

	@Override
	public void run() {
		target.commit();
		super.run();
	}

}
