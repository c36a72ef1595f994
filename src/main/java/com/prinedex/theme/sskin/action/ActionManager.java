/*
 * Parses named action blocks from a skin XML stream and keeps them in a map from each name to a
 * list of ActionSequence objects; parse expects the parser on the action start tag and consumes
 * through its end tag. postAt and postDelayed wrap a sequence's actions in an ActionCallRunnable
 * and post it to a Handler created on first use. When it runs, that runnable calls back into
 * dispatch or dispatchDelayed, which hand the actions to the target group. dispose releases every
 * stored sequence and empties the map.
 */
package com.prinedex.theme.sskin.action;

import android.os.Handler;

import com.prinedex.theme.sskin.SkinResources;
import com.prinedex.theme.sskin.log.SchemeConstants;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ActionManager {
	/**
	 * Keyed by action name; a value is null when its block held no actionSequence child.
	 */
	private HashMap actions = new HashMap();
	/**
	 * Created on the first post, so it belongs to the thread that first posts; all later calls are
	 * posted to that same Handler.
	 */
	private Handler handler = null;
	
	public void dispose() {
		Iterator values = actions.values().iterator();
		
		while(values.hasNext()) {
			ArrayList sequences = (ArrayList)values.next();
			// Skips names stored with a null list, which parse stores for an action that has no
			// sequences.
			if(sequences != null) {
				for(int i = 0; i < sequences.size(); i++) {
					ActionSequence sequence = (ActionSequence)sequences.get(i);
					sequence.dispose();
				}
			}
		}
		
		actions.clear();
	}
	
    /**
     * Returns null both for an unknown name and for an action defined with no sequences.
     */
    public ArrayList getActionSequence(String name) {
    	ArrayList sequence = (ArrayList)actions.get(name);
		return sequence;
	}
    
    public boolean parse(XmlPullParser parser, SkinResources skinRes) {
    	boolean ret = true;
    	// Stack of open tag names; each end tag must match the top entry or the scheme is
    	// rejected.
    	ArrayList tree = new ArrayList();
    	ArrayList sequence = null;
    	String actionName = null;
    	
		try {
			while(true) {
				int event = parser.getEventType();
				String name = parser.getName();
				
				if(event == XmlPullParser.START_TAG) {
					// Only a name attribute is accepted; any other attribute returns the logged
					// result at once, before anything is stored.
					if(name.equals("action")) {
						int attrCount = parser.getAttributeCount();
						
						for(int i = 0; i < attrCount; i++) {
							String key = parser.getAttributeName(i);
							String value = parser.getAttributeValue(i);
							
							if(key.equals("name")) {
								actionName = value;
							} else {
								return SchemeConstants.logErrorAtLine("unknown attribute " + key, parser.getLineNumber());
							}
						}
						
						tree.add(name);
					} else if(name.equals("actionSequence")) {
						String tag = (String)tree.get(tree.size()-1);
						if(!tag.equals("action")) {
							ret = SchemeConstants.logErrorAtLine("invalid scheme", parser.getLineNumber());
							break;
						}
						ActionSequence actionSequence = new ActionSequence();
						if(!actionSequence.parse(parser, skinRes)) {
							ret = false;
							break;
						}
						if(sequence == null) {
							sequence = new ArrayList();
						}
						sequence.add(actionSequence);
					} else {
						tree.add(name);
					}
				} else if(event == XmlPullParser.END_TAG) {
					String tag = (String)tree.get(tree.size()-1);
					if(!tag.equals(parser.getName())) {
						ret = SchemeConstants.logErrorAtLine("invalid scheme", parser.getLineNumber());
						break;
					}
					
					tree.remove(tree.size()-1);
					// Closing action ends the loop and leaves the parser on that end tag.
					if(name.equals("action")) {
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
		
		// A block is stored only if it parsed fully and had a name. A nameless block is parsed and
		// dropped, and a repeated name is reported without replacing the first definition.
		if(ret) {
	    	if(actionName != null) {
	    		if(actions.containsKey(actionName)) {
	    			ret = SchemeConstants.logError("action " + actionName + " already defined");
	    		} else {
	    			actions.put(actionName, sequence);
	    		}
	    	}
	    }
		
		return ret;
	}
    
    /**
     * parentWidth and parentHeight are captured now and reach ActionGroup.execute when the Handler
     * runs the call.
     */
    public void postAt(ActionGroup target, ActionSequence sequence, int parentWidth, int parentHeight) {
    	ActionCallRunnable runnable = new ActionCallRunnable(this, target, sequence.actions, parentWidth, parentHeight);
    
    	if(handler == null) {
    		handler = new Handler();
    	}
    	
    	handler.post(runnable);
    }
    
    /**
     * The call is posted with no delay of its own; the delay travels inside the runnable and is
     * handed to executeDelayed when it runs.
     */
    public void postDelayed(ActionGroup target, ActionSequence sequence, long delay) {
    	ActionCallRunnable runnable = new ActionCallRunnable(this, target, sequence.actions, delay);

    	if(handler == null) {
    		handler = new Handler();
    	}
    	
    	handler.post(runnable);
    }
    
    /**
     * A null target makes the posted call do nothing.
     */
    void dispatch(ActionGroup target, ArrayList seq, int parentWidth, int parentHeight) {
    	if(target != null) {
    		target.execute(seq, parentWidth, parentHeight);
    	}
    }
    
    void dispatchDelayed(ActionGroup target, ArrayList seq, long delay) {
    	if(target != null) {
    		target.executeDelayed(seq, delay);
    	}
    }
}
