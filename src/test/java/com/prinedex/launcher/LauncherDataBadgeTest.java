/*
 * Checks that a count set for an app's component through the launcher's badge counts is drawn as
 * text over that app's shortcut icon while badges are on, and that nothing is drawn once the count
 * is back to zero. Robolectric's canvas shadow records each drawText call, so the number of text
 * events stands for the number of badges painted.
 */
package com.prinedex.launcher;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Unread counts set through LauncherBadgeCountList are painted on the icons of their apps.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherDataBadgeTest {
	@After
	public void badgesOff() {
		// showBadges is static, so it is switched off after each test to keep it from carrying
		// over into other tests.
		Launcher.showBadges = false;
	}

	@Test
	public void anIconWhoseAppHasACountShowsIt() {
		Launcher launcher = Robolectric.buildActivity(Launcher.class).get();
		// The shortcut's intent names this exact component, which is the key the count is set
		// under.
		ComponentName mail = new ComponentName("com.example.mail", "com.example.mail.Inbox");
		ShortcutInfo info = new ShortcutInfo();
		info.title = "Mail";
		info.intent = new Intent(Intent.ACTION_MAIN).setComponent(mail);
		launcher.getBadgeCounts().setBadgeCount(mail, 12);
		Launcher.showBadges = true;

		// A fresh bitmap-backed canvas per draw gives each check its own empty text history.
		Canvas canvas = new Canvas(Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888));
		info.drawIcon(launcher, canvas, 0, 0, 48, 48);
		assertEquals(1, shadowOf(canvas).getTextHistoryCount());
		assertEquals("12", shadowOf(canvas).getDrawnTextEvent(0).text);

		// A count of zero is expected to draw no text at all, not a "0".
		launcher.getBadgeCounts().setBadgeCount(mail, 0);
		Canvas cleared = new Canvas(Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888));
		info.drawIcon(launcher, cleared, 0, 0, 48, 48);
		assertEquals(0, shadowOf(cleared).getTextHistoryCount());
	}
}
