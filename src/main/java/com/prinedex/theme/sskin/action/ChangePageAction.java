/*
 * Parses a changePage element into a target page name, a numeric duration expression, an effect,
 * an interpolator and a direction, and builds a ChangePageActionRunnable for a StringActionTarget.
 * The parse loop keeps a stack of open tag names and checks each attribute in turn. It returns
 * false through the log helpers at the first bad value and stops when the changePage end tag is
 * popped. No default effect is filled in after parsing.
 */
package com.prinedex.theme.sskin.action;

import static com.prinedex.theme.sskin.log.SchemeConstants.horizontalDirections;
import static com.prinedex.theme.sskin.log.SchemeConstants.interpolatorNames;
import static com.prinedex.theme.sskin.log.SchemeConstants.logError;
import static com.prinedex.theme.sskin.log.SchemeConstants.logErrorAtLine;

import android.os.Handler;

import com.prinedex.theme.sskin.SkinResources;
import com.prinedex.theme.sskin.transition.Transition;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class ChangePageAction extends Action {
	
	/**
	 * Page name that the runnable passes to stringTarget.matches; parse stores it without any
	 * check.
	 */
	String toPage;
	Expression duration;
	String interpolator;
	String effect = null;
	/**
	 * True only for the direction value "left".
	 */
	boolean directionLeft = false;
	
	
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
			// changePage start tag.
			loop: for (;;) {
				ev = parser.getEventType();
				name = parser.getName();

				if (ev == XmlPullParser.START_TAG) {

					if (name.equals("changePage")) {
						for (int i = 0, c = parser.getAttributeCount(); i < c; i++) {
							attributeName = parser.getAttributeName(i);
							attributeValue = parser.getAttributeValue(i);

							if (attributeName.equals("toPage")) {
								toPage = attributeValue;
								// Each accepted attribute continues with the next one, so the
								// final else catches only names not listed here.
								continue;

							} 
							else if (attributeName.equals("duration")) {
								expression = Expression.parse(new StringBuffer(
										attributeValue));
								if (!Expression.isNumeric(expression)) {
									return logErrorAtLine(
											"function or condition syntax error "
													+ attributeValue, parser
													.getLineNumber());
								}
								duration = expression;
								continue;
								
							} 
							else if (attributeName.equals("effect")) {
								if (!Transition.isValidName(attributeValue)) {
									return logErrorAtLine(
											"invalid attribute value "
													+ attributeValue, parser
													.getLineNumber());
								}
								effect = attributeValue;
								continue;
							}
							else if (attributeName.equals("interpolator")) {
								boolean found = false;
								// Linear search of interpolatorNames; found stays false if no
								// entry equals the value.
								for (index = 0; index < interpolatorNames.length; index++) {
									if (attributeValue
											.equals(interpolatorNames[index])) {
										found = true;
										break;
									}
								}

								if (!found) {
									return logErrorAtLine(
											"unknown attribute value "
													+ attributeValue, parser
													.getLineNumber());
								} else {
									interpolator = attributeValue;
								}

								continue;
							}
							else if(attributeName.equals("direction")) {
								boolean found = false;
								for(index = 0; index < horizontalDirections.length; index++) {
									if(attributeValue.equals(horizontalDirections[index])) {
										found = true;
										break;
									}
								}

								if(!found) {
									return logErrorAtLine("unknown attribute value " + attributeValue, parser.getLineNumber());
								} else {
									// Any other valid horizontal direction leaves directionLeft
									// false.
									directionLeft = attributeValue.equals("left");
								}

								continue;
							} 
							
							else {
								return logErrorAtLine("unknown attribute "
										+ attributeName, parser.getLineNumber());
							}
						}

						// The name is pushed after all attributes pass, so the matching end tag
						// can be checked against it.
						actions.add(name);
					} 
					else {
						return logErrorAtLine("unknown element " + name,
								parser.getLineNumber());
					}

				} 
				else if (ev == XmlPullParser.END_TAG) {
					// The end tag must close the most recently opened element, or the scheme is
					// rejected.
					String action = actions.get(actions.size() - 1);
					if (!action.equals(parser.getName())) {
						return logErrorAtLine("invalid scheme",
								parser.getLineNumber());
					}

					actions.remove(actions.size() - 1);

					// Closing changePage ends parsing with the parser on that end tag.
					if (action.equals("changePage")) {
						break loop;
					}
				}

				parser.next();
			}

		} 
		catch (XmlPullParserException e) {
			// Parser and I/O errors are printed and reported as a generic failure.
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
	protected ActionRunnable newRunnable(ActionTarget target, Iterator it, Handler handler) {
		// The runnable uses the string target's matches, reset, commit2 and release, so other
		// target types throw.
		if( !(target instanceof StringActionTarget)){
			throw new IllegalArgumentException("ChangePageActionRunnable target's type must be PageActionTarget");
		}
		return new ChangePageActionRunnable(this, (StringActionTarget)target, this, it, handler);
	}	
}
