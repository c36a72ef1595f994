/*
 * Long-click handler that returns true only when the pressed entry's ThemeInfo id is -1, and false
 * for every other entry.
 */
package com.prinedex.theme;

import android.view.View;

import com.prinedex.tiffany.widget.OnItemLongClickListener;
import com.prinedex.tiffany.widget.TFAdapterView;

class ThemeItemFilter implements OnItemLongClickListener {
	final ThemeMainActivity activity;

	ThemeItemFilter(ThemeMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onItemLongClick(TFAdapterView parent, View view, int position, long id) {
		return ((ThemeItemHolder) parent.getItemAtPosition(position)).themeInfo.id == -1;
	}
}
