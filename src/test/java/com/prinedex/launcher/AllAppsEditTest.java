package com.prinedex.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * Edit mode of the drawer: an app dragged to the screen edge goes to the next page, and its place
 * there is saved in the allapps table.
 */
@RunWith(RobolectricTestRunner.class)
public class AllAppsEditTest {

	private static void send(View root, long down, int action, float x, float y) {
		MotionEvent ev = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
		root.dispatchTouchEvent(ev);
		ev.recycle();
	}

	/**
	 * Lets time pass on the main thread in 4 ms steps, the menu's scroll moving on every 16 ms as a
	 * drawn frame moves it (the edit mode's icons can't be drawn on Robolectric's canvas).
	 */
	private static void pass(View menu, long ms) {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		for (long t = 0; t < ms; t += 4) {
			ShadowSystemClock.advanceBy(Duration.ofMillis(4));
			for (int n = 0; n < 100 && !looper.isIdle(); n++) looper.runOneTask();
			if (t % 16 == 0) menu.computeScroll();
		}
	}

	private AllApps2D drawer;
	private AllAppsMenu menu;
	private int perPage;
	private ApplicationInfo app;
	private View root;
	private long down;
	private float y;

	/**
	 * Opens the drawer in edit mode with thirty more apps, picks up the app in the middle of the
	 * first page and holds it at the right edge until the drawer turns to the next page.
	 */
	private void holdTheMiddleAppAtTheRightEdge() throws Exception {
		WorkspaceDragTest.touchScreen();
		for (int i = 10; i < 40; i++) {
			LauncherTest.installApp(new ComponentName("com.example.app" + i, "com.example.app" + i + ".Main"), "App " + i);
		}
		Launcher launcher = LauncherTest.startLauncher();
		drawer = LauncherTest.openDrawer(launcher);
		drawer.setEditing(true);
		StartLauncher.settle();
		menu = drawer.menu;
		perPage = menu.getItemsPerPage();
		assertTrue(menu.getPageCount() >= 2);
		app = null;
		for (Object o : drawer.getAppList()) {
			if (((ApplicationInfo) o).appIndex == perPage / 2) app = (ApplicationInfo) o;
		}

		int[] xy = new int[2];
		menu.getItemLocationOnScreen(perPage / 2, xy);
		root = launcher.getWindow().getDecorView();
		y = xy[1] + menu.getCellHeight() / 2f;
		down = SystemClock.uptimeMillis();
		send(root, down, MotionEvent.ACTION_DOWN, xy[0] + menu.getCellWidth() / 2f, y);
		pass(menu, ViewConfiguration.getLongPressTimeout() + 100);
		for (int i = 1; i <= 10; i++) {
			pass(menu, 12);
			send(root, down, MotionEvent.ACTION_MOVE, xy[0] + (root.getWidth() - 2 - xy[0]) * i / 10f, y);
		}
		pass(menu, 1500); // at the edge the drawer turns to the next page
		assertEquals(1f, menu.getPageScrollPosition(), 0.01f);
	}

	/** The finger slides back along the row until the app takes a slot on the shown page. */
	private float slideBackOntoThePage() {
		float x = root.getWidth() - 2;
		while (x > 0 && app.appIndex < perPage) {
			x -= 4;
			pass(menu, 12);
			send(root, down, MotionEvent.ACTION_MOVE, x, y);
		}
		return x;
	}

	@Test
	public void anAppDraggedToTheNextPageStaysThere() throws Exception {
		holdTheMiddleAppAtTheRightEdge();
		float x = slideBackOntoThePage();
		pass(menu, 500);
		send(root, down, MotionEvent.ACTION_UP, x, y);
		StartLauncher.settle();
		drawer.setEditing(false);
		StartLauncher.settle();

		assertEquals(1, app.appIndex / perPage);
		SQLiteDatabase db = SQLiteDatabase.openDatabase(
				RuntimeEnvironment.getApplication().getDatabasePath("launcher.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
		Cursor c = db.query("allapps", new String[] { "appIndex" }, "_id=?", new String[] { String.valueOf(app.itemId) }, null, null, null);
		assertTrue(c.moveToFirst());
		assertEquals(app.appIndex, c.getInt(0));
		c.close();
		db.close();
	}

	@Test
	public void anAppWhoseDragIsCancelledGoesBackToItsSlot() throws Exception {
		holdTheMiddleAppAtTheRightEdge();
		float x = slideBackOntoThePage();
		// The system takes the gesture: no target gets the drop.
		send(root, down, MotionEvent.ACTION_CANCEL, x, y);
		StartLauncher.settle();

		assertEquals(perPage / 2, app.appIndex);
	}
}
