package com.prinedex.launcher;

import android.view.View;

/**
 * Interface defining an object that can originate drag operations.
 * 
 * @see DropTarget
 */
public interface DragSource {

    /**
     * Tells the DragSource that the drop has completed.
     * 
     * @param target
     *        The view the item was dropped on.
     * @param dragView
     *        The view used for the drag operation.
     * @param success
     *        True if the drag was successful, false otherwise.
     */
    void onDropCompleted(View target, DragView dragView, boolean success);
    
    /**
     * Takes no arguments, so it carries no drop result; onDropCompleted reports the outcome.
     */
    void onDragEnd();
}
