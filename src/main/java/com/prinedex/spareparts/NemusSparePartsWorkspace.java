/*
 * Preference screen for the launcher's workspace settings, which reads and writes the launcher
 * package's shared preferences rather than its own. onCreate binds the checkbox and screen
 * preferences with this activity as their listener, and onResume reloads every value into the UI.
 * Checkbox changes are committed at once and followed by a PREFERENCE_CHANGED broadcast. The icon
 * color, cell count and dock count open managed dialogs 1, 2 and 3, whose helper listener classes
 * call back into this activity's package-private fields and save methods. cellCountX, cellCountY,
 * dockScreenCount and iconPressedColor cache the last loaded or saved values so the dialogs can
 * preselect them.
 */
package com.prinedex.spareparts;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.prinedex.launcher.R;
import com.prinedex.launcher.Launcher;
import com.prinedex.launcher.LauncherModel;
import com.prinedex.launcher.Utilities;
import com.prinedex.tiffany.widget.TFAdapterView;
import com.prinedex.tiffany.widget.TFGallery;
import com.prinedex.tiffany.widget.TFNaviBarPreferenceActivity;
import com.prinedex.tiffany.widget.TFVerticalGallery;

/**
 * Activity for managing the launcher's workspace preferences.
 */
public class NemusSparePartsWorkspace extends TFNaviBarPreferenceActivity implements
        Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

    private CheckBoxPreference bubbleTextPreference;

    private NemusImagePreference iconPressedColorPreference;
    private CheckBoxPreference dropPositionPreference;
    private CheckBoxPreference singlePageWallpaperPreference;
    private PreferenceScreen workspaceCellCountPreference;
    private PreferenceScreen dockScreenCountPreference;

    /**
     * Holds the color currently chosen in the picker. loadIconPressedColor replaces it with the
     * palette entry for the stored index, and ColorPickerDialog overwrites it on each pick.
     */
    int iconPressedColor = 0xFF9ACD32;

    /**
     * Last loaded or saved column count, used by onPrepareDialog and createCellCountView to
     * preselect and preview.
     */
    private int cellCountX;

    /**
     * Last loaded or saved row count, used the same way as cellCountX.
     */
    private int cellCountY;

    /**
     * Preview built by createCellCountView and updated by ColumnSelectListener and
     * RowSelectListener; it stays null until the cell-count dialog is first built.
     */
    DotGridView gridPreview;

    private CheckBoxPreference statusBarGesturePreference;
	/**
	 * Last loaded or saved dock page count, which DockCountClickListener compares against to skip
	 * unchanged saves.
	 */
	int dockScreenCount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.spareparts_workspace);

        PreferenceScreen prefSet = getPreferenceScreen();

        bubbleTextPreference = (CheckBoxPreference)prefSet.findPreference("bubble_text_use");
        bubbleTextPreference.setOnPreferenceChangeListener(this);
        iconPressedColorPreference = (NemusImagePreference)prefSet.findPreference("icon_pressed_color");
        iconPressedColorPreference.setOnPreferenceClickListener(this);
        dropPositionPreference = (CheckBoxPreference)prefSet.findPreference("drop_position");
        dropPositionPreference.setOnPreferenceChangeListener(this);
        
        singlePageWallpaperPreference = (CheckBoxPreference) prefSet.findPreference("singlepage_wallpaper");
        singlePageWallpaperPreference.setOnPreferenceChangeListener(this);

        statusBarGesturePreference = (CheckBoxPreference) prefSet
                .findPreference("statusbar_gesture");
        statusBarGesturePreference.setOnPreferenceChangeListener(this);

        // On devices flagged by Launcher.statusBarGestureUnsupported the checkbox is taken off the
        // screen, but the field keeps its reference, so loadStatusBarGesture still sets its state
        // off-screen.
        if (Launcher.statusBarGestureUnsupported && statusBarGesturePreference != null) {
            prefSet.removePreference(statusBarGesturePreference);
        }

        workspaceCellCountPreference = (PreferenceScreen)prefSet.findPreference("workspace_cellcount");
        workspaceCellCountPreference.setOnPreferenceClickListener(this);
        dockScreenCountPreference = (PreferenceScreen)prefSet.findPreference("dockscreen_count");
        dockScreenCountPreference.setOnPreferenceClickListener(this);

        // The settings live in the launcher package's "launcher_spare" file, not this app's. If
        // that package is missing this is null, changes are refused, and readPreferences tries
        // again.
        preferences = createLauncherPreferences();
    }

    @Override
    public void onResume() {
        super.onResume();

        readPreferences();
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Without the launcher's preferences, returning false refuses the change and the checkbox
        // keeps its old state.
        if (preferences == null) {
            return false;
        }

        SharedPreferences.Editor ed = preferences.edit();

        if (preference == bubbleTextPreference) {
            // newValue comes from the checkbox; Boolean.valueOf on its text gives true only for
            // "true".
            ed.putBoolean("bubble_text_use", Boolean.valueOf(newValue.toString()));
        } else if (preference == dropPositionPreference) {
            ed.putBoolean("drop_position", Boolean.valueOf(newValue.toString()));
        } else if (preference == singlePageWallpaperPreference) {
            ed.putBoolean("singlepage_wallpaper", Boolean.valueOf(newValue.toString()));
        } else if (preference == statusBarGesturePreference) {
            boolean bChecked = Boolean.valueOf(newValue.toString());
            ed.putBoolean("statusbar_gesture", bChecked);
            // Turning the gesture off also forces statusbar_status to true in the same commit.
            if (!bChecked) {
                ed.putBoolean("statusbar_status", true);
            }
        }

        // commit writes synchronously, so the broadcast below reaches receivers after the new
        // values are stored.
        ed.commit();
        broadcastPreferenceChanged();

        return true;
    }

    SharedPreferences preferences;

    private SharedPreferences createLauncherPreferences() {
        Context context = null;
        try {
            context = createPackageContext("com.prinedex.launcher", Context.CONTEXT_IGNORE_SECURITY);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (context != null) {
            // Launcher.PREFERENCES_MODE decides how the shared "launcher_spare" file is opened in
            // the launcher's context.
            return context.getSharedPreferences("launcher_spare",
                    Launcher.PREFERENCES_MODE);
        }
        return null;
    }

    private void readPreferences() {
        if (preferences == null) {
            preferences = createLauncherPreferences();
            if (preferences == null) {
                Log.i("NemusSparePartsWorkspace", "readPreferences() preferences is null");
                return;
            }
        }

        // Each loader reads one setting and sets the matching widget, summary or cache. None
        // depends on another, so their order does not matter.
        loadBubbleTextUse();
        loadIconPressedColor();
        loadDropPosition();
        loadSinglePageWallpaper();
        loadStatusBarGesture();
        loadWorkspaceCellCount();
        loadDockScreenCount();
    }

    private void loadBubbleTextUse() {
        boolean enabled = preferences.getBoolean("bubble_text_use", true);
        bubbleTextPreference.setChecked(enabled);
    }

    final void loadIconPressedColor() {
        // The stored value is a palette index, not a color, so the default of 8 selects
        // Utilities.colorPalette[8]; saveColor writes indexes in the same form.
        int paletteIndex = preferences.getInt("icon_pressed_color", 8);
        iconPressedColor = Utilities.colorPalette[paletteIndex];
        applyIconPressedColor(paletteIndex);
    }

    private void loadDropPosition() {
        boolean enabled = preferences.getBoolean("drop_position", true);
        dropPositionPreference.setChecked(enabled);
    }

    private void loadSinglePageWallpaper() {
        boolean enabled = preferences.getBoolean("singlepage_wallpaper", false);
        singlePageWallpaperPreference.setChecked(enabled);
    }

    private void loadStatusBarGesture() {
        if (statusBarGesturePreference != null) {
            boolean enabled = preferences.getBoolean("statusbar_gesture", false);
            statusBarGesturePreference.setChecked(enabled);
        }
    }

    private void loadWorkspaceCellCount() {
        SharedPreferences prefs = preferences;
        // When no size has been saved yet, the defaults come from LauncherModel's current counts.
        int countX = prefs.getInt("workspace_cellcount_x", LauncherModel.getCellCountX());
        int countY = prefs.getInt("workspace_cellcount_y", LauncherModel.getCellCountY());
        showCellCountSummary(countX, countY);

        cellCountX = countX;
        cellCountY = countY;
    }

    /**
     * Called by CellCountClickListener after its range checks. It writes both axes in one commit
     * and updates the cache the next onPrepareDialog uses. It reads preferences without a null
     * check, so readPreferences must have opened them.
     */
    void saveWorkspaceCellCount(int countX, int countY) {
        SharedPreferences.Editor ed = preferences.edit();
        ed.putInt("workspace_cellcount_x", countX);
        ed.putInt("workspace_cellcount_y", countY);
        ed.commit();

        cellCountX = countX;
        cellCountY = countY;
    }

    private void loadDockScreenCount() {
		// Defaults to 3 dock pages when none is stored.
		int screenCount = preferences.getInt("dock_screen_count", 3);

		showDockScreenCountSummary(screenCount);

		dockScreenCount = screenCount;
	}
    
	void saveDockScreenCount(int screenCount) {
		SharedPreferences.Editor ed = preferences.edit();
		ed.putInt("dock_screen_count", screenCount);
		ed.commit();

		dockScreenCount = screenCount;
	}

    /**
     * Shows the palette color at paletteIndex on the preference's image; callers pass indexes, not
     * colors.
     */
    final void applyIconPressedColor(int paletteIndex) {
        iconPressedColorPreference.setColor(Utilities.colorPalette[paletteIndex]);
    }

    void showCellCountSummary(int countX, int countY) {
        // Renders the size as columns by rows, e.g. 4 and 5 become "4 x 5".
        workspaceCellCountPreference.setSummary(String.format("%d x %d", countX, countY));
    }
    
    final void showDockScreenCountSummary(int count) {
		dockScreenCountPreference.setSummary(String.format("%d", count));
	}

    void broadcastPreferenceChanged() {
        // Plain change notice with no extras, unlike broadcastPreferenceChangeAndRestart below.
        Intent intent = new Intent("com.prinedex.intent.action.PREFERENCE_CHANGED");
        sendBroadcast(intent);
    }

    /**
     * closeActivity true adds finish=true; false adds reload=workspace, which is what
     * CellCountClickListener requests through RefreshPreferenceRunnable.
     */
    void broadcastPreferenceChangeAndRestart(boolean closeActivity) {
        Intent intent = new Intent("com.prinedex.intent.action.PREFERENCE_CHANGED");
        if (closeActivity) {
            intent.putExtra("finish", true);
        } else {
            intent.putExtra("reload", "workspace");
        }
        sendBroadcast(intent);
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Dialog ids 1, 2 and 3 map to the color picker, cell count and dock count dialogs that
        // onCreateDialog builds and onPrepareDialog preselects.
        if (preference == iconPressedColorPreference) {
            showDialog(1);
            return true;
        } else if (preference == workspaceCellCountPreference) {
            showDialog(2);
            return true;
        } else if (preference == dockScreenCountPreference) {
			showDialog(3);
			return true;
		}
        return false;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Both overloads lead to the Bundle version, so either framework path builds the same
        // dialogs.
        return onCreateDialog(id, null);
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        Dialog dlg;
        switch (id) {
        case 1:
            // A managed dialog is built once and reused, and onPrepareDialog has no case 1, so the
            // picker's initial selection is set only here.
            dlg = new ColorPickerDialog(this).createDialog();
            break;

        case 2:
            dlg = createCellCountDialog();
            break;
        case 3:
			dlg = createDockCountDialog();
			break;

        default:
            dlg = super.onCreateDialog(id, args);
            break;
        }
        return dlg;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        onPrepareDialog(id, dialog, null);
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
        // Runs before every show, so the galleries reflect the latest cached counts even though
        // each dialog's view is built only once.
        switch (id) {
        case 2:
            TFGallery columns = (TFGallery)dialog.findViewById(R.id.columns);
            TFVerticalGallery rows = (TFVerticalGallery)dialog.findViewById(R.id.rows);
            if (columns != null) {
                selectGalleryValue(columns, cellCountX);
            }
            if (rows != null) {
                selectGalleryValue(rows, cellCountY);
            }
            break;
        case 3:
			TFVerticalGallery dockCount = (TFVerticalGallery) dialog
					.findViewById(R.id.DockPageCount);
			if (dockCount != null) {
				// The dock count goes through selectDockGalleryValue, which maps values to
				// positions differently from the cell-count galleries.
				selectDockGalleryValue(dockCount, dockScreenCount);
			}
            break;
        }
    }

    /**
     * Joins the hidden-items message and the differing row/column message with a blank line
     * between them. trim removes the blank line when only one applies, e.g. bOverflow false leaves
     * just the second message.
     */
    Dialog createWarningDialog(boolean bOverflow, boolean bReload) {
        String message = "" + (bOverflow ? getString(R.string.setting_workspace_alert_msg_items_hidden) : "") + "\n\n"
                + (bReload ? getString(R.string.setting_workspace_alert_msg_different_row_col_count) : "");
        message = message.trim();

        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(android.R.string.dialog_alert_title);
        dialog.setIcon(android.R.drawable.ic_dialog_alert);
        dialog.setMessage(message);
        // OK has no listener; it only closes the warning.
        dialog.setPositiveButton(android.R.string.ok, null);
        return dialog.create();
    }

    /**
     * Returns LauncherModel.countHiddenItems for the proposed grid; CellCountClickListener treats
     * any positive count as overflow.
     */
    final int computeCellOverflow(int newCellCountX, int newCellCountY) {
        return LauncherModel.countHiddenItems(this, newCellCountX, newCellCountY);
    }

    private Dialog createCellCountDialog() {
        AlertDialog.Builder dlg = new AlertDialog.Builder(this);
        dlg.setView(createCellCountView());
        dlg.setTitle(workspaceCellCountPreference.getTitle());
        dlg.setPositiveButton(android.R.string.ok, new CellCountClickListener(this));
        dlg.setNegativeButton(android.R.string.cancel, null);
        return dlg.create();
    }

    private View createCellCountView() {
        RelativeLayout rl = (RelativeLayout)LayoutInflater.from(this).inflate(R.layout.workspace_cell_count_panel, null);
        TFGallery columns = (TFGallery)rl.findViewById(R.id.columns);
        TFVerticalGallery rows = (TFVerticalGallery)rl.findViewById(R.id.rows);
        FrameLayout gridFrame = (FrameLayout)rl.findViewById(R.id.grid);

        int rowHeight;
        int colWidth;

        Drawable gallery_thumb = getResources().getDrawable(android.R.drawable.gallery_thumb);
        Rect padding = new Rect();
        gallery_thumb.getPadding(padding);
        // thumb size of 27dp
        int thumbSize = (int) (27.0F * getResources().getDisplayMetrics().density);
        int min = 3;
        int max = Launcher.MAX_CELL_COUNT;
        // A cell is one thumb plus the thumb drawable's padding on both sides, e.g. at density 2.0
        // with 4px padding each side, 54 + 8 = 62px.
        rowHeight = padding.top + thumbSize + padding.bottom;
        colWidth = thumbSize + padding.left + padding.right;

        // Each gallery is three cells long along its scrolling axis, matching the minimum count,
        // and one cell across.
        columns.getLayoutParams().width = min * colWidth;
        columns.getLayoutParams().height = rowHeight;
        rows.getLayoutParams().width = colWidth;
        rows.getLayoutParams().height = min * rowHeight;

        {   // Set up pickers
            // Both pickers offer min through Launcher.MAX_CELL_COUNT, with rowHeight as each cell's
            // size.
            columns.setAdapter(new NumberRangeAdapter(min, max, rowHeight));
            rows.setAdapter(new NumberRangeAdapter(min, max, rowHeight));
        }

        {   // Set up preview
            // The preview frame is sized to a 3x3 block of cells, matching the galleries beside
            // it.
            gridFrame.getLayoutParams().width = min * colWidth;
            gridFrame.getLayoutParams().height = min * rowHeight;
            gridPreview = new DotGridView(this);
            gridFrame.addView(gridPreview,
                    new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.MATCH_PARENT));
            // Half a column of padding on every side insets the grid from the frame edge.
            final int padding2 = colWidth / 2;
            gridPreview.setPadding(padding2, padding2, padding2, padding2);
            // The preview starts at the cached counts and then follows gallery selections.
            gridPreview.setColumns(cellCountX);
            gridPreview.setRows(cellCountY);
        }

        {   // Set up event listeners
            columns.setItemClickListener(new ColumnSelectListener(this));
            rows.setItemClickListener(new RowSelectListener(this));
        }
        return rl;
    }

    /**
     * Converts a value to a gallery position by subtracting the first item's value, then clamps it
     * into range. For example, with a first item of 3, value 7 gives position 4, and value 20 with
     * 5 items is clamped to 4. Values of zero or below leave the selection unchanged.
     */
    private void selectGalleryValue(TFAdapterView galleryView, int value) {
        if (value > 0) {
            int max = galleryView.getCount();
            int min = (Integer)galleryView.getItemAtPosition(0);
            int index = value - min;
            if (index < 0)
                index = 0;
            else if (index >= max)
                index = max - 1;
            galleryView.setSelection(index);
        }
    }

    private Dialog createDockCountDialog() {
		AlertDialog.Builder dlg = new AlertDialog.Builder(this);
		dlg.setView(createDockCountView());
		dlg.setTitle(dockScreenCountPreference.getTitle());
		dlg.setPositiveButton(android.R.string.ok, new DockCountClickListener(
				this));
		dlg.setNegativeButton(android.R.string.cancel, null);
		return dlg.create();
	}

    private View createDockCountView() {
		FrameLayout rl = (FrameLayout) LayoutInflater.from(this).inflate(
				R.layout.dock_count_panel, null);
		TFVerticalGallery dockCount = (TFVerticalGallery) rl
				.findViewById(R.id.DockPageCount);

		int rowHeight;
		int colWidth;

		Drawable gallery_thumb = getResources().getDrawable(
				android.R.drawable.gallery_thumb);
		Rect padding = new Rect();
		gallery_thumb.getPadding(padding);
		int thumbSize = (int) (27.0F * getResources().getDisplayMetrics().density);
		// Same cell size as the cell-count galleries: one 27dp thumb plus the thumb drawable's
		// padding.
		rowHeight = padding.top + thumbSize + padding.bottom;
		colWidth = thumbSize + padding.left + padding.right;

		dockCount.getLayoutParams().width = colWidth;
		// The dock gallery is one cell wide and two cells tall.
		dockCount.getLayoutParams().height = 2 * rowHeight;

		{ // Set up pickers
			dockCount
					.setAdapter(new NumberGridAdapter(
							this, 1, 3, rowHeight));
		}

		return rl;
	}

    /**
     * Like selectGalleryValue, but it halves the offset from the first item with integer division.
     * For example, with a first item of 1, value 3 gives (3-1)/2 = position 1, and the result is
     * then clamped to the gallery's items.
     */
    private void selectDockGalleryValue(TFAdapterView galleryView, int value) {
		if (value > 0) {
			int max = galleryView.getCount();
			int min = ((Integer) galleryView.getItemAtPosition(0)).intValue();
			int index = (int) ((value - min) / 2);
			if (index < 0)
				index = 0;
			else if (index >= max)
				index = max - 1;
			galleryView.setSelection(index);
		}
	}
}
