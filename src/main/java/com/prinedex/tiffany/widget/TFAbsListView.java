/*
 * Describes the toolkit's lists and grids as the item listeners see them: the adapter narrows to a
 * ListAdapter, and there are setters for click listeners plus child count and touch dispatch.
 */
package com.prinedex.tiffany.widget;

import android.view.MotionEvent;
import android.widget.ListAdapter;

/**
 * The toolkit's scrolling lists and grids (TFListView, TFGridView).
 */
public interface TFAbsListView extends TFAdapterView {
	@Override
	ListAdapter getAdapter();

	void setAdapter(ListAdapter adapter);

	void setOnItemClickListener(OnItemClickListener listener);

	void setOnItemLongClickListener(OnItemLongClickListener listener);

	int getChildCount();

	boolean dispatchTouchEvent(MotionEvent event);
}
