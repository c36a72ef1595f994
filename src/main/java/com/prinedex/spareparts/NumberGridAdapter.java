/*
 * Gallery adapter that shows numbers as square TextViews of cellSize pixels, each with centred
 * text a quarter of cellSize. getCount and getItem follow one rule: position p maps to 2p plus the
 * start, raised by one when the start is even.
 */
package com.prinedex.spareparts;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prinedex.tiffany.widget.TFVerticalGallery;

// Lists the odd numbers of the range rangeStart..rangeEnd.
class NumberGridAdapter extends BaseAdapter {
	public NumberGridAdapter(NemusSparePartsWorkspace workspace, int rangeStart, int rangeEnd, int cellSize) {
		this.workspace = workspace;
		this.rangeStart = rangeStart;
		this.rangeEnd = rangeEnd;
		this.cellSize = cellSize;
	}

	public int getCount() {
		// With start 3 and end 9 the span is 7, and an odd start gives 1+3 = 4 items (3, 5, 7, 9);
		// with start 4 and end 9 the span is 6, giving 3 items (5, 7, 9).
		int span = this.rangeEnd - this.rangeStart + 1;
		if (this.rangeStart % 2 == 0)
			return span / 2;
		return 1 + span / 2;
	}

	public Object getItem(int position) {
		int value = 2 * position + this.rangeStart;
		if (value % 2 == 0)
			value++;
		return value;
	}

	public long getItemId(int position) {
		// Every item id is 0, so ids do not tell positions apart.
		return 0L;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		TextView textView;
		if (convertView == null) {
			textView = new TextView(parent.getContext());
			// Only a new view gets layout params; a recycled view keeps the size it was created
			// with.
			TFVerticalGallery.LayoutParams layoutParams = new TFVerticalGallery.LayoutParams(this.cellSize, this.cellSize);
			textView.setLayoutParams(layoutParams);
		} else {
			textView = (TextView) convertView;
		}
		textView.setBackgroundResource(android.R.drawable.gallery_thumb);
		String text = String.valueOf(((Integer) getItem(position)).intValue());
		textView.setText(text);
		// setTextSize with one argument uses scaled pixels, so cellSize 80 gives a text size of 20
		// sp.
		textView.setTextSize(this.cellSize / 4);
		textView.setGravity(Gravity.CENTER);
		textView.setTextColor(textView.getTextColors().getDefaultColor());
		return textView;
	}

	final NemusSparePartsWorkspace workspace;
	private int rangeStart;
	private int rangeEnd;
	private int cellSize;
}
