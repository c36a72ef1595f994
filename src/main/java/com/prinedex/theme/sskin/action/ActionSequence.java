/*
 * Holds the ordered Action steps parsed from one actionSequence element. parse expects the parser
 * on the actionSequence start tag. It turns each child element into an Action through
 * Action.fromName, lets that action consume its own element, and stops on the matching end tag.
 * ActionManager posts the list for execution, and dispose releases each action and empties the
 * list.
 */
package com.prinedex.theme.sskin.action;

import com.prinedex.theme.sskin.SkinResources;
import com.prinedex.theme.sskin.log.SchemeConstants;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class ActionSequence {
	/**
	 * Order follows the XML; ActionRunnable walks this list through a single iterator.
	 */
	ArrayList actions = new ArrayList();
	
	public void dispose() {
		for(int i = 0; i < actions.size(); i++) {
			Action action = (Action)actions.get(i);
			action.dispose();
		}
		actions.clear();
	}
	
    public boolean parse(XmlPullParser parser, SkinResources skinRes) {
    	boolean ret = true;
    	ArrayList tree = new ArrayList();
    	
		try {
			while(true) {
				
				int event = parser.getEventType();
				String name = parser.getName();
				
				if(event == XmlPullParser.START_TAG) {
					if(name.equals("actionSequence")) {
						tree.add(name);
					} else {
						// A child is accepted only when actionSequence is on top of the stack.
						// Children are not pushed, because each action's parse consumes its own
						// start and end tags.
						String tag = (String)tree.get(tree.size()-1);
						if(!tag.equals("actionSequence")) {
							ret = SchemeConstants.logErrorAtLine("invalid scheme", parser.getLineNumber());
							break;
						}
						
						Action action = Action.fromName(name);
						
						// An unrecognised element name stops parsing with the logged result;
						// actions parsed before it stay in the list.
						if(action == null) {
							ret = SchemeConstants.logErrorAtLine("invalid actionItem " + name, parser.getLineNumber());
							break;
						}
						
						if(!action.parse(parser, skinRes)) {
							ret = false;
							break;
						}
						
						actions.add(action);
					}
				} else if(event == XmlPullParser.END_TAG) {
					String tag = (String)tree.get(tree.size()-1);
					if(!tag.equals(parser.getName())) {
						ret = SchemeConstants.logErrorAtLine("invalid scheme", parser.getLineNumber());
						break;
					}
					
					tree.remove(tree.size()-1);
					// Ends on the closing actionSequence tag; the caller's parser.next then moves
					// past it.
					if(name.equals("actionSequence")) {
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
