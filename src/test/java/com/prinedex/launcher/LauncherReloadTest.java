package com.prinedex.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A scene restore's result reaches the running launcher through the backup receiver: the reload
 * it asks for makes the scenes be read again; a theme's reload makes the launcher start again.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherReloadTest {
	private static void restoreDone(boolean recreateSceneManager) throws Exception {
		Intent result = new Intent("com.prinedex.intent.action.SCENEMANAGER");
		result.setClass(RuntimeEnvironment.getApplication(), LauncherBackupManagerReceiver.class);
		result.putExtra("result", 0);
		result.putExtra("finishLauncher", false);
		result.putExtra("recreateSceneManager", recreateSceneManager);
		RuntimeEnvironment.getApplication().sendBroadcast(result);
		StartLauncher.settle();
	}

	@Test
	public void aSceneRestoreMakesTheSceneManagerAgain() throws Exception {
		LauncherTest.startLauncher();
		LauncherApplication app = (LauncherApplication) RuntimeEnvironment.getApplication();
		SceneManager before = app.getSceneManager();

		restoreDone(false);
		assertSame(before, app.getSceneManager());

		restoreDone(true);
		assertNotSame(before, app.getSceneManager());
	}

	@Test
	public void aThemesReloadStartsTheLauncherAgain() throws Exception {
		Launcher launcher = LauncherTest.startLauncher();
		Intent reload = new Intent(Launcher.RELOAD_LAUNCHER).putExtra("reloadResources", true);
		RuntimeEnvironment.getApplication().sendBroadcast(reload);
		StartLauncher.settle();

		assertTrue(launcher.isFinishing());
		assertEquals(Launcher.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
	}
}
