/*
 * Holds one XML element's parsed layout, text and source attributes.
 */
package com.prinedex.launcher.widget;

public class WidgetAttributes {
    int width = 0;
    int height = 0;
    int marginLeft = 0;
    int marginTop = 0;

    String name = null;
    String src = null;
    int size = 0;
    int color = 0;
}
