/*
 * A settings entry that opens the launcher's backup settings screen when clicked, and greys itself
 * out with an explanatory summary on platforms older than Froyo.
 */
package com.prinedex.spareparts;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.prinedex.launcher.R;

public class BackupPreference extends Preference {
	public BackupPreference(Context context) {
		super(context);
	}

	public BackupPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BackupPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		// The explicit intent is rebuilt and reassigned on every view creation; clicking launches
		// the backup settings activity by package and class name.
		Intent i = new Intent(Intent.ACTION_MAIN);
		i.setPackage("com.prinedex.launcher");
		i.setClassName("com.prinedex.launcher", "com.prinedex.spareparts.NemusSparePartsBackupSettingActivity");
		setIntent(i);
		
		// Disable if the API level is less than 8.
		int apiLev = Build.VERSION.SDK_INT;
		if (apiLev < Build.VERSION_CODES.FROYO) {
			setEnabled(false);
			setSummary(R.string.lc_backup_summary_disabled);
		}
		else {
			setEnabled(true);
			setSummary(R.string.lc_backup_summary);
		}
		// Enabled state and summary are set before the parent builds the view, so the new view
		// shows them.
		return super.onCreateView(parent);
	}
}
