/*
 * When run, evaluates left and top against the string target and casts each long to int. It then
 * calls setStringValue with the owner's name and those coordinates before the base run.
 */
package com.prinedex.theme.sskin.action;

import android.os.Handler;

import java.util.Iterator;

class CreateObjectActionRunnable extends ActionRunnable {
	
	final CreateObjectAction owner;
	private StringActionTarget stringTarget;

	public CreateObjectActionRunnable(CreateObjectAction owner, StringActionTarget target, Action action, Iterator it,
			Handler handler) {
		super(target, action, it, handler);
		this.owner = owner;
		this.stringTarget = target;
	}

	@Override
	public void run() {
		StringActionTarget scene = stringTarget;
		int left = (int)owner.left.evaluateLong(scene);
		int top = (int)owner.top.evaluateLong(scene);
		scene.setStringValue(owner.name, left, top);
		super.run();
	}
}
