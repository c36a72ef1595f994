package com.prinedex.tiffany.widget;

/**
 * Called when the checked state of a TFAbsSwitch changes.
 */
public interface ToggleListener {
	void onCheckedChanged(TFAbsSwitch view, boolean checked);
}
