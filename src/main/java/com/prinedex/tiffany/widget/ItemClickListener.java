package com.prinedex.tiffany.widget;

import android.view.View;

/**
 * A listener that a gallery takes either for clicks (setOnItemClickListener) or for selection
 * changes (setItemClickListener). Implementers override the callbacks they need.
 */
public interface ItemClickListener extends OnItemClickListener, OnItemSelectedListener {
	@Override
	default void onItemClick(TFAdapterView parent, View view, int position, long id) {
	}

	@Override
	default void onItemSelected(TFAdapterView parent, View view, int position, long id) {
	}
}
