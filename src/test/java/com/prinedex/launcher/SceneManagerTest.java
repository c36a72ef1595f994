/*
 * Checks the scenes held by LauncherApplication: per scene a name, four volumes, Wi‑Fi, Bluetooth
 * and screen timeout. The first test sets ring and alarm volumes before the first getSceneManager
 * call, so the new scenes take them. The save test builds a second SceneManager on the same
 * application to read back what saveScene wrote. The copy test changes the source after copyScene
 * to show the target keeps its own values.
 */
package com.prinedex.launcher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.AudioManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Scenes as the application holds them: a first load takes the device's state, an edited scene
 * is saved to its file and read back, and a copy takes every value of the other scene.
 */
@RunWith(RobolectricTestRunner.class)
public class SceneManagerTest {
	/**
	 * Robolectric gives each test a new application, so getSceneManager builds its scenes anew in
	 * each test.
	 */
	private final LauncherApplication app = (LauncherApplication) RuntimeEnvironment.getApplication();

	@Test
	public void aFirstLoadTakesTheDeviceStateAndNamesEachScene() {
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		// Ring 3 and alarm 6 are set before the manager exists, and must come back as indices 0
		// and 3 of a scene's volumes.
		audio.setStreamVolume(AudioManager.STREAM_RING, 3, 0);
		audio.setStreamVolume(AudioManager.STREAM_ALARM, 6, 0);

		SceneManager scenes = app.getSceneManager();

		assertEquals("Scene 1", scenes.getSceneName(0));
		assertEquals("Scene 3", scenes.getSceneName(2));
		int[] volumes = new int[4];
		scenes.getVolumes(1, volumes);
		assertEquals(3, volumes[0]);
		assertEquals(6, volumes[3]);
		assertTrue(app.getFileStreamPath("scene2.xml").exists());
	}

	@Test
	public void anEditedSceneIsSavedAndReadBack() {
		SceneManager scenes = app.getSceneManager();
		scenes.setSceneName(1, "Office");
		scenes.setVolumes(1, 1, 2, 3, 4);
		scenes.setWifiEnabled(1, true);
		scenes.setBluetoothEnabled(1, false);
		scenes.setScreenTimeout(1, 60000);
		scenes.saveScene(1, false);

		// A second manager reads the saved file; scene 0 was never edited and keeps its default
		// name.
		SceneManager reloaded = new SceneManager(app);
		assertEquals("Office", reloaded.getSceneName(1));
		int[] volumes = new int[4];
		reloaded.getVolumes(1, volumes);
		assertArrayEquals(new int[] { 1, 2, 3, 4 }, volumes);
		assertTrue(reloaded.isWifiEnabled(1));
		assertFalse(reloaded.isBluetoothEnabled(1));
		assertEquals(60000, reloaded.getScreenTimeout(1));
		assertEquals("Scene 1", reloaded.getSceneName(0));
	}

	@Test
	public void aCopyTakesTheOtherScenesValues() {
		SceneManager scenes = app.getSceneManager();
		scenes.setSceneName(0, "Home");
		scenes.setVolumes(0, 7, 6, 5, 4);
		scenes.setScreenTimeout(0, 15000);

		scenes.copyScene(0, 2);
		// Zeroing scene 0 after the copy shows that scene 2 does not share its volumes.
		scenes.setVolumes(0, 0, 0, 0, 0);

		assertEquals("Home", scenes.getSceneName(2));
		assertEquals(15000, scenes.getScreenTimeout(2));
		int[] volumes = new int[4];
		scenes.getVolumes(2, volumes);
		assertArrayEquals(new int[] { 7, 6, 5, 4 }, volumes);
	}
}
