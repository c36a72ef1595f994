/*
 * Lets toolkit item listeners be attached to the platform GridView. Each toolkit listener is
 * wrapped in a TFListeners adapter and registered through the framework setter. The adapter then
 * calls the listener with this grid as the TFAdapterView.
 */
package com.prinedex.tiffany.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * The toolkit's grid. Item listeners get the grid as a TFAdapterView.
 */
public class TFGridView extends GridView implements TFAbsListView {

	public TFGridView(Context context) {
		super(context);
	}

	public TFGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TFGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setOnItemClickListener(com.prinedex.tiffany.widget.OnItemClickListener listener) {
		// The cast selects the framework overload of this method, so the wrapper itself is
		// registered with GridView.
		setOnItemClickListener((AdapterView.OnItemClickListener) new TFListeners(this, listener));
	}

	@Override
	public void setOnItemLongClickListener(com.prinedex.tiffany.widget.OnItemLongClickListener listener) {
		setOnItemLongClickListener((AdapterView.OnItemLongClickListener) new TFListeners(this, listener));
	}

	/**
	 * Same as getAdapter.
	 */
	public ListAdapter getGridAdapter() {
		return getAdapter();
	}
}
