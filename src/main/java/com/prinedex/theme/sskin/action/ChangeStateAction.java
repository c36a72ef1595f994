/*
 * Parses a changeState element whose one accepted attribute, toState, must be a string-valued
 * expression. newRunnable then creates a ChangeStateActionRunnable for a target of any type.
 */
package com.prinedex.theme.sskin.action;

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

class ChangeStateAction extends Action {

	/**
	 * Stays null when toState is absent or empty; parse then fails with "missing toState".
	 */
	Expression toState = null;

	@Override
	public boolean parse(XmlPullParser parser, SkinResources rs) {
		List<String> actions = new ArrayList<String>();

		try {
			String name;
			int ev = 0;
			String attributeName, attributeValue;
			Expression expression;

			loop: for (;;) {
				ev = parser.getEventType();
				name = parser.getName();

				if (ev == XmlPullParser.START_TAG) {

					if (name.equals("changeState")) {
						for (int i = 0, c = parser.getAttributeCount(); i < c; i++) {
							attributeName = parser.getAttributeName(i);
							attributeValue = parser.getAttributeValue(i);

							if (attributeName.equals("toState")) {
								// An empty value is skipped rather than parsed, so it counts as
								// missing.
								if (attributeValue.length() > 0) {
									expression = Expression.parse(new StringBuffer(attributeValue));
									if (!Expression.isString(expression)) {
										return logErrorAtLine( "function or condition syntax error " + attributeValue, parser.getLineNumber());
									}
									toState = expression;
								}
							} 
							else {
								// Any other attribute makes parse return false without a log
								// message.
								return false;
							}
						}

						// Checked after all attributes are read, so attribute order does not
						// matter.
						if (toState == null) {
							return logErrorAtLine("missing toState", parser.getLineNumber());
						}

						actions.add(name);
					} 
					else {
						return logErrorAtLine("unknown element " + name, parser.getLineNumber());
					}

				} 
				else if (ev == XmlPullParser.END_TAG) {
					// The end tag must match the most recently opened element name.
					String action = actions.get(actions.size() - 1);
					if (!action.equals(parser.getName())) {
						return logErrorAtLine("invalid scheme", parser.getLineNumber());
					}

					actions.remove(actions.size() - 1);

					// Closing changeState ends parsing with the parser on that end tag.
					if (action.equals("changeState")) {
						break loop;
					}
				}

				parser.next();
			}

		} catch (XmlPullParserException e) {
			e.printStackTrace();
			return logError("unknown error");

		} catch (IOException e) {
			e.printStackTrace();
			return logError("unknown error");
		}

		return true;
	}

	@Override
	protected ActionRunnable newRunnable(ActionTarget scene, Iterator it, Handler handler) {
		// No type check here; the runnable only uses base ActionTarget methods.
		return new ChangeStateActionRunnable(this, scene, this, it, handler);
	}	
}
