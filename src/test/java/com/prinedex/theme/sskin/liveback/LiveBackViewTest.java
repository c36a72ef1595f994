package com.prinedex.theme.sskin.liveback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.text.format.Time;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveBackViewTest {
	static final int W = LiveBackHost.W, H = LiveBackHost.H;

	private static String complex(String transition) {
		return "<liveback type=\"complex\">"
				+ "<transition type=\"" + transition + "\"><background page=\"day\"/><background page=\"night\"/></transition>"
				+ "<page name=\"day\" src=\"day.png\"></page>"
				+ "<page name=\"night\" src=\"night.png\"></page>"
				+ "</liveback>";
	}

	/** Red day page and blue night page, each with a white band on its left edge. */
	private static LiveBackHost.Skin dayAndNight(String xml) {
		return new LiveBackHost.Skin(xml).image("day.png", banded(Color.RED)).image("night.png", banded(Color.BLUE));
	}

	private static Bitmap banded(int colour) {
		Bitmap b = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
		b.eraseColor(colour);
		for (int x = 0; x < 6; x++)
			for (int y = 0; y < H; y++)
				b.setPixel(x, y, Color.WHITE);
		return b;
	}

	/**
	 * Lets ms pass on the main thread a millisecond at a time: running actions repost themselves
	 * with no delay and read the clock, so the clock must move between their steps.
	 */
	static void idle(long ms) {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		for (long end = SystemClock.uptimeMillis() + ms; SystemClock.uptimeMillis() < end;) {
			ShadowSystemClock.advanceBy(Duration.ofMillis(1));
			for (int i = 0; i < 50 && !looper.getNextScheduledTaskTime().isZero()
					&& looper.getNextScheduledTaskTime().toMillis() <= SystemClock.uptimeMillis(); i++)
				looper.runOneTask();
		}
	}

	/** The skin's liveback XML becomes pages on a surface behind the workspace, and they follow its page changes. */
	@Test
	public void pagesFollowWorkspacePages() throws Exception {
		LiveBackHost host = new LiveBackHost(dayAndNight(complex("slide")), 3);

		assertEquals(1, host.container.getChildCount());
		assertEquals(Color.RED, host.pixel(20, 30));
		assertEquals(Color.WHITE, host.pixel(2, 30));

		host.scrollTo(1, 0.5f);
		assertEquals(Color.BLUE, host.pixel(20, 30));

		// Past the last liveback page the pages loop.
		host.scrollTo(2, 1f);
		assertEquals(Color.RED, host.pixel(20, 30));
	}

	/**
	 * A quarter and three quarters of the way between two workspace pages, each transition
	 * kind draws the two pages its own way. (Robolectric's Camera does not project, so swing's
	 * 3D turn is not compared; rotate still shows its mirrored second half.)
	 */
	@Test
	public void eachTransitionTransformsItsPages() throws Exception {
		List<String> kinds = Arrays.asList("slide", "dissolve", "rotate", "wipe", "swing", "zoom", "none");
		List<int[]> frames = new ArrayList<int[]>();
		int[] ends = null;
		for (String kind : kinds) {
			LiveBackHost host = new LiveBackHost(dayAndNight(complex(kind)), 2);
			int[] first = host.frame();
			host.view.setOffset(0.25f);
			int[] quarter = host.frame();
			host.view.setOffset(0.75f);
			int[] threeQuarters = host.frame();
			host.view.setOffset(1f);
			if (ends == null)
				ends = concat(first, host.frame());
			assertTrue(kind, Arrays.equals(ends, concat(first, host.frame())));
			frames.add(concat(quarter, threeQuarters));
			host.view.clear();
		}
		for (int i = 0; i < kinds.size(); i++) {
			String kind = kinds.get(i);
			if (!kind.equals("swing"))
				assertEquals(kind, kind.equals("none"), Arrays.equals(ends, frames.get(i)));
			for (int j = i + 1; j < kinds.size(); j++)
				assertFalse(kind + " = " + kinds.get(j), Arrays.equals(frames.get(i), frames.get(j)));
		}
	}

	private static int[] concat(int[] a, int[] b) {
		int[] r = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, r, a.length, b.length);
		return r;
	}

	/**
	 * A page's elements draw over its background: an image object, falling particles, a
	 * digital clock and an analog clock whose hands follow the time.
	 */
	@Test
	public void elementsDrawAndClockFollowsTime() throws Exception {
		String xml = "<liveback type=\"page\"><trigger type=\"flick\" interval=\"100\"/>"
				+ "<transition type=\"none\"><background src=\"bg.png\">"
				+ "<analogClock left=\"0\" top=\"10\" width=\"40\" height=\"40\"><widget left=\"0\" top=\"0\" width=\"40\" height=\"40\">"
				+ "<hourArrow src=\"hour.png\"/><minArrow src=\"min.png\"/></widget></analogClock>"
				+ "<digitalClock left=\"30\" top=\"0\" width=\"4\" height=\"4\"><widget left=\"0\" top=\"0\" width=\"4\" height=\"4\">"
				+ "<hour src=\"digits.png\"><hour1 left=\"0\" top=\"0\" width=\"4\" height=\"4\"/><hour2 left=\"0\" top=\"0\" width=\"4\" height=\"4\"/></hour>"
				+ "<minute src=\"digits.png\"><minute2 left=\"0\" top=\"0\" width=\"4\" height=\"4\"/></minute></widget></digitalClock>"
				+ "<simpleObject name=\"star\" src=\"star.png\"><instance name=\"s1\" left=\"2\" top=\"2\"/></simpleObject>"
				+ "<object src=\"flake.png\" creationInterval=\"20\" direction=\"down\" startMinX=\"0\" startMaxX=\"36\""
				+ " startMinY=\"52\" startMaxY=\"52\" endMinX=\"0\" endMaxX=\"36\" endMinY=\"60\" endMaxY=\"60\" minSpeed=\"1\" maxSpeed=\"2\"/>"
				+ "</background></transition></liveback>";
		Bitmap digits = Bitmap.createBitmap(40, 4, Bitmap.Config.ARGB_8888);
		for (int x = 0; x < 40; x++)
			for (int y = 0; y < 4; y++)
				digits.setPixel(x, y, digitColour(x / 4));
		LiveBackHost.Skin skin = new LiveBackHost.Skin(xml)
				.image("bg.png", Color.BLACK, W, H)
				.image("star.png", Color.GREEN, 4, 4)
				.image("flake.png", Color.MAGENTA, 2, 2)
				.image("digits.png", digits)
				.image("hour.png", hand(Color.CYAN, 24))
				.image("min.png", hand(Color.YELLOW, 36));
		LiveBackHost host = new LiveBackHost(skin, 1);
		idle(50);

		assertEquals(Color.GREEN, host.pixel(3, 3));
		assertEquals(digitColour(Calendar.getInstance().get(Calendar.MINUTE) % 10), host.pixel(31, 1));
		assertHands(host);
		boolean snow = false;
		for (int i = 0; i < 40 && !snow; i++) {
			idle(50);
			for (int c : host.frame())
				snow |= c == Color.MAGENTA;
		}
		assertTrue(snow);

		// An hour and a half later the tick moves the hands.
		Time before = now();
		SystemClock.setCurrentTimeMillis(before.toMillis(false) + 90 * 60 * 1000);
		host.context.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		idle(50);
		assertNotEquals(before.minute, now().minute);
		assertHands(host);
	}

	private static int digitColour(int digit) {
		return Color.rgb(20 + digit * 20, 200 - digit * 20, 100);
	}

	/** A hand pointing up: the top half of a 4 px wide strip is coloured. */
	private static Bitmap hand(int colour, int length) {
		Bitmap b = Bitmap.createBitmap(4, length, Bitmap.Config.ARGB_8888);
		for (int x = 0; x < 4; x++)
			for (int y = 0; y < length / 2; y++)
				b.setPixel(x, y, colour);
		return b;
	}

	private static Time now() {
		Time t = new Time();
		t.setToNow();
		return t;
	}

	/** The minute hand's tip, and the hour hand's unless the minute hand covers it. */
	private static void assertHands(LiveBackHost host) {
		Time t = now();
		double minute = (t.minute + t.second / 60.0) * 6;
		double hour = (t.hour % 12 + t.minute / 60.0) * 30;
		assertEquals(Color.YELLOW, pixelAt(host, minute, 15));
		double apart = Math.abs(((minute - hour) % 360 + 540) % 360 - 180);
		if (apart > 25)
			assertEquals(Color.CYAN, pixelAt(host, hour, 9));
	}

	/** Pixel at a radius from the clock centre (20, 30), at a clockwise angle from 12 o'clock. */
	private static int pixelAt(LiveBackHost host, double degrees, int radius) {
		double a = Math.toRadians(degrees);
		return host.pixel((int) Math.round(20 + radius * Math.sin(a)), (int) Math.round(30 - radius * Math.cos(a)));
	}

	/** A finger down and up at one point of the live background. */
	private static void tap(LiveBackHost host, int x, int y) {
		host.view.onTouch(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		host.view.onTouch(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
	}

	/**
	 * A touch on an object fires its touch trigger, whose action changes the object's state;
	 * its state trigger then moves it, waits and fades it out.
	 */
	@Test
	public void touchTriggerRunsItsAction() throws Exception {
		String xml = "<liveback type=\"complex\"><transition type=\"none\"><background src=\"bg.png\">"
				+ "<simpleObject name=\"star\" src=\"star.png\">"
				+ "<instance name=\"s1\" left=\"2\" top=\"2\"/>"
				+ "<touchTrigger><do target=\"this\" action=\"hit\"/></touchTrigger>"
				+ "<stateTrigger state=\"hit\"><do target=\"this\" action=\"fly\"/></stateTrigger>"
				+ "<action name=\"hit\"><actionSequence><changeState toState=\"hit\"/></actionSequence></action>"
				+ "<action name=\"fly\"><actionSequence>"
				+ "<move left=\"30\" top=\"50\" duration=\"100\"/>"
				+ "<wait duration=\"200\"/>"
				+ "<changeAlpha toAlpha=\"0\" duration=\"100\"/>"
				+ "</actionSequence></action>"
				+ "</simpleObject></background></transition></liveback>";
		LiveBackHost host = new LiveBackHost(new LiveBackHost.Skin(xml)
				.image("bg.png", Color.BLACK, W, H)
				.image("star.png", Color.GREEN, 4, 4), 1);
		assertEquals(Color.GREEN, host.pixel(3, 3));

		tap(host, 3, 3);
		idle(150);
		assertEquals(Color.BLACK, host.pixel(3, 3));
		assertEquals(Color.GREEN, host.pixel(31, 51));

		idle(500);
		assertEquals(Color.BLACK, host.pixel(31, 51));
	}

	/** A touch on a page fires its trigger, whose action dissolves to another page with its own objects. */
	@Test
	public void pageActionsChangePageAndState() throws Exception {
		String xml = "<liveback type=\"complex\"><transition type=\"none\"><background page=\"a\"/></transition>"
				+ "<page name=\"a\" src=\"day.png\">"
				+ "<touchTrigger><do target=\"this\" action=\"toNight\"/></touchTrigger>"
				+ "<action name=\"toNight\"><actionSequence><changePage toPage=\"b\" duration=\"100\" effect=\"dissolve\"/></actionSequence></action>"
				+ "</page>"
				+ "<page name=\"b\" src=\"night.png\">"
				+ "<simpleObject name=\"star\" src=\"star.png\"><instance name=\"s1\" left=\"10\" top=\"10\"/></simpleObject>"
				+ "</page></liveback>";
		LiveBackHost host = new LiveBackHost(dayAndNight(xml).image("star.png", Color.GREEN, 4, 4), 1);
		assertEquals(Color.RED, host.pixel(20, 30));

		tap(host, 20, 30);
		idle(50);
		int half = host.pixel(20, 30);
		assertTrue(Color.red(half) > 0 && Color.blue(half) > 0);
		idle(100);
		assertEquals(Color.BLUE, host.pixel(20, 30));
		assertEquals(Color.GREEN, host.pixel(11, 11));
	}

	/** A changeAlpha with a speed fades an invisible object in. */
	@Test
	public void speedFadeInShowsObject() throws Exception {
		String xml = "<liveback type=\"complex\"><transition type=\"none\"><background src=\"bg.png\">"
				+ "<simpleObject name=\"star\" src=\"star.png\">"
				+ "<instance name=\"s1\" left=\"2\" top=\"2\" alpha=\"0\"/>"
				+ "<touchTrigger><do target=\"this\" action=\"show\"/></touchTrigger>"
				+ "<action name=\"show\"><actionSequence><changeAlpha toAlpha=\"100\" duration=\"255:100\"/></actionSequence></action>"
				+ "</simpleObject></background></transition></liveback>";
		LiveBackHost host = new LiveBackHost(new LiveBackHost.Skin(xml)
				.image("bg.png", Color.BLACK, W, H)
				.image("star.png", Color.GREEN, 4, 4), 1);
		assertEquals(Color.BLACK, host.pixel(3, 3));

		tap(host, 3, 3);
		idle(300);
		assertEquals(Color.GREEN, host.pixel(3, 3));
	}

	/** An action defined under the root serves the trigger of a page. */
	@Test
	public void rootActionServesPageTrigger() throws Exception {
		String xml = "<liveback type=\"complex\"><transition type=\"none\"><background page=\"a\"/></transition>"
				+ "<action name=\"toNight\"><actionSequence><changePage toPage=\"b\" duration=\"100\" effect=\"dissolve\"/></actionSequence></action>"
				+ "<page name=\"a\" src=\"day.png\">"
				+ "<touchTrigger><do target=\"this\" action=\"toNight\"/></touchTrigger>"
				+ "</page>"
				+ "<page name=\"b\" src=\"night.png\"></page></liveback>";
		LiveBackHost host = new LiveBackHost(dayAndNight(xml), 1);
		assertEquals(Color.RED, host.pixel(20, 30));

		tap(host, 20, 30);
		idle(150);
		assertEquals(Color.BLUE, host.pixel(20, 30));
	}

	/** A digital clock that shows only minutes draws them. */
	@Test
	public void digitalClockWithoutHoursDrawsMinutes() throws Exception {
		String xml = "<liveback type=\"page\"><transition type=\"none\"><background src=\"bg.png\">"
				+ "<digitalClock left=\"30\" top=\"0\" width=\"4\" height=\"4\"><widget left=\"0\" top=\"0\" width=\"4\" height=\"4\">"
				+ "<minute src=\"digits.png\"><minute2 left=\"0\" top=\"0\" width=\"4\" height=\"4\"/></minute></widget></digitalClock>"
				+ "</background></transition></liveback>";
		Bitmap digits = Bitmap.createBitmap(40, 4, Bitmap.Config.ARGB_8888);
		for (int x = 0; x < 40; x++)
			for (int y = 0; y < 4; y++)
				digits.setPixel(x, y, digitColour(x / 4));
		LiveBackHost host = new LiveBackHost(new LiveBackHost.Skin(xml)
				.image("bg.png", Color.BLACK, W, H)
				.image("digits.png", digits), 1);
		idle(50);
		assertEquals(digitColour(Calendar.getInstance().get(Calendar.MINUTE) % 10), host.pixel(31, 1));
	}

	/** A position with a unit suffix makes the scheme invalid; nothing is loaded. */
	@Test
	public void unitSuffixRejectsScheme() throws Exception {
		String object = "<liveback type=\"complex\"><transition type=\"none\"><background src=\"bg.png\">"
				+ "<simpleObject name=\"star\" src=\"star.png\"><instance name=\"s1\" left=\"2px\" top=\"2\"/></simpleObject>"
				+ "</background></transition></liveback>";
		String video = "<liveback type=\"video\"><video x=\"10px\" y=\"0\" width=\"40\" height=\"60\"/></liveback>";
		for (String xml : Arrays.asList(object, video)) {
			LiveBackView view = new LiveBackView(RuntimeEnvironment.getApplication(),
					new FrameLayout(RuntimeEnvironment.getApplication()));
			view.startLoading(new LiveBackHost.Skin(xml)
					.image("bg.png", Color.BLACK, W, H)
					.image("star.png", Color.GREEN, 4, 4));
			Thread loader = ReflectionHelpers.getField(view, "loader");
			if (loader != null)
				loader.join(10000);
			shadowOf(Looper.getMainLooper()).idle();
			assertNull(xml, ReflectionHelpers.getField(view, "page"));
		}
	}
}
