/*
 * Trigger tied to a screen rectangle, read from a touchTrigger element with left, top, width and
 * height attributes. parse builds the rectangle once all attributes are read. getArea returns null
 * when both width and height are zero or no rectangle was built. Nested do elements add actions
 * through Trigger.parse, and the loop ends on the touchTrigger end tag.
 */
package com.prinedex.theme.sskin.action;

import android.graphics.Rect;

import com.prinedex.theme.sskin.SkinResources;
import com.prinedex.theme.sskin.log.SchemeConstants;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class TouchTrigger extends Trigger {

	/**
	 * Set when both size attributes are zero, and getArea then reports no area.
	 */
	private boolean zeroSize = false;
	private Rect area = null;

	public TouchTrigger (ActionGroup owner) {
		super(owner);
	}

	public Rect getArea() {
		return zeroSize ? null : area;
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
					if (tagName.equals("touchTrigger")) {
						// A missing position or size attribute counts as 0.
						int top = 0;
						int left = 0;
						int width = 0;
						int height = 0;

						int count = xpp.getAttributeCount();
						for (int i=0; i<count; ++i) {
							String attrName = xpp.getAttributeName(i);
							String attrValue = xpp.getAttributeValue(i);

							if (attrName.equals("name")) { 				// string
								if (attrValue.length() > 0) {
									this.name = attrValue;
								}

							} else if (attrName.equals("enable")) { 	// boolean
								this.enabled = Boolean.parseBoolean(attrValue);

							} else if (attrName.equals("left")) { 		// int
								// Integer.parseInt throws NumberFormatException on non-numeric
								// text; the catch blocks below do not handle it, so it leaves
								// parse.
								left = Integer.parseInt(attrValue);
							} else if (attrName.equals("top")) {			// int
								top = Integer.parseInt(attrValue);
							} else if (attrName.equals("width")) {		// int
								width = Integer.parseInt(attrValue);
							} else if (attrName.equals("height")) {		// int
								height = Integer.parseInt(attrValue);
							} else {
								return SchemeConstants.logErrorAtLine("unknown attribute " + attrName, xpp.getLineNumber());
							}
						}

						// Only both sizes at zero count as no area; a single zero still builds a
						// rectangle. For example, left 10, top 20, width 100, height 50 give
						// Rect(10, 20, 110, 70).
						if (width == 0 && height == 0) {
							this.zeroSize = true;
						} else {
							this.area = new Rect(left, top, left + width, top + height);
						}

						tagStack.add(tagName);

					} else if (tagName.equals("do")) {
						// A do element must sit directly inside touchTrigger, checked against the
						// top of the open-element stack.
						if (!((String)tagStack.get(tagStack.size()-1)).equals("touchTrigger")) {
							return SchemeConstants.logErrorAtLine("invalid scheme", xpp.getLineNumber());
						}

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

					if (lastTag.equals("touchTrigger")) {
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
