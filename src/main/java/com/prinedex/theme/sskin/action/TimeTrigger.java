/*
 * Trigger bound to a time of day, read from a timeTrigger element with a start (time) and an end
 * (term), both written as HH:MM. Once the element closes, parse packs each time into an HHMM
 * integer. If the end is earlier than the start, it marks the range as crossing midnight and moves
 * the end 24 hours later. isInRange tests the current time against that packed range, while
 * matchesTime checks only for the exact start minute. Nested do elements add actions through
 * Trigger.parse.
 */
package com.prinedex.theme.sskin.action;

import android.text.format.Time;

import com.prinedex.theme.sskin.SkinResources;
import com.prinedex.theme.sskin.log.SchemeConstants;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class TimeTrigger extends Trigger {

	/**
	 * Start and end as parsed; endHour gets 24 added once the range is found to cross midnight.
	 */
	int startHour;
	int startMinute;
	
	int endHour;
	int endMinute;

	/**
	 * Packed as hour*100+minute, so 07:45 becomes 745; set only at the end of a successful parse.
	 */
	private int startTime;
	private int endTime;

	private boolean wrapsMidnight = false;
	
	public TimeTrigger (ActionGroup owner) {
		super(owner);
	}

	/**
	 * Exact match on the start hour and minute; the end time plays no part.
	 */
	public boolean matchesTime(Time time) {
		return (time.hour == startHour && time.minute == startMinute);
	}
	
	public boolean isInRange(Time time) {
		boolean result = false;
		
		// For 22:00 to 02:00 (startTime 2200, endTime 2600): 23:00 gives 2300 < 2600, in range;
		// 01:30 gives 130, moved to 2530, in range; 03:00 moves to 2700, out of range.
		int now = time.hour*100 + time.minute;
		// Without a wrap, for example 08:00 to 17:30, the start is inclusive and the end
		// exclusive; equal start and end give an empty range.
		if (now >= startTime) {
			result = (now < endTime);
		} else if (now < startTime && wrapsMidnight) {
			now += 2400;
			result = (now < endTime);
		}

		return result;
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
					if (tagName.equals("timeTrigger")) {
						int count = xpp.getAttributeCount();
						for (int i=0; i<count; ++i) {
							String attrName = xpp.getAttributeName(i);
							String attrValue = xpp.getAttributeValue(i);

							if (attrName.equals("name")) { 				// string
								if (attrValue.length() > 0) {
									this.name = attrValue;
								}

							} else if (attrName.equals("enable")) { // boolean
								this.enabled = Boolean.parseBoolean(attrValue);

							} else if (attrName.equals("time")) { 	// HH:MM
								// Splits at the first colon; the text on each side must parse as
								// an integer, so a missing colon or a non-numeric part is
								// rejected.
								int colon = attrValue.indexOf(":");
								if (colon < 0 || colon == attrValue.length()) {
									return SchemeConstants.logErrorAtLine("invalid attribute value " + attrValue, xpp.getLineNumber());
								}
								
								try {
									this.startHour = Integer.parseInt(attrValue.substring(0, colon));
									this.startMinute = Integer.parseInt(attrValue.substring(colon+1));
								} catch (NumberFormatException e) {
									return SchemeConstants.logErrorAtLine("invalid attribute value " + attrValue, xpp.getLineNumber());
								}
								
								// The hour is accepted from 0 to 24 and the minute from 0 to 60,
								// both inclusive.
								if (this.startHour < 0 || this.startHour > 24) {
									return SchemeConstants.logErrorAtLine("invalid attribute value " + attrValue, xpp.getLineNumber());
								}
								if (this.startMinute < 0 || this.startMinute > 60) {
									return SchemeConstants.logErrorAtLine("invalid attribute value " + attrValue, xpp.getLineNumber());
								}
								
							} else if (attrName.equals("term")) {
								int colon = attrValue.indexOf(":");
								if (colon < 0 || colon == attrValue.length()) {
									return SchemeConstants.logErrorAtLine("invalid attribute value " + attrValue, xpp.getLineNumber());
								}
								
								try {
									this.endHour = Integer.parseInt(attrValue.substring(0, colon));
									this.endMinute = Integer.parseInt(attrValue.substring(colon+1));
								} catch (NumberFormatException e) {
									return SchemeConstants.logErrorAtLine("invalid attribute value " + attrValue, xpp.getLineNumber());
								}
								
								if (this.endHour < 0 || this.endHour > 24) {
									return SchemeConstants.logErrorAtLine("invalid attribute value " + attrValue, xpp.getLineNumber());
								}
								if (this.endMinute < 0 || this.endMinute > 60) {
									return SchemeConstants.logErrorAtLine("invalid attribute value " + attrValue, xpp.getLineNumber());
								}
								
							} else {
								return SchemeConstants.logErrorAtLine("unknown attribute " + attrName, xpp.getLineNumber());
							}
						}

						tagStack.add(tagName);

					} else if (tagName.equals("do")) {
						// A do element must sit directly inside timeTrigger, checked against the
						// top of the open-element stack.
						if (!((String)tagStack.get(tagStack.size()-1)).equals("timeTrigger")) {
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

					if (lastTag.equals("timeTrigger")) {
						result = true; // ok
						break;
					}
				}

				xpp.next();
			}
			
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			// Errors return at once, so the packing below runs only after the loop breaks on the
			// closing tag.
			return SchemeConstants.logError("unknown error");
		} catch (IOException e) {
			e.printStackTrace();
			return SchemeConstants.logError("unknown error");
		}
		
		// The range crosses midnight when the end hour is earlier, or when the hours match and the
		// end minute is earlier; 22:00 to 02:00 gives endHour 26.
		if (endHour < startHour) {
			wrapsMidnight = true;
		} else if ((endHour == startHour) && (endMinute < startMinute)) {
			wrapsMidnight = true;
		}
		
		if (wrapsMidnight) {
			endHour += 24;
		}
		
		// Packing after the shift keeps the end above the start: 23:30 to 00:15 gives startTime
		// 2330 and endTime 2415.
		this.startTime = startHour*100+startMinute;
		this.endTime = endHour*100+endMinute;
		

		return result;
	}
	
}
