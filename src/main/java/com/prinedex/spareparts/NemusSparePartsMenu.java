/*
 * Edits launcher settings kept in another package's "launcher_spare" shared preferences: two
 * checkboxes are written as soon as they change, followed by a PREFERENCE_CHANGED broadcast. A
 * hide-apps entry opens SelectAppActivity, and a cell-count entry opens a dialog with horizontal
 * and vertical number galleries and a dot-grid preview. Cell counts are stored in portrait order
 * and swapped when the screen is wider than tall, so isPortrait must be current before loading,
 * preparing or saving them. Counts picked but not yet confirmed live in pendingCellX and
 * pendingCellY and survive instance-state saving.
 */
package com.prinedex.spareparts;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.prinedex.launcher.R;
import com.prinedex.launcher.Config;
import com.prinedex.launcher.Launcher;
import com.prinedex.launcher.SelectAppActivity;
import com.prinedex.tiffany.widget.TFAdapterView;
import com.prinedex.tiffany.widget.TFGallery;
import com.prinedex.tiffany.widget.TFNaviBarPreferenceActivity;
import com.prinedex.tiffany.widget.TFVerticalGallery;

@SuppressWarnings("deprecation")
public class NemusSparePartsMenu extends TFNaviBarPreferenceActivity implements
		Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

	public static final String TAG = "NemusSparePartsMenu";

	/**
	 * This field and the next three are bound in onCreate to keys from R.xml.spareparts and get
	 * this activity as listener.
	 */
	private CheckBoxPreference pageWrapPref;
	private CheckBoxPreference recentAnimationPref;
	private PreferenceScreen hideAppsPref;
	private PreferenceScreen cellCountPref;
	/**
	 * Last loaded or saved counts, always in stored (portrait) order.
	 */
	private int cellCountX;
	private int cellCountY;
	/**
	 * Null when the launcher package context cannot be created; loadPreferences retries on each
	 * resume.
	 */
	private SharedPreferences preferences;
	DotGridView previewView;
	/**
	 * Set by updateOrientation in onResume and again in onPrepareDialog.
	 */
	boolean isPortrait;
	/**
	 * -1 means nothing pending; a positive value overrides the stored count when the dialog is
	 * prepared.
	 */
	int pendingCellX = -1;
	int pendingCellY = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.xml.spareparts);

		PreferenceScreen screen = getPreferenceScreen();

		pageWrapPref = (CheckBoxPreference) screen.findPreference("mainmenu_page_wrap");
		pageWrapPref.setOnPreferenceChangeListener(this);

		recentAnimationPref = (CheckBoxPreference) screen.findPreference("mainmenu_recent_animation");
		recentAnimationPref.setOnPreferenceChangeListener(this);
		
		hideAppsPref = (PreferenceScreen) screen.findPreference("launcher_hide_apps");
		hideAppsPref.setOnPreferenceClickListener(this);

		cellCountPref = (PreferenceScreen) screen.findPreference("mainmenu_cellcount");
		cellCountPref.setOnPreferenceClickListener(this);
		
		preferences = openLauncherPreferences();
		
		showRecentAnimationSummary();
	}

	@Override
	public void onResume() {
		super.onResume();
		updateOrientation();
		// Orientation is read first because loadCellCountPref uses isPortrait to order the
		// summary.
		loadPreferences();
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// Returning false when preferences is null makes the preference framework keep the
		// checkbox in its old state.
		boolean result = false;
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (preference == pageWrapPref) {
				// Boolean.valueOf yields true only for "true" in any letter case; any other text
				// gives false.
				editor.putBoolean("mainmenu_page_wrap", Boolean.valueOf(newValue.toString()));
			} else if (preference == recentAnimationPref) {
				editor.putBoolean("mainmenu_recent_animation", Boolean.valueOf(newValue.toString()));
			}
			// The value is committed before the broadcast, so it is already written when the
			// broadcast is sent.
			editor.commit();
			result = true;

			notifyPreferenceChanged();
		}

		return result;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {

		super.onSaveInstanceState(outState);

		// Both counts must be positive; otherwise nothing is saved and restore falls back to -1.
		if (pendingCellX > 0 && pendingCellY > 0) {
			outState.putInt("cellX", pendingCellX);
			outState.putInt("cellY", pendingCellY);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Read before super, because super restores managed dialogs, which can run onPrepareDialog
		// and need the pending values.
		pendingCellX = savedInstanceState.getInt("cellX", -1);
		pendingCellY = savedInstanceState.getInt("cellY", -1);
		super.onRestoreInstanceState(savedInstanceState);
	}

	private void updateOrientation() {
		final WindowManager wm = getWindowManager();
		final Display display = wm.getDefaultDisplay();
		// A square display counts as landscape.
		isPortrait = display.getWidth() < display.getHeight();
	}

	private SharedPreferences openLauncherPreferences() {
		Context context = null;
		SharedPreferences preferences = null;
		try {
			// A missing package leaves context null, so this method returns null.
			context = createPackageContext("com.prinedex.launcher", Context.CONTEXT_IGNORE_SECURITY);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		if (context != null) {
			preferences = context.getSharedPreferences("launcher_spare",
					Launcher.PREFERENCES_MODE);
		}
		
		return preferences;
	}

	private void loadPreferences() {

		if (preferences == null) {
			preferences = openLauncherPreferences();
			if(preferences == null){
				Log.i(TAG, "readPreferences() preferences is null");
				return;
			}
		}

		loadPageWrapPref();
		loadRecentAnimationPref();
		loadCellCountPref();
	}

	private void loadPageWrapPref() {
		boolean checked = preferences.getBoolean("mainmenu_page_wrap", false);
		pageWrapPref.setChecked(checked);
	}

	private void loadRecentAnimationPref() {
		boolean checked = preferences.getBoolean("mainmenu_recent_animation", true);
		recentAnimationPref.setChecked(checked);
	}
	

	private void loadCellCountPref() {
		SharedPreferences prefs = preferences;
		// When the keys are absent, Config.hotseatCount and Config.dockSlotCount serve as the x
		// and y defaults.
		int hotseatCount = Config.hotseatCount;
		int dockSlotCount = Config.dockSlotCount;
		int cellCountX = prefs.getInt(
				"mainmenu_cellcount_x", hotseatCount);
		int cellCountY = prefs.getInt(
				"mainmenu_cellcount_y", dockSlotCount);
		// In landscape the summary swaps the stored counts: stored 4 by 5 shows as "5 x 4".
		if (isPortrait) {
			showCellCountSummary(cellCountX, cellCountY);
		} else {
			showCellCountSummary(cellCountY, cellCountX);
		}
		this.cellCountX = cellCountX;
		this.cellCountY = cellCountY;
	}

	/**
	 * cellX and cellY are in on-screen order; in landscape saveCellCount(6, 4) stores x as 4 and y
	 * as 6, keeping the portrait order.
	 */
	void saveCellCount(int cellX, int cellY) {
		SharedPreferences.Editor editor = preferences.edit();
		// Counts are stored in portrait order; swap them in landscape
		if (isPortrait) {
			editor.putInt( "mainmenu_cellcount_x", cellX);
			editor.putInt("mainmenu_cellcount_y", cellY);
			cellCountX = cellX;
			cellCountY = cellY;
		} else {
			editor.putInt("mainmenu_cellcount_x", cellY);
			editor.putInt("mainmenu_cellcount_y", cellX);
			cellCountX = cellY;
			cellCountY = cellX;
		}
		editor.commit();
	}

	final void showCellCountSummary(int cellX, int cellY) {
		// For example, counts 4 and 5 give "4 x 5. < " followed by the notice text and " >".
		cellCountPref.setSummary(String.format("%d x %d. < %s >", cellX, cellY,
				getString(R.string.cellcount_notice)));
	}

	private void showRecentAnimationSummary() {
		recentAnimationPref.setSummary(String.format("%s < %s >",
				getString(R.string.dock_drawer_recent_top), getString(R.string.restart_required)));
	}

	void notifyPreferenceChanged() {
		sendBroadcast(new Intent("com.prinedex.intent.action.PREFERENCE_CHANGED"));
	}

	/**
	 * Both variants use the same action, with either finish=true or reload="allapps" as the extra.
	 */
	void notifyLauncherReload(boolean finish) {
		Intent i = new Intent("com.prinedex.intent.action.PREFERENCE_CHANGED");
		if (finish) {
			i.putExtra("finish", true);
		} else {
			i.putExtra("reload", "allapps");
		}
		sendBroadcast(i);
	}

	/**
	 * PreferenceScreen preference 클릭 이벤트를 처리한다.
	 */
	@Override
	public boolean onPreferenceClick(Preference preference) {

		boolean result = true;

		if (hideAppsPref == preference) {
			Intent intent = new Intent(this, SelectAppActivity.class);
			intent.putExtra(Intent.EXTRA_TITLE, getString(R.string.hide_apps));
			intent.putExtra("needUpdate", true);
			intent.putExtra("selectMode", 2);
			pushActivity(intent);

		} else if (preference == cellCountPref) {
			showDialog(DIALOG_CELL_COUNT);

		} else {
			// Unhandled preferences return false so the framework's default click handling runs.
			result = false;
		}

		return result;
	}

	private static final int DIALOG_CELL_COUNT = 1;

	@Override
	protected Dialog onCreateDialog(int id) {
		return onCreateDialog(id, null);
	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		Dialog dialog;

		switch (id) {

		case DIALOG_CELL_COUNT: {
			dialog = createCellCountDialog();
			break;
		}
		default: {
			dialog = super.onCreateDialog(id, args);
			break;
		}
		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		onPrepareDialog(id, dialog, null);
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
		switch (id) {
		case DIALOG_CELL_COUNT: {
			TFGallery hGallery = (TFGallery) dialog
					.findViewById(R.id.hGallery);
			TFVerticalGallery vGallery = (TFVerticalGallery) dialog
					.findViewById(R.id.vGallery);
			// Orientation is re-read because the dialog may be prepared after a rotation.
			updateOrientation();

			int cellCountX = this.cellCountX;
			int cellCountY = this.cellCountY;
			if (pendingCellX > 0) {
				cellCountX = pendingCellX;
			}
			if (pendingCellY > 0) {
				cellCountY = pendingCellY;
			}

			// In landscape the stored counts are swapped, pendingCellX feeds the vertical gallery
			// and pendingCellY the horizontal one; stored 4 by 5 with nothing pending selects 5
			// horizontally and 4 vertically.
			if (!isPortrait) {
				cellCountX = this.cellCountY;
				cellCountY = this.cellCountX;
				if (pendingCellX > 0) {
					cellCountY = pendingCellX;
				}
				if (pendingCellY > 0) {
					cellCountX = pendingCellY;
				}
			}

			if (hGallery != null) {
				scrollGalleryTo(hGallery, cellCountX);
			}
			if (vGallery != null) {
				scrollGalleryTo(vGallery, cellCountY);
			}
			break;
		}
		}
	}

	/**
	 * The dialog is cancelable; cancel goes to MenuCancelListener, OK to MenuSizeConfirmListener
	 * and Cancel to MenuCloseClickListener.
	 */
	private Dialog createCellCountDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = createCellCountView();

		builder.setView(view);
		builder.setTitle(cellCountPref.getTitle());
		builder.setPositiveButton(android.R.string.ok,
				new MenuSizeConfirmListener(this));
		builder.setNegativeButton(android.R.string.cancel,
				new MenuCloseClickListener(this));

		AlertDialog dialog = builder.create();
		dialog.setCancelable(true);

		dialog.setOnCancelListener(new MenuCancelListener(this));

		return dialog;
	}

	/**
	 * After this, the next prepare uses the stored counts and onSaveInstanceState saves nothing.
	 */
	public void resetPendingCell() {
		pendingCellX = -1;
		pendingCellY = -1;
	}

	private View createCellCountView() {
		final LayoutInflater inflater = LayoutInflater.from(this);
		final RelativeLayout content = (RelativeLayout) inflater.inflate(R.layout.cell_count_panel, null);
		TFGallery hGallery = (TFGallery) content.findViewById(R.id.hGallery);
		TFVerticalGallery vGallery = (TFVerticalGallery) content.findViewById(R.id.vGallery);
		FrameLayout frame = (FrameLayout) content
				.findViewById(R.id.templateFrame);
		Rect padding = new Rect();
		Resources res = getResources();
		Drawable thumb = res.getDrawable(android.R.drawable.gallery_thumb);
		thumb.getPadding(padding);
		// Each cell is 27 dp plus the thumb drawable's padding; at density 2 with zero padding a
		// cell is 54 px, so hGallery becomes 162 by 54.
		float size = 27 * getResources().getDisplayMetrics().density;
		int height = (int) (padding.top + size + padding.bottom);
		int width = (int) (padding.left + size + padding.right);
		hGallery.getLayoutParams().width = width * 3;
		hGallery.getLayoutParams().height = height;
		vGallery.getLayoutParams().width = width;
		vGallery.getLayoutParams().height = height * 3;
		// Both adapters start at 3; scrollGalleryTo reads position 0 as an Integer to map a count
		// to a position.
		hGallery.setAdapter(new NumberRangeAdapter(3,
				Launcher.MAX_CELL_COUNT, height));
		vGallery.setAdapter(new NumberRangeAdapter(3,
				Launcher.MAX_CELL_COUNT, height));
		frame.getLayoutParams().width = width * 3;
		frame.getLayoutParams().height = height * 3;

		DotGridView dotGrid = new DotGridView(this);
		frame.addView(dotGrid, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		// Half a cell width of padding on each side insets the dot grid within the three-by-three
		// cell frame.
		dotGrid.setPadding(width / 2, width / 2, width / 2, width / 2);
		// The preview starts from the stored counts, and previewView keeps the reference.
		dotGrid.setColumns(cellCountX);
		dotGrid.setRows(cellCountY);
		previewView = dotGrid;

		hGallery.setOnItemSelectedListener(new MenuHorizontalSelectListener(this));
		vGallery.setOnItemSelectedListener(new MenuVerticalSelectListener(this));
		// The galleries' own view state is not saved; onPrepareDialog sets their selection from
		// the counts instead.
		hGallery.setSaveEnabled(false);
		vGallery.setSaveEnabled(false);
		return content;
	}

	/**
	 * Position is the count minus the first adapter value, clamped to the adapter range: with a
	 * first value of 3, count 5 selects position 2 and count 2 selects 0; a count of zero or below
	 * leaves the selection unchanged.
	 */
	private void scrollGalleryTo(TFAdapterView pager, int cellCount) {
		if (cellCount > 0) {
			int adapterCount = pager.getCount();
			int delta = cellCount - ((Integer) pager.getItemAtPosition(0)).intValue();
			if (delta < 0) {
				delta = 0;
			} else if (delta >= adapterCount) {
				delta = adapterCount - 1;
			}
			pager.setSelection(delta);
		}
	}

}
