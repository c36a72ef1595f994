/*
 * Parses a rotate element into an angle expression, a duration or speed, and an optional
 * interpolator name, and builds a RotateActionRunnable for IntActionTarget targets. parse accepts
 * only the rotate element, with no children, and stops at its end tag. An unknown attribute or
 * interpolator name ends parsing at once. So does a non-numeric duration expression when
 * parseSpeedAndDuration returns true.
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

class RotateAction extends MotionScheme {
	/**
	 * Evaluated against the scene when the runnable starts, so the angle can depend on values
	 * known only at run time.
	 */
	Expression toAngle;
	/**
	 * Null unless the interpolator attribute names one of SchemeConstants.interpolatorNames.
	 */
	String interpolator;
	
	RotateAction() {
	}
	
	@Override
	protected ActionRunnable newRunnable(ActionTarget target, Iterator iterator, Handler handler) {
		if(target instanceof IntActionTarget) {
			return new RotateActionRunnable(this, (IntActionTarget)target, this, iterator, handler);
		}
		
		throw new IllegalArgumentException("RotateActionRunnable target's type must be only ObjectActionTarget");
	}
	
    public boolean parse(XmlPullParser parser, SkinResources skinRes) {
    	boolean ret = true;
    	ArrayList tree = new ArrayList();
    	
		try {
			while(true) {
				int event = parser.getEventType();
				String name = parser.getName();
				
				if(event == XmlPullParser.START_TAG) {
					if(name.equals("rotate")) {
						int attrCount = parser.getAttributeCount();
						
						for(int i = 0; i < attrCount; i++) {
							String key = parser.getAttributeName(i);
							String value = parser.getAttributeValue(i);
							
							if(key.equals("toAngle")) {
								// A non-numeric angle expression is logged but still stored, and
								// parsing continues.
								Expression expr = Expression.parse(new StringBuffer(value));
								if(!Expression.isNumeric(expr)) {
									SchemeConstants.logErrorAtLine("function or condition syntax error " + value, parser.getLineNumber());
								}
								toAngle = expr;
							} else if(key.equals("duration")) {
								// The duration expression is built and stored only when
								// parseSpeedAndDuration returns true for the value.
								if(parseSpeedAndDuration(value)) {
									Expression expr = Expression.parse(new StringBuffer(value));
									if(!Expression.isNumeric(expr)) {
										return SchemeConstants.logErrorAtLine("function or condition syntax error " + value, parser.getLineNumber());
									}
									durationExpr = expr;
								}
							} else if(key.equals("interpolator")) {
								boolean check = false;
								
								// Exact, case-sensitive match against the known names; a name
								// missing from the list ends parsing with the logged result.
								for(int j = 0; j < SchemeConstants.interpolatorNames.length; j++) {
									if(value.equals(SchemeConstants.interpolatorNames[j])) {
										check = true;
										break;
									}
								}
								
								if(check) {
									this.interpolator = value;
								} else {
									return SchemeConstants.logErrorAtLine("unknown attribute value " + value, parser.getLineNumber());
								}
							}else {
								return SchemeConstants.logErrorAtLine("unknown attribute " + key, parser.getLineNumber());
							}
						}
						// Pushed after its attributes are read, so the matching end tag can be
						// checked.
						tree.add(name);
					} else {
						// The rotate element may not contain children; any nested start tag stops
						// parsing.
						ret = SchemeConstants.logErrorAtLine("unknown element " + name, parser.getLineNumber());
						break;
					}
				} else if(event == XmlPullParser.END_TAG) {
					String tag = (String)tree.get(tree.size()-1);
					if(!tag.equals(parser.getName())) {
						ret = SchemeConstants.logErrorAtLine("invalid scheme", parser.getLineNumber());
						break;
					}
					
					tree.remove(tree.size()-1);
					// Stops on the closing rotate tag, leaving the parser there for the enclosing
					// ActionSequence.
					if(name.equals("rotate")) {
						break;
					}
				}
				
				parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			ret = SchemeConstants.logError("unknown error");
		} catch (IOException e) {
			e.printStackTrace();
			ret = SchemeConstants.logError("unknown error");
		}
		
		return ret;
	}
}
