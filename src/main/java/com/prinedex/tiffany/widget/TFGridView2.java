package com.prinedex.tiffany.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

/**
 * A grid for dialogs, whose selector is set as a drawable.
 */
public class TFGridView2 extends TFGridView {

	public TFGridView2(Context context) {
		super(context);
	}

	public TFGridView2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TFGridView2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setSelectorDrawable(Drawable selector) {
		setSelector(selector);
	}
}
