/*
 * Declares two no-argument void callbacks, onAccept and onReject.
 */
package com.prinedex.launcher.dialog;

public interface DialogCallbacks {
	public void onAccept();
	public void onReject();
}
