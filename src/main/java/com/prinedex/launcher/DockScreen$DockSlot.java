/*
 * A frame that stacks a slot's views, the newest on top. Showing the slot also shows its top view
 * when it holds more than one view, and invalidating it invalidates every child.
 */
package com.prinedex.launcher;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class DockScreen$DockSlot extends FrameLayout {
	public DockScreen$DockSlot(Context context) {
		super(context);
	}
  
	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		
		int childCount = getChildCount();
		if(childCount > 1 && visibility == View.VISIBLE) {
			View lastChild = getChildAt(childCount-1);
			lastChild.setVisibility(visibility);
		}
	}

	@Override
	public void invalidate() {
		super.invalidate();
		int len = getChildCount();
	    for (int i = 0; i < len; i++)
	    {
	    	View v = getChildAt(i);
	    	v.invalidate();
	    }
	}
}
