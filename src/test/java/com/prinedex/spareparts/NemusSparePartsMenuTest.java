/*
 * Checks the drawer settings screen inside the settings host. Each tap goes through the real
 * preference screens, and results are read from launcher_spare and the last PREFERENCE_CHANGED
 * broadcast. Before each test the host opens and the menu settings row is tapped, so every test
 * starts on that screen. The grid test first starts a launcher to see a running one take the
 * change, then starts a second to see a fresh one read it.
 */
package com.prinedex.spareparts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;

import com.prinedex.launcher.AllAppsMenu;
import com.prinedex.launcher.Launcher;
import com.prinedex.launcher.R;
import com.prinedex.launcher.StartLauncher;
import com.prinedex.launcher.SelectAppActivity;
import com.prinedex.tiffany.widget.TFGallery;
import com.prinedex.tiffany.widget.TFVerticalGallery;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Drawer (menu) settings, reached from the main settings screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ShadowHostedActivity.class, ShadowHostedActivity.ShadowHostedActivityGroup.class,
		ShadowHostedActivity.ShadowHostedTabActivity.class })
public class NemusSparePartsMenuTest {
	private SettingMainActivity host;

	@Before
	public void openMenuScreen() {
		host = SettingsScreens.open(null);
		SettingsScreens.tap(host, "launcher_menu_setting");
	}

	@Test
	public void pageWrapIsStored() {
		SettingsScreens.tap(host, "mainmenu_page_wrap");

		assertTrue(SettingsScreens.launcherSpare().getBoolean("mainmenu_page_wrap", false));
		assertTrue(SettingsScreens.lastBroadcast("com.prinedex.intent.action.PREFERENCE_CHANGED") != null);
	}

	@Test
	public void drawerGridSizeIsStoredAndTheDrawerReloaded() throws Exception {
		Intent home = new Intent(Intent.ACTION_MAIN);
		home.addCategory(Intent.CATEGORY_HOME);
		home.setClass(RuntimeEnvironment.getApplication(), Launcher.class);
		Launcher launcher = Robolectric.buildActivity(Launcher.class, home).setup().get();
		StartLauncher.settle();

		// Gallery selection indices are set, not values: horizontal index 2 is expected to store 5
		// and vertical index 3 to store 6, so each size is its index plus 3.
		SettingsScreens.tap(host, "mainmenu_cellcount");
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((TFGallery) dialog.findViewById(R.id.hGallery)).setSelection(2);
		((TFVerticalGallery) dialog.findViewById(R.id.vGallery)).setSelection(3);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		SettingsScreens.idle();

		// The test screen is portrait: the horizontal picker gives x.
		assertEquals(5, SettingsScreens.launcherSpare().getInt("mainmenu_cellcount_x", 0));
		assertEquals(6, SettingsScreens.launcherSpare().getInt("mainmenu_cellcount_y", 0));
		Intent reload = SettingsScreens.lastBroadcast("com.prinedex.intent.action.PREFERENCE_CHANGED");
		// Along with the reload extra naming allapps, the running launcher is expected to update
		// its static grid without finishing.
		assertEquals("allapps", reload.getStringExtra("reload"));
		// The running home screen takes the new drawer grid without a restart.
		assertEquals(5, Launcher.sCellCountX);
		assertEquals(6, Launcher.sCellCountY);
		assertFalse(launcher.isFinishing());
		// A Launcher started afterwards lays its drawer out in that grid too.
		Launcher again = Robolectric.buildActivity(Launcher.class, home).setup().get();
		StartLauncher.settle();
		// 5 columns by 6 rows gives 30 items per drawer page. The drawer view is found by its tag,
		// all_apps_2d_menu.
		assertEquals(30, ((AllAppsMenu) again.getWindow().getDecorView().findViewWithTag("all_apps_2d_menu")).getItemsPerPage());
	}

	@Test
	public void hideAppsOpensTheAppPickerForHiding() {
		SettingsScreens.tap(host, "launcher_hide_apps");

		// The picker replaces the menu screen inside the same host, so it is read through
		// SettingsScreens.current.
		SelectAppActivity picker = (SelectAppActivity) SettingsScreens.current(host);
		assertEquals(2, picker.selectMode);
		assertEquals(host.getString(R.string.hide_apps), SettingsScreens.naviTitle(host).toString());
	}
}
