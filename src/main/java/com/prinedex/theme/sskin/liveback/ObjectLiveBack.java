/*
 * Live background of type object: its parser reads a liveback element holding at most one
 * background page and any number of top-level objects. Pages are parsed by LiveBackPage into the
 * inherited page list, while objects go into one ElementLayer created on first use. After the
 * whole document is read, more than one page fails the load; otherwise the current index is set to
 * the first page.
 */
package com.prinedex.theme.sskin.liveback;

import android.content.Context;

import com.prinedex.theme.sskin.SkinResources;
import com.prinedex.theme.sskin.log.SchemeConstants;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ObjectLiveBack extends ComplexLivebackView {
    
    public ObjectLiveBack(Context context) {
        super(context);
        name = "object";
    }

    @Override
    public boolean parse(XmlPullParser parser, SkinResources resources,
            LoadState state) {
        // The parser must start on the liveback start tag, which seeds the scope stack.
        final ArrayList<String> scopeStack = new ArrayList<String>();
        scopeStack.add(parser.getName());
        try {
            while (true) {
                if (LiveBackView.isValid(this, state)) return false;
                final int type = parser.getEventType();
                final String tagName = parser.getName();
                    
                if (type == XmlPullParser.START_TAG) {
                    final String lastTag = scopeStack.get(scopeStack.size() - 1);
                    // background and object must sit directly under liveback; other start tags are
                    // skipped without being pushed, so their end tags fail the scope check.
                    if (tagName.equals("background")) {
                        if (!lastTag.equals("liveback")) {
                            return SchemeConstants.logErrorAtLine("invalid scheme", parser.getLineNumber());
                        }
                        LiveBackPage page = new LiveBackPage(context, this);
                        // The page parser stops on the background end tag, which the following
                        // next skips, so background is never pushed or popped here.
                        if (!page.parseXml(parser, resources, state)) return false;
                        pages.add(page);
                    } else if (tagName.equals("object")) {
                        if (!lastTag.equals("liveback")) {
                            return SchemeConstants.logErrorAtLine("invalid scheme", parser.getLineNumber());
                        }
                        if (objectLayer == null) {
                            objectLayer = new ElementLayer(context, this);
                        }
                        if (!objectLayer.parseObject(parser, resources, state)) return false;
                    }
                } else if (type == XmlPullParser.END_TAG) {
                    final String lastTag = scopeStack.get(scopeStack.size() - 1);
                    if (!lastTag.equals(parser.getName())) {
                        return SchemeConstants.logErrorAtLine("invalid scheme", parser.getLineNumber());
                    }
                    scopeStack.remove(scopeStack.size() - 1);
                }

                // advance to the next tag
                final int next = parser.next();
                if (next == XmlPullParser.END_DOCUMENT)
                    break;
            }
        } catch (final XmlPullParserException e) {
            e.printStackTrace();
            return SchemeConstants.logError("unknown error");
        } catch (final IOException e) {
            e.printStackTrace();
            return SchemeConstants.logError("unknown error");
        }
        // A page count above one fails the load, and zero pages still passes with index 0.
        looping = pages.size() > 1;
        if (looping) return SchemeConstants.logError("object type liveback have only one page");
        currentIndex = 0;
        scopeStack.clear();

        return true;
    }

}
