/*
 * Simulates an app update under Robolectric and checks that the running launcher refreshes what it
 * already shows for that app. Each test installs the app and stores its item in the favorites
 * table before starting the launcher, so the item is loaded and bound at start-up. The test then
 * changes what the shadow package manager or widget manager reports and sends the update through
 * sendUpdate. The assertions read views captured before the update, so they pass only if the
 * launcher changes those same views in place.
 */
package com.prinedex.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * An app updated while the home screen shows its shortcut: the broadcasts the platform sends for
 * the update reach the model, its shortcut's view takes the app's new icon and its widgets are bound
 * again to their provider's new info.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WorkspacePackageUpdateTest {
	/**
	 * Robolectric's application: the tests rewrite its package manager and app widget manager
	 * shadows, and broadcasts sent on it reach any receivers registered with it.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Sends the same pair the platform sends when an app is replaced: removal, then addition, both
	 * flagged EXTRA_REPLACING so a receiver can tell an update from an uninstall. settle() lets
	 * the work the broadcasts queue run before the caller asserts; without it the assertions could
	 * read state from before the update.
	 */
	private void sendUpdate(String pkg) throws Exception {
		Uri data = Uri.parse("package:" + pkg);
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, data).putExtra(Intent.EXTRA_REPLACING, true));
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, data).putExtra(Intent.EXTRA_REPLACING, true));
		StartLauncher.settle();
	}

	@Test
	public void anUpdatedAppsShortcutShowsItsNewIcon() throws Exception {
		LauncherTest.installApp(LauncherTest.MAIL, "Mail");
		LauncherTest.addFavorite(1, "Mail", LauncherTest.MAIL, 0, 1, 1);
		Launcher launcher = LauncherTest.startLauncher();
		TextView shortcut = (TextView) LauncherTest.findByTitle(launcher.getWorkspace(), "Mail");
		assertNotNull(shortcut);

		String pkg = LauncherTest.MAIL.getPackageName();
		// The new icon must be in place before the broadcasts, because the launcher reloads it
		// while handling them. A solid red drawable makes any pixel of the rendered icon
		// recognisable.
		shadowOf(app.getPackageManager()).setUnbadgedApplicationIcon(pkg, new ColorDrawable(Color.RED));
		sendUpdate(pkg);

		// Index 1 of getCompoundDrawables is the top drawable. The centre pixel is sampled so the
		// check does not depend on how the icon's edges are drawn.
		Bitmap icon = ((FastBitmapDrawable) shortcut.getCompoundDrawables()[1]).getBitmap();
		assertEquals(Color.RED, icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2));
	}

	@Test
	public void anUpdatedAppsWidgetIsBoundToItsNewProviderInfo() throws Exception {
		LauncherTest.installApp(LauncherTest.MAIL, "Mail");
		ComponentName receiver = new ComponentName(LauncherTest.MAIL.getPackageName(), "com.example.mail.InboxWidget");
		shadowOf(app.getPackageManager()).addReceiverIfNotPresent(receiver);
		AppWidgetManager widgets = AppWidgetManager.getInstance(app);
		// Widget id 7 is bound to the provider labelled Inbox; the favorites row below refers to
		// the same id through appWidgetId.
		shadowOf(widgets).addBoundWidget(7, provider(receiver, "Inbox"));
		ContentValues values = new ContentValues();
		values.put("_id", 1);
		values.put("container", -100);
		values.put("screen", 0);
		values.put("spanX", 2);
		values.put("spanY", 2);
		values.put("itemType", 4);
		values.put("appWidgetId", 7);
		values.put("sceneIndex", 0);
		// The row is written straight into the favorites table before the launcher starts, so it
		// is loaded along with the workspace.
		app.getContentResolver().insert(LauncherSettings.Favorites.CONTENT_URI_NO_NOTIFY, values);
		Launcher launcher = LauncherTest.startLauncher();
		AppWidgetHostView widget = (AppWidgetHostView) WidgetBuiltInTest.find(
				(CellLayout) launcher.getWorkspace().getChildAt(0), LauncherAppWidgetHostView.class);
		assertNotNull(widget);

		// Rebinding id 7 to a new info object changes only what the manager reports. The host view
		// captured above keeps the old info until the launcher rebinds it during the update.
		shadowOf(widgets).addBoundWidget(7, provider(receiver, "Inbox 2"));
		sendUpdate(receiver.getPackageName());

		assertEquals("Inbox 2", widget.getAppWidgetInfo().label);
	}

	/**
	 * Builds the smallest provider info the tests need: the receiver, a label that tells the two
	 * versions apart, and small minimum sizes.
	 */
	private static AppWidgetProviderInfo provider(ComponentName receiver, String label) {
		AppWidgetProviderInfo info = new AppWidgetProviderInfo();
		info.provider = receiver;
		info.label = label;
		info.minWidth = 10;
		info.minHeight = 10;
		return info;
	}
}
