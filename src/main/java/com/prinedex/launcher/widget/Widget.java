/*
 * Widget lifecycle: inflate builds the views and reports success, and release frees them.
 */
package com.prinedex.launcher.widget;

public interface Widget {
	boolean inflate();

	void release();
}
