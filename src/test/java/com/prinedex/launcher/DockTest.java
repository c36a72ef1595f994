/*
 * Drives the launcher's dock with synthetic touches from WorkspaceDragTest's Finger under
 * Robolectric, then checks the window, the saved favorites rows or the launcher's state. Each test
 * seeds the favorites table with LauncherTest.addFavorite before startLauncher, so the launcher
 * loads that layout. The arguments after the component are screen, cell x and cell y, as the
 * readItem checks below confirm. Each test calls settle or pass after its gesture before it
 * asserts. longPressAndLetGo is also used by FolderDropTest.
 */
package com.prinedex.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * The dock from the launcher's start: a tap launches, a drop puts an item in a slot, a swipe along
 * it changes its page and one out of it shows the quick settings, its drawer button opens the
 * drawer, a long press offers its item's menu, and the lock keeps its items where they are. The
 * dock opens on its home page, its second page (screen -2).
 */
@RunWith(RobolectricTestRunner.class)
public class DockTest {

	@Before
	public void setUp() {
		WorkspaceDragTest.touchScreen();
		LauncherTest.installApp(LauncherTest.MAIL, "Mail");
		LauncherTest.installApp(LauncherTest.MAPS, "Maps");
	}

	@Test
	public void tapOnADockItemStartsItsApp() throws Exception {
		// Maps goes on screen -2, the dock's home page, at cell 0, 0, with id 1 so its row can be
		// read back later.
		LauncherTest.addFavorite(1, "Maps", LauncherTest.MAPS, -2, 0, 0);
		Launcher launcher = LauncherTest.startLauncher();

		WorkspaceDragTest.Finger finger = new WorkspaceDragTest.Finger(launcher);
		finger.down(WorkspaceDragTest.centre(LauncherTest.findByTitle(launcher.getDockContainer(), "Maps")));
		finger.up();
		WorkspaceDragTest.pass(launcher.getWindow().getDecorView(), 100);

		// Robolectric records each started activity; if the tap launched nothing this is null and
		// the test fails at getComponent.
		Intent started = shadowOf(launcher).getNextStartedActivity();
		assertEquals(LauncherTest.MAPS, started.getComponent());
	}

	/**
	 * Native graphics mode makes Robolectric really rasterize views, which pixelAt needs;
	 * otherwise the two samples below would not reflect what the icon draws.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aSavedDockItemShowsAfterTheStart() throws Exception {
		LauncherTest.addFavorite(1, "Maps", LauncherTest.MAPS, -2, 0, 0);
		Launcher launcher = LauncherTest.startLauncher();
		WorkspaceDragTest.settle(launcher);

		DockScreen dock = (DockScreen) launcher.getDockContainer().getChildAt(1);
		View maps = dock.getTopChildAt(0);
		assertEquals("Maps", String.valueOf(((ShortcutInfo) maps.getTag()).title));
		// Walks from the icon up through each parent that is a View, stopping at the root whose
		// parent is not one, and requires each to be VISIBLE; toString in the message names the
		// ancestor that fails.
		for (View v = maps; v instanceof View; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
			assertEquals(v.toString(), View.VISIBLE, v.getVisibility());
		}
		Rect shown = new Rect();
		assertTrue(maps.getGlobalVisibleRect(shown));
		// The visible rect must cover the icon's whole area, so no ancestor clips any of it.
		assertEquals(maps.getWidth() * maps.getHeight(), shown.width() * shown.height());
		// What the window draws at the icon's place changes when the icon is taken away.
		int drawn = pixelAt(launcher, shown.centerX(), shown.top + maps.getPaddingTop() + 8);
		// The sample sits on the centre column a few pixels below the top padding; hiding the icon
		// and redrawing must change it, so that pixel came from the icon.
		maps.setVisibility(View.INVISIBLE);
		assertNotEquals(drawn, pixelAt(launcher, shown.centerX(), shown.top + maps.getPaddingTop() + 8));
	}

	/**
	 * Draws the whole decor view into a new ARGB_8888 bitmap of its own size and returns the
	 * packed ARGB colour at (x, y); every call redraws everything, and x and y must lie inside the
	 * view or getPixel throws.
	 */
	static int pixelAt(Launcher launcher, int x, int y) {
		View root = launcher.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		return bitmap.getPixel(x, y);
	}

	@Test
	public void anIconDroppedOnAnEmptySlotIsSavedInTheDock() throws Exception {
		LauncherTest.addFavorite(1, "Mail", LauncherTest.MAIL, 0, 0, 0);
		Launcher launcher = LauncherTest.startLauncher();
		DockScreen dock = (DockScreen) launcher.getDockContainer().getChildAt(1);

		WorkspaceDragTest.drag(launcher, WorkspaceDragTest.centre(LauncherTest.findByTitle(launcher.getWorkspace(), "Mail")), WorkspaceDragTest.centre(dock.getChildAt(1)));

		// The row, as these checks read it, holds container, screen, cell x and cell y: container
		// -100 (the same value a workspace icon has), screen -2, and slot 1 for the dock page's
		// child 1 it was dropped on.
		long[] row = WorkspaceDragTest.readItem(1);
		assertEquals(-100, row[0]);
		assertEquals(-2, row[1]);
		assertEquals(1, row[2]);
	}

	@Test
	public void theLockedDockKeepsItsItems() throws Exception {
		LauncherTest.addFavorite(1, "Maps", LauncherTest.MAPS, -2, 0, 0);
		Launcher launcher = LauncherTest.startLauncher();
		// With the lock on, the drop on workspace cell 1, 1 is refused with a toast and the row
		// keeps screen -2, cell 0.
		launcher.setLocked(true);
		View maps = LauncherTest.findByTitle(launcher.getDockContainer(), "Maps");

		WorkspaceDragTest.drag(launcher, WorkspaceDragTest.centre(maps), WorkspaceDragTest.cellCentre((CellLayout) launcher.getWorkspace().getChildAt(0), 1, 1));

		assertEquals(launcher.getString(R.string.this_page_is_locked), ShadowToast.getTextOfLatestToast());
		long[] row = WorkspaceDragTest.readItem(1);
		assertEquals(-2, row[1]);
		assertEquals(0, row[2]);
	}

	@Test
	public void aSwipeOnTheDockShowsItsNextPage() throws Exception {
		Launcher launcher = LauncherTest.startLauncher();
		ViewGroup dock = launcher.getDockContainer();
		float[] c = WorkspaceDragTest.centre(dock);

		WorkspaceDragTest.Finger finger = new WorkspaceDragTest.Finger(launcher);
		// The finger goes from a third of the width right of the centre to a third left of it, a
		// leftward swipe of two thirds of the dock.
		finger.down(new float[] { c[0] + dock.getWidth() / 3f, c[1] });
		finger.moveTo(new float[] { c[0] - dock.getWidth() / 3f, c[1] });
		finger.up();
		WorkspaceDragTest.settle(launcher);

		int[] p = new int[2];
		// Child 2 is the page after the home page; once the swipe settles its left edge must sit
		// at screen x 0.
		dock.getChildAt(2).getLocationOnScreen(p);
		assertEquals(0, p[0]);
	}

	@Test
	public void theDockCatchesUpWithAFingerThatRestsMidSwipe() throws Exception {
		Launcher launcher = LauncherTest.startLauncher();
		ViewGroup dock = launcher.getDockContainer();
		View root = launcher.getWindow().getDecorView();
		float[] c = WorkspaceDragTest.centre(dock);
		WorkspaceDragTest.Finger finger = new WorkspaceDragTest.Finger(launcher);
		finger.down(new float[] { c[0] + 60, c[1] });
		finger.moveTo(new float[] { c[0] + 30, c[1] }); // past the touch slop: the dock follows
		WorkspaceDragTest.pass(root, 300);
		int before = dock.getScrollX();

		// send delivers one raw move from c+30 to c-30, 60 px further left; the scroll must grow
		// by that 60, within 1, once the dock has caught up.
		finger.send(MotionEvent.ACTION_MOVE, c[0] - 30, c[1]);
		Thread.sleep(50); // the finger rests; the dock's follow step reads the real clock
		WorkspaceDragTest.pass(root, 1000);

		assertEquals(60, dock.getScrollX() - before, 1);
		finger.up();
	}

	@Test
	public void theDrawerButtonOpensTheDrawer() throws Exception {
		Launcher launcher = LauncherTest.startLauncher();
		// Child 4 of the home page is a slot whose last child is the drawer button.
		ViewGroup slot = (ViewGroup) ((ViewGroup) launcher.getDockContainer().getChildAt(1)).getChildAt(4);
		View button = slot.getChildAt(slot.getChildCount() - 1);

		WorkspaceDragTest.Finger finger = new WorkspaceDragTest.Finger(launcher);
		finger.down(WorkspaceDragTest.centre(button));
		finger.up();
		WorkspaceDragTest.settle(launcher);

		assertTrue(launcher.isAllAppsVisible());
	}

	/**
	 * Long-presses the view's centre, lifts the finger and settles, so the menu or dialog the
	 * press opens exists when the caller looks for it.
	 */
	static void longPressAndLetGo(Launcher launcher, View view) throws Exception {
		WorkspaceDragTest.Finger finger = new WorkspaceDragTest.Finger(launcher);
		finger.down(WorkspaceDragTest.centre(view));
		finger.holdForLongPress();
		finger.up();
		WorkspaceDragTest.settle(launcher);
	}

	@Test
	public void aDockItemsMenuPutsItsAppUnderTheLaunchLock() throws Exception {
		LauncherTest.addFavorite(1, "Maps", LauncherTest.MAPS, -2, 0, 0);
		Launcher launcher = LauncherTest.startLauncher();

		longPressAndLetGo(launcher, LauncherTest.findByTitle(launcher.getDockContainer(), "Maps"));
		WorkspaceBubbleMenuTest.findEntry(WorkspaceBubbleMenuTest.findBubbleMenu(launcher),
				launcher.getString(R.string.v_app_mode_apply)).performClick();
		WorkspaceDragTest.settle(launcher);

		String[] locked = ((LauncherApplication) launcher.getApplication()).lockSettings.toArray();
		assertTrue(java.util.Arrays.asList(locked).contains(LauncherTest.MAPS.flattenToString()));
	}

	@Test
	public void aSwipeUpOutOfTheDockShowsTheQuickSettings() throws Exception {
		Launcher launcher = LauncherTest.startLauncher();
		float[] c = WorkspaceDragTest.centre(launcher.getDockContainer());

		WorkspaceDragTest.Finger finger = new WorkspaceDragTest.Finger(launcher);
		finger.down(new float[] { c[0] + 30, c[1] });
		finger.moveTo(new float[] { c[0] + 30, c[1] - 120 });
		finger.up();
		WorkspaceDragTest.settle(launcher);

		QuickSettingZone zone = (QuickSettingZone) launcher.findViewById(R.id.quick_setting_zone);
		assertTrue(zone.isExpanded());
	}
}
