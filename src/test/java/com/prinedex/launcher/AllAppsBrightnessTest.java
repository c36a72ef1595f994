package com.prinedex.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The drawer's brightness panel: a long press on the home button opens it, its plus button
 * raises the screen brightness, and a touch outside it closes it.
 */
@RunWith(RobolectricTestRunner.class)
public class AllAppsBrightnessTest {
	@Test
	public void aLongPressOnHomeOpensThePanelWhosePlusRaisesTheBrightness() throws Exception {
		Launcher launcher = LauncherTest.startLauncher();
		AllApps2D drawer = LauncherTest.openDrawer(launcher);

		drawer.findViewWithTag("all_apps_2d_home").performLongClick();
		assertNotNull(drawer.findViewById(R.id.all_apps_brightness_seekbar));
		drawer.findViewById(R.id.all_apps_brightness_plus).performClick();
		assertEquals(0.5f + 25 / 255.0f, launcher.getWindow().getAttributes().screenBrightness, 0.001f);

		long t = SystemClock.uptimeMillis();
		drawer.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		assertNull(drawer.findViewById(R.id.all_apps_brightness_seekbar));
	}
}
