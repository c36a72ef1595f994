/*
 * Checks how the launcher starts search when the SearchManager is Robolectric's.
 * ShadowGlobalSearch answers getGlobalSearchActivity by resolving the global search intent through
 * the package manager. setUp installs the Search app with that intent filter, so the lookup finds
 * SEARCH. The fling and widget tests expect the next started activity to be a global search for
 * SEARCH. The drawer test expects no start at all, and its search cue shown instead.
 */
package com.prinedex.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;

import com.prinedex.launcher.widget.Search;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSearchManager;

/**
 * Search from the home screen: the search widget and a fling down on the pages start the system's
 * search; with the drawer open the search request opens the drawer's own search.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LauncherSearchTest.ShadowGlobalSearch.class)
public class LauncherSearchTest {
	/**
	 * The component that answers the global search intent once setUp has added its filter;
	 * assertSearchStarted compares started intents against it.
	 */
	static final ComponentName SEARCH = new ComponentName("com.example.search", "com.example.search.Search");

	/** The system's search service: the global search is the activity that answers its intent. */
	@Implements(SearchManager.class)
	public static class ShadowGlobalSearch extends ShadowSearchManager {
		/**
		 * The answer follows whatever filters the test installed in the shadow package manager;
		 * when nothing resolves the intent it returns null.
		 */
		@Implementation
		protected ComponentName getGlobalSearchActivity() {
			ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
					.resolveActivity(new Intent(SearchManager.INTENT_ACTION_GLOBAL_SEARCH), 0);
			return info == null ? null : new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
		}
	}

	@Before
	public void setUp() {
		WorkspaceDragTest.touchScreen();
		LauncherTest.installApp(SEARCH, "Search");
		// The search app gets the global search filter on top of the launcher filter installApp
		// gave it; the shadow's lookup resolves by this filter.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.addIntentFilterForActivity(SEARCH, new IntentFilter(SearchManager.INTENT_ACTION_GLOBAL_SEARCH));
	}

	private static void assertSearchStarted() {
		// Reads the application's shadow, so a start made through any of the app's contexts is
		// seen; getNextStartedActivity also removes the intent it returns.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull(started);
		assertEquals(SearchManager.INTENT_ACTION_GLOBAL_SEARCH, started.getAction());
		assertEquals(SEARCH, started.getComponent());
	}

	@Test
	public void aFlingDownOnThePagesStartsTheSearchWhenTheGestureIsOn() throws Exception {
		// Written with commit before the launcher starts, so statusbar_gesture is already true
		// when the launcher reads launcher_spare.
		RuntimeEnvironment.getApplication().getSharedPreferences("launcher_spare", Launcher.PREFERENCES_MODE)
				.edit().putBoolean("statusbar_gesture", true).commit();
		Launcher launcher = LauncherTest.startLauncher();
		float[] c = WorkspaceDragTest.centre(launcher.getWorkspace());

		WorkspaceDragTest.Finger finger = new WorkspaceDragTest.Finger(launcher);
		// The finger goes down 100 px above the workspace centre and ends 100 px below it, a 200
		// px drag downward across the pages.
		finger.down(new float[] { c[0], c[1] - 100 });
		finger.moveTo(new float[] { c[0], c[1] + 100 });
		finger.up();
		// Settling lets the gesture's handling finish before the started activity is read.
		WorkspaceDragTest.settle(launcher);

		assertSearchStarted();
	}

	@Test
	public void theSearchWidgetStartsTheSearch() throws Exception {
		// The widget row is saved before the launcher starts, so the widget is loaded onto
		// workspace page 0, where it is looked for.
		WidgetBuiltInTest.addWidget(1, 2002, 0, 4, 1);
		Intent home = new Intent(Intent.ACTION_MAIN);
		home.addCategory(Intent.CATEGORY_HOME);
		// Built here rather than with LauncherTest.startLauncher so the controller is kept and the
		// activity can be taken down at the end.
		ActivityController<Launcher> controller = Robolectric.buildActivity(Launcher.class, home).setup();
		StartLauncher.settle();
		Launcher launcher = controller.get();
		Search widget = (Search) WidgetBuiltInTest.find((ViewGroup) launcher.getWorkspace().getChildAt(0), Search.class);

		// Btn_text is the tag of the widget's text area; a click there is what must start the
		// search.
		View text = widget.findViewWithTag("Btn_text");
		text.performClick();

		assertSearchStarted();
		// The widget's views are let go on the main thread, as the launcher closes.
		controller.pause().stop().destroy();
	}

	@Test
	public void theSearchKeyInTheDrawerOpensItsOwnSearch() throws Exception {
		Launcher launcher = LauncherTest.startLauncher();
		// The drawer is opened with its button, as a user does, and settled so it is open before
		// the request.
		launcher.findViewById(R.id.all_apps_button).performClick();
		StartLauncher.settle();

		// What the system calls for the search key.
		assertTrue(launcher.onSearchRequested());

		assertEquals(View.VISIBLE, launcher.findViewById(R.id.searchcue).getVisibility());
		// Nothing may have been started, so the system search was not used while the drawer is
		// open.
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
