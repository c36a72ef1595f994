/*
 * Marks Mail hidden in both the application's hidden app settings and the preferences, then starts
 * the Launcher. It opens the picker's count button and builds the hidden apps activity from the
 * intent that button started. Unchecking Mail and pausing that activity is expected to clear the
 * app from memory and from the preferences, and to bring it back into the running drawer.
 */
package com.prinedex.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;

import com.prinedex.spareparts.SettingMainActivity;
import com.prinedex.spareparts.SettingsScreens;
import com.prinedex.spareparts.ShadowHostedActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The hidden apps list, opened from the app picker's count button: unchecking an app brings it back
 * into the drawer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ShadowHostedActivity.class, ShadowHostedActivity.ShadowHostedActivityGroup.class,
		ShadowHostedActivity.ShadowHostedTabActivity.class })
public class ShowHideAppsActivityTest {

	@Test
	public void uncheckedAppIsNoLongerHiddenAndBackInTheDrawer() throws Exception {
		SelectAppActivityTest.installApps();
		LauncherApplication app = (LauncherApplication) RuntimeEnvironment.getApplication();
		// Adding the entry and also saving the key makes the in-memory settings and the stored
		// preferences agree from the start.
		app.hiddenAppSettings.addEntries(new String[] { SelectAppActivityTest.MAIL });
		app.hiddenAppSettings.saveKey(SelectAppActivityTest.hiddenPrefs(), "hidden_apps");

		Launcher launcher = LauncherTest.startLauncher();
		assertFalse(SelectAppActivityTest.drawerTitles(launcher).contains("Mail"));
		SettingMainActivity host = SettingsScreens.open(null);
		SettingsScreens.tap(host, "launcher_menu_setting");
		SettingsScreens.tap(host, "launcher_hide_apps");
		SettingsScreens.current(host).findViewById(R.id.count_button).performClick();
		// The count button's start is only recorded by the application shadow; the test builds the
		// activity itself from that same intent, so its extras carry over.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ShowHideAppsActivity.class.getName(), started.getComponent().getClassName());

		ActivityController<ShowHideAppsActivity> controller = Robolectric.buildActivity(ShowHideAppsActivity.class, started).setup();
		SettingsScreens.idle();
		ListView list = (ListView) controller.get().findViewById(R.id.list);
		// Mail is the only hidden app, so the list has one row and it is checked.
		assertEquals(1, list.getAdapter().getCount());
		assertTrue(((CheckBox) list.getChildAt(0).findViewById(R.id.checkbox)).isChecked());

		SelectAppActivityTest.tapRow(list, "Mail");
		// The pause is the point after which the change is expected to be saved; idling lets any
		// posted work finish.
		controller.pause();
		SettingsScreens.idle();

		assertFalse(app.hiddenAppSettings.isHidden(ComponentName.unflattenFromString(SelectAppActivityTest.MAIL)));
		assertFalse(SelectAppActivityTest.hiddenPrefs().getString("hidden_apps", "").contains(SelectAppActivityTest.MAIL));
		// Lets the launcher apply the change before its drawer is checked.
		StartLauncher.settle();
		assertTrue(SelectAppActivityTest.drawerTitles(launcher).contains("Mail"));
	}
}
