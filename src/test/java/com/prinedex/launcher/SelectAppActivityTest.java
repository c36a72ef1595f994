/*
 * Installs fake apps through ShadowPackageManager and opens the hide-apps picker by tapping
 * through the settings screens. The tests then check what leaving the picker writes to the
 * "launcherHide" preferences under "hidden_apps". One test follows a hidden app out of a running
 * Launcher's drawer and a newly started one's. One narrows the list with the search filter down to
 * its empty text, and one runs select-all after a pause and resume. The static helpers are shared
 * with the hidden apps list test.
 */
package com.prinedex.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.prinedex.spareparts.SettingMainActivity;
import com.prinedex.spareparts.SettingsScreens;
import com.prinedex.spareparts.ShadowHostedActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * Hiding apps: the app picker opened from the drawer settings ("hide apps"), its list and its filter.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ShadowHostedActivity.class, ShadowHostedActivity.ShadowHostedActivityGroup.class,
		ShadowHostedActivity.ShadowHostedTabActivity.class })
public class SelectAppActivityTest {
	// The flattened "package/class" form of the Mail activity as installApp names it, the package
	// plus ".Main"; tests search the saved string for it and unflatten it back.
	static final String MAIL = "com.example.mail/com.example.mail.Main";

	// Set before each test; every picker is reached through this host.
	private SettingMainActivity host;

	/** Installs an app with one launcher activity, labelled label. */
	static void installApp(String packageName, String label, boolean system) {
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new android.content.pm.ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.nonLocalizedLabel = label;
		info.applicationInfo.sourceDir = "/data/app/" + packageName + ".apk";
		// Only the system flag differs between the apps; installApps sets it for Clock alone, the
		// app the select-all test expects to stay unhidden.
		info.applicationInfo.flags = system ? android.content.pm.ApplicationInfo.FLAG_SYSTEM : 0;
		pm.installPackage(info);
		ActivityInfo activity = new ActivityInfo();
		activity.packageName = packageName;
		activity.name = packageName + ".Main";
		activity.nonLocalizedLabel = label;
		activity.applicationInfo = info.applicationInfo;
		activity.exported = true;
		pm.addOrUpdateActivity(activity);
		// Without this MAIN and LAUNCHER filter the activity would not answer a launcher-style
		// intent query.
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		try {
			pm.addIntentFilterForActivity(new ComponentName(packageName, activity.name), filter);
		} catch (Exception e) {
			// The checked exception becomes an AssertionError, so callers need no throws clause.
			throw new AssertionError(e);
		}
	}

	static void installApps() {
		// The filter test expects "ma" to leave exactly two rows, which are these two and not
		// Clock.
		installApp("com.example.mail", "Mail", false);
		installApp("com.example.maps", "Street Maps", false);
		installApp("com.example.clock", "Clock", true);
	}

	/** Taps the row showing this label. */
	static void tapRow(ListView list, String label) {
		// Only rows laid out now are searched, so a label scrolled out of view fails; the child
		// index is offset by the first visible position to give the adapter position.
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (label.equals(((TextView) row.findViewById(R.id.app_name)).getText().toString())) {
				list.performItemClick(row, list.getFirstVisiblePosition() + i, 0);
				return;
			}
		}
		throw new AssertionError("no row " + label);
	}

	static SharedPreferences hiddenPrefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("launcherHide", Context.MODE_PRIVATE);
	}

	@Before
	public void openHideApps() {
		// The apps go in before the picker is opened, so they exist when it builds its list.
		installApps();
		host = SettingsScreens.open(null);
		SettingsScreens.tap(host, "launcher_menu_setting");
		SettingsScreens.tap(host, "launcher_hide_apps");
	}

	private SelectAppActivity picker() {
		return (SelectAppActivity) SettingsScreens.current(host);
	}

	@Test
	public void checkedAppsAreSavedAsHiddenAndLeaveTheDrawer() throws Exception {
		// The launcher runs from the start, so the test sees Mail leave a drawer that already
		// shows it.
		Launcher launcher = LauncherTest.startLauncher();
		assertTrue(drawerTitles(launcher).contains("Mail"));
		SelectAppActivity picker = picker();
		ListView all = (ListView) picker.findViewById(R.id.default_listview);
		tapRow(all, "Mail");
		// Leaving the picker is the step after which the choice is expected in the preferences.
		SettingsScreens.pressBack(host);

		assertTrue(hiddenPrefs().getString("hidden_apps", "").contains(MAIL));
		// A fresh LauncherHiddenAppSettings loaded from the preferences checks the stored form,
		// not any copy in memory.
		LauncherHiddenAppSettings reloaded = new LauncherHiddenAppSettings();
		reloaded.load(hiddenPrefs());
		assertTrue(reloaded.isHidden(ComponentName.unflattenFromString(MAIL)));
		assertFalse(reloaded.isHidden(new ComponentName("com.example.clock", "com.example.clock.Main")));
		// Lets the running launcher act on the change before its drawer is checked; the launcher
		// started afterwards shows that the hidden state also holds from a fresh start.
		StartLauncher.settle();
		assertFalse(drawerTitles(launcher).contains("Mail"));
		assertTrue(drawerTitles(launcher).contains("Clock"));
		assertFalse(drawerTitles(LauncherTest.startLauncher()).contains("Mail"));
	}

	static List<String> drawerTitles(Launcher launcher) {
		List<String> titles = new ArrayList<String>();
		// Entries that are not ApplicationInfo are skipped, so only app titles are returned.
		for (Object item : ((AllApps2D) launcher.getAllAppsView()).getAppList()) {
			if (item instanceof ApplicationInfo) {
				titles.add(String.valueOf(((ApplicationInfo) item).title));
			}
		}
		return titles;
	}

	@Test
	public void filterNarrowsTheListDownToNothing() throws Exception {
		SelectAppActivity picker = picker();
		ListView all = (ListView) picker.findViewById(R.id.default_listview);
		// The unfiltered count, used to show that the filter really narrowed the list.
		int before = all.getAdapter().getCount();
		RoboMenu menu = new RoboMenu(picker);
		picker.onCreateOptionsMenu(menu);
		// The search item is found by its title string, and clicking it is expected to show the
		// search box.
		menu.findMenuItem(picker.getString(R.string.app_list_onsearch)).click();
		EditText box = (EditText) picker.findViewById(R.id.search_box);
		assertTrue(box.isShown());

		box.setText("ma");
		awaitCount(all, 2);
		assertTrue(before > 2);

		box.setText("zz");
		awaitCount(all, 0);
		// With no match the list is empty, and the default_text view shows the activity_not_found
		// message.
		TextView empty = (TextView) picker.findViewById(R.id.default_text);
		assertTrue(empty.isShown());
		assertEquals(picker.getString(R.string.activity_not_found), empty.getText().toString());
	}

	/** The filter runs on its own thread and publishes on the main looper. */
	static void awaitCount(ListView list, int count) throws InterruptedException {
		// Up to 500 waits of 10 ms, about five seconds, idling the main looper each time so that
		// published results reach the adapter; the final assert reports the actual count if the
		// expected one never arrives.
		for (int i = 0; i < 500 && list.getAdapter().getCount() != count; i++) {
			Thread.sleep(10);
			SettingsScreens.idle();
		}
		assertEquals(count, list.getAdapter().getCount());
	}

	@Test
	public void selectAllAfterAResumeChecksOnlyTheShownTab() throws Exception {
		SelectAppActivity picker = picker();
		// Tab 2 is shown before the hosted activities pause and resume; select-all afterwards is
		// expected to mark Mail but not the system app Clock.
		picker.getTabHost().setCurrentTab(2);
		// The screen goes off and on.
		host.getLocalActivityManager().dispatchPause(false);
		host.getLocalActivityManager().dispatchResume();
		SettingsScreens.idle();

		RoboMenu menu = new RoboMenu(picker);
		picker.onCreateOptionsMenu(menu);
		menu.findMenuItem(picker.getString(R.string.reset_selected_app)).click();
		SettingsScreens.pressBack(host);

		String hidden = hiddenPrefs().getString("hidden_apps", "");
		assertTrue(hidden, hidden.contains(MAIL));
		assertFalse(hidden, hidden.contains("com.example.clock"));
	}
}
