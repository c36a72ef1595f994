/*
 * Walks the settings host to the backup screen and checks how it behaves for the external storage
 * state Robolectric reports. The storage state is set before any screen opens. One test backs up
 * the hidden section and expects only that section's restore button to become enabled. The other
 * expects a dialog when storage is missing, and after it is dismissed, the miscellaneous screen
 * back in the host.
 */
package com.prinedex.spareparts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.prinedex.launcher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Backup and restore, reached from the miscellaneous settings: a section backed up shows its date and
 * can then be restored; without storage the screen says so and gives way to the one before.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ShadowHostedActivity.class, ShadowHostedActivity.ShadowHostedActivityGroup.class,
		ShadowHostedActivity.ShadowHostedTabActivity.class })
public class NemusSparePartsBackupSettingActivityTest {

	@Test
	public void backupOfASectionShowsItsDateAndEnablesRestore() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		SettingMainActivity host = SettingsScreens.open(null);
		SettingsScreens.tap(host, "launcher_miscellaneous_setting");
		SettingsScreens.tap(host, "launcher_miscellaneous_backup_restore");

		Activity screen = SettingsScreens.current(host);
		assertTrue(screen instanceof NemusSparePartsBackupSettingActivity);
		View hidden = screen.findViewById(R.id.hidden_section);
		TextView date = (TextView) hidden.findViewById(R.id.backup_date);
		// Before any backup, the date reads None and restore is disabled.
		assertEquals("None", date.getText().toString());
		assertFalse(hidden.findViewById(R.id.button_restore).isEnabled());

		hidden.findViewById(R.id.button_backup).performClick();
		// Backup asks for confirmation first; the date and button are expected to change only
		// after confirming and idling.
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		SettingsScreens.idle();

		assertNotEquals("None", date.getText().toString());
		assertTrue(hidden.findViewById(R.id.button_restore).isEnabled());
		// Restore is enabled per section: the data section, which was not backed up here, keeps
		// its restore button disabled.
		assertFalse(screen.findViewById(R.id.data_section).findViewById(R.id.button_restore).isEnabled());
	}

	@Test
	public void withoutStorageTheScreenClosesBackToTheMiscellaneousSettings() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		SettingMainActivity host = SettingsScreens.open(null);
		SettingsScreens.tap(host, "launcher_miscellaneous_setting");
		SettingsScreens.tap(host, "launcher_miscellaneous_backup_restore");

		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		SettingsScreens.idle();

		// Dismissing the dialog ends only the backup screen. The host stays open and shows the
		// previous screen.
		assertFalse(host.isFinishing());
		assertTrue(SettingsScreens.current(host) instanceof NemusSparePartsMiscellaneous);

		// Asked again, the screen starts anew and says so again.
		AlertDialog first = (AlertDialog) ShadowDialog.getLatestDialog();
		SettingsScreens.tap(host, "launcher_miscellaneous_backup_restore");
		assertNotEquals(first, ShadowDialog.getLatestDialog());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}
}
