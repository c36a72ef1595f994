package com.prinedex.launcher;

import android.view.View;

/**
 * Click on the handle. The dialog chosen depends on lock availability, the main toggle and whether
 * a password is set.
 */
class QuickSettingZone$1 implements View.OnClickListener {
	final QuickSettingZone zone;

	QuickSettingZone$1(QuickSettingZone quicksettingzone) {
		super();
		zone = quicksettingzone;
	}

	public void onClick(View v) {
		// Only a dialog is shown here, and the auto-dismiss timer keeps running.
		if (zone.launcher.isLockUnavailable()) {
			zone.launcher.showDialog(14);
		} else
		{
			zone.cancelAutoDismiss();
			String password = ((LauncherApplication)zone.launcher.getApplication()).
					lockSettings.getPassword();
			if( zone.mainToggle.isChecked() ) {
				/* No password set: ask first, otherwise lock right away. */
				if(password.equals("")) {
					if (zone.launcher.shouldShowLockPrompt()) {
						zone.launcher.showDialog(7);
						zone.launcher.setShowLockPrompt( false );
					} else {
						zone.launcher.showDialog(8);
					}
				} else {
					// The pending flag and the flipped toggle are set before the lock is requested
					// with a 2000 delay, so the panel already shows the locked state.
					zone.launcher.setLockPending( true );
					zone.flipMainToggle();
					zone.launcher.lockDelayed( 2000 );
				}
			} else {
				zone.launcher.showDialog(10);
			}
		}
	}
}
