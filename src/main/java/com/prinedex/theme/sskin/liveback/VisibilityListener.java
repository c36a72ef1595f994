/*
 * Told when a page loads or is cleared, and whether it is interactive.
 */
package com.prinedex.theme.sskin.liveback;

public interface VisibilityListener
{
	public void onPageStateChanged(boolean loaded, boolean interactive);
}
