/*
 * Walks the two-step add flow for a live folder. chooseRow with row 1 returns the picker intent
 * the launcher started, and its EXTRA_INTENT must have the create-live-folder action. The test
 * returns a maker component for that pick, catches the activity the launcher then starts for a
 * result, and answers it with a data URI, a name and an icon resource. It checks the icon on the
 * page and the saved row, then checks that a reload builds the icon again.
 */
package com.prinedex.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The live folder row of the add dialog: the folder its maker returns is put on the page and saved.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkspaceLiveFolderTest {

	/**
	 * Returns the first live folder icon among the page's direct children, or null.
	 */
	static LiveFolderIcon findLiveFolder(CellLayout page) {
		for (int i = 0; i < page.getChildCount(); i++) {
			if (page.getChildAt(i) instanceof LiveFolderIcon) return (LiveFolderIcon) page.getChildAt(i);
		}
		return null;
	}

	@Test
	public void theLiveFolderRowAddsTheLiveFolderItsMakerReturns() throws Exception {
		Launcher launcher = LauncherTest.startLauncher();
		// Read before adding, because the saved row is expected on the screen that was current.
		int screen = launcher.getWorkspace().getCurrentScreen();
		Intent pick = AddItemTest.chooseRow(launcher, 1);
		assertEquals("android.intent.action.CREATE_LIVE_FOLDER", ((Intent) pick.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

		// The picked maker is started; what it returns is the live folder.
		Intent maker = new Intent("android.intent.action.CREATE_LIVE_FOLDER")
				.setComponent(new ComponentName("com.example.mail", "com.example.mail.MakeFolder"));
		// The result reaches the launcher's onActivityResult, and the launcher then starts the
		// maker for a result; that started intent is caught next.
		shadowOf(launcher).receiveResult(pick, Activity.RESULT_OK, maker);
		Intent create = shadowOf(launcher).getNextStartedActivityForResult().intent;
		assertEquals(maker.getComponent(), create.getComponent());
		Intent made = new Intent().setData(Uri.parse("content://com.example.mail/starred"))
				.putExtra("android.intent.extra.livefolder.NAME", "Starred")
				.putExtra("android.intent.extra.livefolder.ICON",
						Intent.ShortcutIconResource.fromContext(launcher, R.drawable.ic_shortcut_default));
		shadowOf(launcher).receiveResult(create, Activity.RESULT_OK, made);
		StartLauncher.settle();

		CellLayout page = (CellLayout) launcher.getWorkspace().getChildAt(screen);
		assertEquals("Starred", findLiveFolder(page).getText().toString());
		Cursor c = launcher.getContentResolver().query(LauncherSettings.Favorites.CONTENT_URI,
				new String[] { "title", "container", "screen", "iconPackage" }, "itemType=3", null, null);
		assertTrue(c.moveToFirst());
		assertEquals("Starred", c.getString(0));
		assertEquals(-100, c.getInt(1));
		assertEquals(screen, c.getInt(2));
		assertEquals(launcher.getPackageName(), c.getString(3));
		c.close();

		// The loader reads it back.
		launcher.refreshWorkspace();
		StartLauncher.settle();
		assertEquals("Starred", findLiveFolder(page).getText().toString());
	}
}
