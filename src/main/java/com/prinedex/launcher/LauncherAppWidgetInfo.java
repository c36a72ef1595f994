/*
 * Stores a placed widget: the constructor sets itemType 4 and flags 3, and fillValues adds the
 * widget id under "appWidgetId" to the base ItemInfo columns. hostView holds the widget's view
 * once one is made, and reset clears it along with the base state.
 */
package com.prinedex.launcher;

import android.appwidget.AppWidgetHostView;
import android.content.ContentValues;

/**
 * Represents a widget, which just contains an identifier.
 */
class LauncherAppWidgetInfo extends ItemInfo {
    int appWidgetId;
    AppWidgetHostView hostView = null;

    LauncherAppWidgetInfo(int appWidgetId) {
        itemType = 4;
        this.appWidgetId = appWidgetId;
        flags = 3;
    }

    @Override
    void fillValues(ContentValues values) {
        super.fillValues(values);
        values.put("appWidgetId", appWidgetId);
    }

    @Override
    public String toString() {
        return "AppWidget(id=" + Integer.toString(appWidgetId) + ")";
    }

    @Override
    void reset() {
        super.reset();
        hostView = null;
    }
}
