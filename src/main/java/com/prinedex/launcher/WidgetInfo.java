/*
 * Builds descriptors for three built-in widget kinds, each with its own layout resource and a
 * fixed cell span. The span is clamped to the current grid while the spanX3 and spanY3 copies keep
 * the nominal size. reset frees the attached host view before dropping the reference, so a reused
 * info does not keep the old view.
 */
package com.prinedex.launcher;

import android.view.View;

/**
 * Represents a widget.
 */
class WidgetInfo extends ItemInfo {
    /**
     * The view which displays the widget.
     */
    View hostView;

    /**
     * X span of widget layout.
     */
    int spanX3;

    /**
     * Y span of widget layout.
     */
    int spanY3;

    /**
     * The layout resource ID of a widget.
     */
    int layoutResId;

    WidgetInfo() {
    }

    /**
     * Creates the default widget.
     *
     * @return The default widget created.
     */
    public static WidgetInfo createForType(int widgetType) {
        WidgetInfo widget = new WidgetInfo();
        widget.flags = 3;
        // Only the three known type codes produce a widget; any other code returns null, so
        // callers must check.
        switch (widgetType) {
        	case 2000:
                widget.itemType = 2000;
                widget.spanX = 2;
                widget.spanY = 2;
                widget.spanX3 = 2;
                widget.spanY3 = 2;
                widget.layoutResId = R.layout.widget_analogclock;
        	break;
        	case 2001:
                widget.itemType = 2001;
                widget.spanX = 2;
                widget.spanY = 2;
                widget.spanX3 = 2;
                widget.spanY3 = 2;
                widget.layoutResId = R.layout.widget_digitalclock;
        	break;
        	case 2002:
	        	widget.itemType = 2002;
	            widget.spanX = 4;
	            widget.spanY = 1;
	            widget.spanX3 = 4;
	            widget.spanY3 = 1;
        		widget.layoutResId = R.layout.widget_search;
        	break;
        	default:
            	return null;
        }
        
        // Clamping touches only spanX and spanY. For example, the 4-wide search widget on a
        // 3-column grid gets spanX 3 while spanX3 stays 4.
        if (widget.spanX > Launcher.cellCountX) {
        	widget.spanX = Launcher.cellCountX;
        }
        if (widget.spanY > Launcher.cellCountY) {
        	widget.spanY = Launcher.cellCountY;
        }
        
        return widget;
    }
    
    @Override
    void reset() {
    	super.reset();
    	// A host view of the launcher's own widget class is released before the reference is
    	// cleared; any other view is simply dropped.
    	if (hostView != null) {
    		if (hostView instanceof com.prinedex.launcher.widget.Widget) {
    			((com.prinedex.launcher.widget.Widget)hostView).release();
    		}
    		hostView = null;
    	}
    }
}
