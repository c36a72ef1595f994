/*
 * Callback that ResourceManager invokes after a new app-list background is stored.
 */
package com.prinedex.launcher;

public interface ResourceManager$OnResourceChangedListener {
	public void onResourceChanged();
}
