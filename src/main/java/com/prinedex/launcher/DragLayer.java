package com.prinedex.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/*
 * Passes key and touch events to the DragController and hides the resize frames of the
 * current CellLayout when a touch lands outside their resize region.
 */
public class DragLayer extends FrameLayout {

    /**
     * Must be set before any key or touch event arrives; every handler calls it directly.
     */
    DragController dragController;

    /**
     * Used to create a new DragLayer from XML.
     * 
     * @param context
     *        The application's context.
     * @param attrs
     *        The attributes set from XML.
     */
    public DragLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDragController(DragController dragController) {
        this.dragController = dragController;
    }

    /**
     * Dispatches key events to the DragController.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The controller sees each key first. Normal dispatch runs only when the controller
        // returns false.
        return dragController.onKeyEvent(event) || super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
    	// If there are resize frames but no view is being resized, a touch outside the
    	// resize region removes the frames.
    	Workspace workspace = (Workspace) findViewById(R.id.workspace);
    	if (workspace != null) {
    		// Assumes every workspace child is a CellLayout.
    		CellLayout cellLayout = (CellLayout) workspace.getChildAt(workspace.getCurrentScreen());
    		if (cellLayout.hasResizeFrames() && !cellLayout.isResizing()) {
    			if(workspace.isPageScrolling() == false && cellLayout.hasResizeRegion() == true && cellLayout.isInResizeRegion(ev)) {
    				// A release inside the resize region, while the page is still, commits the
    				// resize and is consumed. Down and move events there still reach the
    				// controller.
    				if (ev.getAction() == MotionEvent.ACTION_UP) {
    					// Hand the release position to the cell layout.
    					cellLayout.resizeTo((int)ev.getX(), (int)ev.getY());
    					return true;
    				}
    			} else {
    				// Hide the frames later, unless a resize has started by then.
    				post(new HideResizeFramesRunnable(this, cellLayout));
    			}
            }
    	}

        // Every other event is left to the controller to intercept: its onTouchEvent records the
        // down and takes the events over while a drag runs; onDragEvent then moves and drops.
        return dragController.onTouchEvent(ev);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return dragController.onDragEvent(ev);
    }
    
    @Override
    public boolean dispatchUnhandledMove(View focused, int direction) {
        return dragController.dispatchUnhandledMove(focused, direction);
    }

    @SuppressWarnings("synthetic-access")
    static class HideResizeFramesRunnable implements Runnable {
        final DragLayer layer;
        private final CellLayout cellLayout;

        HideResizeFramesRunnable(DragLayer draglayer, CellLayout celllayout) {
            super();
            layer = draglayer;
            cellLayout = celllayout;
        }

        /**
         * Checks resizing when the job runs, not when it was posted.
         */
        public void run() {
            if (!cellLayout.isResizing()) {
                cellLayout.hideResizeFrames();
            }
        }
    }
}
