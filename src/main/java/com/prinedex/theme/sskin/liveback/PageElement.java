/*
 * Parses a page section of a live-background scheme into transition pages. It reads an optional
 * flick trigger, a transition type, and background entries nested under the transition. Each
 * background is parsed by its own LiveBackPage and added to the page list. After parsing, looping
 * is enabled when more than one page exists, and the starting index is chosen.
 */
package com.prinedex.theme.sskin.liveback;

import android.content.Context;

import com.prinedex.theme.sskin.log.SchemeConstants;

import com.prinedex.theme.sskin.transition.Transition;

import com.prinedex.theme.sskin.SkinResources;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PageElement extends ComplexLivebackView {
	public PageElement(Context context) {
		super(context);
		name = "page";
	}


	public boolean parse(XmlPullParser parser, SkinResources resources, LoadState state) {
		ArrayList nestDepth = new ArrayList();
		// The stack is seeded with the tag the parser is on, so trigger and transition are
		// accepted only when that tag is "liveback".
		nestDepth.add(parser.getName());

		try {
			while (true) {
				// Parsing stops with false whenever LiveBackView.isValid reports true for this
				// view and state, and this is checked before every event.
				if (LiveBackView.isValid(this, state)) {
					return false;
				}

				int eventType = parser.getEventType();
				String tagName = parser.getName();

				if (eventType == XmlPullParser.START_TAG) {
					String parent = (String) nestDepth.get(nestDepth.size() - 1);
					if (tagName.equals("trigger")) {
						if (!parent.equals("liveback")) {
							return SchemeConstants.logErrorAtLine("invalid scheme", parser.getLineNumber());
						}
						int count = parser.getAttributeCount();
						for (int i = 0; i < count; i++) {
							String attribName = parser.getAttributeName(i);
							String attribValue = parser.getAttributeValue(i);
							// The "type" attribute must be "flick". Any attribute other than
							// "type" or "interval" is rejected.
							if (attribName.equals("type")) {
								if (!attribValue.equals("flick")) {
									return SchemeConstants.logErrorAtLine("invalid attribute value", parser.getLineNumber());
								}
							} else if (!attribName.equals("interval")) {
								// "interval" is accepted but not used
								return SchemeConstants.logErrorAtLine("unknown attribute " + attribName, parser.getLineNumber());
							}
						}
						nestDepth.add(tagName);
					}
					//Set transition effect for this page
					else if (tagName.equals("transition")) {
						if (!parent.equals("liveback")) {
							return SchemeConstants.logErrorAtLine("invalid scheme", parser.getLineNumber());
						}
						int count = parser.getAttributeCount();
						if (count != 1) {
							return SchemeConstants.logErrorAtLine("incorrect attribute count", parser.getLineNumber());
						}
						String attribName = parser.getAttributeName(0);
						String attribValue = parser.getAttributeValue(0);
						if (!attribName.equals("type")) {
							return SchemeConstants.logErrorAtLine("unknown attribute" + attribName, parser.getLineNumber());
						}

						// The value must match one of SchemeConstants.transitionNames exactly
						// before Transition.create is called.
						boolean found = false;
						for (int i = 0; i < SchemeConstants.transitionNames.length; i++) {
							if (attribValue.equals(SchemeConstants.transitionNames[i])) {
								found = true;
								break;
							}
						}
						if (!found) {
							return SchemeConstants.logErrorAtLine("unknown attribute value " + attribValue, parser.getLineNumber());
						}
						transition = Transition.create(attribValue);
						nestDepth.add(tagName);
					}
					else if (tagName.equals("background")) {
						if (!parent.equals("transition")) {
							return SchemeConstants.logErrorAtLine("invalid scheme", parser.getLineNumber());
						}
						// A background is handed to its own page parser and is not pushed onto the
						// stack here.
						LiveBackPage page = new LiveBackPage(context, this);
						if (!page.parseXml(parser, resources, state)) {
							return false;
						}
						pages.add(page);
					}
				} else if (eventType == XmlPullParser.END_TAG) {
					String key_depth = (String) nestDepth.get(nestDepth.size() - 1);
					if (!key_depth.equals(parser.getName())) {
						return SchemeConstants.logErrorAtLine("invalid scheme", parser.getLineNumber());
					}
					nestDepth.remove(nestDepth.size() - 1);
				}
				// This loop ends at the end of the document rather than at this section's own end
				// tag.
				if (parser.next() == XmlPullParser.END_DOCUMENT)
					break;
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			return SchemeConstants.logError("unknown error");
		} catch (IOException e) {
			e.printStackTrace();
			return SchemeConstants.logError("unknown error");
		}

		// For example, one page gives looping false, and two or more give true.
		looping = pages.size() > 1;

		// A pendingIndex other than -1 replaces the default first page.
		currentIndex = 0;
		if (pendingIndex != -1)
			currentIndex = pendingIndex;

		nestDepth.clear();
		return true;
	}
}
