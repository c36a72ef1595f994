/*
 * Tests the launcher menu's view mode dialog, which choose drives for this test and for the other
 * drawer tests. The flow is: open the dialog from menu entry 1, click a layout container, then
 * click a sort row. The list layout is checked through tab mode and menu type 0, and the page
 * layout through 2. The recent sort is checked by starting Music and expecting it at index 0.
 */
package com.prinedex.launcher;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The view mode dialog of the launcher menu: the list layout puts the drawer's apps in one
 * scrolling grid, the page layout back on pages.
 */
@RunWith(RobolectricTestRunner.class)
public class AllAppsViewModeTest {
	/**
	 * Picks a layout with the first sort entry.
	 */
	private static void choose(Launcher launcher, int layoutContainer) throws Exception {
		choose(launcher, layoutContainer, 0);
	}

	/** The view mode dialog: a layout, then an entry of the sort list. */
	static void choose(Launcher launcher, int layoutContainer, int sortEntry) throws Exception {
		launcher.handleMenuSelection(1);
		StartLauncher.settle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(layoutContainer).performClick();
		ListView list = (ListView) dialog.findViewById(R.id.list);
		// The same index serves as the row's child, its position and its id, so the row must
		// already be laid out.
		list.performItemClick(list.getChildAt(sortEntry), sortEntry, sortEntry);
		StartLauncher.settle();
	}

	@Test
	public void theListAndPageLayoutsSwitchTheDrawer() throws Exception {
		LauncherTest.installApp(AllAppsDrawerTest.MAIL, "Mail");
		LauncherTest.installApp(AllAppsDrawerTest.MAPS, "Maps");
		Launcher launcher = LauncherTest.startLauncher();
		AllApps2D drawer = LauncherTest.openDrawer(launcher);

		choose(launcher, R.id.radio_layout_1_container);
		assertEquals(0, drawer.getTabMode());
		assertEquals(0, drawer.menu.getMenuType());
		// Switching back to pages must keep every app, so the count is compared.
		int count = drawer.getAppList().size();

		choose(launcher, R.id.radio_layout_0_container);
		assertEquals(2, drawer.getTabMode());
		assertEquals(2, drawer.menu.getMenuType());
		assertEquals(count, drawer.getAppList().size());
	}

	@Test
	public void theRecentSortPutsTheLastStartedAppFirst() throws Exception {
		LauncherTest.installApp(AllAppsDrawerTest.MAIL, "Mail");
		LauncherTest.installApp(AllAppsDrawerTest.MUSIC, "Music");
		Launcher launcher = LauncherTest.startLauncher();
		AllApps2D drawer = LauncherTest.openDrawer(launcher);
		ApplicationInfo music = AllAppsFolderTest.find(drawer.getAppList(), "Music");
		int[] xy = new int[2];
		drawer.menu.getItemLocation(music.appIndex, xy);
		AllAppsDrawerTest.tap(drawer.menu, xy[0] + drawer.menu.getCellWidth() / 2, xy[1] + drawer.menu.getCellHeight() / 2);
		StartLauncher.settle();
		launcher.showAllApps(false);

		choose(launcher, R.id.radio_layout_0_container, 3);

		// After sort entry 3, Music, the last app started, is first in the list and its appIndex
		// is 0.
		assertEquals(music, drawer.getAppList().get(0));
		assertEquals(0, music.appIndex);
	}
}
