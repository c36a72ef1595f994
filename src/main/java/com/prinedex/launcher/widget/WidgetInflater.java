/*
 * Builds a view tree for a launcher widget from an XML stream and sizes everything by one scale
 * factor. The constructor computes that factor from the default widget dimensions, which are
 * shrunk by negative workspace cell gaps when the context is the Launcher. inflate then reads the
 * root tag, which must be one of the WidgetTypes names, and turns it into a FrameLayout.
 * parseChildren walks every element below the root, and parseAttributes scales each element's size
 * and position before createView and createLayoutParams place it at an absolute offset. Elements
 * that have no view type are recorded in a WidgetTagMap, which becomes the root's tag.
 */
package com.prinedex.launcher.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.InflateException;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.prinedex.launcher.CellLayout;
import com.prinedex.launcher.Launcher;
import com.prinedex.launcher.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class WidgetInflater {
    /**
     * One parser, created in the constructor, is reused by every inflate call, so inflate calls
     * must not overlap.
     */
    private XmlPullParser parser;
    private Context context;
    /**
     * A fresh map is made for each inflate with a known root and is null otherwise; it collects
     * the Name-to-Src entries of tags that have no view.
     */
    private WidgetTagMap tagMap;
    /**
     * Multiplier applied to every size, margin and text size read from the XML.
     */
    private float scale;

    public float getScale() {
        return scale;
    }

    /**
     * Divides the default widget size by 120 and 150 and keeps the smaller ratio, so a widget
     * scaled by it fits in both directions; for example, 240×240 px gives 2.0 and 1.6, so scale is
     * 1.6.
     */
    private void computeScale() {
        float defaultWidth = context.getResources().getDimensionPixelSize(R.dimen.widget_default_width);
        float defaultHeight = context.getResources().getDimensionPixelSize(R.dimen.widget_default_height);

        if (context instanceof Launcher) {
            Launcher launcher = (Launcher)context;

            // Measure a workspace CellLayout against the visible display frame
            Rect visibleViewFrame = new Rect();
            launcher.getWindow().getDecorView().getWindowVisibleDisplayFrame(visibleViewFrame);

            // The screen layout is inflated without a parent and measured at exactly the visible
            // frame size only so that its cell gaps can be read.
            CellLayout layout = (CellLayout) launcher.getLayoutInflater().inflate(R.layout.workspace_screen, null);
            layout.measure(View.MeasureSpec.makeMeasureSpec(visibleViewFrame.width(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(visibleViewFrame.height(), View.MeasureSpec.EXACTLY));

            int wGap = layout.getWidthGap();
            int hGap = layout.getHeightGap();
            // A negative gap shrinks the default size by half of that gap, using integer division:
            // a width gap of -10 takes 5 px off.
            if (wGap < 0) defaultWidth += (wGap / 2);
            if (hGap < 0) defaultHeight += (hGap / 2);
        }

        float h_scale = defaultWidth / 120;
        float v_scale = defaultHeight / 150;

        scale = (h_scale > v_scale) ? v_scale : h_scale;
    }

    WidgetInflater(Context context) {
        this.context = context;

        // Scale must be set before any inflate, since parseAttributes and parseChildren read it.
        computeScale();

        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            parser = factory.newPullParser();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }
    }

    public View inflate(InputStream is) {
        View v = null;
        XmlPullParser xp = parser;

        // Cleared first so that a map left from an earlier call never attaches to this result.
        tagMap = null;

        try {
            // A null encoding lets the parser detect the encoding from the stream.
            xp.setInput(is, null);

            int type;
            // Skips prolog events up to the first start tag; a document with none throws
            // InflateException, which, unlike parser and IO errors, is not caught here.
            while ((type = xp.getEventType()) != XmlPullParser.END_DOCUMENT
                    && type != XmlPullParser.START_TAG) {
                xp.next();
            }

            if (type != XmlPullParser.START_TAG) {
                throw new InflateException(xp.getPositionDescription()
                        + ": No start tag found!");
            }

            String name = xp.getName();

            // An unknown root yields null and leaves tagMap null.
            if (!matchTaggedType(name)) {
                return v;
            }

            View root = createView(name);

            WidgetAttributes layoutAttributes = new WidgetAttributes();
            parseAttributes(xp, layoutAttributes);

            ViewGroup.LayoutParams layoutParams = createLayoutParams(xp, layoutAttributes);
            root.setLayoutParams(layoutParams);

            // Parse errors from here on are caught and printed, and v stays null, so the partly
            // built root is discarded.
            parseChildren(xp, root);

            v = root;

        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The WidgetTagMap is set as the tag even when no sources were recorded, in which case its
        // map is null.
        if (v != null && tagMap != null) {
            v.setTag(tagMap);
        }

        return v;
    }

    private void parseChildren(XmlPullParser xp, View v) throws IOException, XmlPullParserException {
        // The loop stops at the end tag back at the root's depth, so every start tag nested
        // anywhere below the root is added straight to the root; nesting in the XML is flattened,
        // and end tags and text are skipped.
        final int depth = xp.getDepth();
        int type;
        while (((type = xp.next()) != XmlPullParser.END_TAG || xp.getDepth() > depth) && type != XmlPullParser.END_DOCUMENT) {

            if (type != XmlPullParser.START_TAG) {
                continue;
            }

            String name = xp.getName();

            WidgetAttributes layoutAttributes = new WidgetAttributes();
            parseAttributes(xp, layoutAttributes);

            View _v = createView(name);

            // Tags that createView has no view for add nothing to the layout and only contribute
            // their Name and Src.
            if (_v == null) {
                recordSource(layoutAttributes); // Unknown tag: record its source in the tag map
                continue;
            }

            if (layoutAttributes.name != null) {
                _v.setTag(layoutAttributes.name);
            }

            if (_v instanceof TextView) {
                TextView text = (TextView) _v;

                // Sizes under 8, including a missing Size, fall back to 22 and are then scaled in
                // pixels, so with scale 1.6 an unset size becomes 35.2 px. The Edit container is a
                // ScrollView, so it skips this branch.
                if (layoutAttributes.size < 8) {
                    layoutAttributes.size = 22;
                }
                float fontFactor = scale;
                float size = layoutAttributes.size * fontFactor;

                text.setIncludeFontPadding(false);
                text.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
                text.setTextColor(layoutAttributes.color);
            }

            // Edit text uses a fixed base of 20, and a scale above 1 is cut by 10%: scale 1.6
            // gives 1.44 and 28.8 px. The minimum height is the scaled Height attribute.
            if (name.equals("Edit")) {
                EditText child = (EditText) ((ViewGroup) _v).getChildAt(0);

                if (child != null && child instanceof EditText) {
                    // Uses a reduced copy of the shared scale when it exceeds 1
                    float editScale = scale;
                    if (editScale > 1) {
                        editScale *= 0.9f;
                    }
                    child.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20 * editScale);
                    child.setMinHeight(layoutAttributes.height);
                }
            }

            ViewGroup.LayoutParams _layoutParams = createLayoutParams(xp,
                    layoutAttributes);
            ((ViewGroup) v).addView(_v, _layoutParams);
        }
    }

    /**
     * Linear search of WidgetTypes.widgetNames with no side effects, used by createView.
     */
    private boolean isKnownType(String name) {
        boolean knownType = false;

        for (int i = 0; i < WidgetTypes.widgetNames.length; i++) {
            if (WidgetTypes.widgetNames[i].equals(name)) {
                knownType = true;
                break;
            }
        }

        return knownType;
    }

    /**
     * Same search as isKnownType, but a match also starts a fresh tag map for the current inflate.
     */
    private boolean matchTaggedType(String name) {
        boolean knownType = false;

        for (int i = 0; i < WidgetTypes.widgetNames.length; i++) {
            if (WidgetTypes.widgetNames[i].equals(name)) {
                knownType = true;
                break;
            }
        }

        if (knownType) {
            tagMap = new WidgetTagMap();
        }

        return knownType;
    }

    /**
     * Only acts after a known root has created the map; the inner map is created on first use, and
     * a repeated Name replaces the earlier Src.
     */
    private void recordSource(WidgetAttributes layoutAttributes) {
        if (tagMap != null) {
            if (tagMap.sources == null) {
                tagMap.sources = new HashMap();
            }

            tagMap.sources.put(layoutAttributes.name, layoutAttributes.src);
        }
    }

    /**
     * Returns null for a null or unmatched name, which parseChildren treats as a non-view tag.
     * Known widget type names are checked first, and all of them become plain FrameLayout
     * containers.
     */
    private View createView(String name) {
        View v = null;

        if (name != null) {
            if (isKnownType(name)) {
                v = new FrameLayout(context);
            } else if (name.equals("layout")) {
                v = new ImageView(context);
            } else if (name.equals("AnalogClockWidget")) {
                v = new AClock(context);
            } else if (name.equals("Text")) {
                v = new TextView(context);
            } else if (name.equals("Edit")) {
                // Edit is a ScrollView with a single EditText child, which parseChildren later
                // fetches at index 0.
                v = new ScrollView(context);
                EditText child = new EditText(context);

                ((ViewGroup) v).addView(child);
            }
        }

        return v;
    }

    private ViewGroup.LayoutParams createLayoutParams(final XmlPullParser xp,
                                            final WidgetAttributes layoutAttributes) {

        ViewGroup.LayoutParams layoutParams;

        // Depth 0 gets plain params with no margins; any other depth gets FrameLayout params whose
        // margins and top-left gravity place the child at its scaled X and Y.
        if (xp.getDepth() == 0) {
            layoutParams = new ViewGroup.LayoutParams(
                    layoutAttributes.width,
                    layoutAttributes.height);
        } else {
            FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(
                    layoutAttributes.width,
                    layoutAttributes.height);

            frameLayoutParams.leftMargin = layoutAttributes.marginLeft;
            frameLayoutParams.topMargin = layoutAttributes.marginTop;

            frameLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;

            layoutParams = frameLayoutParams;
        }
        return layoutParams;
    }

    private WidgetAttributes parseAttributes(final XmlPullParser xp,
                                             final WidgetAttributes attributes) {
        // Unknown attribute names are ignored; Integer.valueOf throws NumberFormatException on
        // non-numeric text, and inflate does not catch it.
        final int count = xp.getAttributeCount();

        for (int i = 0; i < count; i++) {
            String key = xp.getAttributeName(i);
            String value = xp.getAttributeValue(i);

            if ("Width".equals(key)) {
                attributes.width = Integer.valueOf(value);
            } else if ("Height".equals(key)) {
                attributes.height = Integer.valueOf(value);
            } else if ("X".equals(key)) {
                attributes.marginLeft = Integer.valueOf(value);
            } else if ("Y".equals(key)) {
                attributes.marginTop = Integer.valueOf(value);
            } else if ("Name".equals(key)) {
                attributes.name = value;
            } else if ("Src".equals(key)) {
                attributes.src = value;
            } else if ("Size".equals(key)) {
                attributes.size = Integer.valueOf(value);
            } else if ("Color".equals(key)) {
                // Color is read as hex into a long and then truncated, so eight-digit values above
                // Integer.MAX_VALUE still parse: FF000000 becomes the int 0xFF000000.
                attributes.color = Long.valueOf(value, 16).intValue();
            }
        }


        // Non-positive sizes become WRAP_CONTENT, which is negative and so is skipped by the
        // scaling below; negative margins clamp to 0.
        if (attributes.width <= 0) {
            attributes.width = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
        }

        if (attributes.height <= 0) {
            attributes.height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
        }

        if (attributes.marginLeft <= 0) {
            attributes.marginLeft = 0;
        }

        if (attributes.marginTop <= 0) {
            attributes.marginTop = 0;
        }

        // Only explicit sizes and all margins are scaled and truncated: Width 100 and X 15 with
        // scale 1.6 become 160 and 24.
        if(attributes.width > 0) {
            attributes.width = (int) (attributes.width * scale);
        }
        if(attributes.height > 0) {
            attributes.height = (int) (attributes.height * scale);
        }
        attributes.marginLeft = (int) (attributes.marginLeft * scale);
        attributes.marginTop = (int) (attributes.marginTop * scale);

        return attributes;
    }
}
