/*
 * Receives a drag in progress. It gets enter, over, exit and drop notifications, plus an
 * acceptDrop test and findDropView. Each of these calls is given the source, four ints, the
 * DragView and the dragged object. getLeft, getTop, getHitRect and getLocationOnScreen have View's
 * own signatures, so a View subclass already provides them.
 */
package com.prinedex.launcher;

import android.graphics.Rect;
import android.view.View;

public interface DropTarget
{

    public abstract void onDrop(DragSource dragsource, int i, int j, int k, int l, DragView dragview, Object obj);

    public abstract void onDragOver(DragSource dragsource, int i, int j, int k, int l, DragView dragview, Object obj);

    public abstract void onDragEnter(DragSource dragsource, int i, int j, int k, int l, DragView dragview, Object obj);

    public abstract void onDragExit(DragSource dragsource, int i, int j, int k, int l, DragView dragview, Object obj);

    public abstract boolean acceptDrop(DragSource dragsource, int i, int j, int k, int l, DragView dragview, Object obj);

    public abstract int getLeft();

    public abstract int getTop();

    public abstract void getHitRect(Rect rect);

    public abstract void getLocationOnScreen(int ai[]);

    public abstract View findDropView(DragSource dragsource, int i, int j, int k, int l, DragView dragview, Object obj);
}
