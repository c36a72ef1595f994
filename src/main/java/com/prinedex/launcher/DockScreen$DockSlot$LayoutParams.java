/*
 * FrameLayout params for views inside a dock slot; the copy form keeps the given width and height.
 */
package com.prinedex.launcher;

import android.view.ViewGroup;
import android.widget.FrameLayout;

public class DockScreen$DockSlot$LayoutParams extends FrameLayout.LayoutParams {
	public DockScreen$DockSlot$LayoutParams(int width, int height) {
		super(width, height);
	}

	public DockScreen$DockSlot$LayoutParams(ViewGroup.LayoutParams lp) {
		super(lp);
	}
}
