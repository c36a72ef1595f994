/*
 * Reads a cancel element from a skin scheme and, when run, supplies an ActionRunner for it. parse
 * walks pull-parser events from the current position, tracks open tags on a stack, and succeeds
 * when the cancel element closes; any nested element fails with the logged error result.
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

class CancelHandler extends Action {

	@Override
	protected ActionRunnable newRunnable(ActionTarget target, Iterator siblings, Handler queue) {
		// This action is passed as both the first and the third ActionRunner argument.
		return new ActionRunner(this, target, this, siblings, queue);
	}

	@Override
	public boolean parse(XmlPullParser parser, SkinResources res) {
		// Expects the parser to start on the opening cancel tag, because an end tag is checked
		// against the top of this stack.
		ArrayList<String> stack = new ArrayList<String>();

		String name;
		try {
			int event;
			while (true) {
				event = parser.getEventType();
				name = parser.getName();
				if (event == XmlPullParser.START_TAG) {
					if (name.equals("cancel")) {
						stack.add(name);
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
					// Only the closing cancel tag ends the loop; other events, such as text, are
					// passed over by next().
					if (top.equals("cancel")) {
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
