/*
 * Hides the owning zone when a message with what 0 arrives on the thread that created this
 * handler; other messages are ignored.
 */
package com.prinedex.launcher;

import android.os.Handler;
import android.os.Message;

class QuickSettingZone$AutoDismissHandler extends Handler {

	final QuickSettingZone zone;

	QuickSettingZone$AutoDismissHandler(QuickSettingZone quicksettingzone) {
		super();
		zone = quicksettingzone;
	}

	public void handleMessage(Message message) {
		switch (message.what) {
		default:
			return;

		case 0:
			zone.hide();
			break;
		}
	}

}
