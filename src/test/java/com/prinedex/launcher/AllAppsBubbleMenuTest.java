/*
 * Robolectric tests of the drawer's bubble menu in edit mode. setUp turns the launcher lock on
 * with password 1234 through the launcherlock preferences before the launcher starts, and touches
 * are made with WorkspaceDragTest.Finger at the screen centre of an app's cell. A long press
 * brings up the bubble menu; a short tap, down and up 50 ms apart, launches the app, unless it is
 * locked, in which case the password dialog shows first.
 */
package com.prinedex.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * A long press on an app of the drawer in edit mode shows the bubble menu: the remove entry opens
 * the app's details, the lock entry locks it, and a locked app then asks for the password.
 */
@RunWith(RobolectricTestRunner.class)
public class AllAppsBubbleMenuTest {
	private Launcher launcher;
	private AllApps2D drawer;

	@Before
	public void setUp() throws Exception {
		WorkspaceDragTest.touchScreen();
		LauncherTest.installApp(AllAppsDrawerTest.MAIL, "Mail");
		LauncherTest.installApp(AllAppsDrawerTest.MAPS, "Maps");
		// commit stores the values before startLauncher, so the launcher starts with the lock
		// active and the password 1234 that the second test enters.
		RuntimeEnvironment.getApplication().getSharedPreferences("launcherlock", Context.MODE_PRIVATE).edit()
				.putBoolean("active", true).putString("password", "1234").putInt("subactive", 1).commit();
		launcher = LauncherTest.startLauncher();
		drawer = LauncherTest.openDrawer(launcher);
	}

	private ApplicationInfo find(String title) {
		return AllAppsFolderTest.find(drawer.getAppList(), title);
	}

	private float[] itemCentre(ApplicationInfo info) {
		AllAppsMenu menu = drawer.menu;
		int[] xy = new int[2];
		// The menu gives the on-screen top-left of the cell at the app's slot; half a cell in each
		// direction is added to hit its centre.
		menu.getItemLocationOnScreen(info.appIndex, xy);
		return new float[] { xy[0] + menu.getCellWidth() / 2f, xy[1] + menu.getCellHeight() / 2f };
	}

	private BubbleMenuView longPress(ApplicationInfo info) throws Exception {
		WorkspaceDragTest.Finger finger = new WorkspaceDragTest.Finger(launcher);
		finger.down(itemCentre(info));
		// Holding still past the long-press timeout is expected to end in the bubble menu; the
		// finder may return null when none shows.
		finger.holdForLongPress();
		finger.up();
		WorkspaceDragTest.settle(launcher);
		return WorkspaceBubbleMenuTest.findBubbleMenu(launcher);
	}

	private void tap(ApplicationInfo info) throws Exception {
		WorkspaceDragTest.Finger finger = new WorkspaceDragTest.Finger(launcher);
		finger.down(itemCentre(info));
		// 50 ms is far below the long-press timeout, so the touch counts as a tap.
		WorkspaceDragTest.pass(finger.root, 50);
		finger.up();
		WorkspaceDragTest.settle(launcher);
	}

	@Test
	public void theRemoveEntryOpensTheAppDetails() throws Exception {
		drawer.setEditing(true);
		BubbleMenuView menu = longPress(find("Maps"));
		assertNotNull(menu);

		WorkspaceBubbleMenuTest.findEntry(menu, launcher.getString(R.string.all_apps_action_remove)).performClick();

		Intent started = shadowOf(launcher).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started.getAction());
		// The details screen is opened for the package in the data URI's scheme-specific part,
		// here com.example.maps.
		assertEquals("com.example.maps", started.getData().getSchemeSpecificPart());
	}

	@Test
	public void anAppLockedFromTheMenuAsksForThePassword() throws Exception {
		drawer.setEditing(true);
		BubbleMenuView menu = longPress(find("Maps"));
		TextView lock = WorkspaceBubbleMenuTest.findEntry(menu, launcher.getString(R.string.all_apps_action_lock));
		lock.performClick();
		WorkspaceDragTest.settle(launcher);
		// The lock is recorded in the application's lockSettings for the app's component.
		assertTrue(((LauncherApplication) launcher.getApplication()).lockSettings.isLocked(AllAppsDrawerTest.MAPS));
		// Edit mode is left so the next tap launches the app instead of acting on it in edit mode.
		drawer.setEditing(false);
		WorkspaceDragTest.settle(launcher);

		tap(find("Maps"));
		// A locked app starts nothing on tap; the password dialog shows instead.
		assertNull(shadowOf(launcher).getNextStartedActivity());
		// A wrong password starts nothing and shows the failed-password toast.
		LauncherLockTest.enter(LauncherLockTest.latestDialog(), "9999");
		WorkspaceDragTest.settle(launcher);
		assertNull(shadowOf(launcher).getNextStartedActivity());
		assertEquals(launcher.getString(R.string.lock_info_failed_password), ShadowToast.getTextOfLatestToast());

		tap(find("Maps"));
		// A second tap shows a new dialog, and the right password starts Maps.
		LauncherLockTest.enter(LauncherLockTest.latestDialog(), "1234");
		WorkspaceDragTest.settle(launcher);
		assertEquals(AllAppsDrawerTest.MAPS, shadowOf(launcher).getNextStartedActivity().getComponent());
	}
}
