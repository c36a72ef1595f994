/*
 * Drives the running launcher from outside, through broadcasts and the theme screens, and then
 * checks what the application rebuilt. Each test first starts the launcher with
 * LauncherTest.startLauncher. It then sends its trigger and drains pending work with
 * StartLauncher.settle before it asserts. The assertions compare object identity: the
 * application's SceneManager and the icon bitmaps. The icon test writes an installed app, two
 * favorites and a theme archive before the launcher starts, so they are present when the launcher
 * loads.
 */
package com.prinedex.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.prinedex.theme.ThemeApplyActivity;
import com.prinedex.theme.ThemeMainActivity;
import com.prinedex.theme.ThemeManagerScreensTest;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/**
 * A scene restore's result reaches the running launcher through the backup receiver: the reload
 * it asks for makes the scenes be read again; a theme's reload makes the launcher start again.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherReloadTest {
	/**
	 * The result intent is addressed explicitly to LauncherBackupManagerReceiver. It fixes result
	 * at 0 and finishLauncher at false, so recreateSceneManager is the only value that changes
	 * between calls.
	 */
	private static void restoreDone(boolean recreateSceneManager) throws Exception {
		Intent result = new Intent("com.prinedex.intent.action.SCENEMANAGER");
		result.setClass(RuntimeEnvironment.getApplication(), LauncherBackupManagerReceiver.class);
		result.putExtra("result", 0);
		result.putExtra("finishLauncher", false);
		result.putExtra("recreateSceneManager", recreateSceneManager);
		RuntimeEnvironment.getApplication().sendBroadcast(result);
		// Settling runs the receiver and anything it posts before the caller reads the scene
		// manager.
		StartLauncher.settle();
	}

	@Test
	public void aSceneRestoreMakesTheSceneManagerAgain() throws Exception {
		LauncherTest.startLauncher();
		LauncherApplication app = (LauncherApplication) RuntimeEnvironment.getApplication();
		SceneManager before = app.getSceneManager();

		// A restore that does not ask for recreation must leave the very same SceneManager
		// instance in place.
		restoreDone(false);
		assertSame(before, app.getSceneManager());

		// With recreateSceneManager true the application must hold a different instance.
		restoreDone(true);
		assertNotSame(before, app.getSceneManager());
	}

	@Test
	public void aThemesReloadStartsTheLauncherAgain() throws Exception {
		Launcher launcher = LauncherTest.startLauncher();
		// The broadcast carries only the action and the extra, so it reaches whatever receiver the
		// running launcher holds for Launcher.RELOAD_LAUNCHER.
		Intent reload = new Intent(Launcher.RELOAD_LAUNCHER).putExtra("reloadResources", true);
		RuntimeEnvironment.getApplication().sendBroadcast(reload);
		StartLauncher.settle();

		// The restart shows as the old activity finishing while a new start of Launcher is
		// recorded on its shadow.
		assertTrue(launcher.isFinishing());
		assertEquals(Launcher.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
	}

	/** The icon a shortcut shows; a dock slot holds the shortcut's view. */
	private static Bitmap icon(View shortcut) {
		// A dock slot is a ViewGroup that holds the shortcut, so the search descends to the Mail
		// view; a workspace shortcut is used as it is.
		View view = shortcut instanceof ViewGroup ? LauncherTest.findByTitle((ViewGroup) shortcut, "Mail") : shortcut;
		// Index 1 of the compound drawables is the top drawable, which is where the shortcut's
		// icon sits.
		return ((FastBitmapDrawable) ((TextView) view).getCompoundDrawables()[1]).getBitmap();
	}

	@Test
	public void anAppliedThemesIconsShowOnTheHomeScreenAndTheDock() throws Exception {
		LauncherTest.installApp(LauncherTest.MAIL, "Mail");
		LauncherTest.addFavorite(1, "Mail", LauncherTest.MAIL, 0, 0, 0);
		LauncherTest.addFavorite(2, "Mail", LauncherTest.MAIL, -1, 0, 0);
		// Registers block counts for the data directory with the StatFs shadow, so any free-space
		// query made there while the theme is applied gets these figures.
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 50000, 50000);
		File themes = new File(Environment.getExternalStorageDirectory(), "nemuslauncher/themes");
		themes.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(themes, "blue.zip"))) {
			// The archive holds an info.xml naming the theme Blue and an icon entry named after
			// the Mail component, lowercased with dots turned to underscores.
			out.write(ThemeManagerScreensTest.zip("", "info.xml", "<theme><name>Blue</name></theme>",
					"application_icons/com_example_mail_inbox.png", null));
		}
		Launcher launcher = LauncherTest.startLauncher();
		// The icon shown before the theme is kept, to prove that the themed one is a different
		// bitmap.
		Bitmap before = icon(LauncherTest.findByTitle(launcher.getWorkspace(), "Mail"));

		// The theme screen: a tap on the theme, then on Apply; the launcher starts again.
		ThemeMainActivity main = Robolectric.buildActivity(ThemeMainActivity.class).setup().get();
		AdapterView<?> grid = main.findViewById(R.id.theme_grid);
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		// The apply screen is built from the intent the main screen started for result, because
		// the test has to create it itself.
		ThemeApplyActivity apply = Robolectric.buildActivity(ThemeApplyActivity.class,
				shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
		apply.findViewById(R.id.apply).performClick();
		// Real sleeps give work outside the main thread time to run, and idling the looper runs
		// what it posted. There are at most 200 rounds of 20 ms, about four seconds, stopping as
		// soon as the launcher is finishing.
		for (int i = 0; i < 200 && !launcher.isFinishing(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
		assertTrue(launcher.isFinishing());

		// A fresh launcher stands in for the restart. The themed icon is then taken from the
		// application's icon cache.
		launcher = LauncherTest.startLauncher();
		Bitmap themed = ((LauncherApplication) RuntimeEnvironment.getApplication()).getIconCache().getCachedIcon(LauncherTest.MAIL);
		assertNotSame(before, themed);
		// The same cached bitmap instance must be on both the workspace shortcut and the dock
		// shortcut.
		assertSame(themed, icon(LauncherTest.findByTitle(launcher.getWorkspace(), "Mail")));
		assertSame(themed, icon(LauncherTest.findByTitle(launcher.getDockContainer(), "Mail")));
	}
}
