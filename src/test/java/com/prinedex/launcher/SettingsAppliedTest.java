package com.prinedex.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.text.Layout;
import android.view.MotionEvent;
import android.view.View;

import com.prinedex.spareparts.SettingMainActivity;
import com.prinedex.spareparts.SettingsScreens;
import com.prinedex.spareparts.ShadowHostedActivity;
import com.prinedex.tiffany.widget.TFGallery;
import com.prinedex.tiffany.widget.TFVerticalGallery;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Settings changed while the home screen runs: the PREFERENCE_CHANGED broadcast makes it draw its
 * icons and page its drawer as the settings now say.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ShadowHostedActivity.class, ShadowHostedActivity.ShadowHostedActivityGroup.class,
		ShadowHostedActivity.ShadowHostedTabActivity.class })
public class SettingsAppliedTest {
	private static Bitmap draw(View view) {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// As the parent draws it: a single-line label is laid out wide and the view scrolled to its middle.
		canvas.translate(-view.getScrollX(), -view.getScrollY());
		view.draw(canvas);
		return bitmap;
	}

	/** Just left of the label's first line, inside the bubble drawn behind it. */
	private static int besideLabel(ShortcutIcon icon) {
		Layout layout = icon.getLayout();
		int x = icon.getCompoundPaddingLeft() + (int) layout.getLineLeft(0)
				- (int) (4 * icon.getResources().getDisplayMetrics().density);
		int y = icon.getExtendedPaddingTop() + (layout.getLineTop(0) + layout.getLineBottom(0)) / 2;
		return draw(icon).getPixel(x - icon.getScrollX(), y - icon.getScrollY());
	}

	/** The colour the press adds where it changes the icon most: its glow. */
	private static int pressGlow(ShortcutIcon icon) {
		icon.setPressed(true);
		Bitmap pressed = draw(icon);
		icon.setPressed(false);
		Bitmap plain = draw(icon);
		int glow = 0;
		int most = 0;
		for (int y = 0; y < plain.getHeight(); y++) {
			for (int x = 0; x < plain.getWidth(); x++) {
				int p = pressed.getPixel(x, y);
				int q = plain.getPixel(x, y);
				int change = Math.abs(Color.alpha(p) - Color.alpha(q)) + Math.abs(Color.red(p) - Color.red(q))
						+ Math.abs(Color.green(p) - Color.green(q)) + Math.abs(Color.blue(p) - Color.blue(q));
				if (change > most) {
					most = change;
					glow = p;
				}
			}
		}
		return glow;
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void labelBubbleAndPressColourChangedInTheSettingsShowOnTheHomeScreen() throws Exception {
		LauncherTest.addFavorite(1, "Mail", LauncherTest.MAIL, 0, 0, 0);
		Launcher launcher = LauncherTest.startLauncher();
		ShortcutIcon mail = (ShortcutIcon) LauncherTest.findByTitle(launcher.getWorkspace(), "Mail");
		assertTrue(Color.alpha(besideLabel(mail)) > 0xc0);
		// The default glow is yellow green.
		int glow = pressGlow(mail);
		assertTrue(Color.red(glow) > Color.blue(glow));

		SettingMainActivity settings = SettingsScreens.open(null);
		SettingsScreens.tap(settings, "launcher_workspace_setting");
		SettingsScreens.tap(settings, "bubble_text_use");
		SettingsScreens.tap(settings, "icon_pressed_color");
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		View palette = dialog.findViewById(R.id.color_picker_view);
		// The middle swatch of the bottom row of the 3 x 3 palette: colour 7, deep sky blue.
		long now = SystemClock.uptimeMillis();
		float x = palette.getWidth() / 2f;
		float y = palette.getHeight() * 5 / 6f;
		palette.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		palette.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		StartLauncher.settle();

		assertEquals(7, SettingsScreens.launcherSpare().getInt("icon_pressed_color", 8));
		assertTrue(Color.alpha(besideLabel(mail)) < 0x40);
		glow = pressGlow(mail);
		assertTrue(Integer.toHexString(glow), Color.blue(glow) > Color.red(glow) + 0x40);
	}

	/** The device's wallpaper: two screens wide, red to blue from left to right. */
	@Implements(WallpaperManager.class)
	public static class ShadowGradientWallpaper {
		@Implementation
		protected Drawable getDrawable() {
			GradientDrawable wallpaper = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
					new int[] { Color.RED, Color.BLUE });
			wallpaper.setSize(640, 480);
			return wallpaper;
		}
	}

	private static Bitmap swipeToTheNextPage(Launcher launcher) throws Exception {
		Workspace workspace = launcher.getWorkspace();
		float[] c = WorkspaceDragTest.centre(workspace);
		WorkspaceDragTest.Finger finger = new WorkspaceDragTest.Finger(launcher);
		finger.down(new float[] { c[0] + workspace.getWidth() / 3f, c[1] });
		finger.moveTo(new float[] { c[0] - workspace.getWidth() / 3f, c[1] });
		finger.up();
		WorkspaceDragTest.settle(launcher);
		return draw(launcher.findViewById(R.id.wallpaper_view));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	@Config(shadows = ShadowGradientWallpaper.class)
	public void singlePageWallpaperStaysStillWhileThePagesScroll() throws Exception {
		Launcher launcher = LauncherTest.startLauncher();
		Bitmap wallpaper = draw(launcher.findViewById(R.id.wallpaper_view));
		assertFalse(wallpaper.sameAs(swipeToTheNextPage(launcher)));

		SettingMainActivity settings = SettingsScreens.open(null);
		SettingsScreens.tap(settings, "launcher_workspace_setting");
		SettingsScreens.tap(settings, "singlepage_wallpaper");
		StartLauncher.settle();

		wallpaper = draw(launcher.findViewById(R.id.wallpaper_view));
		assertTrue(wallpaper.sameAs(swipeToTheNextPage(launcher)));
	}

	@Test
	public void drawerBackgroundCacheTurnedOffInTheSettingsIsNotUsedWhileTheDrawerOpens() throws Exception {
		Launcher launcher = LauncherTest.startLauncher();
		SettingMainActivity settings = SettingsScreens.open(null);
		SettingsScreens.tap(settings, "launcher_miscellaneous_setting");
		SettingsScreens.tap(settings, "launcher_performance_setting");
		SettingsScreens.tap(settings, "mainmenu_bg_cache");
		StartLauncher.settle();

		launcher.findViewById(R.id.all_apps_button).performClick();
		// While the drawer fades in, its background is drawn as it is, from no cache.
		Drawable background = ((AllApps2D) launcher.getAllAppsView()).getBackground();
		assertFalse((Boolean) ReflectionHelpers.getField(background, "cached"));
	}

	/** Twenty apps, more than one page of the drawer holds, and the Launcher's drawer opened. */
	private static AllApps2D openDrawerOfTwentyApps() throws Exception {
		for (int i = 0; i < 20; i++) {
			LauncherTest.installApp(new ComponentName("com.example.app" + i, "com.example.app" + i + ".Main"), "App " + i);
		}
		return LauncherTest.openDrawer(LauncherTest.startLauncher());
	}

	@Test
	public void pageWrapAndRecentAnimationChangedInTheSettingsReachTheDrawer() throws Exception {
		AllApps2D drawer = openDrawerOfTwentyApps();
		assertFalse(drawer.menu.isLooping());
		assertTrue(AllAppsMenu.legacyRendering);

		SettingMainActivity settings = SettingsScreens.open(null);
		SettingsScreens.tap(settings, "launcher_menu_setting");
		SettingsScreens.tap(settings, "mainmenu_page_wrap");
		SettingsScreens.tap(settings, "mainmenu_recent_animation");
		StartLauncher.settle();

		// The drawer's pages now wrap around, and the apps not used lately no longer fade.
		assertTrue(drawer.menu.isLooping());
		assertFalse(AllAppsMenu.legacyRendering);
	}

	@Test
	public void aDrawerGridChangedInTheSettingsShowsTheAppsInItAtOnce() throws Exception {
		AllApps2D drawer = openDrawerOfTwentyApps();

		SettingMainActivity settings = SettingsScreens.open(null);
		SettingsScreens.tap(settings, "launcher_menu_setting");
		SettingsScreens.tap(settings, "mainmenu_cellcount");
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((TFGallery) dialog.findViewById(R.id.hGallery)).setSelection(2); // 5 columns
		((TFVerticalGallery) dialog.findViewById(R.id.vGallery)).setSelection(3); // 6 rows
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		StartLauncher.settle();

		// The last app, past the 16 cells of the old first page, now sits on the first page and a tap starts it.
		ApplicationInfo last = (ApplicationInfo) drawer.getAppList().get(0);
		for (Object o : drawer.getAppList()) {
			last = ((ApplicationInfo) o).appIndex > last.appIndex ? (ApplicationInfo) o : last;
		}
		assertTrue(last.appIndex > 16 && last.appIndex < 30);
		assertEquals(last.componentName, AllAppsDrawerTest.tapItem(drawer, last.appIndex));
	}
}
