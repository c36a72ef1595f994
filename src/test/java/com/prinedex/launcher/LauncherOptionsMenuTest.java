/*
 * Builds the launcher's options menu in a RoboMenu as the menu key would, then selects entries by
 * id and checks what follows: the settings activity started, an open home-screen folder sorted on
 * screen and in the favorites table, or an open drawer folder dissolved in the drawer and in the
 * database's allapps table. Which folder entries are visible depends on the kind of folder open,
 * so each test checks visibility before selecting.
 */
package com.prinedex.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.Menu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

/**
 * The menu key's menu: the settings entry starts the settings screen, the sort entry sorts the open
 * home-screen folder, and the remove entry dissolves the open drawer folder.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherOptionsMenuTest {
	// Menu.FIRST and the two after it, as the launcher adds them.
	private static final int SORT = Menu.FIRST, REMOVE = Menu.FIRST + 1, SETTINGS = Menu.FIRST + 2;

	/** The menu as the platform builds it when the menu key is pressed. */
	private static Menu openMenu(Launcher launcher) {
		Menu menu = new RoboMenu(launcher);
		// onCreateOptionsMenu adds the entries and onPrepareOptionsMenu then sets their
		// visibility; both run, in this order, as on a key press.
		launcher.onCreateOptionsMenu(menu);
		launcher.onPrepareOptionsMenu(menu);
		return menu;
	}

	@Test
	public void theSettingsEntryStartsTheSettingsAndFolderEntriesHideWithNoFolderOpen() throws Exception {
		Launcher launcher = LauncherTest.startLauncher();
		Menu menu = openMenu(launcher);

		// With no folder open, both folder entries are hidden.
		assertFalse(menu.findItem(SORT).isVisible());
		assertFalse(menu.findItem(REMOVE).isVisible());
		launcher.onOptionsItemSelected(menu.findItem(SETTINGS));

		assertEquals("com.prinedex.spareparts.SettingMainActivity",
				shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theSortEntrysFirstItemSortsTheOpenFolderByName() throws Exception {
		LauncherTest.installApp(LauncherTest.MAIL, "Mail");
		LauncherTest.installApp(LauncherTest.MAPS, "Maps");
		LauncherTest.installApp(FolderDropTest.CALC, "Calc");
		// The folder row gets id 10 and the three favorites ids 11 to 13 on the screen; the update
		// below moves every row above 10 into the folder.
		LauncherTest.addFolder(10, "Work", 2, 1, 1);
		LauncherTest.addFavorite(11, "Maps", LauncherTest.MAPS, 0, 0, 0);
		LauncherTest.addFavorite(12, "Calc", FolderDropTest.CALC, 0, 1, 0);
		LauncherTest.addFavorite(13, "Mail", LauncherTest.MAIL, 0, 2, 0);
		ContentValues inFolder = new ContentValues();
		inFolder.put("container", 10);
		// The no-notify URI keeps the move silent; the launcher only reads the rows when it starts
		// afterwards.
		RuntimeEnvironment.getApplication().getContentResolver().update(LauncherSettings.Favorites.CONTENT_URI_NO_NOTIFY,
				inFolder, "_id>10", null);
		Launcher launcher = LauncherTest.startLauncher();
		// Clicking the folder's view opens it on the home screen, with Maps first before sorting.
		launcher.getViewForTag(LauncherTest.findFolderInfo(launcher.getWorkspace())).performClick();
		StartLauncher.runMainLooper();
		ExpandableFolderGridView grid = (ExpandableFolderGridView) launcher.getOpenFolder().findViewById(R.id.content);
		assertEquals("Maps", titleAt(grid, 0));

		Menu menu = openMenu(launcher);
		// A home-screen folder shows the sort entry but not the remove entry.
		assertTrue(menu.findItem(SORT).isVisible());
		assertFalse(menu.findItem(REMOVE).isVisible());
		launcher.onOptionsItemSelected(menu.findItem(SORT));
		StartLauncher.runMainLooper();
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
		StartLauncher.settle();

		assertEquals("Calc", titleAt(grid, 0));
		assertEquals("Mail", titleAt(grid, 1));
		assertEquals("Maps", titleAt(grid, 2));
		// The new order is stored as well: rows of container 10 read by positionInContainer give
		// Calc, Mail, Maps.
		Cursor c = launcher.getContentResolver().query(LauncherSettings.Favorites.CONTENT_URI,
				new String[] { "title" }, "container=10", null, "positionInContainer");
		StringBuilder saved = new StringBuilder();
		while (c.moveToNext()) saved.append(c.getString(0)).append(' ');
		c.close();
		assertEquals("Calc Mail Maps ", saved.toString());
	}

	private static String titleAt(ExpandableFolderGridView grid, int index) {
		// Reads the grid's items list directly; the title is a CharSequence, hence String.valueOf.
		return String.valueOf(((ShortcutInfo) grid.items.get(index)).title);
	}

	@Test
	public void theRemoveEntryPutsTheOpenDrawerFoldersAppsBackInTheDrawer() throws Exception {
		LauncherTest.installApp(AllAppsDrawerTest.MAIL, "Mail");
		LauncherTest.installApp(AllAppsDrawerTest.MAPS, "Maps");
		LauncherTest.installApp(AllAppsDrawerTest.MUSIC, "Music");
		Launcher launcher = LauncherTest.startLauncher();
		AllApps2D drawer = LauncherTest.openDrawer(launcher);
		// Mail and Maps are gathered into a drawer folder, which is then opened by tapping it.
		MenuFolderInfo folder = AllAppsFolderTest.collectIntoFolder(drawer, "Mail", "Maps");
		AllAppsFolderTest.tapItem(drawer, folder);

		Menu menu = openMenu(launcher);
		// With a drawer folder open, the remove entry is visible.
		assertTrue(menu.findItem(REMOVE).isVisible());
		launcher.onOptionsItemSelected(menu.findItem(REMOVE));
		StartLauncher.settle();

		assertFalse(drawer.isFolderOpen());
		assertFalse(drawer.getAppList().contains(folder));
		// Both apps must be back in the drawer list with container2 set to -1.
		assertEquals(-1L, AllAppsFolderTest.find(drawer.getAppList(), "Mail").container2);
		assertEquals(-1L, AllAppsFolderTest.find(drawer.getAppList(), "Maps").container2);
		// The database file is opened read-only, bypassing the provider, so the check sees the
		// stored rows: neither the folder's row nor any row naming it as container may remain.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(
				launcher.getDatabasePath("launcher.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
		Cursor c = db.query("allapps", new String[] { "_id" }, "_id=? or container=?",
				new String[] { String.valueOf(folder.itemId), String.valueOf(folder.itemId) }, null, null, null);
		assertEquals(0, c.getCount());
		c.close();
		db.close();
	}
}
