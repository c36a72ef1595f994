/*
 * Robolectric test of the drawer background option: it registers a gallery activity for image
 * GET_CONTENT, long-presses the dock's drawer button, picks row 2 of that menu and then the
 * gallery from the option list, and answers the started picker with a file URI to an 8×8 PNG.
 * AllApps2D.backgroundBitmap must go from null to set, and still be set in a launcher started
 * afterwards, so the choice has to be stored beyond the first activity.
 */
package com.prinedex.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.ViewGroup;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The drawer background from the launcher menu's option row: the image picker it lists starts,
 * and the image it returns becomes the drawer's background, kept for the next start.
 */
@RunWith(RobolectricTestRunner.class)
public class AllAppsBackgroundTest {
	/**
	 * The installed image picker; the option list is expected to show it first.
	 */
	private static final ComponentName GALLERY = new ComponentName("com.example.gallery", "com.example.gallery.Pick");

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	@Test
	public void theImagePickedForTheDrawerBecomesItsBackground() throws Exception {
		LauncherTest.installApp(GALLERY, "Gallery");
		IntentFilter filter = new IntentFilter(Intent.ACTION_GET_CONTENT);
		filter.addDataType("image/*");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(GALLERY, filter);
		File image = temp.newFile("picked.png");
		// A real PNG is written through javax.imageio so the returned URI points at a decodable
		// image.
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", image);
		Launcher launcher = LauncherTest.startLauncher();
		assertNull(((AllApps2D) launcher.getAllAppsView()).backgroundBitmap);

		LauncherTest.findDrawerButton((ViewGroup) launcher.findViewById(R.id.dock_bar)).performLongClick();
		StartLauncher.settle();
		// Row 2 of the long-press menu opens the background options.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 2, 2);
		StartLauncher.settle();
		AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Gallery", String.valueOf(((com.prinedex.launcher.dialog.ThemeSourceItem)
				options.getListView().getAdapter().getItem(0)).label));
		options.getListView().performItemClick(null, 0, 0);
		ShadowActivity.IntentForResult pick = shadowOf(launcher).getNextStartedActivityForResult();
		assertEquals(GALLERY, pick.intent.getComponent());
		// The result's data URI points at the temporary file.
		shadowOf(launcher).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
		StartLauncher.settle();

		assertNotNull(((AllApps2D) launcher.getAllAppsView()).backgroundBitmap);
		Launcher next = LauncherTest.startLauncher();
		assertNotNull(((AllApps2D) next.getAllAppsView()).backgroundBitmap);
	}
}
