/*
 * Draws a grid of identical focused-indicator dots over a dark holo background, spaced evenly
 * across the padded area. Callers set the rows and columns and then invalidate; onDraw draws
 * nothing until both counts are positive.
 */
package com.prinedex.spareparts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

public class DotGridView extends View {
	public DotGridView(Context context) {
		super(context);
		setBackgroundResource(com.prinedex.launcher.R.drawable.background_holo_dark);
		this.dot = getResources().getDrawable(com.prinedex.launcher.R.drawable.indicator_focused_holo_dark);
	}

	public void onDraw(Canvas canvas) {
		if ((this.rows <= 0) || (this.columns <= 0))
			return;
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		// The inner size is split into columns-1 and rows-1 gaps, so the first and last dots fall
		// on the padding edges; for example, width 300 with 4 columns gives spacing 100 and dot
		// centres at 0, 100, 200 and 300.
		int columnSpacing;
		if (this.columns > 0)
			columnSpacing = width / (-1 + this.columns);
		else
			columnSpacing = width / 2;
		int rowSpacing;
		if (this.rows > 0)
			rowSpacing = height / (-1 + this.rows);
		else
			rowSpacing = height / 2;
		for (int column = 0; column < this.columns; column++)
			for (int row = 0; row < this.rows; row++) {
				// Subtracting half the intrinsic size centres each dot on its grid point, so the
				// edge dots reach half a dot into the padding.
				int left = column * columnSpacing + getPaddingLeft() - this.dot.getIntrinsicWidth() / 2;
				int top = row * rowSpacing + getPaddingTop() - this.dot.getIntrinsicHeight() / 2;
				this.dot.setBounds(left, top, left + this.dot.getIntrinsicWidth(), top + this.dot.getIntrinsicHeight());
				this.dot.draw(canvas);
			}
	}

	public void setRows(int rows) {
		this.rows = rows;
	}

	public void setColumns(int columns) {
		this.columns = columns;
	}

	private Drawable dot;
	private int rows;
	private int columns;
}
