/*
 * Each test writes favorites rows and starts the launcher. It then long-presses an item to open
 * its bubble menu and taps one entry through tapEntry. Finally it checks the provider, the lock
 * settings or the page's children. setUp turns on touch mode and installs Mail before any launcher
 * starts.
 */
package com.prinedex.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.ContentValues;
import android.database.Cursor;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The entries of a home screen item's bubble menu that the other tests leave: move, launch lock
 * and detach, and the menu of a classic folder.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkspaceBubbleActionsTest {

	@Before
	public void setUp() {
		WorkspaceDragTest.touchScreen();
		LauncherTest.installApp(LauncherTest.MAIL, "Mail");
	}

	/**
	 * Long-presses and releases the item, looks up the entry whose text is the string with the
	 * given resource id, clicks it and settles. If no such entry exists, findEntry returns null
	 * and the click throws a NullPointerException.
	 */
	static void tapEntry(Launcher launcher, View item, int title) throws Exception {
		DockTest.longPressAndLetGo(launcher, item);
		WorkspaceBubbleMenuTest.findEntry(WorkspaceBubbleMenuTest.findBubbleMenu(launcher),
				launcher.getString(title)).performClick();
		WorkspaceDragTest.settle(launcher);
	}

	@Test
	public void theMoveEntryLetsTheNextTouchCarryTheItem() throws Exception {
		LauncherTest.addFavorite(1, "Mail", LauncherTest.MAIL, 0, 0, 0);
		Launcher launcher = LauncherTest.startLauncher();
		CellLayout page = (CellLayout) launcher.getWorkspace().getChildAt(0);

		tapEntry(launcher, LauncherTest.findByTitle(page, "Mail"), R.string.item_move);
		// After the move entry, a plain touch with no long press carries the icon from cell 0,0 to
		// cell 2,2.
		WorkspaceDragTest.Finger finger = new WorkspaceDragTest.Finger(launcher);
		finger.down(WorkspaceDragTest.cellCentre(page, 0, 0));
		finger.moveTo(WorkspaceDragTest.cellCentre(page, 2, 2));
		finger.up();
		WorkspaceDragTest.settle(launcher);

		long[] row = WorkspaceDragTest.readItem(1);
		// row[2] and row[3] are cellX and cellY, as readItem returns them.
		assertEquals(2, row[2]);
		assertEquals(2, row[3]);
	}

	@Test
	public void theLaunchLockEntryTakesTheShortcutsAppOffTheLock() throws Exception {
		// The lock is on for apps only (the pages stay free to edit), and Mail is locked.
		RuntimeEnvironment.getApplication().getSharedPreferences("launcherlock", 0).edit().putBoolean("active", true)
				.putInt("subactive", 1).putString("locked_apps", LauncherTest.MAIL.flattenToString()).commit();
		// commit() writes the lock preferences at once, so the launcher finds Mail locked when it
		// starts.
		LauncherTest.addFavorite(1, "Mail", LauncherTest.MAIL, 0, 0, 0);
		Launcher launcher = LauncherTest.startLauncher();
		CellLayout page = (CellLayout) launcher.getWorkspace().getChildAt(0);

		tapEntry(launcher, LauncherTest.findByTitle(page, "Mail"), R.string.item_lock_launch);

		// After the tap, Mail is no longer on the lock's list.
		assertFalse(((LauncherApplication) launcher.getApplication()).lockSettings.isLocked(LauncherTest.MAIL));
	}

	@Test
	public void theDetachEntryPutsAOneItemFoldersItemInItsPlace() throws Exception {
		// A folder (itemType 5) at 1,1 holding only Mail.
		LauncherTest.addFolder(10, "Box", 5, 1, 1);
		LauncherTest.addFavorite(11, "Mail", LauncherTest.MAIL, 0, 0, 0);
		// Setting Mail's container to 10 puts it inside the folder with id 10.
		ContentValues values = new ContentValues();
		values.put("container", 10);
		RuntimeEnvironment.getApplication().getContentResolver().update(LauncherSettings.Favorites.CONTENT_URI_NO_NOTIFY, values, "_id=11", null);
		// The entry is offered in drop mode 3 only (UserFolder keeps 2).
		int dropMode = UserFolder.dropMode;
		UserFolder.dropMode = 3;
		try {
			Launcher launcher = LauncherTest.startLauncher();
			CellLayout page = (CellLayout) launcher.getWorkspace().getChildAt(0);

			tapEntry(launcher, FolderDropTest.findFolder(page), R.string.item_editor_detach);

			// The folder view is gone, and Mail sits on the page in the folder's cell 1,1 with
			// container -100. The folder's own row 10 has been deleted.
			assertNull(FolderDropTest.findFolder(page));
			assertNotNull(LauncherTest.findByTitle(page, "Mail"));
			long[] row = WorkspaceDragTest.readItem(11);
			assertEquals(-100, row[0]);
			assertEquals(1, row[2]);
			assertEquals(1, row[3]);
			Cursor c = launcher.getContentResolver().query(LauncherSettings.Favorites.CONTENT_URI, null, "_id=10", null, null);
			assertEquals(0, c.getCount());
			c.close();
		} finally {
			UserFolder.dropMode = dropMode;
		}
	}

	@Test
	public void aClassicFolderOffersTheItemEntries() throws Exception {
		// A folder of the classic kind (itemType 2, as another launcher's import brings it) at 1,1.
		LauncherTest.addFolder(10, "Box", 2, 1, 1);
		Launcher launcher = LauncherTest.startLauncher();
		CellLayout page = (CellLayout) launcher.getWorkspace().getChildAt(0);
		// Keeps the last FolderIcon on the page; if there is none, folder stays null and the long
		// press gets nothing to press.
		View folder = null;
		for (int i = 0; i < page.getChildCount(); i++) {
			if (page.getChildAt(i) instanceof FolderIcon) folder = page.getChildAt(i);
		}

		DockTest.longPressAndLetGo(launcher, folder);

		// The move entry must be among the menu's entries.
		assertNotNull(WorkspaceBubbleMenuTest.findEntry(WorkspaceBubbleMenuTest.findBubbleMenu(launcher),
				launcher.getString(R.string.item_move)));
	}
}
