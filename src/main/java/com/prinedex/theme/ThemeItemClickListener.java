/*
 * Item click handler that opens ThemeApplyActivity for the clicked entry and passes its ThemeInfo
 * as the "theme_info" extra. It starts that activity for a result with request code 11, so the
 * result comes back to this activity tagged with that code.
 */
package com.prinedex.theme;

import android.content.Intent;
import android.view.View;

import com.prinedex.tiffany.widget.OnItemClickListener;
import com.prinedex.tiffany.widget.TFAdapterView;

class ThemeItemClickListener implements OnItemClickListener {
	final ThemeMainActivity activity;

	ThemeItemClickListener(ThemeMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(TFAdapterView parent, View view, int position, long id) {
		ThemeItemHolder holder = (ThemeItemHolder) parent.getItemAtPosition(position);
		Intent intent = new Intent(view.getContext(), ThemeApplyActivity.class);
		intent.putExtra("theme_info", holder.themeInfo);
		this.activity.startActivityForResult(intent, 11);
	}
}
