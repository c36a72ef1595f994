/*
 * Wraps the inherited action run so that the target's refresh() is called first on every run; it
 * also keeps a cancel handler as owner.
 */
package com.prinedex.theme.sskin.action;

import android.os.Handler;

import java.util.Iterator;

class ActionRunner extends ActionRunnable {

	final CancelHandler owner;
	
	public ActionRunner(CancelHandler owner, ActionTarget target, Action action, Iterator iter, Handler handler) {
		super(target, action, iter, handler);
		this.owner = owner;
	}

	@Override
	public void run() {
		target.refresh();
		super.run();
	}

}
