/*
 * Parses a deltaMove element into numeric deltaX and deltaY expressions, an optional duration and
 * an interpolator, and builds a DeltaMoveActionRunnable for an IntActionTarget.
 * parseSpeedAndDuration from MotionScheme sees the raw duration value first. The value is also
 * kept as the durationExpr expression only when that call returns true. A stack of open tag names
 * checks nesting, and the loop ends at the deltaMove end tag.
 */
package com.prinedex.theme.sskin.action;

import static com.prinedex.theme.sskin.log.SchemeConstants.interpolatorNames;
import static com.prinedex.theme.sskin.log.SchemeConstants.logError;
import static com.prinedex.theme.sskin.log.SchemeConstants.logErrorAtLine;

import android.os.Handler;

import com.prinedex.theme.sskin.SkinResources;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class DeltaMoveAction extends MotionScheme {
	
	/**
	 * Offsets are evaluated when the runnable starts, not during parse.
	 */
	Expression deltaX;
	Expression deltaY;
	String interpolator;

	@Override
	public boolean parse(XmlPullParser parser, SkinResources rs) {
		List<String> actions = new ArrayList<String>();
		
		try {
			String name;
			int ev = 0;
			int index;
			String attributeName, attributeValue;
			Expression expression;

			// The loop starts on the current event, so the parser must already sit on the
			// deltaMove start tag.
			loop: for (;;) {
				ev = parser.getEventType();
				name = parser.getName();

				if (ev == XmlPullParser.START_TAG) {

					if (name.equals("deltaMove")) {
						for (int i = 0, c = parser.getAttributeCount(); i < c; i++) {
							attributeName = parser.getAttributeName(i);
							attributeValue = parser.getAttributeValue(i);

							if (attributeName.equals("deltaX")) {
								expression = Expression.parse(new StringBuffer(attributeValue));
								if (!Expression.isNumeric(expression)) {
									return logErrorAtLine("function or condition syntax error " + attributeValue, parser.getLineNumber());
								}
								this.deltaX = expression;
								continue;
							} 
							else if (attributeName.equals("deltaY")) {
								expression = Expression.parse(new StringBuffer(attributeValue));
								if (!Expression.isNumeric(expression)) {
									return logErrorAtLine("function or condition syntax error " + attributeValue, parser.getLineNumber());
								}
								this.deltaY = expression;
								continue;
							}
							else if( attributeName.equals("duration") ) {
								// kept as an expression only when the value is accepted as a duration
								if(parseSpeedAndDuration (attributeValue) ) {
									expression = Expression.parse( new StringBuffer(attributeValue) );
									if (!Expression.isNumeric(expression)) {
										return logErrorAtLine( "function or condition syntax error " + attributeValue, parser.getLineNumber());
									}
									this.durationExpr = expression;
								}
								// When parseSpeedAndDuration returns false, durationExpr is left
								// unset and parsing goes on without an error.
								continue;
							}
							
							else if( attributeName.equals("interpolator") ) {
								// Linear search of interpolatorNames; found stays false if no
								// entry equals the value.
								boolean found = false;
								for(index = 0; index < interpolatorNames.length; index++) {
									if( attributeValue.equals(interpolatorNames[index]) ) {
										found = true;
										break;
									}
								}
								
								if (!found ) {
									return logErrorAtLine("unknown attribute value " + attributeValue, parser.getLineNumber());
								} else {
									interpolator = attributeValue;
								}

								continue;
							}
							else {
								// Any attribute not listed above fails the parse.
								return logErrorAtLine("unknown attribute " + attributeName, parser.getLineNumber());
							}
						}

						actions.add(name);
					} 
					else {
						return logErrorAtLine("unknown element " + name,parser.getLineNumber());
					}

				} 
				else if (ev == XmlPullParser.END_TAG) {
					// The end tag must match the most recently opened element name.
					String action = actions.get(actions.size() - 1);
					if (!action.equals(parser.getName())) {
						return logErrorAtLine("invalid scheme", parser.getLineNumber());
					}

					actions.remove(actions.size() - 1);

					// Closing deltaMove ends parsing with the parser on that end tag.
					if (action.equals("deltaMove")) {
						break loop;
					}
				}

				parser.next();
			}
		}
		catch (XmlPullParserException e) {
			e.printStackTrace();
			return logError("unknown error");
		}
		catch (IOException e) {
			e.printStackTrace();
			return logError("unknown error");
		}

		
		return true;
	}
	
	@Override
	protected ActionRunnable newRunnable(ActionTarget target, Iterator it, Handler handler ) {
		// The runnable reads and sets the target's x and y, so other target types throw.
		if(!(target instanceof IntActionTarget)){
			throw new IllegalArgumentException("DeltaMoveActionRunnable target's type must be only ObjectActionTarget");
		}
		return new DeltaMoveActionRunnable(this, (IntActionTarget)target, this, it, handler);
	}
}
