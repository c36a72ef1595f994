/*
 * Reads one do element from a skin scheme into a target name, an action name and an optional
 * boolean condition; ActionGroup later uses these to find an action sequence and the group to run
 * it on.
 */
package com.prinedex.theme.sskin.action;

import com.prinedex.theme.sskin.SkinResources;
import com.prinedex.theme.sskin.log.SchemeConstants;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * One do element of a trigger: the target, the action to run on it and an optional condition.
 */
public final class TriggerAction {

    String actionName;
    String targetName;
    Expression condition;

    /**
     * Expects the parser to be on the do start tag and walks its events, keeping a stack of open
     * element names, until the matching end tag returns true. A nested element, an unknown
     * attribute or a non-boolean condition returns the result of SchemeConstants.logErrorAtLine,
     * with the current line number.
     */
    public boolean parse(XmlPullParser parser, SkinResources resources) {
        ArrayList stack = new ArrayList();
        try {
            for (;;) {
                int event = parser.getEventType();
                String name = parser.getName();
                if (event == XmlPullParser.START_TAG) {
                    if (name.equals("do")) {
                        int n = parser.getAttributeCount();
                        for (int i = 0; i < n; i++) {
                            String k = parser.getAttributeName(i);
                            String v = parser.getAttributeValue(i);
                            if (k.equals("target")) {
                                targetName = v;
                            } else if (k.equals("action")) {
                                actionName = v;
                            } else if (k.equals("if")) {
                                // The if attribute is parsed as an Expression and accepted only
                                // when Expression.isBoolean holds for it.
                                Expression condition = Expression.parse(new StringBuffer(v));
                                if (!Expression.isBoolean(condition)) {
                                    return SchemeConstants.logErrorAtLine("function or condition syntax error", parser.getLineNumber());
                                }
                                this.condition = condition;
                            } else {
                                return SchemeConstants.logErrorAtLine("unknown attribute " + k, parser.getLineNumber());
                            }
                        }
                    } else {
                        return SchemeConstants.logErrorAtLine("unknown element " + name, parser.getLineNumber());
                    }
                    stack.add(name);

                } else if (event == XmlPullParser.END_TAG) {
                    // Each end tag must close the innermost open element; a mismatch is reported
                    // as an invalid scheme.
                    String element = (String) stack.get(stack.size() - 1);
                    if (element.equals(parser.getName())) {
                        stack.remove(stack.size() - 1);
                        if (element.equals("do")) {
                            return true;
                        }
                    } else {
                        return SchemeConstants.logErrorAtLine("invalid scheme", parser.getLineNumber());
                    }
                }
                // The parser advances after every event, including text and whitespace, which fall
                // through without being handled.
                parser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached only after a parser or IO exception, because the loop is left otherwise only
        // through a return.
        return SchemeConstants.logError("unknown error");
    }
}
