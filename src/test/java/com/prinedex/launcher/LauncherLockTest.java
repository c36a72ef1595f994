/*
 * Runs the lock flows on a started launcher with Mail installed and placed as a favorite. Password
 * dialogs are driven through enter(), which idles the main looper before typing and after pressing
 * OK, so any next dialog or toast has been shown before the caller looks; latestDialog() then
 * picks up that dialog. Results are read from the launcherlock preferences, the latest toast and
 * the launcher's own lock state. enter and latestDialog are package-visible because
 * LauncherLockActivityTest uses them as well.
 */
package com.prinedex.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The app lock and the launcher lock, as a user meets them on the home screen: a password set
 * twice, the lock mode, a locked app that asks for the password, the screen lock, and the lock
 * kept over a restart.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherLockTest {
	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		LauncherTest.installApp(LauncherTest.MAIL, "Mail");
		LauncherTest.addFavorite(1, "Mail", LauncherTest.MAIL, 0, 0, 0);
	}

	private SharedPreferences lockPrefs() {
		return app.getSharedPreferences("launcherlock", Context.MODE_PRIVATE);
	}

	/** The lock as the settings left it: on, with this password, mode and locked apps. */
	private void savedLock(String password, int mode, String lockedApps) {
		// The tests rely on these mode values: 1 makes a locked app ask for the password, 2 locks
		// the screen, and tapping the screen-only label stores 2.
		lockPrefs().edit().putBoolean("active", true).putString("password", password)
				.putInt("subactive", mode).putString("locked_apps", lockedApps).commit();
	}

	/** Types into the dialog's password field and presses OK. */
	static void enter(AlertDialog dialog, String password) {
		shadowOf(Looper.getMainLooper()).idle(); // the dialog is up before the user types
		((EditText) dialog.findViewById(R.id.password_edit)).setText(password);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling after OK lets whatever the button's handler posts, a toast or the next dialog,
		// appear.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static AlertDialog latestDialog() {
		// Only the most recent alert is returned, so callers must follow the order in which the
		// dialogs appear.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void clickLockHandle(Launcher launcher) {
		// The toggle handle is the entry point of every lock flow here; idling lets the dialog it
		// opens appear.
		launcher.findViewById(R.id.toggle_handle).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void waitForSave() {
		// Advances the main looper's clock by 100 ms so that delayed posts, such as the save, have
		// run before the checks.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // the labels' lines as drawn
	public void passwordIsSetTwiceAndTheModeTappedByItsLabel() throws Exception {
		Launcher launcher = LauncherTest.startLauncher();

		clickLockHandle(launcher); // first time: what the lock does
		// OK closes that first dialog; the same handle is then clicked again to reach the password
		// entry.
		latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		clickLockHandle(launcher); // no password yet: enter one
		enter(latestDialog(), "1234");
		enter(latestDialog(), "1234"); // confirm

		AlertDialog grid = latestDialog();
		AbsListView modes = (AbsListView) grid.findViewById(R.id.grid_mode_select);
		// The grid is expected to show app only, screen only and all, in that order, one child per
		// mode.
		int[] labels = { R.string.lock_toast_lockon_apponly, R.string.lock_toast_lockon_screenonly, R.string.lock_toast_lockon_all };
		for (int i = 0; i < labels.length; i++) {
			TextView mode = (TextView) modes.getChildAt(i);
			assertEquals(app.getString(labels[i]), mode.getText().toString());
			// The whole label shows, in a few lines within the grid.
			assertTrue(mode.getLineCount() <= 5 && mode.getBottom() <= modes.getHeight());
		}
		// The second child is screen only; it is tapped at its centre through coordinates in the
		// grid rather than by performClick.
		View screen = modes.getChildAt(1);
		AllAppsDrawerTest.tap(modes, (screen.getLeft() + screen.getRight()) / 2, (screen.getTop() + screen.getBottom()) / 2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the click follows the pressed state
		grid.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForSave();

		assertEquals(app.getString(R.string.lock_toast_lockon_screenonly), ShadowToast.getTextOfLatestToast());
		assertEquals("1234", lockPrefs().getString("password", ""));
		assertTrue(lockPrefs().getBoolean("active", false));
		// Screen only is stored as subactive 2, matching the toast above.
		assertEquals(2, lockPrefs().getInt("subactive", 0));
	}

	@Test
	public void aConfirmationThatDiffersIsRefused() throws Exception {
		Launcher launcher = LauncherTest.startLauncher();
		// With the prompt off there is no explanation dialog, so the first click on the handle
		// asks for the password directly.
		launcher.setShowLockPrompt(false);

		clickLockHandle(launcher);
		enter(latestDialog(), "1234");
		enter(latestDialog(), "4321");
		waitForSave();

		assertEquals(app.getString(R.string.lock_password_text_confirm_wrong), ShadowToast.getTextOfLatestToast());
		// A refused confirmation stores nothing: the password is still the "" default and the lock
		// stays off.
		assertEquals("", lockPrefs().getString("password", ""));
		assertFalse(launcher.isLockActive());
	}

	@Test
	public void thePasswordFieldTakesAtMostFourDigits() throws Exception {
		Launcher launcher = LauncherTest.startLauncher();
		launcher.setShowLockPrompt(false);

		clickLockHandle(launcher);
		EditText field = (EditText) latestDialog().findViewById(R.id.password_edit);
		field.setText("123456");

		// Typing 123456 leaves only the first four characters, 1234.
		assertEquals("1234", field.getText().toString());
	}

	@Test
	public void aLockedAppAsksForThePasswordAndOnlyTheRightOneLaunchesIt() throws Exception {
		// Mode 1 with Mail listed: clicking Mail must start nothing until the right password is
		// given.
		savedLock("1234", 1, LauncherTest.MAIL.flattenToString());
		Launcher launcher = LauncherTest.startLauncher();
		View mail = LauncherTest.findByTitle(launcher.getWorkspace(), "Mail");

		mail.performClick();
		assertNull(shadowOf(launcher).getNextStartedActivity());
		enter(latestDialog(), "9999");
		// Two seconds of looper time covers any delayed launch before checking that none happened.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertNull(shadowOf(launcher).getNextStartedActivity());
		assertEquals(app.getString(R.string.lock_info_failed_password), ShadowToast.getTextOfLatestToast());

		mail.performClick();
		enter(latestDialog(), "1234");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// Only after 1234 is an activity started, and it is Mail's component.
		assertEquals(LauncherTest.MAIL, shadowOf(launcher).getNextStartedActivity().getComponent());
	}

	@Test
	public void theScreenLockRefusesEditingUntilUnlocked() throws Exception {
		// Mode 2 with no locked apps: the screen is locked, so a long press on Mail toasts instead
		// of starting an edit.
		savedLock("1234", 2, "");
		Launcher launcher = LauncherTest.startLauncher();
		View mail = LauncherTest.findByTitle(launcher.getWorkspace(), "Mail");

		mail.performLongClick();
		assertEquals(app.getString(R.string.this_page_is_locked), ShadowToast.getTextOfLatestToast());
		assertTrue(launcher.isScreenLocked());

		clickLockHandle(launcher); // the lock is on: the handle asks for the password
		enter(latestDialog(), "1234");
		waitForSave();

		assertFalse(launcher.isScreenLocked());
		// Unlocking the screen with the password also writes active as false.
		assertFalse(lockPrefs().getBoolean("active", true));
	}

	@Test
	public void theLockIsSavedForTheNextStart() throws Exception {
		// Only a password is saved and active is unset, so the launcher starts with the lock off.
		lockPrefs().edit().putString("password", "1234").commit();
		Launcher launcher = LauncherTest.startLauncher();
		assertFalse(launcher.isLockActive());

		clickLockHandle(launcher); // password known: the lock goes on after a moment
		// Three seconds of looper time lets the delayed switch-on happen and be written to the
		// preferences.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

		assertTrue(lockPrefs().getBoolean("active", false));
		assertEquals("1234", lockPrefs().getString("password", ""));
	}
}
