/*
 * Exercises home-screen folders in the running launcher: favorites seeded with
 * LauncherTest.addFavorite are dragged with WorkspaceDragTest, and folder menus are reached by a
 * long press and an entry picked by its label. Dropping Mail on Maps makes the folder each test
 * starts from, and findFolder locates it on page 0. Results are read from the folder's
 * UserFolderInfo, from the favorites rows through readItem or a provider query, and, for the
 * rename, from a freshly started launcher.
 */
package com.prinedex.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Folders on the home screen: an icon dropped on a folder icon goes into that folder, and the
 * folder's bubble menu opens its window (whose items can be dragged out, and which renames and
 * colours the folder) or expands it in place.
 */
@RunWith(RobolectricTestRunner.class)
public class FolderDropTest {
	/**
	 * A third app, so a test can add an icon to a folder that already holds two.
	 */
	static final ComponentName CALC = new ComponentName("com.example.calc", "com.example.calc.Calc");

	@Before
	public void setUp() {
		WorkspaceDragTest.touchScreen();
		LauncherTest.installApp(LauncherTest.MAIL, "Mail");
		LauncherTest.installApp(LauncherTest.MAPS, "Maps");
		LauncherTest.installApp(CALC, "Calc");
	}

	static void drag(Launcher launcher, View from, float[] to) throws Exception {
		WorkspaceDragTest.drag(launcher, WorkspaceDragTest.centre(from), to);
	}

	/**
	 * Returns the first folder icon in the page's child order, or null when the page has none.
	 */
	static ExpandableFolderIcon findFolder(CellLayout page) {
		for (int i = 0; i < page.getChildCount(); i++) {
			if (page.getChildAt(i) instanceof ExpandableFolderIcon) return (ExpandableFolderIcon) page.getChildAt(i);
		}
		return null;
	}

	@Test
	public void anIconDroppedOnAFolderGoesIntoIt() throws Exception {
		LauncherTest.addFavorite(1, "Mail", LauncherTest.MAIL, 0, 0, 0);
		LauncherTest.addFavorite(2, "Maps", LauncherTest.MAPS, 0, 2, 0);
		// Calc sits at cell 0, 2, apart from Mail at 0, 0 and Maps at 2, 0, so the first drop
		// leaves it alone.
		LauncherTest.addFavorite(3, "Calc", CALC, 0, 0, 2);
		Launcher launcher = LauncherTest.startLauncher();
		CellLayout page = (CellLayout) launcher.getWorkspace().getChildAt(0);
		drag(launcher, LauncherTest.findByTitle(page, "Mail"), WorkspaceDragTest.centre(LauncherTest.findByTitle(page, "Maps")));
		ExpandableFolderIcon folder = findFolder(page);
		assertNotNull(folder);

		drag(launcher, LauncherTest.findByTitle(page, "Calc"), WorkspaceDragTest.centre(folder));

		UserFolderInfo info = (UserFolderInfo) folder.getTag();
		assertEquals(3, info.getItems().size());
		// Calc's row now names the folder's item id as its container.
		assertEquals(info.itemId, WorkspaceDragTest.readItem(3)[0]);
	}

	/** Mail dropped on Maps makes a folder; its bubble menu's edit entry opens the folder's window. */
	private static Folder openWindowOfNewFolder(Launcher launcher, CellLayout page) throws Exception {
		drag(launcher, LauncherTest.findByTitle(page, "Mail"), WorkspaceDragTest.centre(LauncherTest.findByTitle(page, "Maps")));
		DockTest.longPressAndLetGo(launcher, findFolder(page));
		WorkspaceBubbleMenuTest.findEntry(WorkspaceBubbleMenuTest.findBubbleMenu(launcher),
				launcher.getString(R.string.menuitem_edit)).performClick();
		WorkspaceDragTest.settle(launcher);
		// Null if the edit entry opened no window; callers assert on it.
		return launcher.getOpenFolder();
	}

	@Test
	public void theFolderMenusEditEntryOpensTheFolderWindowWhoseItemsGoOutOntoThePage() throws Exception {
		LauncherTest.addFavorite(1, "Mail", LauncherTest.MAIL, 0, 0, 0);
		LauncherTest.addFavorite(2, "Maps", LauncherTest.MAPS, 0, 2, 0);
		Launcher launcher = LauncherTest.startLauncher();
		CellLayout page = (CellLayout) launcher.getWorkspace().getChildAt(0);
		Folder open = openWindowOfNewFolder(launcher, page);
		assertNotNull(open);
		ExpandableFolderGridView grid = (ExpandableFolderGridView) open.findViewById(R.id.content);
		assertEquals(2, grid.items.size());

		// An item dragged out over the dim layer leaves the folder for the page; the closed window
		// then takes no more drops.
		ShortcutInfo first = (ShortcutInfo) grid.items.get(0);
		int[] xy = new int[2];
		grid.getItemLocation(0, xy);
		WorkspaceDragTest.Finger finger = new WorkspaceDragTest.Finger(launcher);
		// Presses inside the first cell, half a cell across and 20 px below its top, and holds so
		// the drag starts from the folder window.
		finger.down(new float[] { xy[0] + grid.cellWidth / 2f, xy[1] + 20 });
		finger.holdForLongPress();
		int[] corner = new int[2];
		page.getLocationOnScreen(corner);
		// The first move ends 3 px inside the page's bottom-right corner, outside the folder
		// window, before the drop on cell 3, 3.
		finger.moveTo(new float[] { corner[0] + page.getWidth() - 3, corner[1] + page.getHeight() - 3 });
		finger.moveTo(WorkspaceDragTest.cellCentre(page, 3, 3));
		finger.up();
		WorkspaceDragTest.settle(launcher);
		// Container -100 rather than the folder's id shows the item left the folder, which keeps
		// one item.
		assertEquals(-100, WorkspaceDragTest.readItem(first.itemId)[0]);
		assertEquals(1, ((UserFolderInfo) findFolder(page).getTag()).getItems().size());

		// The row's cell x and y must then match the target 2, 2.
		drag(launcher, LauncherTest.findByTitle(page, String.valueOf(first.title)), WorkspaceDragTest.cellCentre(page, 2, 2));
		long[] row = WorkspaceDragTest.readItem(first.itemId);
		assertEquals(-100, row[0]);
		assertEquals(2, row[2]);
		assertEquals(2, row[3]);
	}

	@Test
	public void theFolderWindowRenamesAndColoursItsFolderForGood() throws Exception {
		LauncherTest.addFavorite(1, "Mail", LauncherTest.MAIL, 0, 0, 0);
		LauncherTest.addFavorite(2, "Maps", LauncherTest.MAPS, 0, 2, 0);
		Launcher launcher = LauncherTest.startLauncher();
		CellLayout page = (CellLayout) launcher.getWorkspace().getChildAt(0);
		Folder open = openWindowOfNewFolder(launcher, page);
		long id = open.info.itemId;

		DockTest.longPressAndLetGo(launcher, open.findViewById(R.id.folder_title_container));
		// The long press on the title opens a rename dialog whose view is the text field; its
		// positive button applies the name.
		AlertDialog rename = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(rename).getView()).setText("Travel");
		rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The gradient button shows the palette; its fourth swatch of the top row is blue.
		WorkspacePagesTest.tap(launcher, WorkspaceDragTest.centre(open.findViewById(R.id.expandable_folder_element_set_gradient_bt)));
		View palette = open.findViewById(R.id.folder_color_picker);
		int[] p = new int[2];
		palette.getLocationOnScreen(p);
		// Taps at 70% of the palette's width and a quarter of its height, inside its top row.
		WorkspacePagesTest.tap(launcher, new float[] { p[0] + palette.getWidth() * 0.7f, p[1] + palette.getHeight() / 4f });

		// Name and colour are read back from the provider row by the folder's id, so they are
		// checked as stored rather than as shown.
		Cursor c = launcher.getContentResolver().query(LauncherSettings.Favorites.CONTENT_URI,
				new String[] { "title", "bordercolor" }, "_id=?", new String[] { String.valueOf(id) }, null);
		assertTrue(c.moveToFirst());
		assertEquals("Travel", c.getString(0));
		assertEquals(0xD80079AD, c.getInt(1));
		c.close();
		// Starting the launcher again rebuilds page 0 from the stored rows, so the icon title
		// proves the name was kept.
		page = (CellLayout) LauncherTest.startLauncher().getWorkspace().getChildAt(0);
		assertEquals("Travel", ((TextView) findFolder(page).findViewById(R.id.folder_icon_title)).getText().toString());
	}

	@Test
	public void theFolderMenusThemeEntryExpandsTheFolderInPlace() throws Exception {
		LauncherTest.addFavorite(1, "Mail", LauncherTest.MAIL, 0, 0, 0);
		LauncherTest.addFavorite(2, "Maps", LauncherTest.MAPS, 0, 2, 0);
		Launcher launcher = LauncherTest.startLauncher();
		CellLayout page = (CellLayout) launcher.getWorkspace().getChildAt(0);
		drag(launcher, LauncherTest.findByTitle(page, "Mail"), WorkspaceDragTest.centre(LauncherTest.findByTitle(page, "Maps")));
		ExpandableFolderIcon folder = findFolder(page);
		UserFolderInfo info = (UserFolderInfo) folder.getTag();

		DockTest.longPressAndLetGo(launcher, folder);
		WorkspaceBubbleMenuTest.findEntry(WorkspaceBubbleMenuTest.findBubbleMenu(launcher),
				launcher.getString(R.string.folder_theme)).performClick();
		WorkspaceDragTest.settle(launcher);

		// The mode is checked both on the in-memory info and on the stored row.
		assertEquals(1, info.folderMode);
		Cursor c = launcher.getContentResolver().query(LauncherSettings.Favorites.CONTENT_URI,
				new String[] { "folderMode" }, "_id=" + info.itemId, null, null);
		assertTrue(c.moveToFirst());
		assertEquals(1, c.getInt(0));
		c.close();
	}
}
