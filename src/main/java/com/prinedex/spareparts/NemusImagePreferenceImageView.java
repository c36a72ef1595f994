/*
 * Draws a color swatch: a one-pixel white border, the current color inside it and the gloss
 * drawable over the top. Every constructor sets the same default color and loads the drawable, and
 * setColor invalidates the view so the next draw uses the new color.
 */
package com.prinedex.spareparts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.prinedex.launcher.R;

public class NemusImagePreferenceImageView extends View  {
	private Paint paint;
	private int color;
	private Drawable drawable;
	
	public NemusImagePreferenceImageView(Context context) {
		super(context);
		
		paint = new Paint();
		color = 0xFFFF0000;
		
		loadDrawable();
	}

	public NemusImagePreferenceImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		paint = new Paint();
		color = 0xFFFF0000;
		
		loadDrawable();
	}

	public NemusImagePreferenceImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		paint = new Paint();
		color = 0xFFFF0000;
		
		loadDrawable();
	}
	
	void loadDrawable() {
		drawable = mContext.getResources().getDrawable(R.drawable.color_swatch_gloss);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// For a 40×40 view, the white rect covers 0 to 40, the color 1 to 39, and the gloss spans
		// x 1 to 39 from y 1 down to its intrinsic height.
		int width = 0 + this.getWidth();
		int height = 0 + this.getHeight();
		
		paint.setColor(0xFFFFFFFF);
		canvas.drawRect(0, 0, width, height, paint);
		
		paint.setColor(color);
		canvas.drawRect(1, 1, width - 1, height - 1, paint);
		
		drawable.setBounds(1, 1, width - 1, 0 + (drawable.getIntrinsicHeight()));
		drawable.draw(canvas);

		super.onDraw(canvas);
	}
	
	void setColor(int color) {
		this.color = color;
		
		this.invalidate();
	}
}
