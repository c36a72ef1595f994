package com.prinedex.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The quick settings zone of the Launcher: a swipe out of the dock brings it up in the dock's
 * place, and it goes away by itself after five seconds or with a fast swipe down.
 */
@RunWith(RobolectricTestRunner.class)
public class QuickSettingZoneTest {
	private static QuickSettingZone openZone(Launcher launcher) {
		QuickSettingZone zone = (QuickSettingZone) launcher.findViewById(R.id.quick_setting_zone);
		launcher.onDockSwipedOut((DockBar) launcher.findViewById(R.id.dock_bar));
		assertTrue(zone.isExpanded());
		assertEquals(View.VISIBLE, zone.getVisibility());
		return zone;
	}

	@Test
	public void theZoneOpensFromTheDockAndClosesByItself() throws Exception {
		Launcher launcher = LauncherTest.startLauncher();
		QuickSettingZone zone = openZone(launcher);
		// The lock is off, and the main toggle says so.
		assertEquals(launcher.getString(R.string.quick_settings_unlocked),
				((TextView) zone.findViewById(R.id.toggle_main)).getText().toString());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
		assertTrue(zone.isExpanded());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));

		assertFalse(zone.isExpanded());
		assertEquals(View.INVISIBLE, zone.getVisibility());
	}

	@Test
	public void aFastSwipeDownClosesTheZone() throws Exception {
		Launcher launcher = LauncherTest.startLauncher();
		QuickSettingZone zone = openZone(launcher);

		long t = SystemClock.uptimeMillis();
		zone.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		zone.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 60, 0));
		zone.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 120, 0));
		zone.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, 180, 0));

		assertFalse(zone.isExpanded());
	}
}
