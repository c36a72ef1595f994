/*
 * Checks that a drawer folder's name, typed into the rename field shown by its title button and
 * committed with Enter, is written to the folder's own allapps row. The folder is built from Mail
 * and Maps with the AllAppsFolderTest helpers and opened by a tap first.
 */
package com.prinedex.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.KeyEvent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A drawer folder renamed from its title: the new name typed and committed with Enter is kept in
 * the allapps table.
 */
@RunWith(RobolectricTestRunner.class)
public class AllAppsFolderRenameTest {

	@Test
	public void aFolderRenamedFromItsTitleKeepsTheName() throws Exception {
		LauncherTest.installApp(AllAppsDrawerTest.MAIL, "Mail");
		LauncherTest.installApp(AllAppsDrawerTest.MAPS, "Maps");
		Launcher launcher = LauncherTest.startLauncher();
		AllApps2D drawer = LauncherTest.openDrawer(launcher);
		MenuFolderInfo folder = AllAppsFolderTest.collectIntoFolder(drawer, "Mail", "Maps");
		AllAppsFolderTest.tapItem(drawer, folder);

		drawer.getOpenFolder().findViewById(R.id.folder_button_title).performClick();
		StartLauncher.settle();
		((EditText) drawer.getOpenFolder().findViewById(R.id.folder_title_rename)).setText("Travel");
		// Enter goes through the drawer's key dispatch, and settle runs pending work before the
		// database is read.
		drawer.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		StartLauncher.settle();

		SQLiteDatabase db = SQLiteDatabase.openDatabase(
				RuntimeEnvironment.getApplication().getDatabasePath("launcher.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
		// The row is looked up by the folder's _id, and moveToFirst fails the test if it is
		// missing.
		Cursor c = db.query("allapps", new String[] { "title" }, "_id=?",
				new String[] { String.valueOf(folder.itemId) }, null, null, null);
		assertTrue(c.moveToFirst());
		assertEquals("Travel", c.getString(0));
		c.close();
		db.close();
	}
}
