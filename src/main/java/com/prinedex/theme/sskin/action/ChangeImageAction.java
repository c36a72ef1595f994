/*
 * Reads one changeImage element of a skin scheme into fields, then turns those fields into a
 * runnable that animates a bitmap target. parse works through parser events starting at the
 * current start tag. It checks each attribute against Expression, Transition and the name tables
 * in SchemeConstants, and it returns false through the log helpers at the first bad attribute or
 * element. A stack of open tag names confirms that each end tag matches, and the loop ends at the
 * changeImage end tag. ChangeImageActionRunnable later reads the parsed fields when newRunnable
 * builds it for a BitmapActionTarget.
 */
package com.prinedex.theme.sskin.action;

import static com.prinedex.theme.sskin.log.SchemeConstants.horizontalDirections;
import static com.prinedex.theme.sskin.log.SchemeConstants.interpolatorNames;
import static com.prinedex.theme.sskin.log.SchemeConstants.logError;
import static com.prinedex.theme.sskin.log.SchemeConstants.logErrorAtLine;

import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;

import com.prinedex.theme.sskin.SkinResources;
import com.prinedex.theme.sskin.transition.Transition;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class ChangeImageAction extends Action {

	/**
	 * Numeric expression for the animation length; parse only checks that it is numeric, and the
	 * runnable evaluates it against its target.
	 */
	Expression duration;
	/**
	 * Interpolator name; parse accepts only a value equal to an entry of interpolatorNames.
	 */
	String interpolator;
	/**
	 * Transition name; if the element has no effect attribute, parse sets it to "dissolve" after
	 * the loop.
	 */
	String effect = null;
	/**
	 * True only when the direction value is exactly "left"; any other accepted horizontal
	 * direction leaves it false.
	 */
	boolean directionLeft = false;
    /**
     * Image shown after the change; parse loads it and sets its bounds.
     */
    BitmapDrawable image;

	@Override
	protected ActionRunnable newRunnable(ActionTarget scene, Iterator it, Handler handler) {
		// The runnable needs the bitmap overlay and setImage calls, so any other target type
		// throws IllegalArgumentException.
		if(!(scene instanceof BitmapActionTarget)){
			throw new IllegalArgumentException("ChangeImageActionRunnable target's type must be ObjectActionTarget");
		}
		return new ChangeImageActionRunnable(this, (BitmapActionTarget)scene, this, it, handler);
	}

    @Override
    public void dispose() {
        super.dispose();
    }

	@Override
	public boolean parse(XmlPullParser parser, SkinResources rs) {
        // Stack of open element names: a start tag pushes its name, and an end tag must match the
        // top before it is popped.
        List<String> actions = new ArrayList<String>();
        try {
            int ev = 0;
            int index;
            String attributeName, attributeValue, name;
            Expression expression;
            boolean found;
            // Each pass handles the event the parser is on now and calls parser.next only at the
            // bottom, so the parser must already sit on the changeImage start tag when parse is
            // called.
            loop: while(true) {
                ev = parser.getEventType();
                name = parser.getName();

                if(ev == XmlPullParser.START_TAG) {
                    if(name.equals("changeImage")) {
                        for(int i=0, c=parser.getAttributeCount(); i < c; i++) {
                            attributeName = parser.getAttributeName(i);
                            attributeValue = parser.getAttributeValue(i);

                            if(attributeName.equals("toImage")) {
                                // The value is a path under "metainfo/liveback/", and the loaded
                                // drawable is cast to BitmapDrawable.
                                image = (BitmapDrawable) rs.loadDrawableScaled("metainfo/liveback/" + attributeValue, true, false);
                                if(image == null) {
                                    return logErrorAtLine("resource not found " + attributeValue, parser.getLineNumber());
                                }

                                // The bounds are set to the intrinsic size; for example, a 120x80
                                // image gets bounds (0, 0, 120, 80).
                                image.setBounds(0, 0, image.getIntrinsicWidth(), image.getIntrinsicHeight());

                            } else if( attributeName.equals("duration") ) {
                                expression = Expression.parse( new StringBuffer(attributeValue) );
                                if (!Expression.isNumeric(expression)) {
                                    return logErrorAtLine( "function or condition syntax error " + attributeValue, parser.getLineNumber());
                                }
                                duration = expression;
                            } else if (attributeName.equals("effect")) {
                                if (!Transition.isValidName(attributeValue)) {
                                    return logErrorAtLine("invalid attribute value " + attributeValue, parser.getLineNumber());
                                }
                                effect = attributeValue;
                            } else if(attributeName.equals("interpolator")) {
                                found = false;
                                // Linear search of the interpolator table; found stays false if no
                                // entry equals the value.
                                for(index = 0; index < interpolatorNames.length; index++) {
                                    if(attributeValue.equals(interpolatorNames[index])) {
                                        found = true;
                                        break;
                                    }
                                }

                                if(!found) {
                                    return logErrorAtLine("unknown attribute value " + attributeValue, parser.getLineNumber());
                                } else {
                                    interpolator = attributeValue;
                                }
                            } else if(attributeName.equals("direction")) {
                                found = false;
                                for(index = 0; index < horizontalDirections.length; index++) {
                                    if(attributeValue.equals(horizontalDirections[index])) {
                                        found = true;
                                        break;
                                    }
                                }

                                if(!found) {
                                    return logErrorAtLine("unknown attribute value " + attributeValue, parser.getLineNumber());
                                } else {
                                    directionLeft = attributeValue.equals("left");
                                }

                            } else {
                                // Any attribute not named above stops the whole parse with
                                // failure.
                                return logErrorAtLine("unknown attribute " + attributeName, parser.getLineNumber());
                            }
                        }

                        // The name is pushed only after every attribute has passed its check.
                        actions.add(name);
                    } else {
                        // Only changeImage is accepted as a start tag, so a nested element of any
                        // kind fails the parse.
                        return logErrorAtLine("unknown element " + name, parser.getLineNumber());
                    }

                } else if(ev == XmlPullParser.END_TAG) {
                    String action = actions.get(actions.size() - 1);
                    if(!action.equals(parser.getName())) {
                        return logErrorAtLine("invalid scheme", parser.getLineNumber());
                    }

                    actions.remove(actions.size() - 1);
                    // Popping changeImage ends the loop with the parser left on that end tag.
                    if(action.equals("changeImage")) {
                        break loop;
                    }
                }

                parser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            return logError("unknown error");
        } catch (IOException e) {
            e.printStackTrace();
            return logError("unknown error");
        }

		// The default applies only when no effect attribute was given.
		if (this.effect == null) {
			this.effect = "dissolve";
		}

		return true;
	}
}
