/*
 * Robolectric tests of the app drawer opened from a fresh launcher with three installed apps.
 * openDrawer installs them and opens the drawer; tapItem taps the centre of a menu slot's cell
 * with a DOWN and UP pair, lets the launcher settle and returns the component of the next started
 * activity, or null. The launch count is read straight from the allapps table of launcher.db, and
 * key events typed at the menu drive its search filter.
 */
package com.prinedex.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app drawer from the Launcher's start, with a few installed apps: the all-apps button opens
 * it, a tap on an app starts it and counts the launch in the allapps table, and typing filters it.
 */
@RunWith(RobolectricTestRunner.class)
public class AllAppsDrawerTest {
	/**
	 * The component names are shared with the other drawer tests, which install the same apps.
	 */
	static final ComponentName MAIL = new ComponentName("com.example.mail", "com.example.mail.Inbox");
	static final ComponentName MAPS = new ComponentName("com.example.maps", "com.example.maps.Map");
	static final ComponentName MUSIC = new ComponentName("com.example.music", "com.example.music.Player");

	private static AllApps2D openDrawer() throws Exception {
		LauncherTest.installApp(MAIL, "Mail");
		LauncherTest.installApp(MAPS, "Maps");
		LauncherTest.installApp(MUSIC, "Music");
		Launcher launcher = LauncherTest.startLauncher();
		return LauncherTest.openDrawer(launcher);
	}

	/**
	 * Takes a raw ArrayList because each element is cast to ApplicationInfo one at a time.
	 */
	private static ArrayList<String> titles(ArrayList apps) {
		ArrayList<String> titles = new ArrayList<String>();
		for (Object o : apps) {
			titles.add(String.valueOf(((ApplicationInfo) o).title));
		}
		return titles;
	}

	static void tap(View view, int x, int y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		// The UP comes 50 ms after the DOWN, well under the long-press timeout, so the pair is a
		// tap.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	private static void type(View view, int... keys) {
		for (int key : keys) {
			// Each key goes to the view as a DOWN and then an UP, as from a keyboard.
			view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
			view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
		}
	}

	@Test
	public void theAllAppsButtonOpensTheDrawerWithTheInstalledApps() throws Exception {
		AllApps2D drawer = openDrawer();

		assertEquals(View.VISIBLE, drawer.getVisibility());
		// The drawer is still animating right after it opens; the test checks its contents without
		// waiting for the animation to end.
		assertTrue(drawer.isAnimating());
		ArrayList<String> titles = titles(drawer.getAppList());
		assertTrue(titles.toString(), titles.contains("Mail") && titles.contains("Maps") && titles.contains("Music"));
	}

	/** Taps the item the menu shows at index (its page slot, or its row in a list). */
	static ComponentName tapItem(AllApps2D drawer, int index) throws Exception {
		AllAppsMenu menu = drawer.menu;
		int[] xy = new int[2];
		// getItemLocation gives the cell's top-left in the menu's own coordinates, which is why
		// the tap below is dispatched to the menu rather than to the window.
		menu.getItemLocation(index, xy);
		tap(menu, xy[0] + menu.getCellWidth() / 2, xy[1] + menu.getCellHeight() / 2);
		StartLauncher.settle();
		// The started activity is read from the application's shadow.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return started == null ? null : started.getComponent();
	}

	@Test
	public void aTapOnAnAppStartsItAndCountsTheLaunch() throws Exception {
		AllApps2D drawer = openDrawer();
		int index = titles(drawer.getAppList()).indexOf("Maps");
		ApplicationInfo maps = (ApplicationInfo) drawer.getAppList().get(index);

		// appIndex is the app's slot in the menu, so tapping that slot must start Maps.
		assertEquals(MAPS, tapItem(drawer, maps.appIndex));
		// launcher.db is opened read-only so the counter is read from the stored row itself.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(
				RuntimeEnvironment.getApplication().getDatabasePath("launcher.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
		Cursor c = db.query("allapps", new String[] { "executedCounter" }, "_id=?",
				new String[] { String.valueOf(maps.itemId) }, null, null, null);
		assertTrue(c.moveToFirst());
		// One tap gives an executedCounter of 1.
		assertEquals(1, c.getInt(0));
		c.close();
		db.close();
	}

	@Test
	public void typingFiltersTheAppsAndErasingShowsThemAll() throws Exception {
		AllApps2D drawer = openDrawer();

		drawer.openSearch();
		// Of Mail, Maps and Music only Music contains "mu", so slot 0 must hold Music.
		type(drawer.menu, KeyEvent.KEYCODE_M, KeyEvent.KEYCODE_U);
		assertEquals(MUSIC, tapItem(drawer, 0));

		// Two deletes clear both typed letters, and slot 0 is expected to hold Mail again.
		type(drawer.menu, KeyEvent.KEYCODE_DEL, KeyEvent.KEYCODE_DEL);
		assertEquals(MAIL, tapItem(drawer, 0));
	}
}
