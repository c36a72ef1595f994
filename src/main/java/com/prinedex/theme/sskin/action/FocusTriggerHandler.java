/*
 * Parses a focusTrigger element from a skin scheme into this Trigger: attributes set the trigger's
 * name and enabled flag, and a nested do element is handed to Trigger.parse. A stack of open tag
 * names checks that each end tag matches. Parsing returns true when focusTrigger closes, and an
 * unknown element or attribute returns the logged error result.
 */
package com.prinedex.theme.sskin.action;

import com.prinedex.theme.sskin.SkinResources;
import com.prinedex.theme.sskin.log.SchemeConstants;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class FocusTriggerHandler extends Trigger {

	public FocusTriggerHandler(ActionGroup parent) {
		super(parent);
	}

	@Override
	public boolean parse(XmlPullParser parser, SkinResources res) {
		ArrayList<String> stack = new ArrayList<String>();

		String name;
		try {
			int event;
			while (true) {
				event = parser.getEventType();
				// This local holds the current tag name; the trigger's own name is the this.name
				// field.
				name = parser.getName();
				if (event == XmlPullParser.START_TAG) {
					if (name.equals("focusTrigger")) {
						int count = parser.getAttributeCount();
						for (int i=0; i<count; ++i) {
							String attrName = parser.getAttributeName(i);
							String attrValue = parser.getAttributeValue(i);
							if (attrName.equals("name")) {
								// An empty name attribute leaves any earlier name in place.
								if (attrValue.length() > 0) {
									this.name = attrValue;
								}
							} else if (attrName.equals("enable")) {
								// Because Boolean.parseBoolean is used, any value other than true,
								// in any case, disables the trigger.
								this.enabled = Boolean.parseBoolean(attrValue);
							} else {
								return SchemeConstants.logErrorAtLine("unknown attribute " + attrName,
									parser.getLineNumber());
							}
						}
						stack.add(name);
					} else if (name.equals("do")) {
						// A do element is accepted only directly under focusTrigger and is not
						// pushed, so Trigger.parse must leave the parser on or past the do end
						// tag; the next() below then moves on, whereas a do end tag met by this
						// loop would not match the stack top.
						String top = stack.get(stack.size() - 1);
						if (!top.equals("focusTrigger")) {
							return SchemeConstants.logErrorAtLine("invalid scheme", parser.getLineNumber());
						}
						// A failed nested parse fails the whole trigger.
						if (!super.parse(parser, res)) {
							return false;
						}
					} else {
						return SchemeConstants.logErrorAtLine("unknown element " + name,
							parser.getLineNumber());
					}
				} else if (event == XmlPullParser.END_TAG) {
					String top = stack.get(stack.size() - 1);
					if (!top.equals(parser.getName())) {
						return SchemeConstants.logErrorAtLine("invalid scheme", parser.getLineNumber());
					}
					stack.remove(stack.size() - 1);
					if (top.equals("focusTrigger")) {
						return true;
					}
				}
				parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			return SchemeConstants.logError("unknown error");
		} catch (IOException e) {
			e.printStackTrace();
			return SchemeConstants.logError("unknown error");
		}
	}

}
