/*
 * Parses a bare resume element and makes a ResumeRunnable for it. parse walks pull-parser events
 * from the current one until resume closes; attributes are never read, so any on resume are
 * ignored.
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

class ResumeScheme extends Action {
    
	@Override
	protected ActionRunnable newRunnable(ActionTarget target, Iterator<Action> actionList, Handler handler) {
		return new ResumeRunnable(this, target, this, actionList, handler);
	}

    /*
    <sskin>
        <resume />
    </sskin>
    */
    @Override
    public boolean parse(XmlPullParser parser, SkinResources res) {

        String name;
        int event;
        
        ArrayList<String> stack = new ArrayList<String>();
        try {
			while (true) {
			    // The event is read before next(), so a start tag the parser already sits on is
			    // handled.
			    event = parser.getEventType();
			    name = parser.getName();
			    
			    if(event == XmlPullParser.START_TAG) {
			        if(name.equals("resume")) {  
			            stack.add(name);
			        } else {
			            // Any element other than resume, including one nested inside it, ends
			            // parsing with an error at its line.
			            return SchemeConstants.logErrorAtLine("unknown element " + name, parser.getLineNumber());
			        }
			    } else if(event == XmlPullParser.END_TAG) {
			        if(stack.get(stack.size()-1).equals(parser.getName())) {
			        	stack.remove(stack.size()-1);
			            // The parser is left on the resume end tag; a self-closing <resume />
			            // reports both tags, so it stops here as well.
			            if(name.equals("resume")) {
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
