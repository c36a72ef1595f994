/*
 * Drives the running launcher with made-up touch events and a clock stepped by hand, and holds the
 * helpers the other launcher tests share. Finger sends events to the decor view. pass moves time
 * forward and runs the main looper. settle also waits for the model's worker handler, and readItem
 * reads a row back. A Finger fixes its down time when it is built, so each gesture needs a new
 * one.
 */
package com.prinedex.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The home screen's pages and drag and drop, as a finger does them on the running launcher.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkspaceDragTest {

	/** The screen is a touch screen: windows open in touch mode. */
	static void touchScreen() {
		// Must run before a launcher starts, so its window opens in touch mode.
		new Instrumentation().setInTouchMode(true);
	}

	@Before
	public void setUp() {
		touchScreen();
		LauncherTest.installApp(LauncherTest.MAIL, "Mail");
		LauncherTest.installApp(LauncherTest.MAPS, "Maps");
	}

	/** A finger on the launcher's window, in screen coordinates. */
	static class Finger {
		/**
		 * The decor view receives every event, so touches pass through the whole window as a real
		 * one would.
		 */
		final View root;
		/**
		 * Shared by every event of this finger, which ties them into one gesture.
		 */
		final long downTime = SystemClock.uptimeMillis();
		/**
		 * The last position sent; moveTo starts from it and up lifts there.
		 */
		float x, y;

		Finger(Launcher launcher) {
			root = launcher.getWindow().getDecorView();
		}

		void send(int action, float x, float y) {
			this.x = x;
			this.y = y;
			// The event time is the current, hand-stepped clock, and metaState is 0; the event is
			// recycled once the dispatch returns.
			MotionEvent ev = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
			root.dispatchTouchEvent(ev);
			ev.recycle();
		}

		void down(float[] p) {
			send(MotionEvent.ACTION_DOWN, p[0], p[1]);
		}

		/** Moves in small steps, 10 ms apart. */
		void moveTo(float[] p) {
			// Ten steps, each after 12 ms, for 120 ms in total; going from x 100 to 200 sends 110,
			// 120, and so on up to 200.
			float fromX = x, fromY = y;
			for (int i = 1; i <= 10; i++) {
				pass(root, 12);
				send(MotionEvent.ACTION_MOVE, fromX + (p[0] - fromX) * i / 10, fromY + (p[1] - fromY) * i / 10);
			}
		}

		void up() {
			send(MotionEvent.ACTION_UP, x, y);
		}

		void holdForLongPress() {
			// 100 ms past the system long press timeout, so the press surely counts as long.
			pass(root, ViewConfiguration.getLongPressTimeout() + 100);
		}
	}

	/**
	 * Lets time pass on the main thread in 4 ms steps, with a frame drawn every 16 ms, as on a
	 * running device (animators there repost themselves at once and rely on the clock moving on).
	 */
	static void pass(View root, long ms) {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		// Bitmap.createBitmap throws if the width or height is 0, so the root must already be laid
		// out.
		Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
		// For 1000 ms this gives 250 steps. At most 100 tasks run per step, which stops a task
		// that reposts itself from looping forever. Since t grows by 4, t % 16 == 0 draws a frame
		// at 0, 16, 32 and so on.
		for (long t = 0; t < ms; t += 4) {
			ShadowSystemClock.advanceBy(Duration.ofMillis(4));
			for (int n = 0; n < 100 && !looper.isIdle(); n++) looper.runOneTask();
			if (t % 16 == 0) root.draw(canvas);
		}
	}

	/** Lets the drop finish on screen and the database writes end. */
	static void settle(Launcher launcher) throws InterruptedException {
		View root = launcher.getWindow().getDecorView();
		// First a second of main-thread time for the drop animation.
		pass(root, 1000);
		final CountDownLatch written = new CountDownLatch(1);
		// The worker handler runs its messages in order, so the latch opens only after the writes
		// posted before it have run. await returns after 10 s even if the latch never opens.
		LauncherModel.sWorkerHandler.post(new Runnable() {
			public void run() {
				written.countDown();
			}
		});
		written.await(10, TimeUnit.SECONDS);
		// 100 ms more, so the main thread can handle what follows the finished writes.
		pass(root, 100);
	}

	/** A long press at from, a move to to, and the finger lifted there. */
	static void drag(Launcher launcher, float[] from, float[] to) throws Exception {
		Finger finger = new Finger(launcher);
		finger.down(from);
		// The hold comes before the move, so the launcher starts a drag instead of a page swipe.
		finger.holdForLongPress();
		finger.moveTo(to);
		finger.up();
		settle(launcher);
	}

	static float[] centre(View v) {
		int[] p = new int[2];
		v.getLocationOnScreen(p);
		// In screen coordinates: a view at 40,100 that is 80 by 120 gives 80,160.
		return new float[] { p[0] + v.getWidth() / 2f, p[1] + v.getHeight() / 2f };
	}

	/** Centre of a cell of a page on the screen. */
	static float[] cellCentre(CellLayout page, int cellX, int cellY) {
		int[] p = new int[2];
		// cellToPixel gives the cell's top left within the page; the page's screen origin and half
		// a cell are added on top.
		page.cellToPixel(cellX, cellY, p);
		int[] origin = new int[2];
		page.getLocationOnScreen(origin);
		return new float[] { origin[0] + p[0] + page.getCellWidth() / 2f, origin[1] + p[1] + page.getCellHeight() / 2f };
	}

	static long[] readItem(long id) {
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(LauncherSettings.Favorites.CONTENT_URI,
				new String[] { "container", "screen", "cellX", "cellY" }, "_id=" + id, null, null);
		try {
			assertTrue(c.moveToFirst());
			return new long[] { c.getLong(0), c.getLong(1), c.getLong(2), c.getLong(3) };
		} finally {
			c.close();
		}
	}

	@Test
	public void swipeLeftShowsTheNextPageAndMovesTheMarker() throws Exception {
		Launcher launcher = LauncherTest.startLauncher();
		Workspace workspace = launcher.getWorkspace();
		int start = workspace.getCurrentScreen();
		float[] c = centre(workspace);

		Finger finger = new Finger(launcher);
		// From a third of the width right of centre to a third left of it, a leftward swipe of two
		// thirds of the page.
		finger.down(new float[] { c[0] + workspace.getWidth() / 3f, c[1] });
		finger.moveTo(new float[] { c[0] - workspace.getWidth() / 3f, c[1] });
		finger.up();
		settle(launcher);

		assertEquals(start + 1, workspace.getCurrentScreen());
		// The page indicator's position is a float, so it is rounded before being compared.
		assertEquals(start + 1, Math.round(launcher.getPageIndicator().getPosition()));
	}

	@Test
	public void dragAnIconToAnotherCellSavesItThere() throws Exception {
		LauncherTest.addFavorite(1, "Mail", LauncherTest.MAIL, 0, 0, 0);
		Launcher launcher = LauncherTest.startLauncher();
		CellLayout page = (CellLayout) launcher.getWorkspace().getChildAt(0);
		View mail = LauncherTest.findByTitle(page, "Mail");

		drag(launcher, centre(mail), cellCentre(page, 2, 1));

		long[] row = readItem(1);
		// Still on the page, with container -100, on screen 0, now at cell 2,1; the view's own
		// layout params moved too.
		assertEquals(-100, row[0]);
		assertEquals(0, row[1]);
		assertEquals(2, row[2]);
		assertEquals(1, row[3]);
		assertEquals(2, ((CellLayout.LayoutParams) mail.getLayoutParams()).cellX);
	}

	@Test
	public void dropOnAnotherIconMakesAFolderHoldingBoth() throws Exception {
		LauncherTest.addFavorite(1, "Mail", LauncherTest.MAIL, 0, 0, 0);
		LauncherTest.addFavorite(2, "Maps", LauncherTest.MAPS, 0, 2, 0);
		Launcher launcher = LauncherTest.startLauncher();
		CellLayout page = (CellLayout) launcher.getWorkspace().getChildAt(0);

		drag(launcher, centre(LauncherTest.findByTitle(page, "Mail")), centre(LauncherTest.findByTitle(page, "Maps")));

		ExpandableFolderIcon folder = null;
		for (int i = 0; i < page.getChildCount(); i++) {
			if (page.getChildAt(i) instanceof ExpandableFolderIcon) folder = (ExpandableFolderIcon) page.getChildAt(i);
		}
		assertNotNull(folder);
		UserFolderInfo info = (UserFolderInfo) folder.getTag();
		// Both icons are in the new folder, and both rows now have the folder's id as their
		// container.
		assertEquals(2, info.getItems().size());
		assertEquals(info.itemId, readItem(1)[0]);
		assertEquals(info.itemId, readItem(2)[0]);
	}
}
