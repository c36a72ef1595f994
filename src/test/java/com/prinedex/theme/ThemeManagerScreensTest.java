/*
 * Lays down three themes in setUp: a zip theme on shared storage, an XOR-scrambled .thm skin theme
 * with its installer package, and a theme app whose APK carries the theme under assets/. The tests
 * then drive the theme manager screens against them. Most tests reach ThemeApplyActivity through
 * openTheme, press apply, and check what applying or reverting leaves behind: prefs, files in the
 * app's files dir, the latest toast and the reload broadcast. waitForFinish and the preview loops
 * alternate Thread.sleep with idling the main looper, so work posted back to it gets run, up to a
 * fixed number of rounds.
 */
package com.prinedex.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.prinedex.launcher.LauncherApplication;
import com.prinedex.launcher.R;
import com.prinedex.tiffany.widget.TFGallery;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/**
 * The theme manager as the manifest joins it: ThemeMainActivity lists the themes (zip files in
 * nemuslauncher/themes, .thm archives in themelauncher/themes, theme apps answering
 * com.prinedex.launcher.THEME), ThemeApplyActivity applies one, ThemeWallpaperChooser picks the
 * drawer background.
 */
@RunWith(RobolectricTestRunner.class)
public class ThemeManagerScreensTest {
	/**
	 * Equals the class name com.example.mail.MailActivity lower-cased with dots as underscores,
	 * the component whose icon appliesThemeStoresItAndReloadsLauncher loads after applying.
	 */
	private static final String ICON = "com_example_mail_mailactivity";
	private Application app;
	/**
	 * Kept so tests can rewrite Blue's archive and check that deletion removed it.
	 */
	private File zipTheme;
	private File skinTheme;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// A device with room for the theme (ThemeManager keeps 7 MB free).
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 50000, 50000);
		// Both theme folders are created so the writes below succeed on a fresh file system.
		File ext = Environment.getExternalStorageDirectory();
		File zips = new File(ext, "nemuslauncher/themes");
		File skins = new File(ext, "themelauncher/themes");
		zips.mkdirs();
		skins.mkdirs();

		zipTheme = new File(zips, "blue.zip");
		// Blue carries info, a preview, one app icon, a page marker and a drawer background; each
		// null text becomes an 8x8 PNG.
		write(zipTheme, zip("", "info.xml", "<theme><name>Blue</name><author>me</author></theme>",
				"preview.png", null, "application_icons/" + ICON + ".png", null,
				"images/home_pagemarker.png", null, "images/apps_wallpaper.png", null));
		// The three times set in setUp (1e9 for Blue, 2e9 for the red APK, 3e9 for Snow) give the
		// newest-first order the tests assert: default at 0, Snow at 1, Red at 2, Blue at 3.
		zipTheme.setLastModified(1000000000L);

		// A .thm archive in the format's layout: a zip scrambled by XOR with the device id.
		byte[] plain = zip("", "theme_info.xml",
				"<theme><versionName>2.0</versionName><theme-name>Snow</theme-name></theme>",
				"res/theme_preview_workspace.png", null);
		String id = Settings.Secure.getString(app.getContentResolver(), "android_id");
		// When the device id is unset, a fixed fallback string is the key.
		byte[] key = (id != null ? id : "themelauncher").getBytes();
		for (int i = 0; i < plain.length; i++) {
			// Byte i is XORed with key byte i mod key length; with a 16-byte key, byte 17 uses key
			// byte 1.
			plain[i] ^= key[i % key.length];
		}
		skinTheme = new File(skins, "snow.thm");
		write(skinTheme, plain);
		skinTheme.setLastModified(3000000000L);
		// A 2.x skin theme is listed only while its installer package is installed.
		PackageInfo installer = new PackageInfo();
		// skinThemeOfVersion2IsListedOnlyWithItsInstaller removes this package again to drop Snow
		// from the list.
		installer.packageName = "net.sskin.themeinstaller.snow";
		shadowOf(app.getPackageManager()).installPackage(installer);

		// A theme app: its APK holds the theme under assets/.
		File apk = new File(app.getCacheDir(), "red.apk");
		// The assets/ prefix places info.xml and preview.png under assets/ inside the APK.
		write(apk, zip("assets/", "info.xml", "<theme><name>Red</name></theme>", "preview.png", null));
		apk.setLastModified(2000000000L);
		PackageInfo themeApp = new PackageInfo();
		themeApp.packageName = "com.example.redtheme";
		themeApp.applicationInfo = new ApplicationInfo();
		themeApp.applicationInfo.packageName = themeApp.packageName;
		// sourceDir points at the written APK, the file the theme's contents live in.
		themeApp.applicationInfo.sourceDir = apk.getPath();
		shadowOf(app.getPackageManager()).installPackage(themeApp);
		ComponentName theme = new ComponentName(themeApp.packageName, "com.example.redtheme.Theme");
		ActivityInfo activity = shadowOf(app.getPackageManager()).addActivityIfNotPresent(theme);
		// The resolved activity shares the package's ApplicationInfo, so it also leads back to the
		// APK path.
		activity.applicationInfo = themeApp.applicationInfo;
		// Makes a query for the THEME action resolve to this activity.
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(theme, new IntentFilter("com.prinedex.launcher.THEME"));
	}

	/**
	 * The grid is the default view and holds four entries. Snow is marked type 2, and Red carries
	 * its package name. One click on the view mode button shows the list with the same count and
	 * hides the grid.
	 */
	@Test
	public void listsDefaultThenThemesNewestFirstInGridOrList() {
		ThemeMainActivity main = Robolectric.buildActivity(ThemeMainActivity.class).setup().get();
		AdapterView<?> grid = main.findViewById(R.id.theme_grid);
		assertEquals(View.VISIBLE, grid.getVisibility());
		Adapter items = grid.getAdapter();
		assertEquals(4, items.getCount());
		assertEquals(app.getString(R.string.setting_theme_default_theme_name), info(items, 0).title);
		assertEquals("Snow", info(items, 1).title);
		assertEquals(2, info(items, 1).type);
		assertEquals("Red", info(items, 2).title);
		assertEquals("com.example.redtheme", info(items, 2).packageName);
		assertEquals("Blue", info(items, 3).title);

		main.findViewById(R.id.theme_view_mode).performClick();
		AdapterView<?> list = main.findViewById(R.id.theme_list);
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(View.GONE, grid.getVisibility());
		assertEquals(4, list.getAdapter().getCount());
	}

	/**
	 * The default theme has no preview, so its tile must show its name with a real size and a
	 * background. Other cells keep the title hidden.
	 */
	@Test
	public void defaultThemeShowsItsNameOnAPlainTile() {
		ThemeMainActivity main = Robolectric.buildActivity(ThemeMainActivity.class).setup().get();
		AdapterView<?> grid = main.findViewById(R.id.theme_grid);
		TextView tile = grid.getChildAt(0).findViewById(R.id.theme_title);
		assertEquals(View.VISIBLE, tile.getVisibility());
		assertTrue(tile.getWidth() > 0 && tile.getHeight() > 0 && tile.getBackground() != null);
		assertEquals(app.getString(R.string.setting_theme_default_theme_name), tile.getText().toString());
		// The other themes show their previews.
		assertEquals(View.GONE, grid.getChildAt(1).findViewById(R.id.theme_title).getVisibility());
	}

	/**
	 * Position 3 is Blue. The asserted paths show the stored names without .png, for example
	 * application_icons/ICON.png becoming custom_res/application_icons/ICON. After applying, the
	 * drawer background file exists.
	 */
	@Test
	public void appliesThemeStoresItAndReloadsLauncher() throws Exception {
		ThemeApplyActivity apply = openTheme(3);
		assertEquals("Blue", ((android.widget.TextView) apply.findViewById(R.id.theme_title)).getText().toString());
		apply.findViewById(R.id.apply).performClick();
		waitForFinish(apply);

		assertEquals(app.getString(R.string.setting_theme_applying_success), ShadowToast.getTextOfLatestToast());
		SharedPreferences prefs = app.getSharedPreferences("resource_pref", Context.MODE_PRIVATE);
		assertTrue(prefs.getBoolean("theme_applied", false));
		assertEquals(zipTheme.getAbsolutePath(), prefs.getString("theme_fullpath", null));
		assertTrue(new File(app.getFilesDir(), "custom_res/application_icons/" + ICON).exists());
		assertTrue(new File(app.getFilesDir(), "custom_res/images/home_pagemarker").exists());
		assertTrue(new File(app.getFilesDir(), "applist_background").exists());
		assertEquals(Activity.RESULT_OK, shadowOf(apply).getResultCode());

		// Advances the looper's clock by 600 ms, so a reload posted with a delay inside that time
		// has run before the check.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertTrue(sentReload());
		// After the reload, the resource manager must resolve the mail activity's icon from the
		// stored theme files.
		assertNotNull(((LauncherApplication) app).getResourceManager()
				.loadAppIcon(new ComponentName("com.example.mail", "com.example.mail.MailActivity")));
	}

	/**
	 * Blue is applied straight through the theme loader, bypassing the screens. Choosing the
	 * default entry at position 0 and applying it must then clear the flag, custom_res and the
	 * drawer background.
	 */
	@Test
	public void defaultThemeRevertsAppliedTheme() throws Exception {
		ThemeInfo blue = new ThemeInfo();
		blue.path = zipTheme.getAbsolutePath();
		assertTrue(((LauncherApplication) app).getResourceManager().getThemeLoader().applyTheme(blue));
		assertTrue(new File(app.getFilesDir(), "custom_res/application_icons/" + ICON).exists());

		ThemeApplyActivity apply = openTheme(0);
		apply.findViewById(R.id.apply).performClick();
		waitForFinish(apply);

		assertEquals(app.getString(R.string.setting_theme_applying_success), ShadowToast.getTextOfLatestToast());
		assertFalse(app.getSharedPreferences("resource_pref", Context.MODE_PRIVATE).getBoolean("theme_applied", false));
		assertFalse(new File(app.getFilesDir(), "custom_res").exists());
		assertFalse(new File(app.getFilesDir(), "applist_background").exists());
	}

	@Test
	public void skinThemeOfVersion2IsListedOnlyWithItsInstaller() {
		// Without the installer, Snow drops out: three entries remain, and Red moves up to
		// position 1.
		shadowOf(app.getPackageManager()).removePackage("net.sskin.themeinstaller.snow");
		ThemeMainActivity main = Robolectric.buildActivity(ThemeMainActivity.class).setup().get();
		Adapter items = ((AdapterView<?>) main.findViewById(R.id.theme_grid)).getAdapter();
		assertEquals(3, items.getCount());
		assertEquals("Red", info(items, 1).title);
	}

	@Test
	public void applyWithoutFreeSpaceFailsAndStoresNothing() throws Exception {
		// Icons only: a theme succeeds when any part of it (icons, images, wallpapers) applies.
		write(zipTheme, zip("", "info.xml", "<theme><name>Blue</name></theme>",
				"application_icons/" + ICON + ".png", null));
		zipTheme.setLastModified(1000000000L);
		// Zero free and available blocks cannot meet the space reserve. So the apply fails,
		// nothing is stored, and no reload follows even after 600 ms.
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 0, 0);
		ThemeApplyActivity apply = openTheme(3);
		apply.findViewById(R.id.apply).performClick();
		waitForFinish(apply);

		assertEquals(app.getString(R.string.setting_theme_applying_failed), ShadowToast.getTextOfLatestToast());
		assertFalse(app.getSharedPreferences("resource_pref", Context.MODE_PRIVATE).getBoolean("theme_applied", false));
		assertFalse(new File(app.getFilesDir(), "custom_res/application_icons/" + ICON).exists());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertFalse(sentReload());
	}

	@Test
	public void themeForAnotherDensityAsksBeforeApplying() throws Exception {
		// A density of 120, which the test device does not have, makes apply ask first. The
		// activity stays open until the positive button is pressed.
		write(zipTheme, zip("", "info.xml", "<theme><name>Blue</name><density>120</density></theme>",
				"application_icons/" + ICON + ".png", null));
		zipTheme.setLastModified(1000000000L);
		ThemeApplyActivity apply = openTheme(3);
		apply.findViewById(R.id.apply).performClick();
		assertFalse(apply.isFinishing());
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.setting_theme_summary_apply_force2), shadowOf(ask).getMessage().toString());

		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitForFinish(apply);
		assertEquals(app.getString(R.string.setting_theme_applying_success), ShadowToast.getTextOfLatestToast());
		assertTrue(new File(app.getFilesDir(), "custom_res/application_icons/" + ICON).exists());
	}

	@Test
	public void densityWrittenWithSpacesIsRead() throws Exception {
		// The spaces around the number are trimmed, so the density parses as 120 and the theme
		// stays listed.
		write(zipTheme, zip("", "info.xml", "<theme><name>Blue</name><density> 120 </density></theme>",
				"application_icons/" + ICON + ".png", null));
		zipTheme.setLastModified(1000000000L);
		ThemeMainActivity main = Robolectric.buildActivity(ThemeMainActivity.class).setup().get();
		Adapter items = ((AdapterView<?>) main.findViewById(R.id.theme_grid)).getAdapter();
		assertEquals(4, items.getCount());
		assertEquals("Blue", info(items, 3).title);
		assertEquals(120, info(items, 3).density);
	}

	@Test
	public void themeWithoutASecondPreviewShowsItsThirdInTheSecondCell() throws Exception {
		// Only preview.png and preview3.png exist, so the gallery holds two cells, and the second
		// must show the third preview.
		write(zipTheme, zip("", "info.xml", "<theme><name>Blue</name></theme>",
				"preview.png", null, "preview3.png", null));
		zipTheme.setLastModified(1000000000L);
		ThemeApplyActivity apply = openTheme(3);
		TFGallery gallery = apply.findViewById(R.id.theme_gallery);
		assertEquals(2, gallery.getAdapter().getCount());
		// Waits for the second cell's image for up to 100 rounds of 20 ms.
		for (int i = 0; i < 100 && imageOf(gallery, 1) == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertNotNull(imageOf(gallery, 0));
		assertNotNull(imageOf(gallery, 1));
	}

	@Test
	public void deletesZipThemeAndUninstallsSkinTheme() {
		ThemeMainActivity main = Robolectric.buildActivity(ThemeMainActivity.class).setup().get();
		AdapterView<?> grid = main.findViewById(R.id.theme_grid);
		// A look at the list view first, then back to the grid.
		View viewMode = main.findViewById(R.id.theme_view_mode);
		// Switching to the list and back must leave the grid working for the long presses below.
		viewMode.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		viewMode.performClick();

		// Position 3 is Blue: deleting it removes the zip file and leaves three entries.
		longPressAndConfirm(main, grid, 3);
		assertFalse(zipTheme.exists());
		assertEquals(3, grid.getAdapter().getCount());

		// Blue was last, so position 1 is still Snow. Deleting it removes the .thm file and also
		// starts an uninstall of its installer package.
		longPressAndConfirm(main, grid, 1);
		assertFalse(skinTheme.exists());
		assertEquals(2, grid.getAdapter().getCount());
		Intent uninstall = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
		assertEquals("package:net.sskin.themeinstaller.snow", uninstall.getDataString());

		// The list view shows the same themes.
		viewMode.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AdapterView<?> list = main.findViewById(R.id.theme_list);
		assertEquals(2, list.getAdapter().getCount());
		// Both rows are laid out as children, not only counted by the adapter.
		assertEquals(2, list.getChildCount());
		assertEquals("Red", ((TextView) list.getChildAt(1).findViewById(R.id.theme_title)).getText().toString());
	}

	@Test
	public void moreThemesButtonStartsStoreSearch() {
		ThemeMainActivity main = Robolectric.buildActivity(ThemeMainActivity.class).setup().get();
		main.findViewById(R.id.theme_market).performClick();
		Intent search = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, search.getAction());
		assertTrue(search.getDataString().startsWith("market://search"));
	}

	@Test
	public void wallpaperChooserSetsDrawerBackgroundFromTheme() throws Exception {
		// The type extra selects the drawer background. Only Blue holds that image, so the gallery
		// has one entry.
		Intent intent = new Intent(app, ThemeWallpaperChooser.class).putExtra("type", "allappsbg");
		ThemeWallpaperChooser chooser = Robolectric.buildActivity(ThemeWallpaperChooser.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		TFGallery gallery = chooser.findViewById(R.id.wallpaper_gallery);
		// Only Blue holds images/apps_wallpaper.
		assertEquals(1, gallery.getAdapter().getCount());
		// A tap on the thumbnail shows the theme's background large above the thumbnails and the Apply button.
		View thumbnail = gallery.getChildAt(0);
		long now = SystemClock.uptimeMillis();
		// Touches land at the thumbnail's center, for example (50, 40) for a thumbnail spanning 0
		// to 100 across and 0 to 80 down.
		float x = (thumbnail.getLeft() + thumbnail.getRight()) / 2f, y = (thumbnail.getTop() + thumbnail.getBottom()) / 2f;
		gallery.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		// The up event comes 50 ms after the down event, so the gesture is a tap rather than a
		// long press.
		gallery.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		// Waits up to 100 rounds of 20 ms for the large preview to load.
		for (int i = 0; i < 100 && chooser.previewView.getDrawable() == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertNotNull(chooser.previewView.getDrawable());
		View apply = chooser.findViewById(R.id.apply);
		// Layout checks from top to bottom: the preview is above the gallery, the gallery is above
		// the apply button, and the button lies inside its parent.
		assertTrue(0 < chooser.previewView.getHeight() && chooser.previewView.getBottom() <= gallery.getTop());
		assertTrue(thumbnail.getBottom() <= gallery.getHeight() && gallery.getBottom() <= apply.getTop());
		assertTrue(apply.getBottom() <= ((View) apply.getParent()).getHeight());

		apply.performClick();
		assertTrue(chooser.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
		// The result flags that the background was set directly, and the background file is
		// written before the activity finishes.
		assertTrue(shadowOf(chooser).getResultIntent().getBooleanExtra("direct", false));
		assertTrue(new File(app.getFilesDir(), "applist_background").exists());
	}

	/**
	 * Clicks a grid cell, passing the position as its id, and takes the intent started for result.
	 * It checks that this intent targets ThemeApplyActivity, then builds that activity from it.
	 * Position 0 is the default theme and 3 is Blue.
	 */
	private ThemeApplyActivity openTheme(int position) {
		ThemeMainActivity main = Robolectric.buildActivity(ThemeMainActivity.class).setup().get();
		AdapterView<?> grid = main.findViewById(R.id.theme_grid);
		grid.performItemClick(grid.getChildAt(position), position, position);
		Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(ThemeApplyActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(ThemeApplyActivity.class, intent).setup().get();
	}

	private static Object imageOf(TFGallery gallery, int position) {
		// getChildAt counts only laid-out cells, so the first visible position is subtracted. A
		// cell that is not laid out yields null, which keeps callers polling.
		View cell = gallery.getChildAt(position - gallery.getFirstVisiblePosition());
		return cell == null ? null : ((android.widget.ImageView) cell.findViewById(R.id.gallery_image)).getDrawable();
	}

	/**
	 * Opens the cell's context menu, which stores the chosen entry in selectedEntry. It then picks
	 * item id 2 for an entry with a package name and 1 otherwise, confirms the dialog, and expects
	 * the selection to be cleared.
	 */
	private void longPressAndConfirm(ThemeMainActivity main, AdapterView<?> grid, int position) {
		View cell = grid.getChildAt(position);
		assertTrue(grid.showContextMenuForChild(cell));
		main.onContextItemSelected(new org.robolectric.fakes.RoboMenuItem(
				main.selectedEntry.themeInfo.packageName != null ? 2 : 1));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(main.selectedEntry);
	}

	private void waitForFinish(Activity activity) throws InterruptedException {
		// Up to 200 rounds of 20 ms, about 4 s, before the final assert fails.
		for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(activity.isFinishing());
	}

	private boolean sentReload() {
		// Any broadcast with the reload action counts, whatever its extras.
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		for (Intent i : sent) {
			if ("com.prinedex.intent.action.RELOAD_LAUNCHER".equals(i.getAction())) {
				return true;
			}
		}
		return false;
	}

	private static ThemeInfo info(Adapter items, int position) {
		// Adapter items are ThemeItemHolder objects, whose themeInfo holds the parsed theme.
		return ((ThemeItemHolder) items.getItem(position)).themeInfo;
	}

	/** Pairs of entry name and text; a null text stands for a small PNG. */
	public static byte[] zip(String prefix, String... entries) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream out = new ZipOutputStream(bytes);
		// Entries come in name and text pairs. An odd-length array throws at entries[i + 1].
		for (int i = 0; i < entries.length; i += 2) {
			out.putNextEntry(new ZipEntry(prefix + entries[i]));
			if (entries[i + 1] != null) {
				out.write(entries[i + 1].getBytes("UTF-8"));
			} else {
				// Makes a solid 8x8 image and writes it as a PNG; the quality value does not
				// affect PNG output.
				Bitmap b = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
				b.eraseColor(0xff3366cc);
				b.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			out.closeEntry();
		}
		// Closing writes the zip's central directory; without it, the returned bytes would not
		// form a complete archive.
		out.close();
		return bytes.toByteArray();
	}

	private static void write(File f, byte[] data) throws Exception {
		// Replaces any earlier contents, which is what lets tests rewrite Blue after setUp.
		FileOutputStream out = new FileOutputStream(f);
		out.write(data);
		out.close();
	}
}
