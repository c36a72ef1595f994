package com.prinedex.spareparts;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prinedex.tiffany.widget.TFVerticalGallery;

// Lists the odd numbers of the range rangeStart..rangeEnd.
class NumberGridAdapter extends BaseAdapter {
	public NumberGridAdapter(NemusSparePartsWorkspace in, int paramInt1, int paramInt2, int paramInt3) {
		workspace = in;
		this.rangeStart = paramInt1;
		this.rangeEnd = paramInt2;
		this.cellSize = paramInt3;
	}

	public int getCount() {
		// An odd start adds one: 3..9 spans 7 values, so 1 + 7/2 = 4; 2..9 spans 8, so 8/2 = 4.
		int i = this.rangeEnd - this.rangeStart + 1;
		if (this.rangeStart % 2 == 0)
			return i / 2;
		return 1 + i / 2;
	}

	public Object getItem(int paramInt) {
		int i = 2 * paramInt + this.rangeStart;
		// Even values are raised to the next odd one, so only odd numbers are shown.
		if (i % 2 == 0)
			i++;
		return i;
	}

	public long getItemId(int paramInt) {
		return 0L;
	}

	public View getView(int paramInt, View paramView, ViewGroup paramViewGroup) {
		TextView localTextView;
		if (paramView == null) {
			localTextView = new TextView(paramViewGroup.getContext());
			// Only new views get the square cellSize layout; recycled views keep the one they
			// already have.
			TFVerticalGallery.LayoutParams localLayoutParams = new TFVerticalGallery.LayoutParams(this.cellSize, this.cellSize);
			localTextView.setLayoutParams(localLayoutParams);
		} else {
			localTextView = (TextView) paramView;
		}
		localTextView.setBackgroundResource(android.R.drawable.gallery_thumb);
		String str = String.valueOf(((Integer) getItem(paramInt)).intValue());
		localTextView.setText(str);
		// Text scales with the cell: a cell size of 80 gives text size 20.
		localTextView.setTextSize(this.cellSize / 4);
		localTextView.setGravity(Gravity.CENTER);
		localTextView.setTextColor(localTextView.getTextColors().getDefaultColor());
		return localTextView;
	}

	final NemusSparePartsWorkspace workspace;
	private int rangeStart;
	private int rangeEnd;
	private int cellSize;
}
