/*
 * Exercises the launcher from a HOME start, against a package manager and favorites table that the
 * test sets up itself. setUp installs Mail and Maps with launcher filters. The helpers write
 * favorite and folder rows through the content provider, and every test here does so before
 * startLauncher, which loads them. Other tests in the package reuse these static helpers, so a
 * change to them reaches those tests as well. Views are found by walking the hierarchy and
 * matching tags or view kinds, not ids.
 */
package com.prinedex.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

/**
 * The home screen from its start: the HOME intent brings up the workspace and the dock with the
 * items saved in launcher.db, and a tap on a shortcut starts its app.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
	/**
	 * Both components are installed in setUp and serve as the targets of favorites, launches and
	 * drawer entries.
	 */
	static final ComponentName MAIL = new ComponentName("com.example.mail", "com.example.mail.Inbox");
	static final ComponentName MAPS = new ComponentName("com.example.maps", "com.example.maps.Map");

	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		installApp(MAIL, "Mail");
		installApp(MAPS, "Maps");
	}

	/**
	 * Registers a package and a launchable activity with the shadow package manager. The activity
	 * is exported, carries the label as its nonLocalizedLabel, and gets a MAIN/LAUNCHER filter so
	 * it shows up in launcher queries. addActivityIfNotPresent reuses the activity entry if the
	 * same component is installed twice.
	 */
	static void installApp(ComponentName component, String label) {
		ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		PackageInfo packageInfo = new PackageInfo();
		packageInfo.packageName = component.getPackageName();
		packageInfo.applicationInfo = new android.content.pm.ApplicationInfo();
		packageInfo.applicationInfo.packageName = component.getPackageName();
		// The path is built from the package name, for example /data/app/com.example.mail.apk for
		// MAIL.
		packageInfo.applicationInfo.sourceDir = "/data/app/" + component.getPackageName() + ".apk";
		packageManager.installPackage(packageInfo);
		ActivityInfo activity = packageManager.addActivityIfNotPresent(component);
		activity.nonLocalizedLabel = label;
		activity.exported = true;
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		packageManager.addIntentFilterForActivity(component, filter);
	}

	/**
	 * Builds the intent a shortcut row stores: MAIN with the LAUNCHER category and the explicit
	 * component. setFlags replaces any earlier flags, so NEW_TASK and RESET_TASK_IF_NEEDED are the
	 * only ones set.
	 */
	static Intent launchIntent(ComponentName component) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setComponent(component);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		return intent;
	}

	/** A row of favorites, as the launcher saves a shortcut (screen -1 is the dock's first page). */
	static void addFavorite(long id, String title, ComponentName component, int screen, int cellX, int cellY) {
		ContentValues values = new ContentValues();
		values.put("_id", id);
		values.put("title", title);
		// The intent is stored as its URI string; the query in the add-dialog test finds a row by
		// the package name inside this string.
		values.put("intent", launchIntent(component).toUri(0));
		values.put("container", -100);
		values.put("screen", screen);
		values.put("cellX", cellX);
		values.put("cellY", cellY);
		// Every row gets a 1x1 span and sceneIndex 0; only the id, title, component, screen and
		// cell vary between calls.
		values.put("spanX", 1);
		values.put("spanY", 1);
		values.put("itemType", 0);
		values.put("iconType", 0);
		values.put("sceneIndex", 0);
		RuntimeEnvironment.getApplication().getContentResolver()
				.insert(LauncherSettings.Favorites.CONTENT_URI_NO_NOTIFY, values);
	}

	/** A folder row (itemType 2 classic, 5 expandable) on the first page; items join it by their container. */
	static void addFolder(long id, String title, int itemType, int cellX, int cellY) {
		// Unlike a favorite row, a folder row carries no intent or iconType, and its screen is
		// fixed at 0.
		ContentValues folder = new ContentValues();
		folder.put("_id", id);
		folder.put("title", title);
		folder.put("container", -100);
		folder.put("screen", 0);
		folder.put("cellX", cellX);
		folder.put("cellY", cellY);
		folder.put("spanX", 1);
		folder.put("spanY", 1);
		folder.put("itemType", itemType);
		folder.put("sceneIndex", 0);
		RuntimeEnvironment.getApplication().getContentResolver()
				.insert(LauncherSettings.Favorites.CONTENT_URI_NO_NOTIFY, folder);
	}

	/** Opens the drawer with its button, as a user does, and waits for it. */
	static AllApps2D openDrawer(Launcher launcher) throws Exception {
		// The drawer is settled before it is returned, so its opening has run; the cast requires
		// the drawer to be an AllApps2D.
		launcher.findViewById(R.id.all_apps_button).performClick();
		StartLauncher.settle();
		return (AllApps2D) launcher.getAllAppsView();
	}

	/**
	 * setup takes the activity through create, start and resume. Window focus is given after that,
	 * and settling then lets the work the start posted finish before any caller looks at views.
	 */
	static Launcher startLauncher() throws Exception {
		Intent home = new Intent(Intent.ACTION_MAIN);
		home.addCategory(Intent.CATEGORY_HOME);
		home.setClass(RuntimeEnvironment.getApplication(), Launcher.class);
		Launcher launcher = Robolectric.buildActivity(Launcher.class, home).setup().windowFocusChanged(true).get();
		StartLauncher.settle();
		return launcher;
	}

	/**
	 * Depth-first search for the first view tagged with a ShortcutInfo whose title, as a string,
	 * equals the given one. A view that matches is returned before its children are searched, and
	 * null comes back when nothing matches. String.valueOf turns a null title into the text null.
	 */
	static View findByTitle(ViewGroup group, String title) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			Object tag = child.getTag();
			if (tag instanceof ShortcutInfo && title.equals(String.valueOf(((ShortcutInfo) tag).title))) {
				return child;
			}
			if (child instanceof ViewGroup) {
				View found = findByTitle((ViewGroup) child, title);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void homeShowsTheSavedItemsOnTheirPagesAndInTheDock() throws Exception {
		// Mail goes to screen 1 at cell 2,3 and Maps to the dock, so both the page and the cell
		// that were saved can be checked.
		addFavorite(1, "Mail", MAIL, 1, 2, 3);
		addFavorite(2, "Maps", MAPS, -1, 0, 0);

		Launcher launcher = startLauncher();

		CellLayout page1 = (CellLayout) launcher.getWorkspace().getChildAt(1);
		View mail = findByTitle(page1, "Mail");
		assertNotNull(mail);
		ShortcutInfo info = (ShortcutInfo) mail.getTag();
		assertEquals(2, info.cellX);
		assertEquals(3, info.cellY);
		// Page 0 must not also show Mail; the item appears only on the page it was saved to.
		assertNull(findByTitle((ViewGroup) launcher.getWorkspace().getChildAt(0), "Mail"));

		assertNotNull(findByTitle(launcher.getDockContainer(), "Maps"));
	}

	@Test
	public void tapOnAShortcutStartsItsApp() throws Exception {
		addFavorite(1, "Mail", MAIL, 0, 0, 0);
		Launcher launcher = startLauncher();

		findByTitle(launcher.getWorkspace(), "Mail").performClick();

		Intent started = shadowOf(launcher).getNextStartedActivity();
		assertEquals(MAIL, started.getComponent());
	}

	@Test
	public void tapOnAnAppWhoseActivityIsGoneShowsNotFound() throws Exception {
		// This package is never installed, so the favorite points to an activity that resolves to
		// nothing.
		ComponentName gone = new ComponentName("com.example.gone", "com.example.gone.Main");
		addFavorite(1, "Gone", gone, 0, 0, 0);
		Launcher launcher = startLauncher();
		// With checkActivities on, the shadow application throws ActivityNotFoundException for an
		// unresolvable start, which the launcher has to turn into the toast.
		shadowOf(app).checkActivities(true);

		findByTitle(launcher.getWorkspace(), "Gone").performClick();

		assertNull(shadowOf(launcher).getNextStartedActivity());
		assertEquals(app.getString(R.string.general_activity_not_found), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aLongPressOnAnEmptyCellAddsAnAppPickedInTheAddDialog() throws Exception {
		Launcher launcher = startLauncher();
		CellLayout page = (CellLayout) launcher.getWorkspace().getChildAt(launcher.getWorkspace().getCurrentScreen());
		long now = SystemClock.uptimeMillis();
		// A down event at 10,10 reaches the page before the long click, so the page has a touched
		// point; no favorites are added in this test.
		page.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		page.performLongClick();

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getListView().performItemClick(null, 4, 4); // applications
		Intent pick = shadowOf(launcher).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK_ACTIVITY, pick.getAction());
		// The picker's answer comes back as an OK result carrying the Maps component.
		shadowOf(launcher).receiveResult(pick, Activity.RESULT_OK, new Intent().setComponent(MAPS));
		StartLauncher.settle();

		assertNotNull(findByTitle(page, "Maps"));
		// Exactly one saved row must have the Maps package inside its intent string.
		Cursor c = app.getContentResolver().query(LauncherSettings.Favorites.CONTENT_URI, null,
				"intent like ?", new String[] { "%" + MAPS.getPackageName() + "%" }, null);
		assertEquals(1, c.getCount());
		c.close();
	}

	@Test
	public void aTapOnAFolderOpensItAndATapBesideItClosesIt() throws Exception {
		addFolder(10, "Work", 2, 1, 1);
		addFavorite(11, "Mail", MAIL, 0, 0, 0);
		ContentValues inFolder = new ContentValues();
		inFolder.put("container", 10);
		// Mail, row 11, is moved into folder row 10 by setting its container to 10 before the
		// launcher starts, so it loads inside the folder.
		app.getContentResolver().update(LauncherSettings.Favorites.getContentUri(11, false), inFolder, null, null);
		Launcher launcher = startLauncher();

		// The folder's view is reached from its FolderInfo tag through getViewForTag.
		View icon = launcher.getViewForTag(findFolderInfo(launcher.getWorkspace()));
		icon.performClick();
		// Idling the main looper runs what the click posted to open the folder.
		shadowOf(Looper.getMainLooper()).idle();

		Folder open = launcher.getOpenFolder();
		assertNotNull(open);
		assertEquals("Work", String.valueOf(open.getInfo().title));
		assertEquals("Mail", String.valueOf(((ShortcutInfo) ((UserFolderInfo) open.getInfo()).getItems().get(0)).title));

		// The close takes effect without idling the looper.
		open.dimLayer.performClick();
		assertNull(launcher.getOpenFolder());
	}

	/**
	 * The same depth-first walk as findByTitle, but it returns the first FolderInfo tag rather
	 * than the view, and null when there is none.
	 */
	static FolderInfo findFolderInfo(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child.getTag() instanceof FolderInfo) {
				return (FolderInfo) child.getTag();
			}
			if (child instanceof ViewGroup) {
				FolderInfo found = findFolderInfo((ViewGroup) child);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void theDockButtonOpensTheDrawerWithTheAppsAndBackClosesIt() throws Exception {
		Launcher launcher = startLauncher();
		View drawerButton = findDrawerButton(launcher.getDockContainer());

		drawerButton.performClick();
		shadowOf(Looper.getMainLooper()).idle();

		AllApps2D drawer = (AllApps2D) launcher.getAllAppsView();
		assertTrue(launcher.isAllAppsVisible());
		assertEquals(View.VISIBLE, drawer.getVisibility());
		boolean listed = false;
		// The drawer's list must include Mail, which setUp installed.
		for (Object item : drawer.getAppList()) {
			listed |= MAIL.equals(((ApplicationInfo) item).componentName);
		}
		assertTrue(listed);

		launcher.onBackPressed();
		// A full second of looper time lets the posted closing work run before visibility is
		// checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(launcher.isAllAppsVisible());
	}

	/**
	 * Takes the first BubbleTextView that has a click listener and is not a ShortcutIcon, so a
	 * shortcut in the dock is not taken for the drawer button; null if none.
	 */
	static View findDrawerButton(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof BubbleTextView && !(child instanceof ShortcutIcon) && child.hasOnClickListeners()) {
				return child;
			}
			if (child instanceof ViewGroup) {
				View found = findDrawerButton((ViewGroup) child);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
