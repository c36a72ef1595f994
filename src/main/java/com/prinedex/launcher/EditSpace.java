/*
 * Frame layout that holds a grid view and an EditSpaceButton, both looked up by id once inflation
 * finishes. The button gets this view as its click and long-click listener. Long clicks are
 * consumed only while the application's lock settings are unlocked, and long clicks on grid items
 * are always consumed. As a DragSource it does nothing when a drag ends or a drop completes.
 * invalidate also invalidates the grid, so both redraw together.
 */
package com.prinedex.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.prinedex.tiffany.widget.OnItemClickListener;
import com.prinedex.tiffany.widget.OnItemLongClickListener;
import com.prinedex.tiffany.widget.TFAdapterView;

public class EditSpace extends FrameLayout implements View.OnClickListener, View.OnLongClickListener, DragSource, OnItemClickListener, OnItemLongClickListener
{

	protected View gridView;
	protected EditSpaceButton editButton;
    protected Launcher launcher;
    protected DragController dragController;
    public String label;
    public int color;
    public int pageIndex;

    public EditSpace(Context context, AttributeSet attributeset)
    {
            super(context, attributeset);
        setAlwaysDrawnWithCacheEnabled(false);
    }

    @Override
    protected void onFinishInflate()
    {
            super.onFinishInflate();
            gridView = findViewById(R.id.edit_space_grid);
            editButton = (EditSpaceButton)findViewById(R.id.edit_space_buttons);
        // The listeners are attached only when the layout contains the button.
        if(editButton != null)
        {
        	editButton.setOnClickListener(this);
        	editButton.setOnLongClickListener(this);
        }
    }

    @Override
    public void onClick(View view)
    {
    }

    @Override
    public boolean onLongClick(View view)
    {
            // Returning true consumes the long click. While the settings are locked, the long
            // click is left unhandled.
            return !((LauncherApplication)getContext().getApplicationContext()).lockSettings.isLocked();
    }

	@Override
	public boolean onItemLongClick(TFAdapterView view, View view1, int i, long l)
	{
		return true;
	}

	@Override
	public void onItemClick(TFAdapterView view, View view1, int i, long l)
	{
	}
    
    public void setDragController(DragController dragcontroller)
    {
            dragController = dragcontroller;
    }

    @Override
    public void onDragEnd()
    {
    }

    @Override
    public void onDropCompleted(View view, DragView dragview, boolean flag)
    {
    }

    void setLauncher(Launcher launcher1)
    {
            launcher = launcher1;
    }

    void requestGridLayout()
    {
        gridView.requestLayout();
    }

    void onSpaceHidden()
    {
    }

	@Override
	public void invalidate() {
		super.invalidate();
		// gridView is null before onFinishInflate or when the layout has no grid, so the check
		// keeps early invalidations safe from a null dereference.
		if (gridView != null)
			gridView.invalidate();
	}
    
	@Override
	public void onAnimationStart() {
		super.onAnimationStart();
	}
}
