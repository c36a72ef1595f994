/*
 * Item-click listener for the running-apps list: it reads the RunningApplicationInfo from the
 * adapter at the clicked position, builds an ACTION_MAIN intent for its componentName if the entry
 * has none, and launches it through the launcher's startActivitySafely.
 */
package com.prinedex.launcher;

import android.content.Intent;
import android.view.View;

import com.prinedex.tiffany.widget.TFAdapterView;
import com.prinedex.tiffany.widget.TFOnItemClickListener;

class AllApps2D$RunningAppClickListener implements TFOnItemClickListener {
	final AllApps2D allApps;

	AllApps2D$RunningAppClickListener(AllApps2D allApps) {
		this.allApps = allApps;
	}

	@Override
	public void onItemClick(TFAdapterView adapterView, View view,
			int position, long id) {
		RunningApps$RunningApplicationInfo runningInfo = (RunningApps$RunningApplicationInfo) ((RunningApps$ListAdapter) adapterView
				.getAdapter()).getItem(position);
		if (runningInfo.intent == null) {
			// The built intent is stored on the entry, so later taps on the same entry reuse it
			// instead of building another.
			runningInfo.intent = new Intent(Intent.ACTION_MAIN);
			runningInfo.intent.setComponent(runningInfo.componentName);
			runningInfo.intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		}
		this.allApps.launcher.startActivitySafely(runningInfo.intent, "Launcher.AllApps2D");
	}
}
