/*
 * Supplies what a transition needs from its host: position, unscaled size, scale factors, and
 * callbacks that draw the outgoing and incoming page with a given paint.
 */
package com.prinedex.theme.sskin.transition;

import android.graphics.Canvas;
import android.graphics.Paint;

public interface TransitionPage {
	public abstract int getLeft();
	public abstract int getTop();
	public abstract int getWidth();
	public abstract int getHeight();

	public abstract float getScaleX();
	public abstract float getScaleY();

	public abstract void drawOldPage(Canvas canvas, Paint paint);
	public abstract void drawNewPage(Canvas canvas, Paint paint);
}
