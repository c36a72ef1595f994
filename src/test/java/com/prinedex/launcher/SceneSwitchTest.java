package com.prinedex.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.ContentValues;
import android.content.Context;
import android.media.AudioManager;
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
 * Two scenes with their own home screen items and volumes: selecting a scene in the quick
 * settings zone shows its items, sets its volumes and names it in the popup, and back again.
 */
@RunWith(RobolectricTestRunner.class)
public class SceneSwitchTest {
	@After
	public void backToTheFirstScene() {
		LauncherProvider.currentPage = 0;
	}

	private static void select(Launcher launcher, int scene) throws Exception {
		QuickSettingZone zone = (QuickSettingZone) launcher.findViewById(R.id.quick_setting_zone);
		launcher.onDockSwipedOut((DockBar) launcher.findViewById(R.id.dock_bar));
		zone.onPageSelected(scene);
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
		LauncherTest.addFavorite(1, "Mail", LauncherTest.MAIL, 0, 0, 0);
		LauncherTest.addFavorite(2, "Maps", LauncherTest.MAPS, 0, 1, 0);
		ContentValues second = new ContentValues();
		second.put("sceneIndex", 1);
		RuntimeEnvironment.getApplication().getContentResolver().update(
				LauncherSettings.Favorites.CONTENT_URI_NO_NOTIFY, second, "_id=?", new String[] { "2" });
		SceneManager scenes = ((LauncherApplication) RuntimeEnvironment.getApplication()).getSceneManager();
		scenes.setVolumes(0, 2, 2, 3, 2);
		scenes.setVolumes(1, 5, 5, 9, 5);
		scenes.setSceneName(1, "Office");
		AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);

		Launcher launcher = LauncherTest.startLauncher();
		assertNotNull(LauncherTest.findByTitle(launcher.getWorkspace(), "Mail"));
		assertNull(LauncherTest.findByTitle(launcher.getWorkspace(), "Maps"));

		select(launcher, 1);
		assertNotNull(LauncherTest.findByTitle(launcher.getWorkspace(), "Maps"));
		assertNull(LauncherTest.findByTitle(launcher.getWorkspace(), "Mail"));
		assertEquals(9, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_RING));
		assertEquals("Office", popupMessage(launcher));

		select(launcher, 0);
		assertNotNull(LauncherTest.findByTitle(launcher.getWorkspace(), "Mail"));
		assertNull(LauncherTest.findByTitle(launcher.getWorkspace(), "Maps"));
		assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals("Scene 1", popupMessage(launcher));
	}
}
