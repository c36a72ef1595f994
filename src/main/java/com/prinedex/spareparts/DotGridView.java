package com.prinedex.spareparts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

public class DotGridView extends View {
	public DotGridView(Context paramContext) {
		super(paramContext);
		setBackgroundResource(com.prinedex.launcher.R.drawable.background_holo_dark);
		this.dot = getResources().getDrawable(com.prinedex.launcher.R.drawable.indicator_focused_holo_dark);
	}

	public void onDraw(Canvas paramCanvas) {
		// Rows and columns start at 0, so nothing is drawn until both are set positive.
		if ((this.rows <= 0) || (this.columns <= 0))
			return;
		int i = getWidth() - getPaddingLeft() - getPaddingRight();
		int j = getHeight() - getPaddingTop() - getPaddingBottom();
		int k;
		// Columns are spread edge to edge: a width of 300 with 4 columns gives a spacing of 100,
		// so dots sit at 0, 100, 200 and 300.
		if (this.columns > 0)
			k = i / (-1 + this.columns);
		else
			k = i / 2;
		int m;
		if (this.rows > 0)
			m = j / (-1 + this.rows);
		else
			m = j / 2;
		for (int n = 0; n < this.columns; n++)
			for (int i1 = 0; i1 < this.rows; i1++) {
				// Subtracting half the intrinsic size centres each dot on its grid point.
				int i2 = n * k + getPaddingLeft() - this.dot.getIntrinsicWidth() / 2;
				int i3 = i1 * m + getPaddingTop() - this.dot.getIntrinsicHeight() / 2;
				this.dot.setBounds(i2, i3, i2 + this.dot.getIntrinsicWidth(), i3 + this.dot.getIntrinsicHeight());
				this.dot.draw(paramCanvas);
			}
	}

	/**
	 * This setter does not redraw; callers invalidate after changing rows or columns.
	 */
	public void setRows(int paramInt) {
		this.rows = paramInt;
	}

	public void setColumns(int paramInt) {
		this.columns = paramInt;
	}

	private Drawable dot;
	private int rows;
	private int columns;
}
