package com.prinedex.tiffany.widget;

import android.view.View;

/**
 * Called when the selected item of a TFAdapterView changes, or when the selection disappears.
 */
public interface OnItemSelectedListener {
	void onItemSelected(TFAdapterView parent, View view, int position, long id);

	void onNothingSelected(TFAdapterView parent);
}
