/*
 * Opens the folder entry from the menu a long press on the dock button shows, then works in the
 * drawer it opens. chooseNewFolder picks the menu's first item and settles the launcher after each
 * step, so the drawer is already in edit mode when returned. The tests then tap or drag an app and
 * check that it lands in the add space, that no activity is started, and that the drawer is still
 * animating.
 */
package com.prinedex.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The launcher menu's folder entry: the drawer opens in edit mode with the add space, where apps
 * tapped or dragged are collected instead of started.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherMenuTest {
	private static AllApps2D chooseNewFolder(Launcher launcher) throws Exception {
		// The long press shows an AlertDialog whose first list item, position 0, is the folder
		// entry.
		launcher.onDockButtonLongClick();
		StartLauncher.settle();
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		// A null view and id 0 are enough here, since only the position selects the entry.
		menu.getListView().performItemClick(null, 0, 0);
		StartLauncher.settle();
		return (AllApps2D) launcher.getAllAppsView();
	}

	private static ApplicationInfo find(AllApps2D drawer, String title) {
		return AllAppsFolderTest.find(drawer.getAppList(), title);
	}

	@Test
	public void anAppTappedAfterTheFolderEntryGoesIntoTheAddSpace() throws Exception {
		LauncherTest.installApp(AllAppsDrawerTest.MAIL, "Mail");
		LauncherTest.installApp(AllAppsDrawerTest.MAPS, "Maps");
		Launcher launcher = LauncherTest.startLauncher();
		AllApps2D drawer = chooseNewFolder(launcher);
		assertTrue(drawer.isAnimating());

		int[] xy = new int[2];
		// getItemLocation fills xy with the app's cell position inside the grid; adding half a
		// cell width and height aims at the cell's centre.
		drawer.menu.getItemLocation(find(drawer, "Maps").appIndex, xy);
		AllAppsDrawerTest.tap(drawer.menu, xy[0] + drawer.menu.getCellWidth() / 2, xy[1] + drawer.menu.getCellHeight() / 2);
		StartLauncher.settle();

		EditSpaceGridView space = (EditSpaceGridView) drawer.findViewById(R.id.edit_space_grid);
		assertEquals(1, space.getItems().size());
		// In this mode a tap collects the app, so nothing is started through the application.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void anAppDraggedOntoTheAddSpaceIsDroppedThere() throws Exception {
		WorkspaceDragTest.touchScreen();
		LauncherTest.installApp(AllAppsDrawerTest.MAIL, "Mail");
		LauncherTest.installApp(AllAppsDrawerTest.MAPS, "Maps");
		Launcher launcher = LauncherTest.startLauncher();
		AllApps2D drawer = chooseNewFolder(launcher);
		EditSpaceGridView space = (EditSpaceGridView) drawer.findViewById(R.id.edit_space_grid);

		int[] xy = new int[2];
		drawer.menu.getItemLocation(find(drawer, "Mail").appIndex, xy);
		// drag takes screen coordinates, so the grid's own screen origin is added to the cell
		// position.
		int[] origin = new int[2];
		drawer.menu.getLocationOnScreen(origin);
		WorkspaceDragTest.drag(launcher, new float[] { origin[0] + xy[0] + drawer.menu.getCellWidth() / 2f, origin[1] + xy[1] + drawer.menu.getCellHeight() / 2f }, WorkspaceDragTest.centre(space));

		// The dragged app is dropped into the add space and the drawer stays in its edit mode.
		assertEquals(1, space.getItems().size());
		assertTrue(drawer.isAnimating());
	}
}
