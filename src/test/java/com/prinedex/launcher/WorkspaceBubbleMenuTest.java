/*
 * Finds the bubble menu by asking Robolectric's window manager shadow for the views it has added,
 * because the menu is added to the window manager rather than placed among the page's children.
 * findEntry then picks a menu entry by its text. The test opens the menu with a held finger, taps
 * the editor entry, and checks that the page now has resize frames.
 */
package com.prinedex.launcher;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * A long press on a home screen item shows the bubble menu beside it; its entries act.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkspaceBubbleMenuTest {

	@Before
	public void setUp() {
		WorkspaceDragTest.touchScreen();
		LauncherTest.installApp(LauncherTest.MAIL, "Mail");
	}

	static BubbleMenuView findBubbleMenu(Launcher launcher) {
		ShadowWindowManagerImpl windows = Shadow.extract(launcher.getWindowManager());
		// Returns the first bubble menu that is still attached to a window, or null.
		for (View v : windows.getViews()) {
			if (v instanceof BubbleMenuView && v.isAttachedToWindow()) return (BubbleMenuView) v;
		}
		return null;
	}

	static TextView findEntry(ViewGroup menu, String title) {
		for (int i = 0; i < menu.getChildCount(); i++) {
			View child = menu.getChildAt(i);
			// contentEquals compares characters, so a label held as a non-String CharSequence
			// still matches.
			if (child instanceof TextView && title.contentEquals(((TextView) child).getText())) return (TextView) child;
		}
		return null;
	}

	@Test
	public void theEditorEntryShowsTheItemsResizeFrame() throws Exception {
		LauncherTest.addFavorite(1, "Mail", LauncherTest.MAIL, 0, 1, 1);
		Launcher launcher = LauncherTest.startLauncher();
		CellLayout page = (CellLayout) launcher.getWorkspace().getChildAt(0);

		WorkspaceDragTest.Finger finger = new WorkspaceDragTest.Finger(launcher);
		// The finger goes down on Mail's centre and is held past the long press timeout before it
		// lifts.
		finger.down(WorkspaceDragTest.centre(LauncherTest.findByTitle(page, "Mail")));
		finger.holdForLongPress();
		finger.up();
		WorkspaceDragTest.settle(launcher);

		BubbleMenuView menu = findBubbleMenu(launcher);
		assertNotNull(menu);
		TextView editor = findEntry(menu, launcher.getString(R.string.item_editor));
		assertNotNull(editor);
		assertNotNull(findEntry(menu, launcher.getString(R.string.item_move)));
		editor.performClick();
		WorkspaceDragTest.settle(launcher);

		// The editor entry is what put the resize frame on the page.
		assertTrue(page.hasResizeFrames());
	}
}
