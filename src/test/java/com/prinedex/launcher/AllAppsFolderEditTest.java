/*
 * Tests changes to an existing drawer folder made from Mail and Maps: which apps it holds, an app
 * dragged out of it, and the border colour picked for it. Each test first calls
 * openFolderOfMailAndMaps, which fills the three shared fields and leaves the folder window open.
 * Each test then checks both the in-memory folder and its allapps rows in launcher.db, read
 * through storedInt. Music is installed but kept out of the folder, so one test has an app to move
 * in.
 */
package com.prinedex.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * An existing drawer folder, opened with a tap: its option button edits which apps it holds, an app
 * dragged out over the dim layer leaves it, and the colour picked in its rename bar is kept; all are
 * stored in the allapps table.
 */
@RunWith(RobolectricTestRunner.class)
public class AllAppsFolderEditTest {
	/**
	 * Null until openFolderOfMailAndMaps runs at the start of each test.
	 */
	private Launcher launcher;
	private AllApps2D drawer;
	private MenuFolderInfo folder;

	/** Mail and Maps are put in a folder through the add space, then the folder is opened. */
	private void openFolderOfMailAndMaps() throws Exception {
		LauncherTest.installApp(AllAppsDrawerTest.MAIL, "Mail");
		LauncherTest.installApp(AllAppsDrawerTest.MAPS, "Maps");
		LauncherTest.installApp(AllAppsDrawerTest.MUSIC, "Music");
		launcher = LauncherTest.startLauncher();
		drawer = LauncherTest.openDrawer(launcher);
		folder = AllAppsFolderTest.collectIntoFolder(drawer, "Mail", "Maps");
		AllAppsFolderTest.tapItem(drawer, folder);
	}

	/**
	 * Opens launcher.db read-only and queries one column of allapps with a single bound argument.
	 * It returns the first matching row's value as an int. No match fails the test at moveToFirst;
	 * with several matches, only the first is read.
	 */
	private static int storedInt(String column, String where, String arg) {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(
				RuntimeEnvironment.getApplication().getDatabasePath("launcher.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
		Cursor c = db.query("allapps", new String[] { column }, where, new String[] { arg }, null, null, null);
		assertTrue(c.moveToFirst());
		int value = c.getInt(0);
		c.close();
		db.close();
		return value;
	}

	@Test
	public void theOptionButtonAddsAndRemovesTheFoldersApps() throws Exception {
		openFolderOfMailAndMaps();

		// The assertions below expect that clicking the boxes of Maps and Music takes Maps,
		// already in the folder, out and puts Music, outside it, in.
		drawer.getOpenFolder().findViewById(R.id.folder_option_button).performClick();
		StartLauncher.settle();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView list = (ListView) dialog.findViewById(R.id.appsort_list);
		// Row i of the adapter is paired with child i, so only laid-out rows are visited and the
		// list must be unscrolled for them to match.
		for (int i = 0; i < list.getChildCount(); i++) {
			ApplicationInfo row = (ApplicationInfo) list.getAdapter().getItem(i);
			CheckBox box = (CheckBox) list.getChildAt(i).findViewById(R.id.checkbox);
			if ("Maps".equals(String.valueOf(row.title)) || "Music".equals(String.valueOf(row.title))) {
				box.performClick();
			}
		}
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		StartLauncher.settle();

		// Mail stays and Music joins, so the count stays 2, while Maps is back in the drawer's
		// list and Music is gone from it.
		assertEquals(2, folder.items.size());
		assertTrue(AllAppsFolderTest.find(folder.items, "Music") != null && AllAppsFolderTest.find(folder.items, "Mail") != null);
		assertTrue(AllAppsFolderTest.find(drawer.getAppList(), "Maps") != null);
		assertTrue(AllAppsFolderTest.find(drawer.getAppList(), "Music") == null);
		// Rows are found by package name in the intent column: Music's container is the folder's
		// id, and Maps' is -1.
		assertEquals(folder.itemId, storedInt("container", "intent like ?", "%com.example.music%"));
		assertEquals(-1, storedInt("container", "intent like ?", "%com.example.maps%"));
	}

	@Test
	public void theColourPickedInTheRenameBarIsKept() throws Exception {
		openFolderOfMailAndMaps();
		int before = folder.borderColor;

		drawer.getOpenFolder().findViewById(R.id.folder_button_title).performClick();
		StartLauncher.settle();
		ColorPickerViewPaletteLimited picker =
				(ColorPickerViewPaletteLimited) drawer.getOpenFolder().findViewById(R.id.folder_color_picker);
		// The first swatch, or the second where the folder has the first colour already.
		int x = picker.getWidth() / 10 * ((before & 0xffffff) == (picker.getColor(0) & 0xffffff) ? 3 : 1);
		// The tap lands at a tenth or three tenths of the picker width and a quarter of its
		// height; a width of 500 gives x 50 or 150.
		AllAppsDrawerTest.tap(picker, x, picker.getHeight() / 4);
		// Enter is sent through the drawer, and the assertions expect the pick to be applied and
		// stored once it settles.
		drawer.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		StartLauncher.settle();

		int picked = picker.getSelectedColor();
		assertNotEquals(before, picked);
		assertEquals(picked, folder.borderColor);
		assertEquals(picked, storedInt("bordercolor", "_id=?", String.valueOf(folder.itemId)));
	}

	@Test
	public void anAppDraggedOutOverTheDimLayerLeavesTheFolder() throws Exception {
		openFolderOfMailAndMaps();
		ApplicationInfo maps = AllAppsFolderTest.find(folder.items, "Maps");
		// The Maps cell's screen centre is the grid's screen offset plus the cell's grid location
		// plus half a cell; offset 40, cell x 0 and width 120 give 100.
		MenuFolderGridView grid = (MenuFolderGridView) drawer.getOpenFolder().findViewById(R.id.folder_grid);
		int[] xy = new int[2];
		grid.getItemLocation(folder.items.indexOf(maps), xy);
		int[] at = new int[2];
		grid.getLocationOnScreen(at);
		android.view.View window = (android.view.View) drawer.getOpenFolder();
		int[] top = new int[2];
		window.getLocationOnScreen(top);
		android.view.View root = launcher.getWindow().getDecorView();

		WorkspaceDragTest.Finger finger = new WorkspaceDragTest.Finger(launcher);
		finger.down(new float[] { at[0] + xy[0] + grid.cellWidth / 2f, at[1] + xy[1] + grid.cellHeight / 2f });
		finger.holdForLongPress();
		// A point of the dim layer beside the folder window.
		float y = top[1] > root.getHeight() / 2 ? top[1] / 2f : (top[1] + window.getHeight() + root.getHeight()) / 2f;
		// If the window's top lies below half the root height, y is half that top; otherwise it is
		// midway between the window's bottom and the root's bottom. For example, top 100, window
		// 300 high and root 800 give (100+300+800)/2 = 600.
		finger.moveTo(new float[] { root.getWidth() / 2f, y });
		WorkspaceDragTest.pass(root, 300);
		finger.moveTo(new float[] { root.getWidth() / 2f + 20, y + 10 });
		finger.up();
		WorkspaceDragTest.settle(launcher);

		// Only Mail remains, the drawer list holds Maps and no null entry, and Maps' stored
		// container is -1.
		assertEquals(1, folder.items.size());
		assertTrue(drawer.getAppList().contains(maps) && !drawer.getAppList().contains(null));
		assertEquals(-1, storedInt("container", "intent like ?", "%com.example.maps%"));
	}
}
