/*
 * Drives the launcher's model end to end. Shortcuts are written to the favorites provider, a
 * Launcher activity is started as the home app, and the test reads back what the loader bound onto
 * the workspace pages and into the drawer. Package broadcasts and the uninstall-shortcut broadcast
 * are sent through the application, and settle() then lets the model's worker thread and the main
 * looper run dry before any assertion. LauncherProvider.currentPage is static and one test changes
 * it to place a row in another scene, so it is reset to 0 after every test.
 */
package com.prinedex.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The model's loader and package updates, seen on the Launcher's home screen and in its drawer.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherDataLoaderTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@After
	public void resetScene() {
		LauncherProvider.currentPage = 0;
	}

	/** Lets the loader thread and the binds it posts to the main thread finish. */
	private static void settle() throws InterruptedException {
		// Several rounds are run because work on one side can queue more on the other; each round
		// waits until the worker has reached a marker task, then drains the main looper.
		for (int i = 0; i < 4; i++) {
			final CountDownLatch done = new CountDownLatch(1);
			// The worker handler runs its tasks in order, so when this marker runs, every task
			// posted before it has finished.
			LauncherModel.sWorkerHandler.post(done::countDown);
			// Fails the test instead of hanging if the worker has not reached the marker within
			// ten seconds.
			assertTrue(done.await(10, TimeUnit.SECONDS));
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private Launcher startLauncher() throws InterruptedException {
		Launcher launcher = Robolectric.buildActivity(Launcher.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)).setup().get();
		settle();
		return launcher;
	}

	private void saveShortcut(String title, int screen) {
		app.getContentResolver().getType(LauncherSettings.Favorites.CONTENT_URI); // makes the provider
		LauncherModel.addItem(app, shortcut(title), -100, screen, 0, 0, false);
	}

	private static ShortcutInfo shortcut(String title) {
		ShortcutInfo info = new ShortcutInfo();
		info.title = title;
		// A VIEW intent on a per-title URL gives each shortcut its own intent; the uninstall test
		// later sends the intent built here for "Gone".
		info.intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://example.com/" + title));
		return info;
	}

	/**
	 * Collects the titles of the shortcut views on all workspace pages and sorts them, so a result
	 * such as "[Gone, Stays]" does not depend on page or cell order.
	 */
	private static String homeScreenTitles(Launcher launcher) {
		List<String> titles = new ArrayList<String>();
		Workspace workspace = launcher.getWorkspace();
		for (int i = 0; i < workspace.getChildCount(); i++) {
			ViewGroup page = (ViewGroup) workspace.getChildAt(i);
			for (int j = 0; j < page.getChildCount(); j++) {
				Object tag = page.getChildAt(j).getTag();
				// Only children tagged with a ShortcutInfo count; any other child is skipped.
				if (tag instanceof ShortcutInfo) {
					titles.add(((ShortcutInfo) tag).title.toString());
				}
			}
		}
		java.util.Collections.sort(titles);
		return titles.toString();
	}

	/**
	 * A row matches when its stored intent string contains the component's short form, e.g.
	 * "com.example.notes/.Main" for the Notes component below.
	 */
	private boolean inAllAppsTable(ComponentName name) {
		ContentResolver cr = app.getContentResolver();
		Cursor c = cr.query(LauncherSettings.AllApps.CONTENT_URI, new String[] { "intent" }, null, null, null);
		boolean found = false;
		while (c.moveToNext()) {
			found |= c.getString(0).contains(name.flattenToShortString());
		}
		c.close();
		return found;
	}

	private static boolean inDrawer(Launcher launcher, ComponentName name) {
		for (Object item : ((AllApps2D) launcher.getAllAppsView()).getAppList()) {
			// Matches by component, so the app's title plays no part.
			if (name.equals(((ApplicationInfo) item).componentName)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void savedShortcutsOfTheCurrentSceneAreOnTheHomeScreenAfterAStart() throws Exception {
		saveShortcut("Home", 0);
		// Both rows go to screen 0; only currentPage differs, so "Away" belongs to scene 1 and
		// must be left out once the launcher starts in scene 0.
		LauncherProvider.currentPage = 1;
		saveShortcut("Away", 0);
		// settle() runs before the reset so that any write still queued on the worker thread is
		// made while currentPage is still 1.
		settle();
		LauncherProvider.currentPage = 0;

		assertEquals("[Home]", homeScreenTitles(startLauncher()));
	}

	@Test
	public void installedAndRemovedAppsFollowInTheDrawerAndTheTable() throws Exception {
		Launcher launcher = startLauncher();
		ComponentName notes = new ComponentName("com.example.notes", "com.example.notes.Main");
		LauncherTest.installApp(notes, "Notes");

		// The broadcast reaches the launcher's receiver on the main looper and the model then
		// works on its worker, hence the idle followed by settle().
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + notes.getPackageName())));
		shadowOf(Looper.getMainLooper()).idle();
		settle();
		assertTrue(inAllAppsTable(notes));
		assertTrue(inDrawer(launcher, notes));

		// The shadow keeps a removed package's activities, which a reload of the apps would then query.
		shadowOf(app.getPackageManager()).removeActivity(notes);
		shadowOf(app.getPackageManager()).removePackage(notes.getPackageName());
		// Sent only after the package manager has forgotten the app, so anything the removal
		// handling queries already sees it gone.
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + notes.getPackageName())));
		shadowOf(Looper.getMainLooper()).idle();
		settle();
		assertFalse(inAllAppsTable(notes));
		assertFalse(inDrawer(launcher, notes));
	}

	@Test
	public void uninstallBroadcastTakesTheShortcutOffTheHomeScreen() throws Exception {
		saveShortcut("Gone", 0);
		saveShortcut("Stays", 1);
		settle();
		Launcher launcher = startLauncher();
		assertEquals("[Gone, Stays]", homeScreenTitles(launcher));

		// The intent and name are the ones saveShortcut stored for "Gone"; "Stays" on screen 1 has
		// a different URL and title and must remain.
		Intent uninstall = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");
		uninstall.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcut("Gone").intent);
		uninstall.putExtra(Intent.EXTRA_SHORTCUT_NAME, "Gone");
		app.sendBroadcast(uninstall);
		shadowOf(Looper.getMainLooper()).idle();
		settle();

		assertEquals("[Stays]", homeScreenTitles(launcher));
	}
}
