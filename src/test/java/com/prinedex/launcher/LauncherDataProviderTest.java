/*
 * Exercises the launcher's content provider through the application's resolver: storing, updating,
 * querying and deleting favorites, handing out new ids, and grouping the drawer's apps into
 * lettered sections. An observer on the favorites URI counts change notifications, so the first
 * test can tell the notifying URIs from the no-notify ones.
 */
package com.prinedex.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The provider the manifest declares, reached through LauncherSettings' uris.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherDataProviderTest {
	private final ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
	private int changes;

	@Test
	public void storesFavoritesAndNotifiesOnlyThroughNotifyingUris() {
		// Registered with descendants set to true, so changes on per-row URIs under CONTENT_URI
		// are counted too.
		cr.registerContentObserver(LauncherSettings.Favorites.CONTENT_URI, true, new ContentObserver(null) {
			@Override
			public void onChange(boolean selfChange) {
				changes++;
			}
		});

		ContentValues values = new ContentValues();
		values.put("title", "Mail");
		values.put("itemType", 1);
		values.put("container", -100);
		values.put("screen", 2);
		Uri uri = cr.insert(LauncherSettings.Favorites.CONTENT_URI_NO_NOTIFY, values);
		long id = ContentUris.parseId(uri);
		// An insert through CONTENT_URI_NO_NOTIFY must leave the counter at 0.
		assertEquals(0, changes);

		values.clear();
		values.put("cellX", 3);
		// With true, getContentUri gives a notifying row URI, so exactly one change is seen; only
		// the cellX column is replaced.
		assertEquals(1, cr.update(LauncherSettings.Favorites.getContentUri(id, true), values, null, null));
		assertEquals(1, changes);

		Cursor c = cr.query(LauncherSettings.Favorites.CONTENT_URI, new String[] { "title", "screen", "cellX", "sceneIndex" },
				"_id=?", new String[] { String.valueOf(id) }, null);
		assertTrue(c.moveToFirst());
		assertEquals("Mail", c.getString(0));
		assertEquals(2, c.getInt(1));
		assertEquals(3, c.getInt(2));
		// sceneIndex was never given and is expected to read 0.
		assertEquals(0, c.getInt(3));
		c.close();

		// With false the delete is silent: the counter stays at 1, and a query then finds the
		// table empty.
		assertEquals(1, cr.delete(LauncherSettings.Favorites.getContentUri(id, false), null, null));
		assertEquals(1, changes);
		c = cr.query(LauncherSettings.Favorites.CONTENT_URI, null, null, null, null);
		assertFalse(c.moveToFirst());
		c.close();
	}

	@Test
	public void idsHandedOutFollowTheStoredRowsBeforeAndAfterARestart() {
		ContentValues values = new ContentValues();
		values.put("_id", 40);
		values.put("title", "Old");
		cr.insert(LauncherSettings.Favorites.CONTENT_URI, values);
		// The next id is one past the largest stored _id: 40 stored gives 41.
		assertEquals(41, ((LauncherApplication) RuntimeEnvironment.getApplication()).getProvider().generateNewId());

		// A fresh provider on the same database must again start from the stored maximum, 41, and
		// then count up to 42, although the first instance already handed out 41.
		LauncherProvider restarted = Robolectric.buildContentProvider(LauncherProvider.class).create().get();
		assertEquals(41, restarted.generateNewId());
		assertEquals(42, restarted.generateNewId());
	}

	@Test
	public void drawerSectionsCountTheVisibleAppsByFirstLetter() {
		// Each row is a title and a flattened component; "alpha" and "Apple" are expected to share
		// section A, so letter case is ignored in grouping.
		String[][] apps = { { "alpha", "a/a.A" }, { "Apple", "a/a.B" }, { "beta", "b/b.B" }, { "Hidden", "h/h.H" } };
		for (String[] row : apps) {
			ContentValues values = new ContentValues();
			values.put("title", row[0]);
			values.put("intent", new android.content.Intent().setComponent(
					android.content.ComponentName.unflattenFromString(row[1])).toUri(0));
			values.put("itemType", 0);
			cr.insert(LauncherSettings.AllApps.CONTENT_URI, values);
		}
		LauncherApplication app = (LauncherApplication) RuntimeEnvironment.getApplication();
		// Hiding h/h.H takes "Hidden" out of the counts, so no H section appears and the result is
		// "A2 B1 ".
		app.hiddenAppSettings.addComponent(android.content.ComponentName.unflattenFromString("h/h.H"));

		StringBuilder sections = new StringBuilder();
		for (LauncherModel$AppSectionInfo section : LauncherModel.getAppSections(app, app)) {
			sections.append(section.title).append(section.count).append(' ');
		}
		assertEquals("A2 B1 ", sections.toString());
	}
}
