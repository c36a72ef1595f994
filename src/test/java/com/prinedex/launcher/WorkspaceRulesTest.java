/*
 * Checks two workspace rules directly on the loaded launcher, without touch input: CellLayout's
 * search for vacant cells, and what Workspace.removeScreen does to later pages, the default page
 * and a stored item. Both tests start from a Mail favorite, so a page has a known occupied cell.
 */
package com.prinedex.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules the home screen's pages rest on: where an item fits, and what removing a page does.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkspaceRulesTest {

	@Before
	public void setUp() {
		LauncherTest.installApp(LauncherTest.MAIL, "Mail");
	}

	@Test
	public void aPageFindsAVacantCellAndRefusesASpanItCannotHold() throws Exception {
		LauncherTest.addFavorite(1, "Mail", LauncherTest.MAIL, 0, 0, 0);
		Launcher launcher = LauncherTest.startLauncher();
		CellLayout page = (CellLayout) launcher.getWorkspace().getChildAt(0);

		int[] cell = new int[2];
		// With cell (0, 0) taken, a 1 x 1 search must succeed somewhere else. A span covering the
		// whole grid cannot fit because one cell is occupied.
		assertTrue(page.computeVacantCells(null, null).findVacantCell(cell, 1, 1));
		assertFalse(cell[0] == 0 && cell[1] == 0);
		assertFalse(page.computeVacantCells(null, null).findVacantCell(cell, page.getCountX(), page.getCountY()));
	}

	@Test
	public void removingAPageMovesTheLaterPagesAndTheDefaultMarkBackOne() throws Exception {
		LauncherTest.addFavorite(1, "Mail", LauncherTest.MAIL, 2, 1, 1);
		Launcher launcher = LauncherTest.startLauncher();
		Workspace workspace = launcher.getWorkspace();
		int pages = workspace.getChildCount();

		// The default is set to the last page, so removing page 1 must move it back by one. The
		// finally block restores the static so later tests do not inherit it.
		Launcher.setDefaultScreen(pages - 1);
		try {
			workspace.removeScreen(1);
			StartLauncher.settle();
			assertEquals(pages - 2, Launcher.getDefaultScreen());
		} finally {
			Launcher.setDefaultScreen(0);
		}

		assertEquals(pages - 1, workspace.getChildCount());
		assertNotNull(LauncherTest.findByTitle((CellLayout) workspace.getChildAt(1), "Mail"));
		// Index 1 of readItem is the item's stored screen: the item saved on page 2 is expected on
		// page 1 once page 1 is gone.
		assertEquals(1, WorkspaceDragTest.readItem(1)[1]);
	}
}
