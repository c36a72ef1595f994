package com.prinedex.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * Two scenes with their own home screen items, volumes and sound profiles: a swipe across the
 * quick settings zone selects the next scene, shows its items, puts its sound on the device and
 * names it in the popup; items added then belong to it; a swipe back returns to the first.
 */
@RunWith(RobolectricTestRunner.class)
public class SceneSwitchTest {
	@After
	public void backToTheFirstScene() {
		LauncherProvider.currentPage = 0;
	}

	/** Opens the zone and swipes fast across it: leftwards (dx < 0) to the next scene. */
	private static void swipe(Launcher launcher, int dx) throws Exception {
		QuickSettingZone zone = (QuickSettingZone) launcher.findViewById(R.id.quick_setting_zone);
		launcher.onDockSwipedOut((DockBar) launcher.findViewById(R.id.dock_bar));
		View toggle = zone.findViewById(R.id.toggle_item_one);
		float x = toggle.getLeft() + toggle.getWidth() / 2f;
		float y = toggle.getTop() + toggle.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i <= 3; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 3 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			zone.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, action, x + dx * i, y, 0));
		}
		StartLauncher.settle();
	}

	private static String popupMessage(Launcher launcher) {
		ShadowWindowManagerImpl windows = Shadow.extract(launcher.getSystemService(Context.WINDOW_SERVICE));
		List<View> views = windows.getViews();
		View popup = views.get(views.size() - 1);
		return ((TextView) popup.findViewById(R.id.scene_information_message_text)).getText().toString();
	}

	@Test
	public void switchingScenesSwapsTheHomeScreenAndTheVolumes() throws Exception {
		LauncherTest.installApp(LauncherTest.MAIL, "Mail");
		LauncherTest.installApp(LauncherTest.MAPS, "Maps");
		LauncherTest.addFavorite(11, "Mail", LauncherTest.MAIL, 0, 0, 0);
		LauncherTest.addFavorite(12, "Maps", LauncherTest.MAPS, 0, 1, 0);
		ContentValues second = new ContentValues();
		second.put("sceneIndex", 1);
		RuntimeEnvironment.getApplication().getContentResolver().update(
				LauncherSettings.Favorites.CONTENT_URI_NO_NOTIFY, second, "_id=?", new String[] { "12" });
		SceneManager scenes = ((LauncherApplication) RuntimeEnvironment.getApplication()).getSceneManager();
		scenes.setVolumes(0, 2, 2, 3, 2);
		scenes.setVolumes(1, 5, 5, 9, 5);
		scenes.setSceneName(1, "Office");
		// The profile in both its forms: as a scene file holds the device's state, and as the
		// scene screen stores the vibrate setting.
		scenes.setSoundProfile(1, "vibrate");
		scenes.setSoundProfile(0, "never");
		// The second scene's own wallpaper, as its editor stores it.
		try (java.io.OutputStream png = RuntimeEnvironment.getApplication().openFileOutput("scene1.png", 0)) {
			android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888)
					.compress(android.graphics.Bitmap.CompressFormat.PNG, 90, png);
		}
		AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);

		Launcher launcher = LauncherTest.startLauncher();
		assertNotNull(LauncherTest.findByTitle(launcher.getWorkspace(), "Mail"));
		assertNull(LauncherTest.findByTitle(launcher.getWorkspace(), "Maps"));

		swipe(launcher, -60);
		assertNotNull(LauncherTest.findByTitle(launcher.getWorkspace(), "Maps"));
		assertNull(LauncherTest.findByTitle(launcher.getWorkspace(), "Mail"));
		assertEquals(9, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_RING));
		assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
		assertEquals("Office", popupMessage(launcher));
		// What the user adds now belongs to this scene.
		Intent pick = AddItemTest.chooseRow(launcher, 0);
		Intent maker = new Intent(Intent.ACTION_CREATE_SHORTCUT).setComponent(LauncherTest.MAIL);
		shadowOf(launcher).receiveResult(pick, Activity.RESULT_OK, maker);
		shadowOf(launcher).receiveResult(shadowOf(launcher).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra(Intent.EXTRA_SHORTCUT_INTENT, LauncherTest.launchIntent(LauncherTest.MAIL))
						.putExtra(Intent.EXTRA_SHORTCUT_NAME, "Inbox"));
		StartLauncher.settle();
		Cursor c = launcher.getContentResolver().query(LauncherSettings.Favorites.CONTENT_URI,
				new String[] { "sceneIndex" }, "title='Inbox'", null, null);
		assertTrue(c.moveToFirst());
		assertEquals(1, c.getInt(0));
		c.close();

		swipe(launcher, 60);
		assertNotNull(LauncherTest.findByTitle(launcher.getWorkspace(), "Mail"));
		assertNull(LauncherTest.findByTitle(launcher.getWorkspace(), "Maps"));
		assertNull(LauncherTest.findByTitle(launcher.getWorkspace(), "Inbox"));
		assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		// "never" vibrates in no mode, so the silenced ringer stays silent without vibrating.
		assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
		assertEquals("Scene 1", popupMessage(launcher));
	}
}
