/*
 * Builds one list of theme holders, the default theme first and the installed themes after it, and
 * hands that same list to a grid adapter and a list adapter. Only one of the two views is visible,
 * chosen by the "isList" flag kept in the "theme_main" preferences and flipped by the view-mode
 * button. A long press stores the pressed holder in selectedEntry, the context menu picks the
 * delete or uninstall dialog, and the uninstall dialog's dismiss clears selectedEntry again.
 * Thumbnails come from the theme loader at a fraction of the screen size, and a successful result
 * for request code 11 closes this activity with the same result.
 */
package com.prinedex.theme;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.prinedex.launcher.LauncherApplication;
import com.prinedex.launcher.R;
import com.prinedex.launcher.ResourceManager;
import com.prinedex.tiffany.widget.TFGridView;
import com.prinedex.tiffany.widget.TFListView;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The theme manager: lists the default theme and the installed themes in a grid or a list. A tap
 * opens ThemeApplyActivity; a long press on an installed theme offers delete or uninstall.
 */
public class ThemeMainActivity extends Activity {
	/**
	 * Dialog ids and menu ids share the values 1 and 2; onContextItemSelected maps the menu id to
	 * the matching dialog id.
	 */
	private static final int DIALOG_DELETE = 1;
	private static final int DIALOG_UNINSTALL = 2;
	private static final int MENU_DELETE = 1;
	private static final int MENU_UNINSTALL = 2;

	ResourceManager resourceManager;
	SharedPreferences preferences;
	boolean isListMode;
	/**
	 * Set in onCreateContextMenu from the long-pressed position and set back to null when the
	 * uninstall dialog is dismissed.
	 */
	ThemeItemHolder selectedEntry;
	ThemeMainGalleryAdapter listAdapter;
	ThemeListAdapter gridAdapter;
	TFGridView themeGrid;
	TFListView themeList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		resourceManager = ((LauncherApplication) getApplication()).getResourceManager();
		preferences = getSharedPreferences("theme_main", MODE_PRIVATE);
		// With no stored flag the grid is shown.
		isListMode = preferences.getBoolean("isList", false);
		setContentView(R.layout.theme_main);
		themeGrid = (TFGridView) findViewById(R.id.theme_grid);
		themeList = (TFListView) findViewById(R.id.theme_list);
		findViewById(R.id.theme_view_mode).setOnClickListener(new ViewModeClickListener(this));
		findViewById(R.id.theme_market).setOnClickListener(new ActionClickListener(this));

		ArrayList items = loadItems();
		gridAdapter = new ThemeListAdapter(this, this, R.layout.theme_grid_item, R.id.gallery_image, 16, items);
		listAdapter = new ThemeMainGalleryAdapter(this, this, R.layout.theme_list_item, R.id.theme_thumbnail, 16, items);
		themeGrid.setAdapter(gridAdapter);
		themeList.setAdapter(listAdapter);
		themeGrid.setOnItemClickListener(new ThemeItemClickListener(this));
		themeList.setOnItemClickListener(new ThemeItemClickListener(this));
		// The default theme consumes its long press; the others open the context menu.
		themeGrid.setOnItemLongClickListener(new ThemeItemFilter(this));
		themeList.setOnItemLongClickListener(new ThemeItemFilter(this));
		registerForContextMenu(themeGrid);
		registerForContextMenu(themeList);
		// Runs after both adapters are attached, since it notifies the one it shows.
		showViewMode();
	}

	private ArrayList loadItems() {
		ArrayList items = new ArrayList();
		ThemeInfo defaultTheme = new ThemeInfo();
		// id -1 marks the default entry: thumbnail returns null for it, so it never asks the
		// loader for a preview.
		defaultTheme.id = -1;
		// type -1 is what ThemeManager.applyTheme reverts to the built-in theme.
		defaultTheme.type = -1;
		defaultTheme.title = getString(R.string.setting_theme_default_theme_name);
		ThemeItemHolder first = new ThemeItemHolder(this);
		first.themeInfo = defaultTheme;
		items.add(first);

		ArrayList themes = resourceManager.getThemeLoader().getThemeList();
		for (Object o : themes) {
			ThemeInfo info = (ThemeInfo) o;
			// title and date are set on each listed theme before sorting, from name and
			// lastModified.
			info.title = info.name;
			info.date = info.lastModified;
		}
		// Only the installed themes are sorted; the default entry is added first and stays at
		// position 0.
		Collections.sort(themes, new ThemeInfoComparator(this));
		for (Object o : themes) {
			ThemeItemHolder holder = new ThemeItemHolder(this);
			holder.themeInfo = (ThemeInfo) o;
			items.add(holder);
		}
		return items;
	}

	private void showViewMode() {
		themeList.setVisibility(isListMode ? View.VISIBLE : View.GONE);
		themeGrid.setVisibility(isListMode ? View.GONE : View.VISIBLE);
		// Both views share one list: the one shown again drops the themes deleted in the other.
		(isListMode ? listAdapter : gridAdapter).notifyDataSetChanged();
	}

	void toggleViewMode() {
		isListMode = !isListMode;
		showViewMode();
		// The flag is saved on a new thread after the views have already switched.
		new Thread(new PreferencesSaveTask(this)).start();
	}

	void openMarketSearch() {
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=launcher theme")));
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, R.string.general_activity_not_found, Toast.LENGTH_SHORT).show();
		}
	}

	Bitmap renderThumbnail(ThemeItemHolder holder, boolean small) {
		// Small thumbnails use a quarter of the screen, others a third: on a 480 by 800 screen,
		// small gives 120 by 200.
		return thumbnail(holder, small ? 4 : 3);
	}

	Bitmap extractThumbnail(ThemeItemHolder holder, boolean small) {
		return thumbnail(holder, small ? 4 : 3);
	}

	private Bitmap thumbnail(ThemeItemHolder holder, int divider) {
		// Returns null when the holder has no theme or holds the default theme.
		if (holder.themeInfo == null || holder.themeInfo.id == -1) {
			return null;
		}
		int width = getResources().getDisplayMetrics().widthPixels / divider;
		int height = getResources().getDisplayMetrics().heightPixels / divider;
		return resourceManager.getThemeLoader().getPreviewWithFallback(holder.themeInfo, width, height);
	}

	/**
	 * Asks the system to uninstall the theme's package: a theme app by its package name, a skin
	 * theme ("x.thm") by its installer package, net.sskin.themeinstaller.[prefix.]x.
	 */
	void sendThemeDelete(String packageName, String prefixDot) {
		// For "abc.thm" with prefixDot "p." the package becomes net.sskin.themeinstaller.p.abc;
		// without ".thm", "com.x" becomes p.com.x.
		int thm = packageName.lastIndexOf(".thm");
		String pkg = thm < 0 ? prefixDot + packageName
				: "net.sskin.themeinstaller." + prefixDot + packageName.substring(0, thm);
		try {
			startActivity(new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + pkg)));
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, R.string.general_activity_not_found, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		int position = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;
		selectedEntry = (ThemeItemHolder) ((AdapterView<?>) v).getItemAtPosition(position);
		menu.setHeaderTitle(selectedEntry.themeInfo.title);
		// A theme with a package name is offered uninstall through the system; one without gets
		// the delete item.
		if (selectedEntry.themeInfo.packageName != null) {
			menu.add(0, MENU_UNINSTALL, 0, R.string.menuitem_delete);
		} else {
			menu.add(0, MENU_DELETE, 0, R.string.setting_theme_title_delete);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Any item other than MENU_UNINSTALL opens the delete dialog.
		showDialog(item.getItemId() == MENU_UNINSTALL ? DIALOG_UNINSTALL : DIALOG_DELETE);
		return true;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Both dialogs share title, message and cancel button and differ only in their confirm and
		// dismiss listeners; a managed dialog is built once per id and reused, so the listeners
		// read selectedEntry when pressed.
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setTitle(R.string.setting_theme_title_delete)
				.setMessage(R.string.setting_theme_summary_delete)
				.setNegativeButton(android.R.string.cancel, null);
		AlertDialog dialog;
		if (id == DIALOG_UNINSTALL) {
			dialog = builder.setPositiveButton(android.R.string.ok, new UninstallConfirmListener(this)).create();
			dialog.setOnDismissListener(new UninstallDismissListener(this));
		} else {
			dialog = builder.setPositiveButton(android.R.string.ok, new DeleteConfirmListener(this)).create();
			dialog.setOnDismissListener(new SelectionClearDismissListener(this));
		}
		return dialog;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A theme applied in ThemeApplyActivity ends the manager too.
		if (requestCode == 11 && resultCode == RESULT_OK) {
			setResult(RESULT_OK, data);
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		// Both adapters were created in onCreate, so both are shut down here, before the activity
		// is torn down.
		gridAdapter.shutdown();
		listAdapter.shutdown();
		super.onDestroy();
	}
}
