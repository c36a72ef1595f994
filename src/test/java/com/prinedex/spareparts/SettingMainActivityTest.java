/*
 * Starts the settings host through the same launcher intent the home screen uses, then drives it
 * like a user. It checks that the main preference screen and its workspace row summary are shown,
 * and taps into the workspace screen. It then presses back twice: the first press must return to
 * the main screen and the second must finish the host.
 */
package com.prinedex.spareparts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.prinedex.launcher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The settings' own launcher entry: the main screen with its sub-screens, and back through them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ShadowHostedActivity.class, ShadowHostedActivity.ShadowHostedActivityGroup.class,
		ShadowHostedActivity.ShadowHostedTabActivity.class })
public class SettingMainActivityTest {

	@Test
	public void mainScreenOpensSubScreensAndBackReturnsThenCloses() {
		SettingMainActivity host = SettingsScreens.open(null);

		PreferenceActivity main = (PreferenceActivity) SettingsScreens.current(host);
		assertTrue(main instanceof LauncherSettingActivity);
		Preference workspace = main.findPreference("launcher_workspace_setting");
		// The summary must be exactly these three sub-screen titles, in this order, joined by a
		// comma and a space, so any change of order or separator fails here.
		assertEquals(host.getString(R.string.setting_workspace_title_statusbar_gesture_onoff) + ", "
				+ host.getString(R.string.setting_workspace_title_icon) + ", "
				+ host.getString(R.string.setting_workspace_title_dock), workspace.getSummary().toString());

		SettingsScreens.tap(host, "launcher_workspace_setting");
		assertTrue(SettingsScreens.current(host) instanceof NemusSparePartsWorkspace);
		// The navi bar's title view in the host tracks the child now shown, here the workspace
		// screen's title.
		assertEquals(host.getString(R.string.setting_main_title_workspace), SettingsScreens.naviTitle(host).toString());

		SettingsScreens.pressBack(host);
		assertTrue(SettingsScreens.current(host) instanceof LauncherSettingActivity);
		// The first back is taken inside the group: it swaps the child back and leaves the host
		// open.
		assertFalse(host.isFinishing());

		SettingsScreens.pressBack(host);
		assertTrue(host.isFinishing());
	}
}
