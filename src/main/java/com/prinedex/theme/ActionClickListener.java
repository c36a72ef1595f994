/*
 * Click listener that hands every click on its view to the activity's openMarketSearch.
 */
package com.prinedex.theme;

import android.view.View;

class ActionClickListener implements View.OnClickListener {
	final ThemeMainActivity activity;

	ActionClickListener(ThemeMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		this.activity.openMarketSearch();
	}
}
