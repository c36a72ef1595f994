package com.prinedex.theme;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.TextView;

import com.prinedex.launcher.LauncherApplication;
import com.prinedex.launcher.R;
import com.prinedex.launcher.ResourceManager;
import com.prinedex.tiffany.widget.TFGallery;

import java.util.ArrayList;

/**
 * Shows the previews of the theme passed as "theme_info" and applies it. Dialog 1 is the progress
 * while it applies; dialog 2 asks before applying a theme made for another density.
 */
public class ThemeApplyActivity extends Activity {
	ResourceManager resourceManager;
	ThemeInfo selectedTheme;
	TFGallery themeGallery;
	private ApplyHandler handler;
	private ThemeApplyAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		resourceManager = ((LauncherApplication) getApplication()).getResourceManager();
		selectedTheme = (ThemeInfo) getIntent().getParcelableExtra("theme_info");
		handler = new ApplyHandler(this);
		setContentView(R.layout.theme_apply);
		((TextView) findViewById(R.id.theme_title)).setText(selectedTheme.title);
		themeGallery = (TFGallery) findViewById(R.id.theme_gallery);

		// One cell per preview; resultCode is the preview number.
		ArrayList states = new ArrayList();
		for (int i = 0; i < 3; i++) {
			if (i == 0 || resourceManager.getThemeLoader().hasPreview(selectedTheme, i)) {
				ApplyState state = new ApplyState(this);
				state.info = selectedTheme;
				state.resultCode = i;
				states.add(state);
			}
		}
		adapter = new ThemeApplyAdapter(this, this, R.layout.theme_apply_item, R.id.gallery_image, 3, states);
		themeGallery.setAdapter(adapter);
		findViewById(R.id.apply).setOnClickListener(new ApplyButtonListener(this));
	}

	static void sendApplyMessage(ThemeApplyActivity activity, ThemeInfo info) {
		activity.handler.sendMessage(activity.handler.obtainMessage(1, info));
	}

	Bitmap renderThumbnail(ApplyState state) {
		int width = getResources().getDisplayMetrics().widthPixels / 2;
		int height = getResources().getDisplayMetrics().heightPixels / 2;
		return resourceManager.getThemeLoader().getPreview(state.info, state.resultCode, width, height);
	}

	/**
	 * Tells the launcher to reload with the applied theme: the resources and the icon cache are
	 * read afresh from the theme's files.
	 */
	void sendReloadBroadcast() {
		resourceManager.reload(true);
		((LauncherApplication) getApplication()).getIconCache().clear();
		Intent intent = new Intent("com.prinedex.intent.action.RELOAD_LAUNCHER");
		intent.setPackage(getPackageName());
		// The recycled bitmaps are still drawn by the launcher's views: it builds them again.
		intent.putExtra("reloadResources", true);
		sendBroadcast(intent);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		if (id == 1) {
			ProgressDialog progress = new ProgressDialog(this);
			progress.setMessage(getString(R.string.setting_theme_applying));
			progress.setCancelable(false);
			return progress;
		}
		if (id == 2) {
			AlertDialog dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.setting_theme_summary_apply_force1)
					.setMessage(R.string.setting_theme_summary_apply_force2)
					.setPositiveButton(android.R.string.ok, new ApplyDialogListener(this))
					.setNegativeButton(android.R.string.cancel, null)
					.create();
			dialog.setOnDismissListener(new ApplyDismissListener(this));
			return dialog;
		}
		return null;
	}

	@Override
	protected void onDestroy() {
		adapter.shutdown();
		super.onDestroy();
	}
}
