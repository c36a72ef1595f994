/*
 * Draws a bitmap at its own size with filtering. When it is pressed and the pressed effect is on,
 * it also draws a centred shadow: under the bitmap when Utilities.styleMode is 0, and over it
 * otherwise. A null bitmap gives zero intrinsic and minimum sizes.
 */
package com.prinedex.launcher;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

class FastBitmapDrawable extends Drawable {
	private Paint paint;
	private Bitmap bitmap;
	private int intrinsicWidth;
	private int intrinsicHeight;

	FastBitmapDrawable(Bitmap b) {
		paint = new Paint();
		bitmap = b;
		if (bitmap != null) {
			intrinsicWidth = bitmap.getWidth();
			intrinsicHeight = bitmap.getHeight();
		} else {
			intrinsicWidth = 0;
			intrinsicHeight = 0;
		}
		paint.setFilterBitmap(true);
	}

	@Override
	public void draw(Canvas canvas) {
		boolean needShadow = isPressed();
		if(needShadow && Utilities.styleMode == 0) {
			Utilities.drawCenteredShadowStyled(canvas, bitmap.getWidth(),
			        bitmap.getHeight(), true, bitmap);
		}
		canvas.drawBitmap(bitmap, 0.0f, 0.0f, paint);
		if(needShadow && Utilities.styleMode != 0) {
			Utilities.drawCenteredShadowStyled(canvas, bitmap.getWidth(),
			                bitmap.getHeight(), true, bitmap);
		}
	}

	/**
	 * Alpha and colour filters are ignored; the paint keeps its construction settings.
	 */
	@Override
	public void setAlpha(int alpha) {
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}

	@Override
	public int getIntrinsicWidth() {
		return intrinsicWidth;
	}

	@Override
	public int getIntrinsicHeight() {
		return intrinsicHeight;
	}

	@Override
	public int getMinimumWidth() {
		return intrinsicWidth;
	}

	@Override
	public int getMinimumHeight() {
		return intrinsicHeight;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}
	
    public boolean isPressed() {
        // Pressed only counts while Launcher.pressedEffectEnabled is set; the state set is then
        // scanned for state_pressed.
        if(Launcher.pressedEffectEnabled) {
            for(int i: getState()) {
                if(i == android.R.attr.state_pressed) {
                    return true;
                }
            }
        }
        
        return false;
    }
	
    @Override
    public boolean isStateful() {
        return Launcher.pressedEffectEnabled;
    }
}
