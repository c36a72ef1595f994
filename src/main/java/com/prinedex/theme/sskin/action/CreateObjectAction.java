/*
 * Parses a create element that carries a name and numeric left and top expressions. newRunnable
 * then builds a CreateObjectActionRunnable for a StringActionTarget, which places the named value
 * at those coordinates.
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

class CreateObjectAction extends Action {
	
	/**
	 * Inside parse, a local variable also called name hides this field, so parse writes the field
	 * through this.name.
	 */
	String name;
	Expression left;
	Expression top;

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

					if (name.equals("create")) {
						for (int i = 0, c = parser.getAttributeCount(); i < c; i++) {
							attributeName = parser.getAttributeName(i);
							attributeValue = parser.getAttributeValue(i);

							if (attributeName.equals("name")) {
								// Stored exactly as given in the attribute; parse does not check
								// it.
								this.name = attributeValue;
							} 
							else if( attributeName.equals("left") ) {
								expression = Expression.parse( new StringBuffer(attributeValue) );
								// left and top must be numeric expressions, because the runnable
								// evaluates them to longs.
								if (!Expression.isNumeric(expression)) {
									return logErrorAtLine( "function or condition syntax error " + attributeValue, parser.getLineNumber());
								}
								this.left = expression;
							} 
							else if( attributeName.equals("top") ) {
								expression = Expression.parse( new StringBuffer(attributeValue) );
								if (!Expression.isNumeric(expression)) {
									return logErrorAtLine( "function or condition syntax error " + attributeValue, parser.getLineNumber());
								}
								this.top = expression;
							} 
							else {
								// Any other attribute makes parse return false without a log
								// message.
								return false;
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

					// Closing create ends parsing with the parser on that end tag.
					if (action.equals("create")) {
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
	protected ActionRunnable newRunnable( ActionTarget target, Iterator it, Handler handler ) {
		// The runnable calls setStringValue, so other target types throw.
		if( !(target instanceof StringActionTarget)){
			throw new IllegalArgumentException("CreateObjectActionRunnable target's type must be only PageActionTarget");
		}
		
		return new CreateObjectActionRunnable(this, (StringActionTarget)target, this, it, handler);
	}
}
