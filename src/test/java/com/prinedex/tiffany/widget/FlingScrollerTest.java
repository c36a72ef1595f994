/*
 * Drives FlingScroller on Robolectric's clock and checks where flings, spring-backs and timed
 * scrolls come to rest, in both modes.
 */
package com.prinedex.tiffany.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The two-axis scroller of the workspace, dock and drawer: flings stop at their bounds, a
 * spring-back returns into them, a timed scroll ends where it was sent.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FlingScrollerTest {

	/**
	 * Robolectric's SystemClock.sleep moves the simulated clock 16 ms per step. The cap of 1000
	 * steps keeps a scroller that never finishes from hanging the test.
	 */
	private static void run(FlingScroller scroller) {
		for (int i = 0; i < 1000 && scroller.computeScrollOffset(); i++) {
			SystemClock.sleep(16);
		}
	}

	@Test
	public void flingsStopAtTheirBoundsInBothModels() {
		for (int mode = 0; mode <= 1; mode++) {
			FlingScroller scroller = new FlingScroller(RuntimeEnvironment.getApplication());
			scroller.setMode(mode);
			// A velocity of 8000 overshoots the x range 0..500, so the fling must clamp at 500.
			scroller.fling(100, 0, 8000, 0, 0, 500, 0, 0);
			run(scroller);
			assertTrue(scroller.isFinished());
			assertEquals("mode " + mode, 500, scroller.getCurrX());

			// Starts again from 100, not from where the last fling ended.
			scroller.fling(100, 0, -8000, 0, 0, 500, 0, 0);
			run(scroller);
			assertEquals("mode " + mode, 0, scroller.getCurrX());
		}
	}

	@Test
	public void aSplineFlingFromBelowTheLowerBoundComesBackToIt() {
		FlingScroller scroller = new FlingScroller(RuntimeEnvironment.getApplication());
		scroller.setMode(1);
		// Start 50 lies below the minimum of 100.
		scroller.fling(50, 0, 2000, 0, 100, 500, 0, 0);
		run(scroller);
		assertEquals(100, scroller.getCurrX());
	}

	@Test
	public void springBackReturnsIntoTheBoundsAndScrollEndsAtItsTarget() {
		FlingScroller scroller = new FlingScroller(RuntimeEnvironment.getApplication());
		// Returns true only when the start lies outside the bounds. Here y 640 runs back to the
		// maximum of 480, while 200 is already inside and returns false.
		assertTrue(scroller.springBack(0, 640, 0, 0, 0, 480));
		run(scroller);
		assertEquals(480, scroller.getCurrY());
		assertFalse(scroller.springBack(0, 200, 0, 0, 0, 480));

		scroller.startScroll(0, 0, 320, 0, 300);
		SystemClock.sleep(150);
		assertTrue(scroller.computeScrollOffset());
		assertTrue(scroller.getCurrX() > 0 && scroller.getCurrX() < 320);
		run(scroller);
		assertEquals(320, scroller.getCurrX());
	}
}
