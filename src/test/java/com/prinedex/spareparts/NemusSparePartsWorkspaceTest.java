/*
 * Drives the workspace settings screen in the settings host and checks launcher_spare, the
 * PREFERENCE_CHANGED broadcast, preference summaries and, where a launcher runs, how it reacts.
 * The grid and dock dialogs are driven by setting gallery selections before pressing OK; the
 * palette is driven by touching its centre. Tests that start a launcher do so before opening the
 * dialog, so a running launcher sees the change. For the grid it finishes and a new Launcher start
 * is requested; for the dock it keeps running with one page.
 */
package com.prinedex.spareparts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.prinedex.launcher.Launcher;
import com.prinedex.launcher.R;
import com.prinedex.launcher.StartLauncher;
import com.prinedex.launcher.Utilities;
import com.prinedex.tiffany.widget.TFGallery;
import com.prinedex.tiffany.widget.TFVerticalGallery;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Workspace settings, reached from the main settings screen: each change lands in launcher_spare and is
 * announced with PREFERENCE_CHANGED.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ShadowHostedActivity.class, ShadowHostedActivity.ShadowHostedActivityGroup.class,
		ShadowHostedActivity.ShadowHostedTabActivity.class })
public class NemusSparePartsWorkspaceTest {
	private SettingMainActivity host;

	@Before
	public void openWorkspaceScreen() {
		host = SettingsScreens.open(null);
		SettingsScreens.tap(host, "launcher_workspace_setting");
	}

	@Test
	public void checkBoxesAreStored() {
		// The two checkboxes start in opposite states, bubble_text_use on and singlepage_wallpaper
		// off, so one tap each stores false and true.
		SettingsScreens.tap(host, "bubble_text_use");
		SettingsScreens.tap(host, "singlepage_wallpaper");

		assertFalse(SettingsScreens.launcherSpare().getBoolean("bubble_text_use", true));
		assertTrue(SettingsScreens.launcherSpare().getBoolean("singlepage_wallpaper", false));
		assertTrue(SettingsScreens.lastBroadcast("com.prinedex.intent.action.PREFERENCE_CHANGED") != null);
	}

	@Test
	public void gridRowOpenedBeforeTheHomeScreenShowsItsGridAndOkKeepsIt() {
		NemusSparePartsWorkspace screen = (NemusSparePartsWorkspace) SettingsScreens.current(host);
		// Before any home screen has run, the summary shows 4 x 4, and pressing OK with untouched
		// pickers stores 4 and 4.
		assertEquals("4 x 4", screen.findPreference("workspace_cellcount").getSummary().toString());

		SettingsScreens.tap(host, "workspace_cellcount");
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		SettingsScreens.idle();

		assertEquals(4, SettingsScreens.launcherSpare().getInt("workspace_cellcount_x", 0));
		assertEquals(4, SettingsScreens.launcherSpare().getInt("workspace_cellcount_y", 0));
	}

	@Test
	public void gridSizeChangedInTheSettingsRestartsTheHomeScreenWithIt() throws Exception {
		Intent home = new Intent(Intent.ACTION_MAIN);
		home.addCategory(Intent.CATEGORY_HOME);
		home.setClass(RuntimeEnvironment.getApplication(), Launcher.class);
		Launcher launcher = Robolectric.buildActivity(Launcher.class, home).setup().get();
		StartLauncher.settle();

		// Index 2 in each picker is expected to store 5, so a size is its index plus 3, matching
		// the 4 x 6 stored for indices 1 and 3 below.
		SettingsScreens.tap(host, "workspace_cellcount");
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((TFGallery) dialog.findViewById(R.id.columns)).setSelection(2);
		((TFVerticalGallery) dialog.findViewById(R.id.rows)).setSelection(2);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		SettingsScreens.idle();

		assertEquals(5, SettingsScreens.launcherSpare().getInt("workspace_cellcount_x", 0));
		assertEquals(5, SettingsScreens.launcherSpare().getInt("workspace_cellcount_y", 0));
		NemusSparePartsWorkspace screen = (NemusSparePartsWorkspace) SettingsScreens.current(host);
		assertEquals("5 x 5", screen.findPreference("workspace_cellcount").getSummary().toString());
		// The running home screen reloads the grid: it restarts with the new size.
		assertTrue(launcher.isFinishing());
		assertEquals(5, Launcher.cellCountX);
		assertEquals(5, Launcher.cellCountY);
		// Started activities queue on the application. Entries are drained until one targets
		// Launcher, skipping any other intents queued ahead of it; null means no restart was
		// requested.
		Intent restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		while (restart != null && !Launcher.class.getName().equals(restart.getComponent().getClassName())) {
			restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		assertTrue(restart != null);
	}

	@Test
	public void unevenGridSizeIsStoredWithAWarning() {
		SettingsScreens.tap(host, "workspace_cellcount");
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((TFGallery) dialog.findViewById(R.id.columns)).setSelection(1);
		((TFVerticalGallery) dialog.findViewById(R.id.rows)).setSelection(3);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		SettingsScreens.idle();

		// Column index 1 and row index 3 give 4 x 6. An uneven grid still stores both values, and
		// a second, different dialog is shown as a warning.
		Dialog warning = ShadowDialog.getLatestDialog();
		assertNotSame(dialog, warning);
		assertTrue(warning.isShowing());
		assertEquals(4, SettingsScreens.launcherSpare().getInt("workspace_cellcount_x", 0));
		assertEquals(6, SettingsScreens.launcherSpare().getInt("workspace_cellcount_y", 0));
	}

	@Test
	public void dockPageCountIsStoredAndTheHomeScreensDockKeepsOnePage() throws Exception {
		Intent home = new Intent(Intent.ACTION_MAIN);
		home.addCategory(Intent.CATEGORY_HOME);
		home.setClass(RuntimeEnvironment.getApplication(), Launcher.class);
		Launcher launcher = Robolectric.buildActivity(Launcher.class, home).setup().get();
		StartLauncher.settle();
		// The dock needs a real width for the scroll checks. Scrolling to 0 first shows that the
		// first page is reachable before the change.
		View dock = launcher.findViewById(R.id.dock_bar);
		assertTrue(dock.getWidth() > 0);
		dock.scrollTo(0, 0);
		assertEquals(0, dock.getScrollX());

		// Selection 0 in the dock picker is expected to store a count of 1.
		SettingsScreens.tap(host, "dockscreen_count");
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((TFVerticalGallery) dialog.findViewById(R.id.DockPageCount)).setSelection(0);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		SettingsScreens.idle();

		assertEquals(1, SettingsScreens.launcherSpare().getInt("dock_screen_count", 3));
		NemusSparePartsWorkspace screen = (NemusSparePartsWorkspace) SettingsScreens.current(host);
		assertEquals("1", screen.findPreference("dockscreen_count").getSummary().toString());
		// With one page the dock stays on its middle page: the first page can't be scrolled to.
		dock.scrollTo(0, 0);
		// The request for scroll 0 is overridden: scrollX comes out equal to the dock's own width.
		assertEquals(dock.getWidth(), dock.getScrollX());
	}

	@Test
	public void iconPressColourIsPickedFromThePalette() {
		SettingsScreens.tap(host, "icon_pressed_color");
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		View palette = dialog.findViewById(R.id.color_picker_view);
		// The middle swatch of the 3 x 3 palette: colour 4.
		long now = SystemClock.uptimeMillis();
		// The touch point is the palette's centre; for example, a 300 x 300 palette gives (150,
		// 150).
		float x = palette.getWidth() / 2f;
		float y = palette.getHeight() / 2f;
		// Both events share one time and include no move, so the palette reads them as a tap on
		// the swatch under the point.
		palette.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		palette.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		SettingsScreens.idle();

		// The stored value is the swatch index, 4, not a colour; the default of 8 would show that
		// nothing was stored. The screen maps the index to Utilities.colorPalette[4] for its
		// field.
		assertEquals(4, SettingsScreens.launcherSpare().getInt("icon_pressed_color", 8));
		NemusSparePartsWorkspace screen = (NemusSparePartsWorkspace) SettingsScreens.current(host);
		assertEquals(Utilities.colorPalette[4], screen.iconPressedColor);
	}
}
