/*
 * Parses one enableTrigger element into a trigger name and an enable value, and makes an
 * EnableTriggerRunnable that applies them to a target. parse walks pull-parser events from the
 * current one until the element closes, keeping a stack of opened element names. newRunnable
 * passes this scheme as both the scheme and the action, so the runnable reads triggerName and
 * enabled from it when it runs.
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

class EnableTriggerScheme extends Action {
	/**
	 * Left unchanged when the name attribute is empty, so it keeps its earlier value, null on a
	 * new instance.
	 */
	String triggerName;
    /**
     * Keeps its prior value, false on a new instance, when no enable attribute is given.
     */
    boolean enabled;

    @Override
    protected ActionRunnable newRunnable(ActionTarget target, Iterator actionList, Handler handler) {
        return new EnableTriggerRunnable(this, target, this, actionList, handler);
    }

    /*
    <sskin>
        <enableTrigger name= "press" enable = "false" />
        <enableTrigger name= "longPress" enable = "false" />
        <enableTrigger name= "swipe" enable = "false" />
        <enableTrigger name= "drag" enable = "false" />
    </sskin>
    */
    @Override
    public boolean parse(XmlPullParser parser, SkinResources res) {
        String name;
        int event;
        
        ArrayList<String> stack = new ArrayList<String>();
        try {
			while (true) {
                // The current event is read before next() is called, so a start tag the parser
                // already sits on is handled, not skipped.
                event = parser.getEventType();
                name = parser.getName();
                
                if(event == XmlPullParser.START_TAG) {
                    if(name.equals("enableTrigger")) {
                        // parse attributes
                    	int count = parser.getAttributeCount();
                        for(int i = 0; i < count; i++) {
                            String attrName = parser.getAttributeName(i);
                            String attrValue = parser.getAttributeValue(i); 
                            if(attrName.equals("name")) {
                               if(attrValue.length() > 0) {
                                   triggerName = attrValue;
                               }
                            } else if(attrName.equals("enable")) {
                            	// Boolean.parseBoolean yields true only for "true" in any letter
                            	// case; any other text, such as "yes" or "1", gives false.
                            	enabled = Boolean.parseBoolean(attrValue);
                            } else {
                                // Stops at the first unknown attribute; attributes read before it
                                // have already been stored on this instance.
                                return SchemeConstants.logErrorAtLine("unknown attribute " + attrName, parser.getLineNumber());
                            }
                        }
                        stack.add(name);
                    } else {
                        return SchemeConstants.logErrorAtLine("unknown element " + name, parser.getLineNumber());
                    }
                } else if(event == XmlPullParser.END_TAG) {
                    if(stack.get(stack.size()-1).equals(parser.getName())) {
                    	stack.remove(stack.size()-1);
                        if(name.equals("enableTrigger")) {
                            // Leaves the parser on the element's end tag; an empty element like
                            // <enableTrigger .../> still reports a start and an end tag, so it
                            // ends here too.
                            break;
                        }
                    } else {
                        return SchemeConstants.logErrorAtLine("invalid scheme", parser.getLineNumber());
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
        return true;
    }
}
