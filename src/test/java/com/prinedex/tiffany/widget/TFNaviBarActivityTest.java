/*
 * Robolectric tests of the settings shell: a TFNaviBarActivity host pushes
 * TFNaviBarContentsActivity screens into its navigation bar. The screen helper registers each
 * screen class with the shadow package manager, so intents resolve without manifest entries. The
 * shown helper asserts that the current local activity's window is the topmost child of the bar's
 * content frame. The test pushes two screens, then pops them with the back label and the back key.
 * It checks titles, depth and when the host finishes.
 */
package com.prinedex.tiffany.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;
import com.prinedex.launcher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/**
 * The settings shell: a pushed screen shows under the navigation bar with the previous title on
 * the back label; back, from the key or the label, returns to the screen before.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TFNaviBarActivityTest {

	/**
	 * Minimal host whose layout is inflated after super.onCreate, so the navigation bar is part of
	 * it.
	 */
	public static class Host extends TFNaviBarActivity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.setting_main_activity);
		}
	}

	/**
	 * First and Second are empty screens with distinct types, so instanceof tells which one is on
	 * top.
	 */
	public static class First extends TFNaviBarContentsActivity {
	}

	public static class Second extends TFNaviBarContentsActivity {
	}

	private static Intent screen(Class<? extends Activity> type, String title) {
		ActivityInfo info = new ActivityInfo();
		info.name = type.getName();
		info.packageName = RuntimeEnvironment.getApplication().getPackageName();
		info.applicationInfo = RuntimeEnvironment.getApplication().getApplicationInfo();
		// Registering the ActivityInfo lets the launch resolve the nested class; the title is
		// attached as EXTRA_TITLE only when not null.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addOrUpdateActivity(info);
		Intent intent = new Intent().setComponent(new ComponentName(info.packageName, info.name));
		return title == null ? intent : intent.putExtra(Intent.EXTRA_TITLE, title);
	}

	private static String text(Host host, int id) {
		return ((TextView) host.getNaviBar().findViewById(id)).getText().toString();
	}

	/** The screen in the bar's content frame. */
	private static Activity shown(Host host) {
		Activity child = host.getLocalActivityManager().getCurrentActivity();
		ViewGroup content = (ViewGroup) host.getNaviBar().findViewById(android.R.id.content);
		// The last child of the content frame is the visible one, so this fails if the current
		// activity's window is not on top.
		assertSame(child.getWindow().getDecorView(), content.getChildAt(content.getChildCount() - 1));
		return child;
	}

	@Test
	public void pushedScreenShowsAndBackReturnsToTheOneBefore() {
		// Host part: Robolectric's ActivityThread has no system context for the SDK-sandbox check
		// of LocalActivityManager's launches; there is no sandbox on this host.
		FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl();
		flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		// The fake flag holder is installed before any activity is built, so every launch in the
		// test reads it.
		ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
		Host host = Robolectric.buildActivity(Host.class).setup().get();
		// The first screen's intent has no title extra; its title comes from the string given to
		// startContentActivity.
		host.startContentActivity("Settings", screen(First.class, null));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shown(host) instanceof First);
		assertEquals("Settings", text(host, android.R.id.title));

		host.pushActivity(screen(Second.class, "Workspace"));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shown(host) instanceof Second);
		assertEquals("Workspace", text(host, android.R.id.title));
		// After the push, the title shows the new screen's EXTRA_TITLE and the back label shows
		// the previous title.
		assertEquals("Settings", text(host, android.R.id.text1));

		// Tapping the back label pops to First and leaves one screen, hence depth 1.
		host.getNaviBar().findViewById(android.R.id.text1).performClick();
		assertTrue(shown(host) instanceof First);
		assertEquals("Settings", text(host, android.R.id.title));
		assertEquals(1, host.getNaviBarWidget().getDepth());

		host.pushActivity(screen(Second.class, "Workspace"));
		// With two screens, the back key pops without finishing the host; at one screen, a second
		// press finishes it.
		host.onBackPressed();
		assertTrue(shown(host) instanceof First);
		assertFalse(host.isFinishing());
		host.onBackPressed();
		assertTrue(host.isFinishing());
		// Both accessors return the same bar object.
		assertSame(host.getNaviBar(), host.getNaviBarWidget());
	}
}
