/*
 * Tests drawer folders built in the edit mode's add space. It also holds helpers that the other
 * drawer tests reuse: tapItem taps an item at its slot, find looks an app up by title, and
 * collectIntoFolder runs the whole add-space flow. The flow is: turn on edit mode, open the add
 * space, tap each app into it, confirm the option dialog, then turn edit mode off. After that, the
 * folder is read back from the drawer's list, launcher.db and a newly started Launcher.
 */
package com.prinedex.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Drawer folders made in the add space: in edit mode the "new folder" button opens the space,
 * taps move apps into it, and saving turns them into a folder, stored in the allapps table, that
 * opens on a tap and starts an app tapped inside it.
 */
@RunWith(RobolectricTestRunner.class)
public class AllAppsFolderTest {
	/** Taps a drawer item where the drawer shows it. */
	static void tapItem(AllApps2D drawer, ApplicationInfo info) throws Exception {
		// The slot comes from the item's appIndex, and the tap goes to the centre of that cell, so
		// appIndex must match the drawer's current layout.
		AllAppsMenu menu = drawer.menu;
		int[] xy = new int[2];
		menu.getItemLocation(info.appIndex, xy);
		AllAppsDrawerTest.tap(menu, xy[0] + menu.getCellWidth() / 2, xy[1] + menu.getCellHeight() / 2);
		StartLauncher.settle();
	}

	/** In edit mode, the apps of these titles are tapped into the add space, which is saved as a folder. */
	static MenuFolderInfo collectIntoFolder(AllApps2D drawer, String... titles) throws Exception {
		// Edit mode must be on before the add button is clicked and the taps move apps into the
		// space rather than starting them.
		drawer.setEditing(true);
		drawer.findViewById(R.id.editbuttons_add).performClick();
		for (String title : titles) {
			tapItem(drawer, find(drawer.getAppList(), title));
		}
		drawer.findViewById(R.id.edit_space_option_button).performClick();
		StartLauncher.settle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		StartLauncher.settle();
		drawer.setEditing(false);
		MenuFolderInfo folder = null;
		// This returns the last MenuFolderInfo in the list, so with folders already present it may
		// not be the new one; with none it returns null.
		for (Object o : drawer.getAppList()) {
			if (o instanceof MenuFolderInfo) folder = (MenuFolderInfo) o;
		}
		return folder;
	}

	/**
	 * This is a linear search that returns the first item whose title, turned into a string,
	 * equals the given one, or null. Every element is cast to ApplicationInfo, which folders pass
	 * since tapItem accepts a MenuFolderInfo.
	 */
	static ApplicationInfo find(ArrayList apps, String title) {
		for (Object o : apps) {
			if (title.equals(String.valueOf(((ApplicationInfo) o).title))) {
				return (ApplicationInfo) o;
			}
		}
		return null;
	}

	@Test
	public void appsCollectedInTheAddSpaceBecomeAFolderThatOpensAndStartsThem() throws Exception {
		LauncherTest.installApp(AllAppsDrawerTest.MAIL, "Mail");
		LauncherTest.installApp(AllAppsDrawerTest.MAPS, "Maps");
		LauncherTest.installApp(AllAppsDrawerTest.MUSIC, "Music");
		Launcher launcher = LauncherTest.startLauncher();
		AllApps2D drawer = LauncherTest.openDrawer(launcher);
		drawer.setEditing(true);

		drawer.findViewById(R.id.editbuttons_add).performClick();
		tapItem(drawer, find(drawer.getAppList(), "Mail"));
		tapItem(drawer, find(drawer.getAppList(), "Maps"));
		EditSpaceGridView space = (EditSpaceGridView) drawer.findViewById(R.id.edit_space_grid);
		// Both tapped apps are in the space before saving, and Music is left outside.
		assertEquals(2, space.getItems().size());
		drawer.findViewById(R.id.edit_space_option_button).performClick();
		StartLauncher.settle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		StartLauncher.settle();

		MenuFolderInfo folder = null;
		for (Object o : drawer.getAppList()) {
			if (o instanceof MenuFolderInfo) folder = (MenuFolderInfo) o;
		}
		assertNotNull(folder);
		assertEquals(2, folder.items.size());
		// Mail has left the drawer list for the folder while Music stays, and exactly two allapps
		// rows name the folder's id as their container.
		assertTrue(find(drawer.getAppList(), "Mail") == null && find(drawer.getAppList(), "Music") != null);
		SQLiteDatabase db = SQLiteDatabase.openDatabase(
				RuntimeEnvironment.getApplication().getDatabasePath("launcher.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
		Cursor c = db.query("allapps", new String[] { "_id" }, "container=?",
				new String[] { String.valueOf(folder.itemId) }, null, null, null);
		assertEquals(2, c.getCount());
		c.close();
		db.close();

		drawer.setEditing(false);
		// Edit mode is off, so the tap opens the folder instead of acting on it.
		tapItem(drawer, folder);
		MenuFolderGridView grid = (MenuFolderGridView) drawer.getOpenFolder().findViewById(R.id.folder_grid);
		int index = folder.items.indexOf(find(folder.items, "Maps"));
		int[] xy = new int[2];
		grid.getItemLocation(index, xy);
		AllAppsDrawerTest.tap(grid, xy[0] + grid.cellWidth / 2, xy[1] + grid.cellHeight / 2);

		// Tapping the Maps cell in the open folder's grid starts the Maps component.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(AllAppsDrawerTest.MAPS, started.getComponent());

		// A Launcher started again in the same process (a theme's reload, a settings restart) has it too.
		boolean kept = false;
		for (Object o : ((AllApps2D) LauncherTest.startLauncher().getAllAppsView()).getAppList()) {
			// The flag is set if any item of the new Launcher's list is a folder of two apps.
			kept |= o instanceof MenuFolderInfo && ((MenuFolderInfo) o).items.size() == 2;
		}
		assertTrue(kept);
	}

	@Test
	public void anAppUpdatedOrRemovedInsideAFolderLeavesNoCopyThere() throws Exception {
		LauncherTest.installApp(AllAppsDrawerTest.MAIL, "Mail");
		LauncherTest.installApp(AllAppsDrawerTest.MAPS, "Maps");
		Launcher launcher = LauncherTest.startLauncher();
		AllApps2D drawer = LauncherTest.openDrawer(launcher);
		MenuFolderInfo folder = collectIntoFolder(drawer, "Mail", "Maps");
		// The drawer is switched to the list layout with sort entry 0 before the package
		// broadcasts.
		AllAppsViewModeTest.choose(launcher, R.id.radio_layout_1_container, 0);
		Application app = RuntimeEnvironment.getApplication();
		Uri maps = Uri.parse("package:" + AllAppsDrawerTest.MAPS.getPackageName());

		// A removal with EXTRA_REPLACING followed by an add is an update, and the folder must
		// still hold two apps afterwards rather than a duplicate or a gap.
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, maps).putExtra(Intent.EXTRA_REPLACING, true));
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, maps).putExtra(Intent.EXTRA_REPLACING, true));
		StartLauncher.settle();
		assertEquals(2, folder.items.size());

		// Maps is removed from the shadow package manager before the plain removal broadcast, so
		// the drawer's reload cannot find it again.
		shadowOf(app.getPackageManager()).removeActivity(AllAppsDrawerTest.MAPS);
		shadowOf(app.getPackageManager()).removePackage(AllAppsDrawerTest.MAPS.getPackageName());
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, maps));
		StartLauncher.settle();
		assertEquals(1, folder.items.size());
		assertTrue(find(folder.items, "Maps") == null);
	}
}
