/*
 * Checks that the uninstall-shortcut broadcast deletes matching rows from the launcher's favorites
 * provider and shows a toast with the removed title. Each test writes rows straight through the
 * content resolver and sends the broadcast. It then idles the main looper so the receiver's work
 * is done, and counts the rows left under the title.
 */
package com.prinedex.launcher;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UninstallShortcutReceiverTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final ContentResolver cr = app.getContentResolver();

	private void addShortcut(String title, Intent intent) {
		// Saves the target as a URI string built with flags 0, so the receiver can compare it with
		// the intent in the broadcast; container -100 is the value the other tests read back for
		// items on a page.
		ContentValues values = new ContentValues();
		values.put("title", title);
		values.put("intent", intent.toUri(0));
		values.put("itemType", 1);
		values.put("container", -100);
		cr.insert(LauncherSettings.Favorites.CONTENT_URI, values);
	}

	private int count(String title) {
		// Matches by title through a bound argument; the cursor is closed before the count is
		// returned.
		Cursor c = cr.query(LauncherSettings.Favorites.CONTENT_URI, null, "title=?", new String[] { title }, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	@Test
	public void broadcastRemovesTheMatchingShortcutAndSaysSo() {
		// Two rows share the title "Example" but not the address, so only the intent decides which
		// row goes; the assert expects one of the two to remain.
		Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://example.com/"));
		Intent other = new Intent(Intent.ACTION_VIEW, Uri.parse("http://example.org/"));
		addShortcut("Example", web);
		addShortcut("Example", other);

		Intent uninstall = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");
		// A new intent equal to the first one, not the same object, so the match cannot rest on
		// object identity.
		uninstall.putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(Intent.ACTION_VIEW, Uri.parse("http://example.com/")));
		uninstall.putExtra(Intent.EXTRA_SHORTCUT_NAME, "Example");
		app.sendBroadcast(uninstall);
		// The broadcast is delivered on the main looper; without idling it, the rows and the toast
		// would still be unchanged when the asserts run.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(1, count("Example"));
		// The toast carries a custom view whose title field shows the removed shortcut's name.
		TextView title = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_title);
		assertEquals("Example", title.getText().toString());
	}

	@Test
	public void withoutDuplicatesOnlyOneOfTheSameShortcutGoes() {
		Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://example.com/"));
		// The very same intent saved twice gives two rows that are identical in title and target.
		addShortcut("Example", web);
		addShortcut("Example", web);

		Intent uninstall = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");
		uninstall.putExtra(Intent.EXTRA_SHORTCUT_INTENT, web);
		uninstall.putExtra(Intent.EXTRA_SHORTCUT_NAME, "Example");
		// With "duplicate" set to false, one row of the identical pair is expected to go, leaving
		// 1.
		uninstall.putExtra("duplicate", false);
		app.sendBroadcast(uninstall);
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(1, count("Example"));
	}
}
