/*
 * Extends the integer-property target contract with calls to set a bitmap, a transition image and
 * an overlay bitmap, and to reset.
 */
package com.prinedex.theme.sskin.action;

import android.graphics.drawable.BitmapDrawable;

import com.prinedex.theme.sskin.transition.Transition;

public interface BitmapActionTarget extends IntActionTarget {

	public void setBitmap(BitmapDrawable drawable);
	public void setImage(Transition transition, boolean restoreToCurr);
	public void setBitmapOverlay(BitmapDrawable drawable);
	public void reset();

}
