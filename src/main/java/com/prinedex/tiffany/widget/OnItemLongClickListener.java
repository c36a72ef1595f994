package com.prinedex.tiffany.widget;

import android.view.View;

/**
 * Called when an item of a TFAdapterView has been clicked and held. Returns true when it
 * consumed the long click.
 */
public interface OnItemLongClickListener {
	boolean onItemLongClick(TFAdapterView parent, View view, int position, long id);
}
