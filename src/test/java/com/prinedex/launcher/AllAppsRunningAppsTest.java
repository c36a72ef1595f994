/*
 * Tests the drawer's running-apps view, reached through the type button. Before the Launcher
 * starts, the shadow ActivityManager is given one task and one process for Maps. The first test
 * checks that the list shows that app and that a tap on its row starts it. The second checks the
 * view mode and the button's top icon after the switch.
 */
package com.prinedex.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The drawer's running apps list: the type button shows the apps that run in the background, a
 * tap on one brings it to the front.
 */
@RunWith(RobolectricTestRunner.class)
public class AllAppsRunningAppsTest {
	@Test
	public void theTypeButtonListsTheBackgroundAppsAndATapBringsOneBack() throws Exception {
		LauncherTest.installApp(AllAppsDrawerTest.MAIL, "Mail");
		LauncherTest.installApp(AllAppsDrawerTest.MAPS, "Maps");
		ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
		// One task whose base and top activity are both Maps, with one activity running; it is set
		// before startLauncher so the drawer can read it.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.baseActivity = AllAppsDrawerTest.MAPS;
		task.topActivity = AllAppsDrawerTest.MAPS;
		task.numRunning = 1;
		shadowOf(am).setTasks(Arrays.asList(task));
		// pid -1: the row shows no memory figure (Robolectric serves no per-process memory info).
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
				"com.example.maps", -1, new String[] { "com.example.maps" });
		// A service-level importance marks the process as running in the background.
		process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE;
		shadowOf(am).setProcesses(Arrays.asList(process));
		Launcher launcher = LauncherTest.startLauncher();
		AllApps2D drawer = LauncherTest.openDrawer(launcher);

		drawer.findViewWithTag("all_apps_typeButton").performClick();
		StartLauncher.settle();

		ViewGroup list = (ViewGroup) drawer.findViewById(R.id.running_layout_list);
		// The list's parent must be visible, and it must hold exactly one row, titled Maps.
		assertEquals(View.VISIBLE, ((View) list.getParent()).getVisibility());
		assertEquals(1, list.getChildCount());
		assertEquals("Maps", ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString());

		((android.widget.ListView) list).performItemClick(list.getChildAt(0), 0, 0);
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(AllAppsDrawerTest.MAPS, started.getComponent());
	}

	@Test
	public void theTypeButtonKeepsAnIconInTheRunningAppsList() throws Exception {
		LauncherTest.installApp(AllAppsDrawerTest.MAIL, "Mail");
		Launcher launcher = LauncherTest.startLauncher();
		AllApps2D drawer = LauncherTest.openDrawer(launcher);

		TextView type = (TextView) drawer.findViewWithTag("all_apps_typeButton");
		type.performClick();
		StartLauncher.settle();

		// The type button switches the drawer to view mode 1 and keeps a top compound drawable as
		// its icon.
		assertEquals(1, drawer.getViewMode());
		assertNotNull(type.getCompoundDrawables()[1]);
	}
}
