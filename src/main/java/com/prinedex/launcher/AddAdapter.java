package com.prinedex.launcher;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Rows of the "add to home" dialog (AddItemDialog). The order is the one AddItemDialog.onClick
 * switches on: shortcuts, live folders, widgets, wallpapers, applications.
 */
public class AddAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	private final ArrayList<String> items = new ArrayList<String>();

	public AddAdapter(Launcher launcher) {
		inflater = (LayoutInflater) launcher.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		items.add(launcher.getString(R.string.general_group_shortcuts));
		items.add(launcher.getString(R.string.general_group_live_folders));
		items.add(launcher.getString(R.string.general_group_widgets));
		items.add(launcher.getString(R.string.general_group_wallpapers));
		items.add(launcher.getString(R.string.general_group_applications));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tv;
		if (convertView == null) {
			tv = (TextView) inflater.inflate(R.layout.text_list_item, parent, false);
		} else {
			tv = (TextView) convertView;
		}
		tv.setText(items.get(position));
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
		return position;
	}
}
