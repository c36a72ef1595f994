/*
 * Posted by LauncherAppWidgetHostView on touch-down and run after the long-press timeout, it
 * performs a long click only if the view is still attached and focused, sits in the same window
 * attachment and has not fired yet.
 */
package com.prinedex.launcher;

class LauncherAppWidgetHostView$CheckForLongPress implements Runnable {
	final LauncherAppWidgetHostView hostView;
	private int windowAttachCount;

	LauncherAppWidgetHostView$CheckForLongPress(LauncherAppWidgetHostView hv) {
		hostView = hv;
	}

	@Override
	public void run() {
		if ((hostView.getParent() != null) && hostView.hasWindowFocus()
				&& (windowAttachCount == hostView.attachCount())
				&& !hostView.longPressTriggered) {
				if (hostView.performLongClick()) {
					hostView.longPressTriggered = true;
				}
		}
	}

	public void rememberWindowAttachCount() {
		windowAttachCount = hostView.attachCount();
	}
}
