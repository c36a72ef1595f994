/*
 * Drives the page overview with real touch input, then checks the page count, the stored
 * preferences and the favorites table. Each test opens the overview with a pinch. It finds where a
 * button, mark or page is drawn by calling the switcher's own layout methods or reading its page
 * rects through reflection. It then taps, long-presses or drags there with WorkspaceDragTest's
 * finger helpers and settles before asserting. setUp must run first, so the screen takes touches
 * and the Mail app exists for any favorite a test adds.
 */
package com.prinedex.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Rect;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The page overview's buttons and marks: the add button adds a page, the panel button removes the
 * last one and a page's menu removes that page (asking first when it holds items), and the default-page mark dragged onto another page
 * makes that page the default.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkspacePagesTest {

	@Before
	public void setUp() {
		WorkspaceDragTest.touchScreen();
		LauncherTest.installApp(LauncherTest.MAIL, "Mail");
	}

	/** Where the overview draws a button or mark, in screen coordinates (its own layout code). */
	static float[] onScreen(Launcher launcher, String compute, Object... args) throws Exception {
		Workspace$WorkspaceSwitcher switcher = launcher.getWorkspace().mWorkspaceSwitcher;
		Rect r = new Rect();
		// Reflection matches the compute method by exact parameter types: each argument's runtime
		// class, followed by Rect for the out-parameter. A method declared with a supertype or
		// primitive parameter, for example int where a boxed Integer is passed, is not found and
		// getDeclaredMethod throws.
		Class<?>[] types = new Class<?>[args.length + 1];
		Object[] values = new Object[args.length + 1];
		for (int i = 0; i < args.length; i++) {
			types[i] = args[i].getClass();
			values[i] = args[i];
		}
		types[args.length] = Rect.class;
		values[args.length] = r;
		Method m = Workspace$WorkspaceSwitcher.class.getDeclaredMethod(compute, types);
		m.setAccessible(true);
		m.invoke(switcher, values);
		// The method fills r in the workspace's own coordinates, and adding the workspace's screen
		// origin turns its centre into a screen point. For example, origin (0, 50) and a rect
		// centred at (120, 300) give (120, 350).
		int[] origin = new int[2];
		launcher.getWorkspace().getLocationOnScreen(origin);
		return new float[] { origin[0] + r.exactCenterX(), origin[1] + r.exactCenterY() };
	}

	/**
	 * Reads the switcher's private pageRects array. page must be below the array's length, or the
	 * access throws ArrayIndexOutOfBoundsException.
	 */
	static Rect pageRect(Launcher launcher, int page) throws Exception {
		Field f = Workspace$WorkspaceSwitcher.class.getDeclaredField("pageRects");
		f.setAccessible(true);
		return ((Rect[]) f.get(launcher.getWorkspace().mWorkspaceSwitcher))[page];
	}

	/**
	 * A tap is a down and an up at the same point with no move in between. Settling afterwards
	 * lets whatever the tap started finish before the caller asserts.
	 */
	static void tap(Launcher launcher, float[] p) throws Exception {
		WorkspaceDragTest.Finger finger = new WorkspaceDragTest.Finger(launcher);
		finger.down(p);
		finger.up();
		WorkspaceDragTest.settle(launcher);
	}

	/**
	 * Settling after the pinch means callers see the overview in its final layout, not part-way
	 * through opening.
	 */
	static Launcher openOverview() throws Exception {
		Launcher launcher = LauncherTest.startLauncher();
		WorkspaceSwitcherTest.pinchIn(launcher);
		WorkspaceDragTest.settle(launcher);
		return launcher;
	}

	@Test
	public void theAddButtonAddsAPageAndSavesTheCount() throws Exception {
		Launcher launcher = openOverview();
		int pages = launcher.getWorkspace().getChildCount();

		tap(launcher, onScreen(launcher, "computeAddButtonRect"));

		assertEquals(pages + 1, launcher.getWorkspace().getChildCount());
		assertEquals(pages + 1, launcher.getSharedPreferences("launcher_spare", 0).getInt("workspace_screen_count", 0));
	}

	@Test
	public void thePanelButtonRemovesTheLastPageWithItsItemsOnceConfirmed() throws Exception {
		// Page 4 must be the last page for this item to be deleted along with it, and holding an
		// item is what makes the removal ask for confirmation.
		LauncherTest.addFavorite(1, "Mail", LauncherTest.MAIL, 4, 0, 0);
		Launcher launcher = openOverview();
		int pages = launcher.getWorkspace().getChildCount();

		tap(launcher, onScreen(launcher, "computePanelRect"));
		// Nothing is removed while the confirmation is up: the page count is unchanged until the
		// positive button is clicked.
		assertEquals(pages, launcher.getWorkspace().getChildCount());
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(confirm);
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		WorkspaceDragTest.settle(launcher);

		assertEquals(pages - 1, launcher.getWorkspace().getChildCount());
		// The favorite's row must be gone from the table, not only its view.
		Cursor c = launcher.getContentResolver().query(LauncherSettings.Favorites.CONTENT_URI, null, "_id=1", null, null);
		assertFalse(c.moveToFirst());
		c.close();
	}

	@Test
	public void thePageMenusRemoveEntryAsksFirstWhenThePageHoldsItems() throws Exception {
		// Page 2 holds an item, so the menu's remove entry must ask first instead of removing the
		// page at once.
		LauncherTest.addFavorite(1, "Mail", LauncherTest.MAIL, 2, 0, 0);
		Launcher launcher = openOverview();
		int pages = launcher.getWorkspace().getChildCount();

		WorkspaceDragTest.Finger finger = new WorkspaceDragTest.Finger(launcher);
		finger.down(WorkspaceSwitcherTest.preview(launcher.getWorkspace(), 2));
		// A long press on a page's preview opens that page's bubble menu. The remove entry is then
		// found by its localized label.
		finger.holdForLongPress();
		finger.up();
		WorkspaceDragTest.settle(launcher);
		WorkspaceBubbleMenuTest.findEntry(WorkspaceBubbleMenuTest.findBubbleMenu(launcher),
				launcher.getString(R.string.workspace_switcher_context_menu_remove)).performClick();
		WorkspaceDragTest.settle(launcher);

		assertEquals(pages, launcher.getWorkspace().getChildCount());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		WorkspaceDragTest.settle(launcher);
		assertEquals(pages - 1, launcher.getWorkspace().getChildCount());
	}

	@Test
	public void theDefaultPageMarkDraggedOntoAnotherPageMakesItTheDefault() throws Exception {
		// A full first page: the mark's drag passes over its icons, which take no part in it.
		for (int cell = 0; cell < 16; cell++) {
			// Cells 0 to 15 fill a 4 x 4 grid row by row; for example, cell 5 lands at column 1,
			// row 1.
			LauncherTest.addFavorite(100 + cell, "Mail", LauncherTest.MAIL, 0, cell % 4, cell / 4);
		}
		Launcher launcher = openOverview();
		int home = Launcher.getDefaultScreen();
		// The target is page 3 unless page 3 is already the default, in which case it is page 1,
		// so the drag always moves the mark.
		int other = home == 3 ? 1 : 3;

		// The drag starts at the centre of the mark's drop rect, computed from the default page's
		// rect, and ends inside the other page's preview.
		WorkspaceDragTest.drag(launcher, onScreen(launcher, "computeDropRect", pageRect(launcher, home)), WorkspaceSwitcherTest.preview(launcher.getWorkspace(), other));

		assertEquals(other, Launcher.getDefaultScreen());
		assertEquals(other, launcher.getSharedPreferences("launcher_spare", 0).getInt("workspace_default_screen", -1));
		Launcher.setDefaultScreen(home); // a static: the next test's launcher starts without prefs
	}
}
