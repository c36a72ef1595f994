package com.prinedex.theme.sskin.action;

/**
 * Speed and duration parsing shared by motion actions.
 */
abstract class MotionScheme extends Action {
	protected int speed; // pixels moved per duration; -1 when only a duration is given
	protected long duration;
    protected Expression durationExpr;
    
    // returns true when the value is not a plain "duration" or "speed:duration"
    protected boolean parseSpeedAndDuration(String value) {
    	// "1000" gives speed -1 and duration 1000. "400:1000" gives speed 400 and duration 1000.
    	// "0:1000" returns true and leaves duration unchanged.
    	boolean ret = false;
    	int colon = value.indexOf(":");
    	try {
    		if(colon < 0) {
    			speed = -1;
    			duration = Integer.parseInt(value);
    		} else {
    			speed = Integer.parseInt(value.substring(0, colon));
    			if(speed <= 0) {
    				ret = true;
    			} else {
    				duration = Long.parseLong(value.substring(colon+1));
    			}
    		}
    	} catch (NumberFormatException e) {
    		ret = true;
    	}
    	return ret;
    }
}
