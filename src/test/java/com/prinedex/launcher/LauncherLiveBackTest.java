/*
 * Builds a skin theme archive on external storage, marks it applied in the resource preferences
 * and reloads the resource manager, then starts the launcher and waits for its live background
 * view to appear in the liveback container. One test checks that the background's pages are spread
 * over the workspace's page count; the other turns the live background off and on from the
 * settings screen and watches the container empty and fill again.
 */
package com.prinedex.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.provider.Settings;
import android.view.SurfaceView;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileOutputStream;

import com.prinedex.spareparts.SettingMainActivity;
import com.prinedex.spareparts.SettingsScreens;
import com.prinedex.spareparts.ShadowHostedActivity;
import com.prinedex.theme.ThemeManagerScreensTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/**
 * A skin theme with a live background: the launcher shows it behind its pages.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherLiveBackTest {
	/** The skin theme as the theme screens leave it applied: a .thm archive, scrambled by the device id. */
	private static void applySkinTheme() throws Exception {
		LauncherApplication app = (LauncherApplication) RuntimeEnvironment.getApplication();
		// The archive holds the theme info and a liveback description with two pages, day and
		// night, joined by a slide transition; the two image entries are passed null.
		byte[] plain = ThemeManagerScreensTest.zip("", "theme_info.xml", "<theme><versionName>2.0</versionName><theme-name>Snow</theme-name></theme>",
				"metainfo/liveback/liveback.xml", "<liveback type=\"complex\">"
						+ "<transition type=\"slide\"><background page=\"day\"/><background page=\"night\"/></transition>"
						+ "<page name=\"day\" src=\"day.png\"></page><page name=\"night\" src=\"night.png\"></page></liveback>",
				"metainfo/liveback/day.png", null, "metainfo/liveback/night.png", null);
		// The key is the device's android_id, or the bytes of "themelauncher" when none is set.
		String id = Settings.Secure.getString(app.getContentResolver(), "android_id");
		byte[] key = (id != null ? id : "themelauncher").getBytes();
		// The key repeats over the data: byte i is XORed with key[i % key.length], so with a
		// 13-byte key byte 13 uses key[0] again.
		for (int i = 0; i < plain.length; i++) {
			plain[i] ^= key[i % key.length];
		}
		File themes = new File(Environment.getExternalStorageDirectory(), "themelauncher/themes");
		themes.mkdirs();
		File theme = new File(themes, "snow.thm");
		FileOutputStream out = new FileOutputStream(theme);
		out.write(plain);
		out.close();
		// commit() writes the applied flag, the file's path and type 2 synchronously, so they are
		// stored before reload(false) runs.
		app.getSharedPreferences("resource_pref", Launcher.PREFERENCES_MODE).edit().putBoolean("theme_applied", true)
				.putString("theme_fullpath", theme.getPath()).putInt("theme_type", 2).commit();
		app.getResourceManager().reload(false);
	}

	/** The live background's view behind the pages, once it has loaded on its own thread. */
	private static ViewGroup waitForLiveBack(Launcher launcher) throws Exception {
		// The background loads on its own thread, so this polls up to 250 times with 20 ms sleeps,
		// about five seconds, running the view tree between them.
		ViewGroup container = (ViewGroup) launcher.findViewById(R.id.liveback_container);
		for (int i = 0; i < 250 && container.getChildCount() == 0; i++) {
			Thread.sleep(20);
			WorkspaceDragTest.pass(launcher.getWindow().getDecorView(), 20);
		}
		// The container is returned even if still empty, leaving the caller's assertion to report
		// the failure.
		return container;
	}

	@Test
	public void aSkinThemesLiveBackgroundShowsBehindThePagesAndSpansThem() throws Exception {
		// Five workspace screens are stored before the launcher starts so that the background's
		// pageCount can be compared with 5.
		RuntimeEnvironment.getApplication().getSharedPreferences("launcher_spare", Launcher.PREFERENCES_MODE).edit()
				.putInt("workspace_screen_count", 5).commit();
		applySkinTheme();
		Launcher launcher = LauncherTest.startLauncher();
		ViewGroup container = waitForLiveBack(launcher);
		assertTrue(container.getChildCount() > 0 && container.getChildAt(0) instanceof SurfaceView);
		// Its pages spread over the workspace's five pages.
		Object background = ReflectionHelpers.getField(ReflectionHelpers.getField(launcher, "liveBack"), "page");
		assertEquals(5, (int) ReflectionHelpers.getField(background, "pageCount"));
	}

	@Test
	@Config(shadows = { ShadowHostedActivity.class, ShadowHostedActivity.ShadowHostedActivityGroup.class,
			ShadowHostedActivity.ShadowHostedTabActivity.class })
	public void theSettingsSwitchTurnsTheLiveBackgroundOffAndOn() throws Exception {
		applySkinTheme();
		Launcher launcher = LauncherTest.startLauncher();
		ViewGroup container = waitForLiveBack(launcher);
		SettingMainActivity settings = SettingsScreens.open(null);
		Preference row = ((PreferenceActivity) SettingsScreens.current(settings)).findPreference("launcher_liveback_check");
		// The row must be enabled for the taps below to have any effect.
		assertTrue(row.isEnabled());

		// The first tap turns the background off; once the launcher has settled, the container has
		// no children left.
		SettingsScreens.tap(settings, "launcher_liveback_check");
		StartLauncher.settle();
		assertEquals(0, container.getChildCount());

		// The second tap turns it back on; it loads on its own thread again, so waitForLiveBack
		// polls before the check.
		SettingsScreens.tap(settings, "launcher_liveback_check");
		assertTrue(waitForLiveBack(launcher).getChildCount() > 0);
	}
}
