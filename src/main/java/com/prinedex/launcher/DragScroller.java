/*
 * Hooks a drag calls on entering or leaving a scroll area, and to page sideways.
 */
package com.prinedex.launcher;

public interface DragScroller {
    void onEnterScrollArea();

    void onExitScrollArea();
    
    void scrollLeft();

    void scrollRight();
}
