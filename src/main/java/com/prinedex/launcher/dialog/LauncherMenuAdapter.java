/*
 * Supplies three fixed rows to the launcher menu dialog, each a TextView showing a string label
 * with an icon on its left. Row position, item id and the item's type all run from 0 to 2 in the
 * same order. The dialog forwards the clicked position to launcher.handleMenuSelection.
 */
package com.prinedex.launcher.dialog;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prinedex.launcher.Launcher;
import com.prinedex.launcher.R;

import java.util.ArrayList;

public class LauncherMenuAdapter extends BaseAdapter {

	final LauncherMenuDialog owner;
	private final ArrayList items = new ArrayList();
	private final LayoutInflater inflater;

	public LauncherMenuAdapter(LauncherMenuDialog _owner, Launcher launcher) {
		owner = _owner;
		inflater = (LayoutInflater) launcher.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		Resources res = launcher.getResources();
		// Insertion order fixes the positions passed to handleMenuSelection: folder 0, view 1,
		// option 2.
		items.add(new LauncherMenuItem(this, res, R.string.dialog_launcher_menu_folder, R.drawable.folder_custom_24, 0));
		items.add(new LauncherMenuItem(this, res, R.string.dialog_launcher_menu_view, R.drawable.ic_list_view_24, 1));
		items.add(new LauncherMenuItem(this, res, R.string.dialog_launcher_menu_option, R.drawable.ic_list_9_etc, 2));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final LauncherMenuItem item = (LauncherMenuItem) getItem(position);
		TextView tv;
		// A recycled row is reused as it is, and only its tag, text and icon are reset.
		if (convertView == null) {
			tv = (TextView) inflater.inflate(R.layout.text_list_item, parent, false);
		} else {
			tv = (TextView) convertView;
		}

		tv.setTag(item);
		tv.setText(item.label);
		tv.setCompoundDrawablesWithIntrinsicBounds(item.icon, null, null, null);

		return tv;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, which match each item's type.
		return position;
	}
}
