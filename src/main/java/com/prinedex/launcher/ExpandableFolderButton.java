/*
 * Layout that passes drop-target calls to the view set by setGridView, cast to
 * ExpandableFolderGridView, with no logic of its own beyond a null check. onDrop is the one call
 * it does not forward, so a drop landing here does nothing.
 */
package com.prinedex.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class ExpandableFolderButton extends LinearLayout
        implements com.prinedex.launcher.DropTarget
{

       public ExpandableFolderButton(Context context, AttributeSet attributeset)
        {
                super(context, attributeset);
        }

        /**
         * Every forward casts this view, so it must be an ExpandableFolderGridView.
         */
        void setGridView(View view)
        {
                gridView = view;
        }

        @Override
        public boolean acceptDrop(DragSource dragsource, int i, int j, int k, int l, DragView dragview, Object obj)
        {
                // Without a grid, no drop is accepted and no drop view is found.
                return gridView == null ? false : ((ExpandableFolderGridView)gridView).acceptDrop(dragsource, i, j, k, l, dragview, obj);
        }

        @Override
        public View findDropView(DragSource dragsource, int i, int j, int k, int l, DragView dragview, Object obj)
        {
                return gridView == null ? null : ((ExpandableFolderGridView)gridView).findDropView(dragsource, i, j, k, l, dragview, obj);
        }

        @Override
        public void onDragExit(DragSource dragsource, int i, int j, int k, int l, DragView dragview, Object obj)
        {
            // For example, a 40 px tall button turns a j of 5 into 45 for the grid.
            if(gridView != null)
            ((ExpandableFolderGridView)gridView).onDragExit(dragsource, i, j + getHeight(), k, l, dragview, obj);
        }

        @Override
        public void onDrop(DragSource dragsource, int i, int j, int k, int l, DragView dragview, Object obj)
        {
        }

        @Override
        public void onDragOver(DragSource dragsource, int i, int j, int k, int l, DragView dragview, Object obj)
        {
            // This forward and onDragExit, which DragController calls on entering, add the button's
            // height to j, so both pick the same cell. acceptDrop, findDropView and onDragEnter
            // pass j unchanged; the grid reads no point there.
            if(gridView != null)
            ((ExpandableFolderGridView)gridView).onDragOver(dragsource, i, j + getHeight(), k, l, dragview, obj);
        }

        @Override
        public void onDragEnter(DragSource dragsource, int i, int j, int k, int l, DragView dragview, Object obj)
        {
            // Without a grid, entering does nothing.
            if(gridView != null)
            ((ExpandableFolderGridView)gridView).onDragEnter(dragsource, i, j, k, l, dragview, obj);

        }

        private View gridView;
}
