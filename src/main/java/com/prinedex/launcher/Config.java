package com.prinedex.launcher;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Xml;

import com.android.internal.util.XmlUtils;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Grid and dock sizes read from R.xml.config. Each value keeps its default of 4 when the file
 * cannot be read.
 */
public class Config {
    public static int cellCountX = 4;
    public static int cellCountY = 4;
    public static int hotseatCount = 4;
    public static int dockSlotCount = 4;

    public static void loadConfig(Context context) {
        try {
            XmlResourceParser parser = context.getResources().getXml(R.xml.config);
            AttributeSet attrs = Xml.asAttributeSet(parser);
            XmlUtils.beginDocument(parser, "config");
            int depth = parser.getDepth();
            int type;
            // Stops at the end tag at the root's depth or at end of document, so nested elements
            // are all visited.
            while (((type = parser.next()) != XmlPullParser.END_TAG ||
                parser.getDepth() > depth) && type != XmlPullParser.END_DOCUMENT) {
                // Every start tag overwrites all four values, so the last element wins. A missing
                // attribute resets its value to 4, not to the previous value.
                if (type == XmlPullParser.START_TAG) {
                    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.quadAttrIdsTenth);
                    cellCountX = a.getInt(0, 4);
                    cellCountY = a.getInt(1, 4);
                    hotseatCount = a.getInt(2, 4);
                    dockSlotCount = a.getInt(3, 4);
                    a.recycle();
                }
            }
        } catch (XmlPullParserException e) {
            // A failure partway through keeps whatever values earlier elements already set.
            Log.w("Config", "Got exception parsing config.", e);
        } catch (IOException e) {
            Log.w("Config", "Got exception parsing config.", e);
        } catch (Resources.NotFoundException e) {
            Log.w("Config", "Got exception parsing config.", e);
        }
    }
}
