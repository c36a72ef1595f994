package com.prinedex.launcher;

/**
 * Represents a widget.
 */
class Widget extends ItemInfo {
	/**
	 * X span of widget layout.
	 */
    int spanX2;
    
	/**
	 * Y span of widget layout.
	 */
    int spanY2;
    
    /**
     * The layout resource ID of a widget.
     */
    int layoutResId;
    
    Widget() {
    }
    
    /**
     * Type 1001, 4 by 1 cells, flags 3. Unlike WidgetInfo.createForType, the span is not clipped
     * to the grid.
     */
    static Widget createDefault() {
    	Widget widget = new Widget();
    	widget.itemType = 1001;
        widget.spanX = 4;
        widget.spanY = 1;
        widget.spanX2 = 4;
        widget.spanY2 = 1;
        widget.layoutResId = R.layout.widget_default;
        widget.flags = 3;
        return widget;
    }
}
