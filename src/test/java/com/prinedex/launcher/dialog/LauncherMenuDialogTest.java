/*
 * Starts the launcher as the home activity, long-presses the dock's drawer button, and checks both
 * the menu dialog and the view-mode dialog that its second row opens. menuDialogShowing is read
 * before and after the row click, so the test expects the menu to be closed once the new dialog is
 * showing.
 */
package com.prinedex.launcher.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.prinedex.launcher.BubbleTextView;
import com.prinedex.launcher.Launcher;
import com.prinedex.launcher.R;
import com.prinedex.launcher.StartLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The launcher menu (a long press on the dock's drawer button): its view row opens the drawer's
 * view mode dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherMenuDialogTest {
	private static Launcher start() throws Exception {
		Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
				.setClass(RuntimeEnvironment.getApplication(), Launcher.class);
		// windowFocusChanged(true) gives the activity window focus before the test interacts with
		// it, and settle lets start-up work finish.
		Launcher launcher = Robolectric.buildActivity(Launcher.class, home).setup().windowFocusChanged(true).get();
		StartLauncher.settle();
		return launcher;
	}

	/**
	 * Depth-first search for the first BubbleTextView that has a click listener and is
	 * long-clickable. When several views match, child order decides which one is returned; null if
	 * none match.
	 */
	private static View drawerButton(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof BubbleTextView && child.hasOnClickListeners() && child.isLongClickable()) {
				return child;
			}
			if (child instanceof ViewGroup) {
				View found = drawerButton((ViewGroup) child);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void theMenusViewRowOpensTheViewModeDialog() throws Exception {
		Launcher launcher = start();

		drawerButton((ViewGroup) launcher.findViewById(R.id.dock_bar)).performLongClick();
		// Idling the main looper runs the work the long press posted, so the dialog exists before
		// it is read.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(3, menu.getListView().getAdapter().getCount());
		assertEquals(true, launcher.menuDialogShowing);

		// Position and id 1 select the second of the menu's three rows.
		menu.getListView().performItemClick(null, 1, 1);
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(false, launcher.menuDialogShowing);
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.radio_layout_0));
	}
}
