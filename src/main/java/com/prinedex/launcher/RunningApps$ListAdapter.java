/*
 * Fills rows of the running-apps list with each app's icon, title and current memory use, plus a
 * kill button per row. The button's tag holds the row position; its listener kills that package
 * and, 100 ms later, calls setViewMode(1) on the AllApps2D it was given.
 */
package com.prinedex.launcher;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

class RunningApps$ListAdapter extends ArrayAdapter {
	private final Context context;
	private final LayoutInflater inflater;
	final AllApps2D allApps;

	public RunningApps$ListAdapter(Context context, AllApps2D allApps, ArrayList list) {
		super(context, 0, list);
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.allApps = allApps;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final RunningApps$RunningApplicationInfo item = (RunningApps$RunningApplicationInfo)getItem(position);
		
		// convertView is reused, so every field and the click listener are set again for each row.
		View view = convertView != null ? convertView : 
			inflater.inflate(R.layout.list_item_running, parent, false);
		Context context = this.context;
		ImageView iconView = (ImageView)view.findViewById(R.id.add_check);
		if (AllAppsMenu.enableDebug)
			iconView.setBackgroundDrawable(new BitmapDrawable(context.getResources(), item.shadowBitmap));
		iconView.setImageDrawable(new BitmapDrawable(context.getResources(), item.iconBitmap));
		TextView textView = (TextView)view.findViewById(R.id.title);
		textView.setText(item.title);
		textView = (TextView)view.findViewById(R.id.ram_size);
		// Total PSS is in kilobytes and is cut to whole megabytes: 153600 KB shows RAM:150MB, and
		// pid -1 shows 0.
		final int ram = (item.pid != -1 ? RunningApps.getProcessTotalPss(context, item.pid) : 0) / 1024;
		textView.setText("RAM:" + ram + "MB");

		Button buttonKill = (Button)view.findViewById(R.id.kill);
		// Not focusable, so the button does not take focus away from the list row.
		buttonKill.setFocusable(false);
		// The position is stored as text and parsed back in KillClickListener.
		buttonKill.setTag(String.valueOf(position));
		buttonKill.setOnClickListener(new KillClickListener(this));

		return view;
	}

	public void killItem(RunningApps$RunningApplicationInfo item) {
		RunningApps.killPackage(context, item.componentName.getPackageName());
		// setViewMode(1) runs 100 ms later through allApps.postDelayed, not at once.
		allApps.postDelayed(new RunningAppsRefreshRunnable(this), 100);
	}

	static class KillClickListener implements View.OnClickListener {
		final RunningApps$ListAdapter adapter;
		KillClickListener(RunningApps$ListAdapter adapter) {
			this.adapter = adapter;
		}
		@Override public void onClick(View view) {
			int position = Integer.valueOf(view.getTag().toString());
			RunningApps$RunningApplicationInfo item = (RunningApps$RunningApplicationInfo)adapter.getItem(position);
			adapter.killItem(item);
		}
	}

	static class RunningAppsRefreshRunnable implements Runnable {
		final RunningApps$ListAdapter adapter;
		RunningAppsRefreshRunnable(RunningApps$ListAdapter adapter) {
			this.adapter = adapter;
		}
		@Override public void run() {
			adapter.allApps.setViewMode(1);
		}
	}
}
