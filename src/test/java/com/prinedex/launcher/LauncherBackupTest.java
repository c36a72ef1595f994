/*
 * Tests backup, restore, scene files and import from another launcher against the real favorites
 * provider and shared preferences, with activities built by Robolectric. Each test seeds rows with
 * addShortcut, runs the manager directly or through an activity, then reads back titles per scene
 * and the result extras of the manager's broadcasts. Work posted to the main looper runs when the
 * test idles it. For scene restores the tests instead poll, sleeping and idling until a
 * SCENEMANAGER broadcast arrives or about five seconds pass. OtherLauncherProvider serves the rows
 * the import tests read.
 */
package com.prinedex.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.widget.Button;
import android.widget.ListView;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LauncherBackupTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final ContentResolver cr = app.getContentResolver();

	/**
	 * Inserts one workspace shortcut row, container -100, into the given scene, with an id from
	 * the provider's own generator; the provider must exist before getProvider is read, hence the
	 * getType call first.
	 */
	private void addShortcut(String title, int scene) {
		ContentValues values = new ContentValues();
		cr.getType(LauncherSettings.Favorites.CONTENT_URI); // the provider is made on first use
		values.put("_id", ((LauncherApplication) app).getProvider().generateNewId());
		values.put("title", title);
		values.put("intent", new Intent(Intent.ACTION_VIEW, Uri.parse("http://example.com/" + title)).toUri(0));
		values.put("itemType", 1);
		values.put("container", -100);
		values.put("sceneIndex", scene);
		cr.insert(LauncherSettings.Favorites.CONTENT_URI, values);
	}

	/**
	 * Titles of one scene, sorted by title so comparisons with expected lists do not depend on
	 * insert order.
	 */
	private List<String> titles(int scene) {
		List<String> titles = new ArrayList<String>();
		Cursor c = cr.query(LauncherSettings.Favorites.CONTENT_URI, new String[] { "title" }, "sceneIndex=?",
				new String[] { String.valueOf(scene) }, "title");
		while (c.moveToNext()) {
			titles.add(c.getString(0));
		}
		c.close();
		return titles;
	}

	/**
	 * Result extras of every recorded broadcast with this action, in send order; a broadcast
	 * without the extra adds -1. Robolectric keeps all broadcasts sent during the test, so the
	 * list grows with each call.
	 */
	private List<Integer> results(String action) {
		List<Integer> results = new ArrayList<Integer>();
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			if (action.equals(intent.getAction())) {
				results.add(intent.getIntExtra("result", -1));
			}
		}
		return results;
	}

	@Test
	public void backupThenRestoreBringsTheFirstStateBack() {
		addShortcut("Kept", 0);
		LauncherBackupActivity activity = Robolectric.buildActivity(LauncherBackupActivity.class).setup().get();
		((Button) activity.findViewById(R.id.backup_backup)).performClick();
		// Idling runs what the click posted, so the backup file exists before the list is read.
		shadowOf(Looper.getMainLooper()).idle();

		LauncherBackupManager manager = new LauncherBackupManager(app);
		ArrayList<LauncherBackupManager.BackupFileData> list = manager.getBackupFileList(LauncherBackupManager.DEFAULT_BACKUP_PATH);
		assertEquals(1, list.size());
		assertEquals("data", list.get(0).type);

		cr.delete(LauncherSettings.Favorites.CONTENT_URI, null, null);
		addShortcut("Added later", 0);
		// Restoring the data backup after the table was cleared and a new row added must leave
		// only the backed-up row, and the two results must read 1 then 0.
		manager.writeBackup(LauncherBackupManager.DEFAULT_BACKUP_PATH, "data");
		shadowOf(Looper.getMainLooper()).idle();

		List<String> expected = new ArrayList<String>();
		expected.add("Kept");
		assertEquals(expected, titles(0));
		assertEquals("[1, 0]", results("com.prinedex.intent.action.BACKUPMANAGER").toString());
		assertEquals(1, results("com.prinedex.intent.action.RELOAD_LAUNCHER").size());
		assertEquals(app.getString(R.string.Restore_Successful), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void preferencesComeBackByType() {
		LauncherBackupManager manager = new LauncherBackupManager(app);
		// Two preference sets are backed up by separate calls, each with its own type, to the same
		// path.
		app.getSharedPreferences("launcherHide", Launcher.PREFERENCES_MODE).edit()
				.putString("hidden_apps", "a/a.A|b/b.B").commit();
		app.getSharedPreferences("launcherlock", Launcher.PREFERENCES_MODE).edit()
				.putString("password", "1234").commit();
		manager.runBackup(app, false, LauncherBackupManager.DEFAULT_BACKUP_PATH, "hidden");
		manager.runBackup(app, false, LauncherBackupManager.DEFAULT_BACKUP_PATH, "lock");

		app.getSharedPreferences("launcherHide", Launcher.PREFERENCES_MODE).edit().clear().commit();
		app.getSharedPreferences("launcherlock", Launcher.PREFERENCES_MODE).edit()
				.putString("password", "9999").commit();
		// Only the hidden set is restored: the second of its two pipe-separated entries is hidden
		// again, while the lock password keeps the value set after the backup.
		manager.writeBackup(LauncherBackupManager.DEFAULT_BACKUP_PATH, "hidden");

		LauncherApplication launcherApp = (LauncherApplication) app;
		assertTrue(launcherApp.hiddenAppSettings.isHidden(new android.content.ComponentName("b", "b.B")));
		assertEquals("9999", app.getSharedPreferences("launcherlock", Launcher.PREFERENCES_MODE).getString("password", ""));
	}

	@Test
	public void restoreOfAMissingOrUnreadableBackupFails() throws Exception {
		LauncherBackupManager manager = new LauncherBackupManager(app);
		// The first restore runs before this test writes a file, the second reads a file that is
		// not XML, and the lock backup is the third call; the three results must read 2, 2, 3.
		manager.writeBackup(LauncherBackupManager.DEFAULT_BACKUP_PATH, "data");
		File file = LauncherBackupManager.resolve(LauncherBackupManager.DEFAULT_BACKUP_PATH);
		// resolve gives the file for the path; its directory is created so FileWriter can make the
		// file.
		file.getParentFile().mkdirs();
		FileWriter writer = new FileWriter(file);
		writer.write("not xml");
		writer.close();
		manager.writeBackup(LauncherBackupManager.DEFAULT_BACKUP_PATH, "data");
		manager.runBackup(app, false, LauncherBackupManager.DEFAULT_BACKUP_PATH, "lock");
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("[2, 2, 3]", results("com.prinedex.intent.action.BACKUPMANAGER").toString());
		assertEquals(app.getString(R.string.backup_toast_export_failed), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void sceneFileOpenedByViewIntentReplacesTheCurrentScene() throws Exception {
		addShortcut("Scene item", 0);
		LauncherBackupManager manager = new LauncherBackupManager(app);
		String path = LauncherBackupManager.prepareDirectory(LauncherBackupManager.SCENE_PATH) + "/mine.xml";
		// Written with the true flag, this file is a scene of the one row; scene 0 is then changed
		// and scene 1 gets a row.
		manager.runBackup(app, true, path, "data");
		cr.delete(LauncherSettings.Favorites.CONTENT_URI, null, null);
		addShortcut("Replaced", 0);
		addShortcut("Other scene", 1);

		Intent view = new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(path)));
		AutoSceneRestoreActivity activity = Robolectric.buildActivity(AutoSceneRestoreActivity.class, view).setup().get();
		// Robolectric's showDialog asks only onCreateDialog(int); the platform asks the Bundle form.
		android.app.AlertDialog dialog = (android.app.AlertDialog) activity.onCreateDialog(0, null);
		dialog.show();
		dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		// Polls at most 250 times with 20 ms sleeps, about five seconds, idling the main looper
		// each round so the scene broadcast is delivered once the restore sends it.
		for (int i = 0; i < 250 && results("com.prinedex.intent.action.SCENEMANAGER").isEmpty(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}

		assertEquals("[10]", results("com.prinedex.intent.action.SCENEMANAGER").toString());
		List<String> expected = new ArrayList<String>();
		expected.add("Scene item");
		assertEquals(expected, titles(0));
		// Scene 0 is replaced by the file's row while scene 1 keeps its one row.
		assertEquals(1, titles(1).size());
		for (int i = 0; i < 250 && !activity.isFinishing(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aFileThatIsNoSceneGivesResult9() throws Exception {
		File file = new File(LauncherBackupManager.prepareDirectory(LauncherBackupManager.SCENE_PATH), "note.xml");
		FileWriter writer = new FileWriter(file);
		// An empty backup element is valid XML but not a scene, which isSceneFile confirms before
		// the activity sees the file.
		writer.write("<backup/>");
		writer.close();
		assertFalse(LauncherBackupManager.isSceneFile(file.getPath()));

		Robolectric.buildActivity(AutoSceneRestoreActivity.class, new Intent(Intent.ACTION_VIEW, Uri.fromFile(file))).setup();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("[9]", results("com.prinedex.intent.action.SCENEMANAGER").toString());
		assertEquals(app.getString(R.string.setting_backup_toast_is_not_a_scenefile), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aFileThatIsNoSceneClosesTheScreen() throws Exception {
		File file = new File(LauncherBackupManager.prepareDirectory(LauncherBackupManager.SCENE_PATH), "note.xml");
		FileWriter writer = new FileWriter(file);
		writer.write("<backup/>");
		writer.close();

		AutoSceneRestoreActivity activity = Robolectric.buildActivity(AutoSceneRestoreActivity.class,
				new Intent(Intent.ACTION_VIEW, Uri.fromFile(file))).setup().get();

		// Opening the non-scene file finishes the activity during setup.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aFileThatCannotBeReadIsNotTakenForTheSceneOpenedBefore() throws Exception {
		addShortcut("Scene item", 0);
		String dir = LauncherBackupManager.prepareDirectory(LauncherBackupManager.SCENE_PATH);
		new LauncherBackupManager(app).runBackup(app, true, dir + "/mine.xml", "data");
		Robolectric.buildActivity(AutoSceneRestoreActivity.class,
				new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(dir + "/mine.xml")))).setup();

		Robolectric.buildActivity(AutoSceneRestoreActivity.class,
				new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(dir + "/gone.xml")))).setup();
		shadowOf(Looper.getMainLooper()).idle();

		// Only one result is expected: the first opening sends none during setup, and the file
		// never written gives 9 instead of reusing the scene read before.
		assertEquals("[9]", results("com.prinedex.intent.action.SCENEMANAGER").toString());
	}

	/** Another launcher's home screen, as its provider serves it. */
	public static class OtherLauncherProvider extends android.content.ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		/**
		 * Returns the same four rows for any query, ignoring uri, projection, selection and sort:
		 * a folder with id 7 on screen 0, an item whose container is 7, a row titled Widget on
		 * screen 1 and one on screen 9; the other operations change nothing.
		 */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			android.database.MatrixCursor c = new android.database.MatrixCursor(new String[] { "_id", "title",
					"intent", "container", "screen", "cellX", "cellY", "spanX", "spanY", "itemType", "appWidgetId" });
			c.addRow(new Object[] { 7, "Folder", null, -100, 0, 1, 1, 1, 1, 2, -1 });
			c.addRow(new Object[] { 8, "In folder", new Intent(Intent.ACTION_VIEW, Uri.parse("http://a/")).toUri(0), 7, 0, 0, 0, 1, 1, 1, -1 });
			c.addRow(new Object[] { 9, "Widget", null, -100, 1, 0, 0, 4, 1, 4, 12 });
			c.addRow(new Object[] { 10, "Far away", null, -100, 9, 0, 0, 1, 1, 1, -1 });
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * Registers a home activity for another package with a MAIN and HOME filter before building
	 * the backup activity, so its list of import sources includes that launcher.
	 */
	private LauncherBackupActivity backupActivityWithAdwInstalled() {
		ComponentName adw = new ComponentName("org.adw.launcher", "org.adw.launcher.Launcher");
		org.robolectric.shadows.ShadowPackageManager pm = shadowOf(app.getPackageManager());
		pm.addActivityIfNotPresent(adw);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_HOME);
		pm.addIntentFilterForActivity(adw, filter);
		return Robolectric.buildActivity(LauncherBackupActivity.class).setup().get();
	}

	@Test
	public void importTakesTheOtherLaunchersShortcutsAndFolders() {
		addShortcut("Before", 0);
		// The provider answers at the other launcher's settings authority, so the import finds
		// rows to read.
		Robolectric.setupContentProvider(OtherLauncherProvider.class, "org.adw.launcher.settings");
		LauncherBackupActivity activity = backupActivityWithAdwInstalled();
		ListView list = (ListView) activity.findViewById(R.id.backup_alternative_list);
		assertEquals("ADWLauncher", list.getAdapter().getItem(0));
		shadowOf(list).performItemClick(0);
		shadowOf(Looper.getMainLooper()).idle();

		List<String> expected = new ArrayList<String>();
		expected.add("Folder");
		expected.add("In folder");
		// Of the four served rows only the folder and its item arrive in scene 0, and the earlier
		// row is gone.
		assertEquals(expected, titles(0));
		Cursor c = cr.query(LauncherSettings.Favorites.CONTENT_URI, new String[] { "_id" }, "title=?",
				new String[] { "Folder" }, null);
		c.moveToFirst();
		long folderId = c.getLong(0);
		c.close();
		c = cr.query(LauncherSettings.Favorites.CONTENT_URI, new String[] { "container" }, "title=?",
				new String[] { "In folder" }, null);
		c.moveToFirst();
		// The imported item's container must equal the id the folder got in this provider.
		assertEquals(folderId, c.getLong(0));
		c.close();
		assertEquals("[0]", results("com.prinedex.intent.action.BACKUPMANAGER").toString());
	}

	@Test
	public void importFromALauncherWithoutProviderSaysNotFound() {
		addShortcut("Before", 0);
		LauncherBackupActivity activity = backupActivityWithAdwInstalled();
		// No provider is registered for the other launcher here, so the import leaves the table as
		// it was and reports 6 with the not-found toast.
		shadowOf((ListView) activity.findViewById(R.id.backup_alternative_list)).performItemClick(0);
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("[Before]", titles(0).toString());
		assertEquals("[6]", results("com.prinedex.intent.action.BACKUPMANAGER").toString());
		assertEquals(app.getString(R.string.setting_backup_toast_activity_not_found), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void sceneChosenInTheFilePickerIsRestored() throws Exception {
		addShortcut("Picked", 0);
		LauncherBackupManager manager = new LauncherBackupManager(app);
		// The activity passed here is built but not set up; the scene of the one row is written,
		// then the row is deleted.
		manager.backup(Robolectric.buildActivity(LauncherBackupActivity.class).get(), true);
		cr.delete(LauncherSettings.Favorites.CONTENT_URI, null, null);

		LauncherBackupActivity backup = Robolectric.buildActivity(LauncherBackupActivity.class).setup().get();
		backup.findViewById(R.id.backup_import).performClick();
		// The import button starts the picker for a result; that intent builds the picker, and the
		// picker's result is handed back with receiveResult.
		Intent pick = shadowOf(backup).getNextStartedActivityForResult().intent;
		FilePickerActivity picker = Robolectric.buildActivity(FilePickerActivity.class, pick).setup().get();
		ListView list = (ListView) picker.findViewById(R.id.filepicker_list);
		// Position 0 is the parent entry, as the last test uses it, so position 1 is a file.
		list.setItemChecked(1, true);
		picker.findViewById(R.id.filepicker_ok).performClick();
		shadowOf(backup).receiveResult(pick, android.app.Activity.RESULT_OK, shadowOf(picker).getResultIntent());
		for (int i = 0; i < 250 && results("com.prinedex.intent.action.SCENEMANAGER").isEmpty(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}

		assertEquals("[10]", results("com.prinedex.intent.action.SCENEMANAGER").toString());
		assertEquals("[Picked]", titles(0).toString());
	}

	@Test
	public void previewOfTheParentEntryKeepsTheFilePickersList() {
		LauncherBackupActivity backup = Robolectric.buildActivity(LauncherBackupActivity.class).setup().get();
		backup.findViewById(R.id.backup_import).performClick();
		Intent pick = shadowOf(backup).getNextStartedActivityForResult().intent;
		FilePickerActivity picker = Robolectric.buildActivity(FilePickerActivity.class, pick).setup().get();
		ListView list = (ListView) picker.findViewById(R.id.filepicker_list);
		// Previewing the parent entry must not replace the list with the gallery.
		list.setItemChecked(0, true);
		picker.findViewById(R.id.filepicker_preview).performClick();

		assertEquals(android.view.View.VISIBLE, list.getVisibility());
		assertEquals(android.view.View.GONE, picker.findViewById(R.id.gallery).getVisibility());
	}
}
