package com.prinedex.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import com.prinedex.spareparts.SettingsScreens;
import com.prinedex.spareparts.ShadowHostedActivity;

/**
 * The program's start under Robolectric (not a test: surefire's default run leaves it out).
 * {@code mvn test -Dtest=StartLauncher [-Dactivity=CLASS] [-Dshot=FILE.png] [-Ddb=launcher.db]}
 * starts the activity (default the Launcher, with the HOME intent), lets the main looper and the
 * loader thread finish, prints the visible views and optionally saves a screenshot. With -Ddb the
 * home screen items saved in that launcher.db are there, as on a device that has them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// The settings screens are hosted activities, and tabbed screens run the platform's TabHost (see ShadowHostedActivity).
@Config(shadows = { ShadowHostedActivity.class, ShadowHostedActivity.ShadowHostedActivityGroup.class,
		ShadowHostedActivity.ShadowHostedTabActivity.class, ShadowHostedActivity.ShadowPlatformTabHost.class,
		ShadowHostedActivity.ShadowPlatformTabSpec.class })
public class StartLauncher {
	@Test
	public void start() throws Exception {
		String name = System.getProperty("activity", Launcher.class.getName());
		Class<? extends Activity> cls = Class.forName(name).asSubclass(Activity.class);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
		if (cls == Launcher.class) {
			intent.setAction(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
		}

		String db = System.getProperty("db");
		if (db != null) {
			copyFavorites(db);
		}

		SettingsScreens.allowChildActivities();
		Activity activity = Robolectric.buildActivity(cls, intent).setup().windowFocusChanged(true).get();
		settle();

		View root = activity.getWindow().getDecorView();
		System.out.println("Started " + name);
		print(root, activity.getResources(), 0);

		String shot = System.getProperty("shot");
		if (shot != null && root.getWidth() > 0 && root.getHeight() > 0) {
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			try (FileOutputStream out = new FileOutputStream(shot)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("Screenshot: " + shot);
		}
	}

	/**
	 * The device's saved home screen: the favorites rows of another launcher.db (-Ddb=FILE) go into
	 * this run's database before the launcher starts.
	 */
	static void copyFavorites(String file) {
		SQLiteDatabase source = SQLiteDatabase.openDatabase(file, null, SQLiteDatabase.OPEN_READONLY);
		Cursor c = source.query("favorites", null, null, null, null, null, null);
		try {
			while (c.moveToNext()) {
				ContentValues values = new ContentValues();
				DatabaseUtils.cursorRowToContentValues(c, values);
				RuntimeEnvironment.getApplication().getContentResolver()
						.insert(LauncherSettings.Favorites.CONTENT_URI_NO_NOTIFY, values);
			}
		} finally {
			c.close();
			source.close();
		}
	}

	/** Runs the main looper and the loader thread until neither has work left. */
	public static void settle() throws InterruptedException {
		for (int i = 0; i < 10; i++) {
			runMainLooper();
			final CountDownLatch latch = new CountDownLatch(1);
			boolean posted = LauncherModel.sWorkerHandler.post(new Runnable() {
				@Override
				public void run() {
					latch.countDown();
				}
			});
			if (!posted || !latch.await(10, TimeUnit.SECONDS)) {
				throw new IllegalStateException("the loader thread is gone or stuck");
			}
			runMainLooper();
		}
	}

	/**
	 * Runs the main looper's due tasks. idle() never returns while a SimpleAnimator reposts itself at
	 * the same instant, so the clock moves on in 4 ms steps while tasks are still due, and animations
	 * end as they do on a device; delayed tasks stay pending as with idle().
	 */
	static void runMainLooper() {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		for (int step = 0; step < 2500 && !looper.isIdle(); step++) {
			for (int n = 0; n < 100 && !looper.isIdle(); n++) {
				looper.runOneTask();
			}
			if (!looper.isIdle()) {
				ShadowSystemClock.advanceBy(Duration.ofMillis(4));
			}
		}
	}

	private static void print(View view, Resources res, int depth) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		StringBuilder line = new StringBuilder();
		for (int i = 0; i < depth; i++) {
			line.append("  ");
		}
		line.append(view.getClass().getSimpleName());
		// Only ids from resources have names; others (set in code) are left out.
		if (view.getId() != View.NO_ID && (view.getId() & 0xff000000) != 0) {
			try {
				line.append(" #").append(res.getResourceEntryName(view.getId()));
			} catch (Resources.NotFoundException e) {
				line.append(" #").append(view.getId());
			}
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.length() > 0) {
				line.append(" \"").append(text).append('"');
			}
		}
		System.out.println(line);
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i), res, depth + 1);
			}
		}
	}
}
