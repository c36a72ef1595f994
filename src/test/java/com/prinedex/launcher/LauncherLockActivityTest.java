/*
 * Starts LauncherLockActivity directly with a saved lock: active, password 1234, subactive 3 and
 * Mail as the only locked app. Each test first answers the password dialog the activity shows,
 * through LauncherLockTest's enter and latestDialog helpers, then checks the list of locked apps,
 * the failure toast, a password change or the switch-off, reading results from the launcherlock
 * preferences.
 */
package com.prinedex.launcher;

import static com.prinedex.launcher.LauncherLockTest.enter;
import static com.prinedex.launcher.LauncherLockTest.latestDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The lock screen of the lock settings (LauncherLockActivity, the "Lock" tab): the password opens
 * it, it lists the locked apps, changes the password and turns the lock off.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherLockActivityTest {
	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		LauncherTest.installApp(LauncherTest.MAIL, "Mail");
		// locked_apps holds the flattened component, and the list is expected to show that same
		// string as its single item.
		lockPrefs().edit().putBoolean("active", true).putString("password", "1234").putInt("subactive", 3)
				.putString("locked_apps", LauncherTest.MAIL.flattenToString()).commit();
	}

	private SharedPreferences lockPrefs() {
		return app.getSharedPreferences("launcherlock", Context.MODE_PRIVATE);
	}

	private LauncherLockActivity start() {
		Intent intent = new Intent(app, LauncherLockActivity.class).putExtra("fullmode", false);
		// setup() takes the activity through create, start and resume, so the password dialog is
		// already there for latestDialog().
		return Robolectric.buildActivity(LauncherLockActivity.class, intent).setup().get();
	}

	@Test
	public void thePasswordOpensTheListOfLockedApps() {
		LauncherLockActivity activity = start();
		enter(latestDialog(), "1234");

		ListView list = (ListView) activity.findViewById(R.id.list);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(LauncherTest.MAIL.flattenToString(), list.getAdapter().getItem(0));
	}

	@Test
	public void aWrongPasswordClosesTheLockScreen() {
		LauncherLockActivity activity = start();
		enter(latestDialog(), "0000");

		assertEquals(app.getString(R.string.lock_info_failed_password), ShadowToast.getTextOfLatestToast());
		// A wrong password shows the failure toast and also finishes the activity.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void thePasswordIsChangedAfterTheOldOneIsGiven() {
		LauncherLockActivity activity = start();
		enter(latestDialog(), "1234");

		// The confirm button starts the password change; a wrong current password toasts and ends
		// that flow, so the button is clicked again below.
		activity.findViewById(R.id.confirm_button).performClick();
		enter(latestDialog(), "9999"); // wrong current password
		assertEquals(app.getString(R.string.lock_info_failed_password), ShadowToast.getTextOfLatestToast());

		activity.findViewById(R.id.confirm_button).performClick();
		// Three dialogs follow in order: the current password, the new one, and the new one again.
		enter(latestDialog(), "1234"); // current
		enter(latestDialog(), "5678"); // new
		enter(latestDialog(), "5678"); // again

		// The stored password is replaced only once all three steps succeed.
		assertEquals("5678", lockPrefs().getString("password", ""));
	}

	@Test
	public void theLockIsTurnedOff() {
		LauncherLockActivity activity = start();
		enter(latestDialog(), "1234");

		// The cancel button brings up a confirmation; idling shows it, and its positive button
		// turns the lock off.
		activity.findViewById(R.id.cancel_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// The default of true means a missing key would fail the check, so active must have been
		// written as false.
		assertFalse(lockPrefs().getBoolean("active", true));
		assertTrue(activity.isFinishing());
	}
}
