/*
 * Writes favorites rows and optional theme layout files first, then starts the launcher and looks
 * for the widget views among the direct children of the first page. Rows and theme files have to
 * be in place before the launcher starts, because the checks only look at what was built when it
 * came up. startOnFirstPage keeps its controller in a field so the @After method can shut it down.
 * The tests that build their own controller close it themselves on their last line.
 */
package com.prinedex.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;

import com.prinedex.launcher.widget.AClock;
import com.prinedex.launcher.widget.AnalogClock;
import com.prinedex.launcher.widget.DigitalClock;
import com.prinedex.launcher.widget.Search;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The built-in clock and search widgets saved on a page show up there with their views built and
 * fit their cells, also after a reload, and a widget's resize frame changes its size.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetBuiltInTest {

	/**
	 * Puts a row at cellX 0 of screen 0 with the given id, row and span. The tests use type 2000
	 * for the analog clock, 2001 for the digital clock and 2002 for the search bar. The row goes
	 * through the no-notify URI because no launcher is running yet.
	 */
	static void addWidget(long id, int type, int cellY, int spanX, int spanY) {
		ContentValues values = new ContentValues();
		values.put("_id", id);
		values.put("container", -100);
		values.put("screen", 0);
		values.put("cellX", 0);
		values.put("cellY", cellY);
		values.put("spanX", spanX);
		values.put("spanY", spanY);
		values.put("itemType", type);
		values.put("sceneIndex", 0);
		RuntimeEnvironment.getApplication().getContentResolver()
				.insert(LauncherSettings.Favorites.CONTENT_URI_NO_NOTIFY, values);
	}

	/**
	 * Looks only at direct children and returns the first instance of the type, or null. Callers
	 * step one level down with getChildAt(0) before searching again.
	 */
	static View find(ViewGroup group, Class<?> type) {
		for (int i = 0; i < group.getChildCount(); i++) {
			if (type.isInstance(group.getChildAt(i))) return group.getChildAt(i);
		}
		return null;
	}

	/** Puts a theme's layout for the widget in place, as applying a theme does. */
	static void customLayout(String widget, String xml) throws Exception {
		// The file goes under the app's files directory at custom_res/widget/<name>/widget.xml;
		// mkdirs creates the folders the first time.
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "custom_res/widget/" + widget + "/widget.xml");
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(xml.getBytes());
		out.close();
		((LauncherApplication) RuntimeEnvironment.getApplication()).getResourceManager().reload(false);
	}

	/**
	 * Set only by startOnFirstPage; it stays null in tests that keep their own controller.
	 */
	private ActivityController<Launcher> started;

	CellLayout startOnFirstPage() throws Exception {
		Intent home = new Intent(Intent.ACTION_MAIN);
		home.addCategory(Intent.CATEGORY_HOME);
		// setup() takes the activity through create, start and resume, and settle then lets the
		// page fill in before page 0 is returned.
		started = Robolectric.buildActivity(Launcher.class, home).setup();
		StartLauncher.settle();
		return (CellLayout) started.get().getWorkspace().getChildAt(0);
	}

	/** The clocks listen for the time while on screen; closing the launcher ends that. */
	@After
	public void closeLauncher() {
		// Null when the test did not use startOnFirstPage, so the test is left to close its own
		// launcher.
		if (started != null) {
			started.pause().stop().destroy();
		}
	}

	@Test
	public void aThemeClockWithoutImagesShowsTheBuiltInHands() throws Exception {
		// The theme names a background and a clock area but gives no images; the built-in dial is
		// still expected inside the clock's first child.
		customLayout("analogclock", "<AnalogClock>\n"
				+ "<layout Name=\"background\" Width=\"210\" Height=\"210\" X=\"0\" Y=\"0\" />\n"
				+ "<AnalogClockWidget Width=\"210\" Height=\"210\" X=\"0\" Y=\"0\" />\n"
				+ "<layout Name=\"date_sep_1\" Width=\"4\" Height=\"10\" X=\"100\" Y=\"160\" />\n"
				+ "</AnalogClock>\n");
		// One 2 by 2 analog clock in the top row.
		addWidget(1, 2000, 0, 2, 2);
		ViewGroup clock = (ViewGroup) find(startOnFirstPage(), AnalogClock.class);
		assertNotNull(find((ViewGroup) clock.getChildAt(0), AClock.class));
	}

	@Test
	public void aThemeSearchBarWithoutImagesStillShows() throws Exception {
		customLayout("search", "<Search>\n"
				+ "<layout Name=\"Background\" Width=\"347\" Height=\"83\" X=\"0\" Y=\"0\" />\n"
				+ "</Search>\n");
		addWidget(1, 2002, 0, 4, 1);
		ViewGroup search = (ViewGroup) find(startOnFirstPage(), Search.class);
		// The search bar's inner group is expected to hold exactly one view, its background.
		assertEquals(1, ((ViewGroup) search.getChildAt(0)).getChildCount());
	}

	@Test
	public void theClocksAndTheSearchBarShowOnTheirPage() throws Exception {
		// Rows with ids 1 to 3: the analog clock, the digital clock and the search bar, in that
		// order.
		addWidget(1, 2000, 0, 2, 2);
		addWidget(2, 2001, 2, 2, 2);
		addWidget(3, 2002, 3, 4, 1);
		Intent home = new Intent(Intent.ACTION_MAIN);
		home.addCategory(Intent.CATEGORY_HOME);
		ActivityController<Launcher> controller = Robolectric.buildActivity(Launcher.class, home).setup();
		StartLauncher.settle();
		CellLayout page = (CellLayout) controller.get().getWorkspace().getChildAt(0);

		// For each widget class, a view must exist on the page and must have at least one child
		// view built; the class name labels a failing assert.
		for (Class<?> type : new Class<?>[] { AnalogClock.class, DigitalClock.class, Search.class }) {
			ViewGroup widget = (ViewGroup) find(page, type);
			assertNotNull(type.getSimpleName(), widget);
			assertTrue(type.getSimpleName(), widget.getChildCount() > 0);
		}
		// The clocks listen for the time while on screen; closing the launcher ends that.
		controller.pause().stop().destroy();
	}

	@Test
	@Config(qualifiers = "300dpi")
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aTwoByTwoClockDrawsWholeAndOutlivesAReload() throws Exception {
		LauncherTest.installApp(LauncherTest.MAIL, "Mail");
		addWidget(1, 2000, 0, 2, 2);
		// A Mail shortcut is added to the same page; removing it later is what reloads the page.
		LauncherTest.addFavorite(2, "Mail", LauncherTest.MAIL, 0, 3, 0);
		Intent home = new Intent(Intent.ACTION_MAIN);
		home.addCategory(Intent.CATEGORY_HOME);
		ActivityController<Launcher> controller = Robolectric.buildActivity(Launcher.class, home).setup();
		StartLauncher.settle();
		CellLayout page = (CellLayout) controller.get().getWorkspace().getChildAt(0);
		ViewGroup clock = (ViewGroup) find(page, AnalogClock.class);
		View dial = find((ViewGroup) clock.getChildAt(0), AClock.class);
		// The dial has to fit inside the clock's bounds in both width and height.
		assertTrue(dial.getWidth() <= clock.getWidth() && dial.getHeight() <= clock.getHeight());

		// At this density the clock's hands keep their bitmaps' size; the shortcut's removal reloads
		// the page.
		Intent uninstall = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");
		uninstall.putExtra(Intent.EXTRA_SHORTCUT_INTENT, LauncherTest.launchIntent(LauncherTest.MAIL));
		uninstall.putExtra(Intent.EXTRA_SHORTCUT_NAME, "Mail");
		controller.get().sendBroadcast(uninstall);
		StartLauncher.settle();
		// The page object from before the reload is searched again: the clock must still have
		// children and Mail must be gone.
		assertTrue(((ViewGroup) find(page, AnalogClock.class)).getChildCount() > 0);
		assertNull(LauncherTest.findByTitle(page, "Mail"));
		controller.pause().stop().destroy();
	}

	@Test
	public void aClockIsWidenedByItsResizeFrame() throws Exception {
		addWidget(1, 2000, 0, 2, 2);
		// Touch mode has to be set before the launcher's window opens.
		WorkspaceDragTest.touchScreen();
		Intent home = new Intent(Intent.ACTION_MAIN);
		home.addCategory(Intent.CATEGORY_HOME);
		ActivityController<Launcher> controller = Robolectric.buildActivity(Launcher.class, home).setup();
		StartLauncher.settle();
		Launcher launcher = controller.get();
		CellLayout page = (CellLayout) launcher.getWorkspace().getChildAt(0);
		View clock = find(page, AnalogClock.class);

		// A long press and release opens the item's bubble menu; its scale entry puts a resize
		// frame on the page.
		DockTest.longPressAndLetGo(launcher, clock);
		WorkspaceBubbleMenuTest.findEntry(WorkspaceBubbleMenuTest.findBubbleMenu(launcher),
				launcher.getString(R.string.menuitem_scale)).performClick();
		WorkspaceDragTest.settle(launcher);
		View frame = find(page, ItemResizeFrame.class);

		// The right edge of the frame is its handle; it is pulled one cell to the right.
		int[] p = new int[2];
		frame.getLocationOnScreen(p);
		WorkspaceDragTest.Finger finger = new WorkspaceDragTest.Finger(launcher);
		// The finger goes down 3 px inside the frame's right edge at half its height, then moves
		// right by one cell width plus one gap.
		finger.down(new float[] { p[0] + frame.getWidth() - 3, p[1] + frame.getHeight() / 2f });
		finger.moveTo(new float[] { finger.x + page.getCellWidth() + page.getWidthGap(), finger.y });
		finger.up();
		WorkspaceDragTest.settle(launcher);

		Cursor c = launcher.getContentResolver().query(LauncherSettings.Favorites.CONTENT_URI,
				new String[] { "spanX", "spanY" }, "_id=1", null, null);
		assertTrue(c.moveToFirst());
		// spanX grows from 2 to 3 while spanY stays 2.
		assertEquals(3, c.getInt(0));
		assertEquals(2, c.getInt(1));
		c.close();
		controller.pause().stop().destroy();
	}
}
