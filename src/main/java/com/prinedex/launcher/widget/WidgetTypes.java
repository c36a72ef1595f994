/*
 * Lists the root tag names that WidgetInflater accepts and inflates as FrameLayout containers.
 */
package com.prinedex.launcher.widget;

public class WidgetTypes {
    public static final String[] widgetNames = {"AnalogClock", "DigitalClock", "Search"};
}
