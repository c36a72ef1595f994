/*
 * Trigger tied to a named state, read from a stateTrigger element whose do children each add an
 * action through Trigger.parse. After parsing, matchesState compares an incoming name with the
 * stored state by exact, case-sensitive equality. Parsing keeps a stack of open element names to
 * check nesting and stops at the stateTrigger end tag.
 */
package com.prinedex.theme.sskin.action;

import com.prinedex.theme.sskin.SkinResources;
import com.prinedex.theme.sskin.log.SchemeConstants;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class StateTrigger extends Trigger {

	private String state;

	public StateTrigger (ActionGroup owner) {
		super(owner);
	}

	public boolean matchesState(String eventName) {
		return state.equals(eventName);
	}

	@Override
	public boolean parse(XmlPullParser xpp, SkinResources res) {
		boolean result = false;

		ArrayList tagStack = new ArrayList();

		try {
			while (true) {
				int eventType = xpp.getEventType();
				String tagName = xpp.getName();

				if (eventType == XmlPullParser.START_TAG) {
					if (tagName.equals("stateTrigger")) {
						int count = xpp.getAttributeCount();
						for (int i=0; i<count; ++i) {
							String attrName = xpp.getAttributeName(i);
							String attrValue = xpp.getAttributeValue(i);

							if (attrName.equals("name")) { 				// string
								// An empty name is ignored, which leaves any earlier name in
								// place.
								if (attrValue.length() > 0) {
									this.name = attrValue;
								}

							} else if (attrName.equals("enable")) { // boolean
								// Boolean.parseBoolean gives true only for "true" in any letter
								// case; any other text disables the trigger.
								this.enabled = Boolean.parseBoolean(attrValue);
								
							} else if (attrName.equals("state")) { 	// string
								this.state = attrValue;
								
							} else {
								return SchemeConstants.logErrorAtLine("unknown attribute " + attrName, xpp.getLineNumber());
							}
						}

						tagStack.add(tagName);

					} else if (tagName.equals("do")) {
						// A do element must sit directly inside stateTrigger, which this checks by
						// reading the top of the open-element stack.
						if (!((String)tagStack.get(tagStack.size()-1)).equals("stateTrigger")) {
							return SchemeConstants.logErrorAtLine("invalid scheme", xpp.getLineNumber());
						}

						// Hands the whole do element to the base parser, which stores one action
						// on success.
						if (!super.parse(xpp, res)) {
							return false; // Failed to parse inner ActionTarget.
						}

					} else {
						return SchemeConstants.logErrorAtLine("unknown element " + tagName, xpp.getLineNumber());
					}
					
				} else if (eventType == XmlPullParser.END_TAG) {
					String lastTag = (String)tagStack.get(tagStack.size()-1);
					if (!lastTag.equals(xpp.getName())) {
						return SchemeConstants.logErrorAtLine("invalid scheme", xpp.getLineNumber());
					}
					tagStack.remove(tagStack.size()-1);

					// Only the closing stateTrigger tag ends the loop with success.
					if (lastTag.equals("stateTrigger")) {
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
