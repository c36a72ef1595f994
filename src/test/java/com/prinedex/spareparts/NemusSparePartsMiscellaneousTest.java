/*
 * Checks miscellaneous settings against both the stored preferences and a launcher started
 * beforehand, so each change must reach a running launcher as well as being saved. Before each
 * test the host opens on the miscellaneous screen. One test toggles badges and picks an
 * orientation. The other opens the performance screen and flips two options; the second of these
 * makes the running launcher finish.
 */
package com.prinedex.spareparts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.widget.ListView;

import com.prinedex.launcher.Launcher;
import com.prinedex.launcher.StartLauncher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Miscellaneous settings and the performance screen under them, reached from the main settings screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ShadowHostedActivity.class, ShadowHostedActivity.ShadowHostedActivityGroup.class,
		ShadowHostedActivity.ShadowHostedTabActivity.class })
public class NemusSparePartsMiscellaneousTest {
	private SettingMainActivity host;

	@Before
	public void openMiscellaneousScreen() {
		host = SettingsScreens.open(null);
		SettingsScreens.tap(host, "launcher_miscellaneous_setting");
	}

	@Test
	public void badgesAndOrientationAreStoredAndReachTheLauncher() throws Exception {
		Launcher launcher = Robolectric.buildActivity(Launcher.class, new Intent(Intent.ACTION_MAIN)
				.addCategory(Intent.CATEGORY_HOME).setClass(RuntimeEnvironment.getApplication(), Launcher.class)).setup().get();
		StartLauncher.settle();
		SettingsScreens.tap(host, "launcher_badge_count_enabled");
		// Tapping the orientation row opens a list dialog, and its third row, index 2, is clicked.
		SettingsScreens.tap(host, "launcher_orientation");
		AlertDialog choices = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView list = choices.getListView();
		list.performItemClick(list.getChildAt(2), 2, 2);
		SettingsScreens.idle();

		// One tap turns the badge option off from its starting state. The row at index 2 is stored
		// as 2 and applied as landscape to both the settings host and the launcher.
		assertFalse(SettingsScreens.launcherSpare().getBoolean("launcher_badge_count_enabled", true));
		assertEquals(2, SettingsScreens.launcherSpare().getInt("screen_orientation", -1));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, host.getRequestedOrientation());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, launcher.getRequestedOrientation());
		// The static Launcher.showBadges confirms that the launcher side read the new badge value.
		assertFalse(Launcher.showBadges);
	}

	@Test
	public void performanceOptionsAreStoredAndTheLauncherStartsAgainIn16Bit() throws Exception {
		Launcher launcher = Robolectric.buildActivity(Launcher.class, new Intent(Intent.ACTION_MAIN)
				.addCategory(Intent.CATEGORY_HOME).setClass(RuntimeEnvironment.getApplication(), Launcher.class)).setup().get();
		StartLauncher.settle();
		SettingsScreens.tap(host, "launcher_performance_setting");
		assertTrue(SettingsScreens.current(host) instanceof NemusSparePartsPerformance);

		// Each option starts opposite to what the assertions expect, so one tap each flips it: bg
		// cache to false, 16-bit surface to true.
		SettingsScreens.tap(host, "mainmenu_bg_cache");
		// Unchecking "high quality" stores the 16-bit surface.
		SettingsScreens.tap(host, "window_16bit_surface");

		assertFalse(SettingsScreens.launcherSpare().getBoolean("mainmenu_bg_cache", true));
		assertTrue(SettingsScreens.launcherSpare().getBoolean("window_16bit_surface", false));
		// Its window's pixel format is chosen at creation.
		assertTrue(launcher.isFinishing());
	}
}
