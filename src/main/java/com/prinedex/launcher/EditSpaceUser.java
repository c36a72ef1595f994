/*
 * EditSpace variant inflated from the edit_cell layout; inflate sets backgrounds on its space
 * view, cancel button and grid. As a drop target it refuses everything: acceptDrop returns false,
 * findDropView returns null, and the drag callbacks do nothing. requestGridLayout relays out the
 * grid and then requests focus. setColor tints the button strip's background, colours a text view,
 * and stores the colour.
 */
package com.prinedex.launcher;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class EditSpaceUser extends EditSpace
        implements com.prinedex.launcher.DropTarget
{

        public EditSpaceUser(Context context, AttributeSet attributeset)
        {
                super(context, attributeset);
                spaceView = null;
        }

        static EditSpaceUser inflate(Context context)
        {
                Resources resources = context.getResources();
                // The root of edit_cell must be an EditSpaceUser, or this cast throws
                // ClassCastException. The space view, cancel button and grid must also have the
                // cast types.
                EditSpaceUser editspace = (EditSpaceUser)LayoutInflater.from(context).inflate(R.layout.edit_cell, null);
                ((LinearLayout)editspace.findViewById(R.id.space_view)).setBackgroundDrawable(resources.getDrawable(R.drawable.space_bg2));
                ((Button)editspace.findViewById(R.id.edit_space_cancel_button)).setBackgroundDrawable(resources.getDrawable(R.drawable.space_button_bg));
                ((EditSpaceGridView)editspace.findViewById(R.id.edit_space_grid)).setBackgroundDrawable(resources.getDrawable(R.drawable.grid_bg2));
                return editspace;
        }

        @Override
        void requestGridLayout()
        {
            // The grid is laid out again before focus is requested.
            super.requestGridLayout();
            requestFocus();
        }

        @Override
        public boolean acceptDrop(DragSource dragsource, int i, int j, int k, int l, DragView dragview, Object obj)
        {
                return false;
        }

        @Override
        public View findDropView(DragSource dragsource, int i, int j, int k, int l, DragView dragview, Object obj)
        {
                return null;
        }

        @Override
        public void onDragEnter(DragSource dragsource, int i, int j, int k, int l, DragView dragview, Object obj)
        {
        }

        @Override
        public void onDragExit(DragSource dragsource, int i, int j, int k, int l, DragView dragview, Object obj)
        {
        }

        @Override
        public void onDragOver(DragSource dragsource, int i, int j, int k, int l, DragView dragview, Object obj)
        {
        }

        @Override
        public void onDrop(DragSource dragsource, int i, int j, int k, int l, DragView dragview, Object obj)
        {
        }

        @Override
        public void onDropCompleted(View view, DragView dragview, boolean flag)
        {
        }

        public void setColor(int i)
        {
                // The drawable is loaded fresh from resources on each call, then tinted with i and
                // set on the button strip.
                Resources resources = mContext.getResources();
                Drawable drawable = resources.getDrawable(R.drawable.space_edit_bg);
                Utilities.setTintColor(drawable, i);
                ((EditSpaceButton)findViewById(R.id.edit_space_buttons)).setBackgroundDrawable(drawable);
                TextView textview = (TextView)findViewById(0x7f07004c);
                // The text colour comes from ColorPickerViewPaletteLimited.getColorMarker for the
                // same colour value. color is stored only after both views are updated.
                textview.setTextColor(ColorPickerViewPaletteLimited.getColorMarker(i));
                color = i;
        }

        static int defaultColumns = 5;
        protected View spaceView;

}
