package com.prinedex.launcher;

import android.view.View;

class RunningApps$ListAdapter$1 implements View.OnClickListener {
	final RunningApps$ListAdapter adapter;
	RunningApps$ListAdapter$1(RunningApps$ListAdapter adapter) {
		this.adapter = adapter;
	}
	@Override public void onClick(View view) {
		// The row position comes from the button tag set in getView. It is rebound on every call
		// because rows are recycled.
		int position = Integer.valueOf(view.getTag().toString());
		RunningApps$RunningApplicationInfo item = (RunningApps$RunningApplicationInfo)adapter.getItem(position);
		adapter.killItem(item);
	}
}
