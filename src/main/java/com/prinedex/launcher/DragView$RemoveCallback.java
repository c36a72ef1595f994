/*
 * Callback that endDrag runs after the drag view's window is removed.
 */
package com.prinedex.launcher;

interface DragView$RemoveCallback
{

    public abstract void onRemoved();
}
