/*
 * Shows a list dialog of wallpaper and theme sources backed by a ThemeSourceAdapter. createDialog
 * must run before the dialog is shown, because onShow uses the adapter it creates. Each time the
 * dialog is shown, the adapter reloads its items. A tapped row either starts the Intent stored in
 * its tag or, for the "theme" tag, opens the launcher's wallpaper chooser.
 */
package com.prinedex.launcher.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.prinedex.launcher.Launcher;
import com.prinedex.launcher.R;
import com.prinedex.theme.ThemeWallpaperChooser;

public class LauncherOptionsDialog implements DialogInterface.OnCancelListener, DialogInterface.OnClickListener,
		DialogInterface.OnDismissListener, DialogInterface.OnShowListener {

	private Launcher launcher;
	private ThemeSourceAdapter adapter;
	
	public LauncherOptionsDialog(Launcher launcher) {
		this.launcher = launcher;
	}
	
	public Dialog createDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(launcher);
		builder.setTitle(R.string.menuitem_select_wallpaper);
		adapter = new ThemeSourceAdapter(this, launcher);
		builder.setAdapter(adapter, this);
		builder.setInverseBackgroundForced(true);
		AlertDialog dialog = builder.create();
		dialog.setOnCancelListener(this);
		dialog.setOnDismissListener(this);
		dialog.setOnShowListener(this);
		return dialog;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
	}

	@Override
	public void onShow(DialogInterface dialog) {
		// Reloading on every show keeps the list current across reopenings of the same dialog
		// instance.
		adapter.loadItems(launcher);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// which is the tapped row index, which the adapter maps back to its source item.
		ThemeSourceItem item = (ThemeSourceItem) adapter.getItem(which);
		Object tag = item.tag;
		if (tag instanceof Intent) {
			// The result comes back to the launcher under request code 12.
			launcher.startActivityForResult((Intent) tag, 12);
		} else if (tag != null && tag.equals("theme")) {
			launcher.showWallpaperChooser(ThemeWallpaperChooser.TYPE_ALL_APPS_BG);
		}
	}
}
