package com.prinedex.tiffany.widget;

import android.view.View;
import android.widget.AdapterView;

/**
 * Hands the framework's item callbacks of a toolkit view on to the toolkit's listener types,
 * with the toolkit view as the parent.
 */
class TFListeners implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	private final TFAdapterView view;
	private final Object listener;

	TFListeners(TFAdapterView view, Object listener) {
		this.view = view;
		this.listener = listener;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View child, int position, long id) {
		if (listener instanceof TFListView.OnListItemClickListener) {
			((TFListView.OnListItemClickListener) listener).onListItemClick(parent, position);
		} else {
			((com.prinedex.tiffany.widget.OnItemClickListener) listener).onItemClick(view, child, position, id);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View child, int position, long id) {
		return ((com.prinedex.tiffany.widget.OnItemLongClickListener) listener).onItemLongClick(view, child, position, id);
	}
}
