package com.prinedex.launcher;

import android.widget.ArrayAdapter;

/**
 * Rows of the "add to home" dialog (AddItemDialog). The order is the one AddItemDialog.onClick
 * switches on: shortcuts, live folders, widgets, wallpapers, applications.
 */
public class AddAdapter extends ArrayAdapter<String> {

	public AddAdapter(Launcher launcher) {
		super(launcher, R.layout.text_list_item);
		add(launcher.getString(R.string.general_group_shortcuts));
		add(launcher.getString(R.string.general_group_live_folders));
		add(launcher.getString(R.string.general_group_widgets));
		add(launcher.getString(R.string.general_group_wallpapers));
		add(launcher.getString(R.string.general_group_applications));
	}
}
