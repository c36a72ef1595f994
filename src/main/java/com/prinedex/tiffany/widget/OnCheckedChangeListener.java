package com.prinedex.tiffany.widget;

/**
 * Called when a TFChooserButton is checked or unchecked.
 */
public interface OnCheckedChangeListener {
	void onCheckedChanged(TFChooserButton button, boolean checked);
}
