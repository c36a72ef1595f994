/*
 * Describes an alpha change read from a changeAlpha XML element and creates the runnable that
 * plays it. parse() starts on that element and checks each attribute, storing the target alpha
 * expression, the duration and a named interpolator. newRunnable() later passes these fields to a
 * ChangeAlphaRunnable, which reads them when the animation starts, so parse must have succeeded
 * first. Any unknown attribute, value or child element stops parsing with a logged error.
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

class ChangeAlphaAction extends MotionScheme {
	
	Expression toAlpha;	
	String interpolator;
	
	ChangeAlphaAction() {
	}
	
	@Override
	protected ActionRunnable newRunnable(ActionTarget target, Iterator iter, Handler handler) {
		// Only IntActionTarget instances can be animated; any other target type is rejected before
		// a runnable is built.
		if (target instanceof IntActionTarget == false) {
			throw new IllegalArgumentException("ChangeAlphaActionRunnable target's type must be only ObjectActionTarget");
		}
		
		return new ChangeAlphaRunnable(this, (IntActionTarget)target, this, iter, handler);
	}

	@Override
	public boolean parse(XmlPullParser xpp, SkinResources res) {
		boolean result = false;
		
		// Stack of open element names, used to check that each end tag closes the element opened
		// most recently.
		ArrayList tagStack = new ArrayList();
		
		try {
			// The loop starts from the parser's current event, so the caller must leave it on the
			// changeAlpha start tag; it ends on that element's end tag or on the first error.
			while (true) {
				int eventType = xpp.getEventType();
				String tagName = xpp.getName();
				
				if (eventType == XmlPullParser.START_TAG) {
					if (tagName.equals("changeAlpha")) {
						int count = xpp.getAttributeCount();
						for (int i=0; i<count; ++i) {
							String attrName = xpp.getAttributeName(i);
							String attrValue = xpp.getAttributeValue(i);
							
							if (attrName.equals("toAlpha")) {			// numeric
								// toAlpha must parse to a numeric expression; it is evaluated per
								// target when the animation starts and clamped to 0..100 there.
								Expression exp = Expression.parse(new StringBuffer(attrValue));
								if (!Expression.isNumeric(exp)) {
									return SchemeConstants.logErrorAtLine("function or condition syntax error " + attrValue, xpp.getLineNumber());
								}
								this.toAlpha = exp;
								
							} else if (attrName.equals("duration")) {	// numeric
								// The expression is parsed and stored only when
								// parseSpeedAndDuration accepts the value; otherwise durationExpr
								// keeps its previous value.
								if (parseSpeedAndDuration(attrValue)) {
									Expression exp = Expression.parse(new StringBuffer(attrValue));
									if (!Expression.isNumeric(exp)) {
										return SchemeConstants.logErrorAtLine("function or condition syntax error " + attrValue, xpp.getLineNumber());
									}
									this.durationExpr = exp;
								}
							} else if (attrName.equals("interpolator")) { // list of string
								boolean found = false;
								// The value must equal one of the known interpolator names
								// exactly, letter case included.
								for (int j=0; j<SchemeConstants.interpolatorNames.length; ++j) {
									if (attrValue.equals(SchemeConstants.interpolatorNames[j])) {
										found = true;
										break;
									}
								}
								if (!found) {
									return SchemeConstants.logErrorAtLine("unknown attribute value " + attrValue, xpp.getLineNumber());
								}
								this.interpolator = attrValue;
								
							} else {
								return SchemeConstants.logErrorAtLine("unknown attribute " + attrName, xpp.getLineNumber());
							}
						}

						tagStack.add(tagName);

					} else {
						// Any other start tag is rejected, so changeAlpha cannot have child
						// elements.
						return SchemeConstants.logErrorAtLine("unknown element " + tagName, xpp.getLineNumber());
					}
					
				} else if (eventType == XmlPullParser.END_TAG) {
					String lastTag = (String)tagStack.get(tagStack.size()-1);
					if (!lastTag.equals(xpp.getName())) {
						return SchemeConstants.logErrorAtLine("invalid scheme", xpp.getLineNumber());
					}
					tagStack.remove(tagStack.size()-1);

					// Success comes only when the changeAlpha element itself closes, and the
					// parser is left on that end tag.
					if (lastTag.equals("changeAlpha")) {
						result = true; // ok
						break;
					}
				}

				xpp.next();
			}
			
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			result = SchemeConstants.logError("unknown error");
		} catch (IOException e) {
			e.printStackTrace();
			result = SchemeConstants.logError("unknown error");
		}

		return result;
	}

}
