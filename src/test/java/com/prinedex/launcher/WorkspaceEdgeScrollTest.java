package com.prinedex.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * An icon held at the right edge of the home screen during a drag flips to the next page, and
 * dropped there it is saved on that page; a drop inside the edge margin leaves no scroll pending.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkspaceEdgeScrollTest {

	@Before
	public void setUp() {
		WorkspaceDragTest.touchScreen();
		LauncherTest.installApp(LauncherTest.MAIL, "Mail");
	}

	/** Picks the icon up and holds it at the home screen's right edge, at height y, for 1.5 s. */
	private static WorkspaceDragTest.Finger holdAtTheRightEdge(Launcher launcher, View icon, float y) throws Exception {
		Workspace workspace = launcher.getWorkspace();
		WorkspaceDragTest.Finger finger = new WorkspaceDragTest.Finger(launcher);
		finger.down(WorkspaceDragTest.centre(icon));
		finger.holdForLongPress();
		int[] origin = new int[2];
		workspace.getLocationOnScreen(origin);
		finger.moveTo(new float[] { origin[0] + workspace.getWidth() - 3, y });
		WorkspaceDragTest.pass(finger.root, 1500);
		return finger;
	}

	@Test
	public void anIconHeldAtTheEdgeGoesToTheNextPage() throws Exception {
		LauncherTest.addFavorite(1, "Mail", LauncherTest.MAIL, 0, 1, 1);
		Launcher launcher = LauncherTest.startLauncher();
		Workspace workspace = launcher.getWorkspace();
		CellLayout page0 = (CellLayout) workspace.getChildAt(0);

		WorkspaceDragTest.Finger finger = holdAtTheRightEdge(launcher, LauncherTest.findByTitle(page0, "Mail"),
				WorkspaceDragTest.centre(workspace)[1]);
		assertEquals(1, workspace.getCurrentScreen());
		CellLayout page1 = (CellLayout) workspace.getChildAt(1);
		finger.moveTo(WorkspaceDragTest.cellCentre(page1, 2, 2));
		finger.up();
		WorkspaceDragTest.settle(launcher);

		long[] row = WorkspaceDragTest.readItem(1);
		assertEquals(1, row[1]);
		assertEquals(2, row[2]);
		assertEquals(2, row[3]);
		assertNotNull(LauncherTest.findByTitle(page1, "Mail"));
	}

	@Test
	public void aDropOnTheBottomRowLeavesNoScrollPendingForTheNextDrag() throws Exception {
		LauncherTest.installApp(LauncherTest.MAPS, "Maps");
		LauncherTest.addFavorite(1, "Mail", LauncherTest.MAIL, 0, 0, 1);
		LauncherTest.addFavorite(2, "Maps", LauncherTest.MAPS, 0, 3, 1);
		Launcher launcher = LauncherTest.startLauncher();
		Workspace workspace = launcher.getWorkspace();
		CellLayout page0 = (CellLayout) workspace.getChildAt(0);
		WorkspaceDragTest.drag(launcher, WorkspaceDragTest.centre(LauncherTest.findByTitle(page0, "Mail")),
				WorkspaceDragTest.cellCentre(page0, 0, 3));

		// Maps, in the right column, is held at the right edge without leaving the edge margin.
		View maps = LauncherTest.findByTitle(page0, "Maps");
		WorkspaceDragTest.Finger finger = holdAtTheRightEdge(launcher, maps, WorkspaceDragTest.centre(maps)[1]);
		assertEquals(1, workspace.getCurrentScreen());
		finger.up();
	}
}
