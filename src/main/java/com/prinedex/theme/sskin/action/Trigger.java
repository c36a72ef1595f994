/*
 * Base for triggers: it holds a name, an enabled flag, the owning action group and a list of
 * TriggerAction entries built from do elements. Subclasses parse their own element and pass each
 * do child to parse here. When the trigger fires, getActions filters the stored entries by their
 * conditions. createTrigger maps an element name to a subclass.
 */
package com.prinedex.theme.sskin.action;

import com.prinedex.theme.sskin.SkinResources;
import com.prinedex.theme.sskin.log.SchemeConstants;

import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class Trigger {

	protected String name;

	protected ArrayList actions = new ArrayList();
	protected boolean enabled = true;

	protected ActionGroup owner;

	public Trigger (ActionGroup owner) {
		this.owner = owner;
	}

	/**
	 * Keeps the entries whose condition is absent or true for the group's owner, in stored order,
	 * and returns null rather than an empty list when none qualify.
	 */
	public ArrayList getActions(ActionGroup group) {
		ArrayList result = null;

		for (TriggerAction pair: (ArrayList<TriggerAction>)this.actions) {
			if (pair.condition != null) {
				if (!pair.condition.evaluateBoolean(group.getOwner())) {
					continue;
				}
			}

			if (result == null) {
				result = new ArrayList();
			}
			result.add(pair);
		}

		return result;
	}

	public boolean parse(XmlPullParser xpp, SkinResources res) {
		boolean result = false;

		try {
			int eventType = xpp.getEventType();
			String tagName = xpp.getName();

			if (eventType == XmlPullParser.START_TAG) {
				// Only a do start tag is accepted, and its entry is kept only if the entry's own
				// parse succeeds.
				if (tagName.equals("do")) {
					// parse TriggerAction
					TriggerAction pair = new TriggerAction();
					if (!pair.parse(xpp, res)) {
						result = false;
					} else {
						this.actions.add(pair);
						result = true;
					}

				} else {
					result = SchemeConstants.logErrorAtLine("unknown element " + tagName, xpp.getLineNumber());
				}
			} else {
				result = SchemeConstants.logErrorAtLine("invalid scheme", xpp.getLineNumber());
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			result = SchemeConstants.logError("unknown error");
		}

		return result;
	}

	/**
	 * An unknown element name gives null, so callers must check the result.
	 */
	public static Trigger createTrigger(ActionGroup owner, String tagName) {
		Trigger result = null;

		if (tagName.equals("touchTrigger")) {
			result = new TouchTrigger(owner);
		} else if (tagName.equals("stateTrigger")) {
			result = new StateTrigger(owner);
		} else if (tagName.equals("timeTrigger")) {
			result = new TimeTrigger(owner);
		} else if (tagName.equals("focusTrigger")) {
			result = new FocusTriggerHandler(owner);
		}

		return result;
	}
	
}
