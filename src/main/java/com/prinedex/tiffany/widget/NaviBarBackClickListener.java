package com.prinedex.tiffany.widget;

import android.view.View;

/**
 * Goes back one screen when the navigation bar's back label is clicked.
 */
class NaviBarBackClickListener implements View.OnClickListener {
	final TFNaviBarWidget naviBar;

	NaviBarBackClickListener(TFNaviBarWidget naviBar) {
		this.naviBar = naviBar;
	}

	@Override
	public void onClick(View v) {
		naviBar.goBack();
	}
}
