package com.prinedex.tiffany.widget;

import android.widget.Adapter;

/**
 * A view whose children come from an Adapter: the toolkit's lists, grids and galleries, as the
 * item listeners see them.
 */
public interface TFAdapterView {
	Adapter getAdapter();

	int getCount();

	Object getItemAtPosition(int position);

	void setSelection(int position);
}
