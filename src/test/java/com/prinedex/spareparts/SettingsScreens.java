package com.prinedex.spareparts;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Opens the settings as the launcher icon does and works them as a user: taps on preference rows,
 * the back key. Host part: Robolectric's ActivityThread has no system context, so the SDK-sandbox
 * check that LocalActivityManager's launches go through is turned off (no sandbox on this host).
 */
public final class SettingsScreens {
	private SettingsScreens() {
	}

	/** Lets LocalActivityManager start child activities on this host (see above). */
	public static void allowChildActivities() {
		FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl();
		flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
	}

	public static SettingMainActivity open(Intent extras) {
		allowChildActivities();
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setClassName(RuntimeEnvironment.getApplication(), SettingMainActivity.class.getName());
		if (extras != null) {
			intent.putExtras(extras);
		}
		SettingMainActivity host = Robolectric.buildActivity(SettingMainActivity.class, intent).setup().get();
		idle();
		return host;
	}

	/**
	 * Runs the main looper until it is idle. A message is posted first: Robolectric runs the queue's
	 * idle handlers (the app picker and the hidden apps list save from one) only after a message.
	 */
	public static void idle() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
			}
		});
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The screen shown in the navi bar's content: the resumed child of the group. */
	public static Activity current(ActivityGroup host) {
		return host.getLocalActivityManager().getCurrentActivity();
	}

	/** Taps the row of the preference with this key in the current preference screen. */
	public static void tap(ActivityGroup host, String key) {
		PreferenceActivity screen = (PreferenceActivity) current(host);
		Preference preference = screen.findPreference(key);
		ListView list = screen.getListView();
		for (int i = 0; i < list.getCount(); i++) {
			if (list.getItemAtPosition(i) == preference) {
				list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, list.getItemIdAtPosition(i));
				idle();
				return;
			}
		}
		throw new AssertionError("no row for " + key);
	}

	public static void pressBack(Activity host) {
		host.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		host.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();
	}

	public static CharSequence naviTitle(Activity host) {
		return ((TextView) host.findViewById(android.R.id.title)).getText();
	}

	public static SharedPreferences launcherSpare() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("launcher_spare", Context.MODE_PRIVATE);
	}

	public static Intent lastBroadcast(String action) {
		Intent found = null;
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if (action.equals(i.getAction())) {
				found = i;
			}
		}
		return found;
	}
}
