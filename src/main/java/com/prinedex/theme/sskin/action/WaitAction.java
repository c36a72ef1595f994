/*
 * Parses a wait element, whose only attribute is a numeric duration expression, and builds a
 * WaitActionRunnable that holds up the sequence for that long. Each element error sets ret and
 * breaks out of the loop instead of returning early. The result is therefore the logged value.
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

class WaitAction extends Action {
	/**
	 * Evaluated against the target when the runnable first runs, not at parse time.
	 */
	Expression duration;

	@Override
	protected ActionRunnable newRunnable(ActionTarget target, Iterator iterator, Handler handler) {
		// Any non-null target is accepted; this action is passed both as the typed wait action and
		// as the base action.
		return new WaitActionRunnable(this, target, this, iterator, handler);
	}

    public boolean parse(XmlPullParser parser, SkinResources skinRes) {
    	boolean ret = true;
    	ArrayList tree = new ArrayList();
    	
		try {
			while(true) {
				int event = parser.getEventType();
				String name = parser.getName();
				
				if(event == XmlPullParser.START_TAG) {
					if(name.equals("wait")) {
						// Exactly one attribute is allowed and it must be duration, so a wait
						// without a duration does not get past this element.
						if(parser.getAttributeCount() != 1) {
							ret = SchemeConstants.logErrorAtLine("incorrect attribute count", parser.getLineNumber());
							break;
						}
						
						String key = parser.getAttributeName(0);
						String value = parser.getAttributeValue(0);
						
						if(key.equals("duration")) {
							Expression expr = Expression.parse(new StringBuffer(value));
							if(!Expression.isNumeric(expr)) {
								ret = SchemeConstants.logErrorAtLine("function or condition syntax error " + value, parser.getLineNumber());
								break;
							}
							duration = expr;
						} else {
							ret = SchemeConstants.logErrorAtLine("unknown attribute " + key, parser.getLineNumber());
							break;
						}
						
						// Pushed only after the attribute checks pass, so the matching end tag can
						// be checked.
						tree.add(name);
					} else {
						ret = SchemeConstants.logErrorAtLine("unknown element " + name, parser.getLineNumber());
						break;
					}
				} else if(event == XmlPullParser.END_TAG) {
					String tag = (String)tree.get(tree.size()-1);
					if(!tag.equals(parser.getName())) {
						ret = SchemeConstants.logErrorAtLine("invalid scheme", parser.getLineNumber());
						break;
					}
					
					tree.remove(tree.size()-1);
					// Stops on the closing wait tag, leaving the parser there for the enclosing
					// ActionSequence.
					if(name.equals("wait")) {
						break;
					}
				}
				
				parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			ret = SchemeConstants.logError("unknown error");
		} catch (IOException e) {
			e.printStackTrace();
			ret = SchemeConstants.logError("unknown error");
		}
		
		return ret;
	}
}
