/*
 * Tests the drawer's ordering and list tools. A sort entry is chosen through
 * AllAppsViewModeTest.choose, and the order of the apps' page slots is read back through shown.
 * The list layout's sort order must survive a new Launcher. Dragging the fast-scroll thumb to the
 * middle of 80 apps must draw a letter matching a visible row. The manage button must start the
 * system's manage-applications screen.
 */
package com.prinedex.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas;

/**
 * The drawer's sort entries of the view mode dialog put the apps on its pages in their order; in the
 * list layout the fast-scroll thumb shows the letter of the apps it scrolls to; the manage button
 * opens the system's app list.
 */
@RunWith(RobolectricTestRunner.class)
public class AllAppsSortTest {
	/**
	 * The titles are picked so that their alphabetical order (Bank, Maps, Note, Zoo) differs from
	 * the order of the package names. Sort entry 0 yields Zoo, Bank, Maps, Note, which is the
	 * package-name order.
	 */
	private static final ComponentName ZOO = new ComponentName("com.example.alpha", "com.example.alpha.Main");
	private static final ComponentName BANK = new ComponentName("com.example.beta", "com.example.beta.Main");
	private static final ComponentName MAPS = new ComponentName("com.google.maps", "com.google.maps.Main");
	private static final ComponentName NOTE = new ComponentName("com.prinedex.note", "com.prinedex.note.Main");

	/** The test apps' titles in the order of their page slots. */
	private static ArrayList<String> shown(AllApps2D drawer) {
		// Only the four test titles are kept, so other apps in the list do not change the result.
		// They are then ordered by appIndex.
		ArrayList<ApplicationInfo> apps = new ArrayList<ApplicationInfo>();
		for (Object o : drawer.getAppList()) {
			ApplicationInfo info = (ApplicationInfo) o;
			if (Arrays.asList("Zoo", "Bank", "Maps", "Note").contains(String.valueOf(info.title))) {
				apps.add(info);
			}
		}
		apps.sort((a, b) -> Integer.compare(a.appIndex, b.appIndex));
		ArrayList<String> titles = new ArrayList<String>();
		for (ApplicationInfo info : apps) {
			titles.add(String.valueOf(info.title));
		}
		return titles;
	}

	@Test
	public void theDefaultAndCategorySortsOrderThePages() throws Exception {
		LauncherTest.installApp(NOTE, "Note");
		LauncherTest.installApp(MAPS, "Maps");
		LauncherTest.installApp(BANK, "Bank");
		LauncherTest.installApp(ZOO, "Zoo");
		Launcher launcher = LauncherTest.startLauncher();
		AllApps2D drawer = LauncherTest.openDrawer(launcher);

		// Page layout with sort entry 4, and then entry 0, on the same drawer, each giving a
		// different order of the same four apps.
		AllAppsViewModeTest.choose(launcher, R.id.radio_layout_0_container, 4);
		assertEquals(Arrays.asList("Maps", "Note", "Zoo", "Bank"), shown(drawer));

		AllAppsViewModeTest.choose(launcher, R.id.radio_layout_0_container, 0);
		assertEquals(Arrays.asList("Zoo", "Bank", "Maps", "Note"), shown(drawer));
	}

	@Test
	public void theListsSortOrderIsKeptOverARestart() throws Exception {
		LauncherTest.installApp(AllAppsDrawerTest.MAIL, "Mail");
		LauncherTest.installApp(AllAppsDrawerTest.MUSIC, "Music");
		Launcher launcher = LauncherTest.startLauncher();
		AllApps2D drawer = LauncherTest.openDrawer(launcher);
		// Music is started from the drawer, so the list layout's recent sort entry 3 can put it
		// first.
		AllAppsDrawerTest.tapItem(drawer, AllAppsFolderTest.find(drawer.getAppList(), "Music").appIndex);
		launcher.showAllApps(false);
		AllAppsViewModeTest.choose(launcher, R.id.radio_layout_1_container, 3); // the list, last started first

		Launcher again = LauncherTest.startLauncher();
		AllApps2D list = LauncherTest.openDrawer(again);
		again.onSearchRequested(); // the drawer's search works on the list layout
		assertEquals("Music", String.valueOf(((ApplicationInfo) list.getAppList().get(0)).title));
	}

	@Test
	public void draggingTheListsThumbShowsTheLetterOfTheAppsScrolledTo() throws Exception {
		WorkspaceDragTest.touchScreen();
		// Eight letters times ten apps gives 80 entries titled from "App 0" to "Hpp 9", enough for
		// the list to scroll.
		for (char letter = 'A'; letter <= 'H'; letter++) {
			for (int i = 0; i < 10; i++) {
				String pkg = "com.example." + Character.toLowerCase(letter) + i;
				LauncherTest.installApp(new ComponentName(pkg, pkg + ".Main"), letter + "pp " + i);
			}
		}
		Launcher launcher = LauncherTest.startLauncher();
		AllApps2D drawer = LauncherTest.openDrawer(launcher);
		AllAppsViewModeTest.choose(launcher, R.id.radio_layout_1_container, 0);
		AllAppsMenu menu = drawer.menu;
		WorkspaceDragTest.Finger finger = new WorkspaceDragTest.Finger(launcher);
		int[] at = new int[2];
		menu.getLocationInWindow(at);
		// A short swipe shows the thumb at the right edge; it is then dragged to the middle.
		float x = at[0] + menu.getWidth() / 2f;
		finger.down(new float[] { x, at[1] + menu.getHeight() / 2f });
		finger.moveTo(new float[] { x, at[1] + menu.getHeight() / 2f - 60 });
		finger.up();
		WorkspaceDragTest.pass(finger.root, 500);
		// The thumb's centre is its top (scrollY times the free track height divided by maxScroll)
		// plus half its height. For height 800, thumb 48, scrollY 100 and maxScroll 1000, that is
		// 75.2 + 24 = 99.2 below the menu's top.
		int thumb = launcher.getResources().getDimensionPixelSize(R.dimen.fast_scroller_thumb_height);
		float thumbY = at[1] + menu.getScrollY() * (menu.getHeight() - thumb) / (float) menu.getMaxScroll() + thumb / 2f;
		// Pressing 3 pixels inside the right edge at the thumb's centre, then moving to the menu's
		// vertical middle, drags the thumb.
		finger.down(new float[] { at[0] + menu.getWidth() - 3, thumbY });
		finger.moveTo(new float[] { at[0] + menu.getWidth() - 3, at[1] + menu.getHeight() / 2f });

		Canvas canvas = new Canvas(Bitmap.createBitmap(menu.getWidth(), menu.getHeight(), Bitmap.Config.ARGB_8888));
		menu.draw(canvas);
		ShadowCanvas drawn = shadowOf(canvas);
		// Exactly one text is drawn, and it is taken as the letter of the bubble.
		assertEquals(1, drawn.getTextHistoryCount());
		String bubble = drawn.getDrawnTextEvent(0).text;
		// The drag must have scrolled to between a third and two thirds of the maximum scroll.
		assertTrue(menu.getScrollY() > menu.getMaxScroll() / 3 && menu.getScrollY() < menu.getMaxScroll() * 2 / 3);
		HashSet<String> shownLetters = new HashSet<String>();
		int[] xy = new int[2];
		for (int i = 0; i < drawer.getAppList().size(); i++) {
			menu.getItemLocation(i, xy);
			// A row counts as shown if any part of its cell lies between the menu's top and
			// bottom.
			if (xy[1] + menu.getCellHeight() > 0 && xy[1] < menu.getHeight()) {
				shownLetters.add(String.valueOf(((ApplicationInfo) drawer.getAppList().get(i)).title).substring(0, 1));
			}
		}
		assertTrue(bubble + " " + shownLetters, shownLetters.contains(bubble));
	}

	@Test
	public void theManageButtonOpensTheSystemAppList() throws Exception {
		Launcher launcher = LauncherTest.startLauncher();
		AllApps2D drawer = LauncherTest.openDrawer(launcher);

		// The button is found by its tag, and the started intent must carry the
		// manage-applications settings action.
		drawer.findViewWithTag("all_apps_manageButton").performClick();

		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS, started.getAction());
	}
}
