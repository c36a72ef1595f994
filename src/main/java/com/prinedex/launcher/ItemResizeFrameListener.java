/*
 * Callback a resize frame sends after each committed change to its child's cells.
 */
package com.prinedex.launcher;

public interface ItemResizeFrameListener {
    public void onResized();
}
