/*
 * Click listener whose only action is to call the activity's toggleViewMode on every click.
 */
package com.prinedex.theme;

import android.view.View;

class ViewModeClickListener implements View.OnClickListener {
	final ThemeMainActivity activity;

	ViewModeClickListener(ThemeMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		this.activity.toggleViewMode();
	}
}
