/*
 * Builds multi-touch gestures from raw MotionEvents and sends them through the window's decor
 * view, so the launcher's own touch handling receives them as it would from a user. pinchIn opens
 * the page overview, and preview finds a page's preview on screen by probing the switcher's hit
 * test. The tests combine these with WorkspaceDragTest's finger and drag helpers, settling after
 * each gesture.
 */
package com.prinedex.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The page overview: two fingers pinched together on the home screen open it; a tap on a page's
 * preview shows that page, and a preview dragged to another place moves its page there.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkspaceSwitcherTest {

	@Before
	public void setUp() {
		WorkspaceDragTest.touchScreen();
	}

	/**
	 * Each point becomes one pointer whose id is its index, so a finger keeps its id across events
	 * only if callers pass the points in the same order. All events of one gesture share downTime,
	 * and eventTime is the current uptime. The event is recycled after dispatch, so a receiver
	 * must not keep a reference to it.
	 */
	static void send(View root, long downTime, int action, float[]... points) {
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[points.length];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[points.length];
		for (int i = 0; i < points.length; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = points[i][0];
			coords[i].y = points[i][1];
			coords[i].pressure = 1;
			coords[i].size = 1;
		}
		MotionEvent ev = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, points.length, props, coords,
				0, 0, 1, 1, 0, 0, 0, 0);
		root.dispatchTouchEvent(ev);
		ev.recycle();
	}

	static void pinchIn(Launcher launcher) {
		View root = launcher.getWindow().getDecorView();
		float[] c = WorkspaceDragTest.centre(launcher.getWorkspace());
		long down = SystemClock.uptimeMillis();
		float d = 100;
		send(root, down, MotionEvent.ACTION_DOWN, new float[] { c[0] - d, c[1] - d });
		// The second finger goes down as pointer index 1, which is encoded in the action's
		// pointer-index bits.
		send(root, down, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
				new float[] { c[0] - d, c[1] - d }, new float[] { c[0] + d, c[1] + d });
		// Ten moves, with WorkspaceDragTest.pass(root, 12) before each, bring both fingers 8 px
		// closer to the centre per axis. The offset falls from 100 to 20, so the fingers end 40 px
		// apart on each axis instead of 200.
		for (int i = 1; i <= 10; i++) {
			WorkspaceDragTest.pass(root, 12);
			float e = d - 8 * i;
			send(root, down, MotionEvent.ACTION_MOVE, new float[] { c[0] - e, c[1] - e }, new float[] { c[0] + e, c[1] + e });
		}
		float e = d - 80;
		// The fingers lift at their last position, pointer 1 first, then the remaining finger with
		// ACTION_UP.
		send(root, down, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
				new float[] { c[0] - e, c[1] - e }, new float[] { c[0] + e, c[1] + e });
		send(root, down, MotionEvent.ACTION_UP, new float[] { c[0] - e, c[1] - e });
	}

	/** A point inside the preview of a page, on the screen. */
	static float[] preview(Workspace workspace, int page) {
		// Scans the workspace on a 4 px grid, row by row, and takes the first point whose hit test
		// returns the page. The returned point is moved 8 px right and down from that hit. Returns
		// null if no probed point hits the page.
		int[] origin = new int[2];
		workspace.getLocationOnScreen(origin);
		for (int y = 0; y < workspace.getHeight(); y += 4) {
			for (int x = 0; x < workspace.getWidth(); x += 4) {
				if (workspace.mWorkspaceSwitcher.hitTestPage(x, y) == page) {
					return new float[] { origin[0] + x + 8, origin[1] + y + 8 };
				}
			}
		}
		return null;
	}

	@Test
	public void aPageDraggedInTheOverviewTakesItsNewPlace() throws Exception {
		LauncherTest.installApp(LauncherTest.MAIL, "Mail");
		LauncherTest.addFavorite(1, "Mail", LauncherTest.MAIL, 0, 1, 1);
		Launcher launcher = LauncherTest.startLauncher();
		Workspace workspace = launcher.getWorkspace();
		pinchIn(launcher);
		WorkspaceDragTest.settle(launcher);

		// Page 0's preview is dragged onto page 2's. The item on page 0 is expected to move with
		// its page, both in the table and on screen.
		WorkspaceDragTest.drag(launcher, preview(workspace, 0), preview(workspace, 2));

		assertEquals(2, WorkspaceDragTest.readItem(1)[1]);
		assertNotNull(LauncherTest.findByTitle((CellLayout) workspace.getChildAt(2), "Mail"));
	}

	@Test
	public void aTapOnAPagePreviewShowsThatPage() throws Exception {
		Launcher launcher = LauncherTest.startLauncher();
		Workspace workspace = launcher.getWorkspace();
		pinchIn(launcher);
		WorkspaceDragTest.settle(launcher);
		// The pinch must have opened the overview; otherwise the tap below would land on the
		// workspace itself.
		assertTrue(workspace.isSwitcherActive());

		WorkspaceDragTest.Finger finger = new WorkspaceDragTest.Finger(launcher);
		finger.down(preview(workspace, 2));
		finger.up();
		WorkspaceDragTest.settle(launcher);

		assertEquals(2, workspace.getCurrentScreen());
	}
}
