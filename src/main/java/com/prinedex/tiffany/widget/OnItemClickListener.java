package com.prinedex.tiffany.widget;

import android.view.View;

/**
 * Called when an item of a TFAdapterView has been clicked.
 */
public interface OnItemClickListener {
	void onItemClick(TFAdapterView parent, View view, int position, long id);
}
