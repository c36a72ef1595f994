/*
 * Carries one deferred call into ActionManager: the constructor used decides whether run forwards
 * the stored width and height to dispatch, or the stored delay to dispatchDelayed.
 */
package com.prinedex.theme.sskin.action;

import java.util.ArrayList;

class ActionCallRunnable implements Runnable {
	ArrayList actions;
	ActionGroup target;
	int intValue1, intValue2;
	long longValue;
	final ActionManager manager;
	/**
	 * Set only by the constructors: true for the width/height form, false for the delay form.
	 */
	boolean useInts;
	
    public ActionCallRunnable(ActionManager manager, ActionGroup target, ArrayList actions, int value1, int value2) {
    	this.manager = manager;
    	this.target = target;
    	this.actions = actions;
    	intValue1 = value1;
    	intValue2 = value2;
    	useInts = true;
    }
    
    public ActionCallRunnable(ActionManager manager, ActionGroup target, ArrayList actions, long delay) {
    	this.manager = manager;
    	this.target = target;
    	this.actions = actions;
    	longValue = delay;
    	useInts = false;
    }

    public void run() {
    	if(useInts) {
    		manager.dispatch(target, actions, intValue1, intValue2);
    	} else {
    		manager.dispatchDelayed(target, actions, longValue);
    	}
    }
}
