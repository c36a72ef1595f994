/*
 * Adapter item pairing a ThemeInfo with the cell position last assigned by getView.
 */
package com.prinedex.theme;

class ThemeItemHolder {
	final ThemeMainActivity activity;
	int position;
	ThemeInfo themeInfo;

	ThemeItemHolder(ThemeMainActivity activity) {
		this.activity = activity;
	}
}
