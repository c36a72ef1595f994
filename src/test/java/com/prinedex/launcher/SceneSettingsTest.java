/*
 * Opens QuickSettingSceneActivity for scene index 1 and commits values straight through each
 * preference's change listener. It then pauses the activity and reads the scene back through a new
 * SceneManager. The tests cover the name and the switches, a sound profile chosen by list value
 * and read back by name, and a background picked through a content chooser whose returned image
 * ends up in the scene's PNG file.
 */
package com.prinedex.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The scene settings screen, opened for one scene as the quick settings open it: it shows the
 * scene's values, and the edits are in the scene's file once the screen is left.
 */
@RunWith(RobolectricTestRunner.class)
public class SceneSettingsTest {
	/** What the preference does when the user commits a new value. */
	private static void change(Preference preference, Object value) {
		// Calls only the listener, so the preference's own value is not set and the listener's
		// boolean answer is ignored; if no listener is set, this throws NullPointerException.
		preference.getOnPreferenceChangeListener().onPreferenceChange(preference, value);
	}

	@Test
	public void editsOfASceneAreSavedWhenTheScreenIsLeft() {
		LauncherApplication app = (LauncherApplication) RuntimeEnvironment.getApplication();
		// Index 1 is the second scene, which is why its name starts as "Scene 2".
		Intent intent = new Intent(app, QuickSettingSceneActivity.class).putExtra("scene_index", 1);
		ActivityController<QuickSettingSceneActivity> controller =
				Robolectric.buildActivity(QuickSettingSceneActivity.class, intent).setup();
		PreferenceActivity screen = controller.get();

		EditTextPreference name = (EditTextPreference) screen.findPreference("scene_name_setting");
		assertEquals("Scene 2", name.getText());
		change(name, "Office");
		change(screen.findPreference("scene_wifi_setting"), Boolean.TRUE);
		change(screen.findPreference("scene_bluetooth_setting"), Boolean.FALSE);
		// The saved values are only expected after the pause, so every read comes after it.
		controller.pause();

		// A new SceneManager reads what was stored, not the activity's state; scene 0 keeping
		// "Scene 1" shows that the edit reached only index 1.
		SceneManager saved = new SceneManager(app);
		assertEquals("Office", saved.getSceneName(1));
		assertTrue(saved.isWifiEnabled(1));
		assertEquals("Scene 1", saved.getSceneName(0));
	}

	@Test
	public void aSoundProfileChosenForASceneIsReadBackFromItsFile() {
		LauncherApplication app = (LauncherApplication) RuntimeEnvironment.getApplication();
		Intent intent = new Intent(app, QuickSettingSceneActivity.class).putExtra("scene_index", 1);
		ActivityController<QuickSettingSceneActivity> controller =
				Robolectric.buildActivity(QuickSettingSceneActivity.class, intent).setup();
		// The list value "1" is expected to come back as the profile name "always".
		change(controller.get().findPreference("scene_sound_setting"), "1");
		controller.pause();

		assertEquals("always", new SceneManager(app).getSoundProfile(1));
	}

	@Test
	public void aPickedImageBecomesTheScenesBackground() throws Exception {
		LauncherApplication app = (LauncherApplication) RuntimeEnvironment.getApplication();
		Intent intent = new Intent(app, QuickSettingSceneActivity.class).putExtra("scene_index", 1);
		QuickSettingSceneActivity screen = Robolectric.buildActivity(QuickSettingSceneActivity.class, intent).setup().get();
		change(screen.findPreference("scene_background_setting"), "0");
		// Choosing "0" saves nothing yet; it starts a content pick for a result, and that pick's
		// intent is taken here so it can be answered.
		Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());

		File picked = new File(app.getCacheDir(), "picked.png");
		try (FileOutputStream out = new FileOutputStream(picked)) {
			Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The 8 by 6 PNG written to the cache comes back as a file Uri, and a non-empty file under
		// the scene's PNG name shows that it was stored.
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		assertTrue(app.getFileStreamPath(SceneManager$SceneUtil.getScenePngName(1)).length() > 0);
	}
}
