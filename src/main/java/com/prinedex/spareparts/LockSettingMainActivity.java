/*
 * Hosts two tabs, each running an activity inside the tab: Mode shows QuickSettingSceneActivity
 * for the scene index that LauncherProvider reports, and Lock shows LauncherLockActivity with
 * fullmode set to false. The launcher's display setting is read and applied before the content
 * view is set.
 */
package com.prinedex.spareparts;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;
import android.widget.TextView;

import com.prinedex.launcher.Launcher;
import com.prinedex.launcher.LauncherLockActivity;
import com.prinedex.launcher.LauncherProvider;
import com.prinedex.launcher.QuickSettingSceneActivity;
import com.prinedex.launcher.R;

public class LockSettingMainActivity extends TabActivity {
	
	
	static String selectedSceneKey = "selected_scene_idx";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Launcher.applyDisplaySetting(this, Launcher.readDisplaySetting(this));
		
		this.setContentView(R.layout.lock_setting_main_activity);
		
		TabHost tabHost = getTabHost();
		
		// Both indicators come from the same tab_indicator layout, inflated without a parent, and
		// differ only in their text.
		TextView modeTabView = (TextView) getLayoutInflater().inflate(R.layout.tab_indicator, null);
		TextView lockTabView = (TextView) getLayoutInflater().inflate(R.layout.tab_indicator, null);
		
		TabHost.TabSpec modeTab = tabHost.newTabSpec("Mode");
		modeTabView.setText("Mode");
		modeTab.setIndicator(modeTabView);
		// The Mode tab edits the scene modes.
		modeTab.setContent(new Intent(LockSettingMainActivity.this, QuickSettingSceneActivity.class)
				.putExtra("scene_index", LauncherProvider.getSceneIndex()));
		
		tabHost.addTab(modeTab);
		
		TabHost.TabSpec lockTab = tabHost.newTabSpec("Lock");
		lockTabView.setText("Lock");
		lockTab.setIndicator(lockTabView);
		lockTab.setContent(new Intent(LockSettingMainActivity.this, LauncherLockActivity.class)
						.putExtra("fullmode", false));
		
		tabHost.addTab(lockTab);
		
	}
}
