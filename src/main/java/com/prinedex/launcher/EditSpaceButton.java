/*
 * Layout that forwards every drop-target call to the view set by setGridView, casting it to
 * EditSpaceGridView. Each forward adds the layout's own height to j before the grid sees it.
 * Without a grid view, acceptDrop returns false, findDropView returns null, and the other calls do
 * nothing.
 */
package com.prinedex.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class EditSpaceButton extends LinearLayout
        implements com.prinedex.launcher.DropTarget
{

       public EditSpaceButton(Context context, AttributeSet attributeset)
        {
                super(context, attributeset);
        }

        /**
         * Every forward casts this view, so it must be an EditSpaceGridView.
         */
        void setGridView(View view)
        {
                gridView = view;
        }

        @Override
        public boolean acceptDrop(DragSource dragsource, int i, int j, int k, int l, DragView dragview, Object obj)
        {
                // For example, with a 48 px tall layout, a j of 10 reaches the grid as 58.
                return gridView == null ? false : ((EditSpaceGridView)gridView).acceptDrop(dragsource, i, j + getHeight(), k, l, dragview, obj);
        }

        @Override
        public View findDropView(DragSource dragsource, int i, int j, int k, int l, DragView dragview, Object obj)
        {
                return gridView == null ? null : ((EditSpaceGridView)gridView).findDropView(dragsource, i, j + getHeight(), k, l, dragview, obj);
        }

        @Override
        public void onDragExit(DragSource dragsource, int i, int j, int k, int l, DragView dragview, Object obj)
        {
            if(gridView != null)
            ((EditSpaceGridView)gridView).onDragExit(dragsource, i, j + getHeight(), k, l, dragview, obj);
        }

        @Override
        public void onDrop(DragSource dragsource, int i, int j, int k, int l, DragView dragview, Object obj)
        {
            if(gridView != null)
            ((EditSpaceGridView)gridView).onDrop(dragsource, i, j + getHeight(), k, l, dragview, obj);
        }

        @Override
        public void onDragOver(DragSource dragsource, int i, int j, int k, int l, DragView dragview, Object obj)
        {
            if(gridView != null)
            ((EditSpaceGridView)gridView).onDragOver(dragsource, i, j + getHeight(), k, l, dragview, obj);
        }

        @Override
        public void onDragEnter(DragSource dragsource, int i, int j, int k, int l, DragView dragview, Object obj)
        {
            if(gridView != null)
            ((EditSpaceGridView)gridView).onDragEnter(dragsource, i, j + getHeight(), k, l, dragview, obj);

        }

        private View gridView;
}
