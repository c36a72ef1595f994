/*
 * Parses one move element into destination expressions, a duration or speed:duration pair, and an
 * interpolator name, and makes a MoveRunnable from them. parse walks pull-parser events from the
 * current one until the move element closes, tracking opened names on a stack and returning early
 * on the first unknown element or attribute. The stored fields are read later by MoveRunnable when
 * its animation starts.
 */
package com.prinedex.theme.sskin.action;

import android.os.Handler;

import com.prinedex.theme.sskin.SkinResources;
import com.prinedex.theme.sskin.log.SchemeConstants;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class MoveScheme extends MotionScheme {

	/**
	 * Parsed from the left and top attributes; each must pass Expression.isNumeric, and both are
	 * evaluated against the scene each time the move starts.
	 */
	Expression leftExpr, topExpr;
	/**
	 * One of SchemeConstants.interpolatorNames, or null when the attribute is absent; MoveRunnable
	 * passes it to setInterpolator.
	 */
	String interpolator;

	@Override
	protected ActionRunnable newRunnable(ActionTarget target, Iterator<Action> actionList, Handler handler) {
		// Only IntActionTarget is accepted, because MoveRunnable's constructor takes that type;
		// any other target gets an IllegalArgumentException.
		if(target instanceof IntActionTarget == false) {
			throw new IllegalArgumentException("MoveActionRunnable target's type must be only ObjectActionTarget");
		}
		return new MoveRunnable(this, (IntActionTarget)target, this, actionList, handler);
	}
	
    /*
    <sskin>
        <move left = "1024" top = "768" duration="400:1000"/>
    </sskin>
    */
    @Override
    public boolean parse(XmlPullParser parser, SkinResources res) {
        String name;
        int event;
        
        ArrayList<String> stack = new ArrayList<String>();
        try {
			while (true) {
                // The current event is read before next(), so a start tag the parser already sits
                // on is processed.
                event = parser.getEventType();
                name = parser.getName();
                
                if(event == XmlPullParser.START_TAG) {
                    if(name.equals("move")) {
                        // parse attributes
                    	int count = parser.getAttributeCount();
                        for(int i = 0; i < count; i++) {
                            String attrName = parser.getAttributeName(i);
                            String attrValue = parser.getAttributeValue(i); 
                            if(attrName.equals("left")) {
                                // A value that parses but is not numeric is rejected, reporting
                                // its text and line number.
                                Expression expr = Expression.parse(new StringBuffer(attrValue));
                                if(!Expression.isNumeric(expr)) {
                                    return SchemeConstants.logErrorAtLine("function or condition syntax error " + attrValue, parser.getLineNumber());
                                }
                                leftExpr = expr;
                                
                            } else if(attrName.equals("top")) {
                                Expression expr = Expression.parse(new StringBuffer(attrValue));
                                if(!Expression.isNumeric(expr)) {
                                    return SchemeConstants.logErrorAtLine("function or condition syntax error " + attrValue, parser.getLineNumber());
                                }
                                topExpr = expr;
                                
                            } else if(attrName.equals("duration")) {
                            	// not a plain "duration" or "speed:duration" value, so treat it as an expression
                            	if(parseSpeedAndDuration(attrValue)) {
                            		Expression expr = Expression.parse(new StringBuffer(attrValue));
                            		if(!Expression.isNumeric(expr)) {
                            			return SchemeConstants.logErrorAtLine("function or condition syntax error " + attrValue, parser.getLineNumber());
                            		}
                            		durationExpr = expr;
                            	}
                            } else if(attrName.equals("interpolator")) {
                            	// Linear search; i2 reaching the array length means no name
                            	// matched.
                            	int i2 = 0;
                            	for(; i2 < SchemeConstants.interpolatorNames.length; i2++) {
                            		if(attrValue.equals(SchemeConstants.interpolatorNames[i2])) {
                            			break;
                            		}
                            	}
                            	if(i2 == SchemeConstants.interpolatorNames.length) {
                            		return SchemeConstants.logErrorAtLine("unknown attribute value " + attrValue, parser.getLineNumber());
                            	}
                            	interpolator = attrValue;
                            } else {
                                // Returns at once; attributes read earlier stay assigned on this
                                // instance.
                                return SchemeConstants.logErrorAtLine("unknown attribute " + attrName, parser.getLineNumber());
                            }
                        }
                        
                        stack.add(name);
                    } else {
                        return SchemeConstants.logErrorAtLine("unknown element " + name, parser.getLineNumber());
                    }
                } else if(event == XmlPullParser.END_TAG) {
                    if(stack.get(stack.size()-1).equals(parser.getName())) {
                    	stack.remove(stack.size()-1);
                        if(name.equals("move")) {
                            // Leaves the parser on the closing move tag; a self-closing <move
                            // .../> still yields both start and end tags.
                            break;
                        }
                    } else {
                        return SchemeConstants.logErrorAtLine("invalid scheme", parser.getLineNumber());
                    }
                }
                parser.next();
            }
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			// Parser and I/O failures print their stack trace and return the result of logError.
			return SchemeConstants.logError("unknown error");
		} catch (IOException e) {
			e.printStackTrace();
			return SchemeConstants.logError("unknown error");
		}
        return true;
    }
}
