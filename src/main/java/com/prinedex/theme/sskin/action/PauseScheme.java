/*
 * Parses a bare pause element and makes a PauseRunnable for it. parse walks pull-parser events
 * from the current one until the pause element closes, and it never reads attributes, so any
 * attribute on pause is ignored.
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

class PauseScheme extends Action {
    
    @Override
    protected ActionRunnable newRunnable(ActionTarget target, Iterator<Action> actionList, Handler handler) {
        return new PauseRunnable(this, target, this, actionList, handler);
    }

    /*
    <sskin>
        <pause />
    </sskin>
    */
    @Override
    public boolean parse(XmlPullParser parser, SkinResources res) {

        String name;
        int event;
        
        ArrayList<String> stack = new ArrayList<String>();
        try {
			while (true) {
			    // Reading the event before next() means a start tag the parser already sits on is
			    // counted.
			    event = parser.getEventType();
			    name = parser.getName();
			    
			    if(event == XmlPullParser.START_TAG) {
			        if(name.equals("pause")) {
			            stack.add(name);
			        } else {
			            // Any element other than pause, nested or not, is rejected with its name
			            // and line number.
			            return SchemeConstants.logErrorAtLine("unknown element " + name, parser.getLineNumber());
			        }
			    } else if(event == XmlPullParser.END_TAG) {
			        if(stack.get(stack.size()-1).equals(parser.getName())) {
			        	stack.remove(stack.size()-1);
			            if(name.equals("pause")) {
			                // Leaves the parser on the pause end tag; <pause /> reports a start
			                // and an end tag, so it ends here too.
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
