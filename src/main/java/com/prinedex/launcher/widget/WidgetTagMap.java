/*
 * Carries the Name-to-Src entries that WidgetInflater sets as a widget root's tag.
 */
package com.prinedex.launcher.widget;

import java.util.HashMap;

public class WidgetTagMap {
    public HashMap sources;
}
