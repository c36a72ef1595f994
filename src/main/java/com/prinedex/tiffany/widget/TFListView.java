/*
 * Lets toolkit item listeners be attached to the platform ListView, and renames a few ListView
 * setters and getters. Each listener is wrapped in a TFListeners adapter and handed to the
 * framework setter. That adapter calls back with this list as the parent.
 */
package com.prinedex.tiffany.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * The toolkit's vertical list. Item listeners get the list as a TFAdapterView.
 */
public class TFListView extends ListView implements TFAbsListView {

	/**
	 * Called with the list and the index of the clicked row.
	 */
	public interface OnListItemClickListener {
		/**
		 * parent is the framework AdapterView passed to TFListeners, which is this list, and index
		 * is the adapter position.
		 */
		void onListItemClick(View parent, int index);
	}

	public TFListView(Context context) {
		super(context);
	}

	public TFListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TFListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setOnItemClickListener(com.prinedex.tiffany.widget.OnItemClickListener listener) {
		setOnItemClickListener((AdapterView.OnItemClickListener) new TFListeners(this, listener));
	}

	@Override
	public void setOnItemLongClickListener(com.prinedex.tiffany.widget.OnItemLongClickListener listener) {
		setOnItemLongClickListener((AdapterView.OnItemLongClickListener) new TFListeners(this, listener));
	}

	public void setOnListItemClickListener(OnListItemClickListener listener) {
		// Uses the same framework click slot as setOnItemClickListener, so whichever of the two is
		// called last replaces the other.
		setOnItemClickListener((AdapterView.OnItemClickListener) new TFListeners(this, listener));
	}

	public void setListAdapter(ListAdapter adapter) {
		setAdapter(adapter);
	}

	public void setEmptyTextView(TextView emptyView) {
		setEmptyView(emptyView);
	}

	public void setFilterEnabled(boolean enabled) {
		setTextFilterEnabled(enabled);
	}

	/**
	 * The adapter position of the topmost visible row.
	 */
	public int getFirstVisibleIndex() {
		return getFirstVisiblePosition();
	}
}
