/*
 * Robolectric tests of the add dialog that a long press on an empty workspace cell opens, one test
 * per row index: 0 for shortcuts, 2 for widgets, 3 for wallpaper. chooseRow does the long press
 * and row tap and returns the intent the launcher started for a result; each test then answers it
 * with receiveResult, runs StartLauncher.settle, and checks both the views on the current page and
 * the favorites rows read through LauncherSettings.Favorites.CONTENT_URI. The widget tests follow
 * two flows: pick and then configure for a system widget, and pick with custom extras for the
 * built-in ones.
 */
package com.prinedex.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.prinedex.launcher.widget.AnalogClock;
import com.prinedex.launcher.widget.DigitalClock;
import com.prinedex.launcher.widget.Search;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The add dialog of a long press on an empty cell: each row starts its picker, and what the picker
 * returns is put on the page and saved.
 */
@RunWith(RobolectricTestRunner.class)
public class AddItemTest {
	@Before
	public void setUp() {
		// Mail is installed before each test so its launch intent can be the shortcut's target.
		LauncherTest.installApp(LauncherTest.MAIL, "Mail");
	}

	/** Long-presses an empty cell of the current page and taps a row of the add dialog. */
	static Intent chooseRow(Launcher launcher, int row) {
		// The current page is the workspace child at the current screen index.
		CellLayout page = (CellLayout) launcher.getWorkspace().getChildAt(launcher.getWorkspace().getCurrentScreen());
		long now = SystemClock.uptimeMillis();
		// A DOWN at (10, 10) precedes the long click so the page has a touch to act on; the tests
		// rely on that spot being an empty cell.
		page.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		page.performLongClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getListView().performItemClick(null, row, row);
		// The row's picker is started for a result; the returned intent is what the test later
		// answers through receiveResult.
		return shadowOf(launcher).getNextStartedActivityForResult().intent;
	}

	static Cursor rows(Launcher launcher, String where) {
		// The column order is fixed for the callers: index 0 is itemType, 1 title and 2
		// appWidgetId.
		return launcher.getContentResolver().query(LauncherSettings.Favorites.CONTENT_URI,
				new String[] { "itemType", "title", "appWidgetId" }, where, null, null);
	}

	@Test
	public void theShortcutRowAddsTheShortcutItsMakerReturns() throws Exception {
		Launcher launcher = LauncherTest.startLauncher();
		Intent pick = chooseRow(launcher, 0);
		assertEquals(Intent.ACTION_PICK_ACTIVITY, pick.getAction());
		// Row 0 starts a generic activity picker that wraps an ACTION_CREATE_SHORTCUT intent.
		assertEquals(Intent.ACTION_CREATE_SHORTCUT, ((Intent) pick.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

		// The picked maker is started; what it returns is the shortcut.
		Intent maker = new Intent(Intent.ACTION_CREATE_SHORTCUT).setComponent(new ComponentName("com.example.mail", "com.example.mail.MakeShortcut"));
		// Answering the picker with the maker's intent makes the launcher start that maker for a
		// result; the maker's reply carries the shortcut's target intent and its name.
		shadowOf(launcher).receiveResult(pick, Activity.RESULT_OK, maker);
		Intent create = shadowOf(launcher).getNextStartedActivityForResult().intent;
		assertEquals(maker.getComponent(), create.getComponent());
		Intent made = new Intent().putExtra(Intent.EXTRA_SHORTCUT_INTENT, LauncherTest.launchIntent(LauncherTest.MAIL))
				.putExtra(Intent.EXTRA_SHORTCUT_NAME, "Inbox");
		shadowOf(launcher).receiveResult(create, Activity.RESULT_OK, made);
		// settle lets the launcher's posted work finish before the workspace and the database are
		// checked.
		StartLauncher.settle();

		assertNotNull(LauncherTest.findByTitle(launcher.getWorkspace(), "Inbox"));
		Cursor c = rows(launcher, "title='Inbox'");
		assertTrue(c.moveToFirst());
		// A shortcut added this way is expected to be stored with itemType 1.
		assertEquals(1, c.getInt(0));
		c.close();
	}

	@Test
	public void theWidgetRowAddsTheSystemWidgetPickedOnceItsSetupReturns() throws Exception {
		Launcher launcher = LauncherTest.startLauncher();
		Intent pick = chooseRow(launcher, 2);
		assertEquals(AppWidgetManager.ACTION_APPWIDGET_PICK, pick.getAction());
		// The launcher allocates the widget id before the picker starts and passes it in the pick
		// intent; -1 is only the default when the extra is absent.
		int appWidgetId = pick.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);

		// The picker binds the chosen provider to the id the launcher's widget host gave it.
		AppWidgetProviderInfo provider = new AppWidgetProviderInfo();
		provider.provider = new ComponentName("com.example.mail", "com.example.mail.InboxWidget");
		provider.configure = new ComponentName("com.example.mail", "com.example.mail.InboxSetup");
		provider.minWidth = 10;
		provider.minHeight = 10;
		// Robolectric's AppWidgetManager shadow records the id as bound to the provider, as a
		// picker would have done before returning.
		shadowOf(AppWidgetManager.getInstance(launcher)).addBoundWidget(appWidgetId, provider);
		shadowOf(launcher).receiveResult(pick, Activity.RESULT_OK,
				new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId));
		// Because the provider names a configure activity, the launcher starts it and adds nothing
		// yet; the itemType=4 rows stay at 0 until the configure result arrives.
		StartLauncher.settle();
		// Its configure activity comes first; the widget is added once that returns.
		Intent setup = shadowOf(launcher).getNextStartedActivityForResult().intent;
		assertEquals(provider.configure, setup.getComponent());
		assertEquals(0, rows(launcher, "itemType=4").getCount());
		shadowOf(launcher).receiveResult(setup, Activity.RESULT_OK,
				new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId));
		StartLauncher.settle();

		CellLayout page = (CellLayout) launcher.getWorkspace().getChildAt(launcher.getWorkspace().getCurrentScreen());
		assertNotNull(WidgetBuiltInTest.find(page, LauncherAppWidgetHostView.class));
		Cursor c = rows(launcher, "itemType=4");
		assertTrue(c.moveToFirst());
		// The saved row keeps the widget id the launcher allocated, read from column 2.
		assertEquals(appWidgetId, c.getInt(2));
		c.close();
	}

	@Test
	public void theWidgetRowOffersAndAddsTheBuiltInClocksAndSearchBar() throws Exception {
		Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
		ActivityController<Launcher> controller = Robolectric.buildActivity(Launcher.class, home).setup();
		StartLauncher.settle();
		Launcher launcher = controller.get();
		// The order matches the three custom entries offered to the picker: entry i's extras are
		// expected to add views[i].
		Class<?>[] views = { AnalogClock.class, DigitalClock.class, Search.class };
		try {
			for (int i = 0; i < views.length; i++) {
				// Each widget goes to page i, so finding views[i] on the current page can't be
				// confused with an earlier one.
				launcher.getWorkspace().setCurrentScreen(i); // each on a page of its own
				Intent pick = chooseRow(launcher, 2);
				ArrayList<AppWidgetProviderInfo> offered = pick.getParcelableArrayListExtra(AppWidgetManager.EXTRA_CUSTOM_INFO);
				ArrayList<Bundle> extras = pick.getParcelableArrayListExtra(AppWidgetManager.EXTRA_CUSTOM_EXTRAS);
				assertEquals(3, offered.size());
				// The picker hands back the chosen entry's extras with the widget id.
				Intent chosen = new Intent().putExtras(extras.get(i))
						.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, pick.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
				shadowOf(launcher).receiveResult(pick, Activity.RESULT_OK, chosen);
				StartLauncher.settle();

				CellLayout page = (CellLayout) launcher.getWorkspace().getChildAt(launcher.getWorkspace().getCurrentScreen());
				assertNotNull(views[i].getSimpleName(), WidgetBuiltInTest.find(page, views[i]));
				// The built-in widgets are expected under itemType 2000 + i in this order, 2000,
				// 2001 and 2002, with exactly one row each.
				Cursor c = rows(launcher, "itemType=" + (2000 + i));
				assertEquals(1, c.getCount());
				c.close();
			}
		} finally {
			// The clocks listen for the time while on screen; closing the launcher ends that.
			controller.pause().stop().destroy();
		}
	}

	@Test
	public void theWallpaperRowOffersTheWallpaperPickers() throws Exception {
		Launcher launcher = LauncherTest.startLauncher();
		Intent pick = chooseRow(launcher, 3);
		// Row 3 starts a chooser that wraps ACTION_SET_WALLPAPER.
		assertEquals(Intent.ACTION_CHOOSER, pick.getAction());
		assertEquals(Intent.ACTION_SET_WALLPAPER, ((Intent) pick.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
	}
}
