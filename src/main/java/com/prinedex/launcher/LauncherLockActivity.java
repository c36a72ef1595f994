package com.prinedex.launcher;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.prinedex.launcher.dialog.DialogCallbacks;
import com.prinedex.launcher.dialog.LauncherDialogs;
import com.prinedex.launcher.dialog.ShortcutAdapter;

/**
 * The lock screen of the lock settings (a tab of LockSettingMainActivity, extra fullmode false):
 * it asks for the password when one is set, then lists the locked apps and lets the user change
 * the password or turn the lock off.
 */
public class LauncherLockActivity extends Activity implements DialogCallbacks {
	// Dialog ids: 1 the password gate, 3 check the current password, 4 enter a new one (after a
	// verified old one), 5 and 9 confirm the new one, 6 turn the lock off.
	private static final int DIALOG_LOCK = 1;
	private static final int DIALOG_CHECK_PASSWORD = 3;
	private static final int DIALOG_NEW_PASSWORD = 4;
	private static final int DIALOG_CONFIRM_NEW_PASSWORD = 5;
	private static final int DIALOG_LOCK_OFF = 6;
	private static final int DIALOG_FIRST_PASSWORD = 8;
	private static final int DIALOG_CONFIRM_FIRST_PASSWORD = 9;

	private final LauncherDialogs dialogs = new LauncherDialogs();
	private LauncherApplication app;
	private ListView listView;
	private boolean unlocked;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (LauncherApplication) getApplication();
		app.lockSettings.load(app.getLockPrefs());

		setContentView(R.layout.launcher_lock_activity);
		listView = (ListView) findViewById(R.id.list);
		findViewById(R.id.confirm_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(getLockSettings().getPassword().length() == 0
						? DIALOG_FIRST_PASSWORD : DIALOG_CHECK_PASSWORD);
			}
		});
		findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(DIALOG_LOCK_OFF);
			}
		});

		if (getLockSettings().getPassword().length() != 0) {
			listView.setVisibility(View.INVISIBLE);
			showDialog(DIALOG_LOCK);
		} else {
			unlock(false);
		}
	}

	public LauncherLockSettings getLockSettings() {
		return app.lockSettings;
	}

	/** True when the launcher itself opened this screen in full mode. */
	public boolean isStartedFromLauncher() {
		return getIntent().getBooleanExtra("fullmode", false);
	}

	public void setLockEnabled(boolean enabled) {
		LauncherLockSettings lockSettings = getLockSettings();
		lockSettings.setActive(enabled);
		lockSettings.saveKey(app.getLockPrefs(), "active");
		if (!enabled) {
			Toast.makeText(this, R.string.lock_toast_lockoff, Toast.LENGTH_SHORT).show();
		}
	}

	/** The password was accepted: the locked apps are shown. */
	public void unlock(boolean verified) {
		unlocked = true;
		listView.setAdapter(new ShortcutAdapter(getLockSettings(), this, getLayoutInflater()));
		listView.setVisibility(View.VISIBLE);
	}

	public void close() {
		finish();
	}

	@Override
	public void onAccept() {
		if (!unlocked) {
			unlock(true);
		}
	}

	@Override
	public void onReject() {
		if (!unlocked) {
			close();
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DIALOG_LOCK:
			return dialogs.createLockDialog(this, this);
		case DIALOG_CHECK_PASSWORD:
			return dialogs.createModePasswordDialog(this, false);
		case DIALOG_NEW_PASSWORD:
			return dialogs.createModePasswordDialog(this, true);
		case DIALOG_CONFIRM_NEW_PASSWORD:
		case DIALOG_CONFIRM_FIRST_PASSWORD:
			return dialogs.createPromptDialog(this, true, this);
		case DIALOG_FIRST_PASSWORD:
			return dialogs.createPasswordDialog(this);
		case DIALOG_LOCK_OFF:
			return dialogs.createDetailInfoDialog(this);
		}
		return super.onCreateDialog(id);
	}
}
