package com.prinedex.launcher;

import android.view.View;

class QuickSettingZone$3 implements android.view.View.OnClickListener {

	final QuickSettingZone zone;

	QuickSettingZone$3(QuickSettingZone quicksettingzone) {
		super();
		zone = quicksettingzone;
	}

	/**
	 * Cancels the dismiss timer so the zone stays shown while quick settings open.
	 */
	public void onClick(View v) {
		zone.cancelAutoDismiss();
		zone.launcher.showQuickSettings();
	}
}
