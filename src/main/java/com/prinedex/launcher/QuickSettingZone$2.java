package com.prinedex.launcher;

import android.widget.CompoundButton;

class QuickSettingZone$2 implements
		android.widget.CompoundButton.OnCheckedChangeListener {

	final QuickSettingZone zone;

	QuickSettingZone$2(QuickSettingZone quicksettingzone) {
		super();
		zone = quicksettingzone;
	}

	/**
	 * flag is the main toggle's new checked state. The handle, toggleOne and toggleTwo all take
	 * its opposite.
	 */
	public void onCheckedChanged(CompoundButton compoundbutton,
			boolean flag) {
		QuickSettingZone.applyHandleBackground(zone, !flag);
		if (zone.toggleOne != null) {
			zone.toggleOne.setChecked(!flag);
		}
		if (zone.toggleTwo != null) {
			boolean flag1;
			if (!flag)
				flag1 = true;
			else
				flag1 = false;
			zone.toggleTwo.setChecked(flag1);
		}
	}
}
