/*
 * Runs one step on a Handler. When done, it takes the next step from the shared iterator,
 * registers it with the target's scene group and posts it 10 ms later.
 */
package com.prinedex.theme.sskin.action;

import android.os.Handler;
import android.util.Log;

import java.util.Iterator;

public class ActionRunnable implements Runnable {
	protected ActionTarget target;
	protected Action action;
	protected Iterator actionIterator;
	protected Handler handler;
	/**
	 * pause and resume leave this flag alone; only hold sets it and only release clears it, and
	 * resume does nothing while a hold is in effect.
	 */
	protected boolean paused = false;
	long startTime;
	boolean repeat;
	
	public ActionRunnable(ActionTarget target, Action action, Iterator iterator, Handler handler) {
		this.target = target;
		this.action = action;
		this.actionIterator = iterator;
		this.handler = handler;
	}
	
	public void pause() {
		Log.i("LivebackAction", "[ActionRunnable.pause]this=" + this);
		handler.removeCallbacks(this);
	}
	
	public void resume() {
		Log.i("LivebackAction", "[ActionRunnable.resume]this=" + this);
		if(!paused) {
			handler.post(this);
		}
	}
	
	public void hold() {
		if(!paused) {
			handler.removeCallbacks(this);
			paused = true;
		}
	}
	
	public void release() {
		if(paused) {
			handler.post(this);
			paused = false;
		}
	}
	
	public void cancel() {
		handler.removeCallbacks(this);
	}
	
	public void run() {
		ActionGroup group = target.getScene();
		
    	// Removes itself from the group before chaining, so the group tracks only the step still
    	// pending. Copying startTime and repeat passes the sequence's shared state on to the next
    	// step.
    	group.removeAction(this);
		// 다음 액션이 있으면 실행한다.
		if(actionIterator.hasNext()) {
			Action actionItem = (Action)actionIterator.next();
			ActionRunnable actionRunnable = actionItem.createRunnable(target, actionIterator, handler);
			actionRunnable.startTime = startTime;
			actionRunnable.repeat = repeat;
	    	group.addAction(actionRunnable);
	    	handler.postDelayed(actionRunnable, 10);
		}
	}
}
