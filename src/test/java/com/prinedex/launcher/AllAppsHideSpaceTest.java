package com.prinedex.launcher;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The delete space of the drawer's edit mode: an app tapped into it leaves the drawer and is
 * stored as hidden when the space is saved; a hidden app stays out of the drawer when the space is
 * cancelled and when it is installed again.
 */
@RunWith(RobolectricTestRunner.class)
public class AllAppsHideSpaceTest {
	@Test
	public void anAppPutInTheDeleteSpaceIsHiddenWhenItIsSaved() throws Exception {
		LauncherTest.installApp(AllAppsDrawerTest.MAIL, "Mail");
		LauncherTest.installApp(AllAppsDrawerTest.MAPS, "Maps");
		Launcher launcher = LauncherTest.startLauncher();
		AllApps2D drawer = LauncherTest.openDrawer(launcher);
		drawer.setEditing(true);
		drawer.findViewById(R.id.editbuttons_del).performClick();
		ApplicationInfo maps = AllAppsFolderTest.find(drawer.getAppList(), "Maps");

		AllAppsFolderTest.tapItem(drawer, maps);
		assertFalse(drawer.getAppList().contains(maps));
		drawer.findViewById(R.id.edit_space_option_button).performClick();
		StartLauncher.settle();

		String stored = RuntimeEnvironment.getApplication().getSharedPreferences("launcherHide", Context.MODE_PRIVATE)
				.getString("hidden_apps", "");
		assertTrue(stored, stored.contains(AllAppsDrawerTest.MAPS.flattenToString()));
		// The stored hide reloads the apps: Maps stays out of this drawer and of a new Launcher's.
		assertFalse(SelectAppActivityTest.drawerTitles(launcher).contains("Maps"));
		assertTrue(SelectAppActivityTest.drawerTitles(launcher).contains("Mail"));
		assertFalse(SelectAppActivityTest.drawerTitles(LauncherTest.startLauncher()).contains("Maps"));
	}

	/** Mail is stored as hidden before the Launcher starts. */
	private static LauncherApplication hideMail() {
		LauncherTest.installApp(AllAppsDrawerTest.MAIL, "Mail");
		LauncherTest.installApp(AllAppsDrawerTest.MAPS, "Maps");
		LauncherApplication app = (LauncherApplication) RuntimeEnvironment.getApplication();
		app.hiddenAppSettings.addEntries(new String[] { AllAppsDrawerTest.MAIL.flattenToString() });
		app.hiddenAppSettings.saveKey(app.getSharedPreferences("launcherHide", Context.MODE_PRIVATE), "hidden_apps");
		return app;
	}

	@Test
	public void aCancelledDeleteSpaceLeavesTheHiddenAppsHidden() throws Exception {
		hideMail();
		Launcher launcher = LauncherTest.startLauncher();
		AllApps2D drawer = LauncherTest.openDrawer(launcher);
		drawer.setEditing(true);
		drawer.findViewById(R.id.editbuttons_del).performClick();
		StartLauncher.settle();

		drawer.findViewById(R.id.edit_space_cancel_button).performClick();
		StartLauncher.settle();

		assertFalse(SelectAppActivityTest.drawerTitles(launcher).contains("Mail"));
		assertTrue(SelectAppActivityTest.drawerTitles(launcher).contains("Maps"));
	}

	@Test
	public void aHiddenAppInstalledAgainStaysOutOfTheDrawer() throws Exception {
		LauncherApplication app = hideMail();
		Launcher launcher = LauncherTest.startLauncher();
		Uri mail = Uri.parse("package:" + AllAppsDrawerTest.MAIL.getPackageName());
		shadowOf(app.getPackageManager()).removeActivity(AllAppsDrawerTest.MAIL);
		shadowOf(app.getPackageManager()).removePackage(AllAppsDrawerTest.MAIL.getPackageName());
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, mail));
		StartLauncher.settle();

		LauncherTest.installApp(AllAppsDrawerTest.MAIL, "Mail");
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, mail));
		StartLauncher.settle();

		assertFalse(SelectAppActivityTest.drawerTitles(launcher).contains("Mail"));
	}
}
