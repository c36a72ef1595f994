package com.prinedex.theme.sskin.liveback;

import android.content.Context;

/**
 * RefreshRunnable calls refreshTime, refreshDisplay and refreshSkin in that order.
 */
public interface ClockHost {
	/**
	 * Called periodically to refresh the clock widgets.
	 */
	public void refreshTime();
	public void refreshDisplay();
	public void refreshSkin();
	
	/** Get parent context.
	 */
	public Context getContext();
}
