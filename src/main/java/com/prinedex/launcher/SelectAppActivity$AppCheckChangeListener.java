/*
 * Keeps one checkbox change in step across the picker's lists. It finds the visible row that owns
 * the checkbox that fired, maps that row to an app in the current adapter, marks the app in the
 * full, system and user adapters alike, and refreshes the count button.
 */
package com.prinedex.launcher;

import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.CompoundButton;

class SelectAppActivity$AppCheckChangeListener implements CompoundButton.OnCheckedChangeListener {
	final SelectAppActivity activity;

	SelectAppActivity$AppCheckChangeListener(final SelectAppActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(final CompoundButton buttonView,
			final boolean isChecked) {
    	ResolveInfo appInfo = null;
    	SelectAppActivity$AppViewHolder vHolder = null; 
    	for (int i = 0; i < activity.currentListView.getChildCount(); i++){
    		final View child = activity.currentListView.getChildAt(i);
    		vHolder = (SelectAppActivity$AppViewHolder) child.getTag();
    		if (vHolder.checkBox.equals(buttonView)){
    			// Child indices count from the first visible row, so the adapter position adds
    			// getFirstVisiblePosition; e.g. child 2 with first visible 10 is app 12.
    			appInfo = activity.currentAdapter.getAppAt(i + activity.currentListView.getFirstVisiblePosition());
    			break;
    		}
    	}
    	if (appInfo != null) {
        	activity.fullAdapter.setAppSelected(appInfo, isChecked);
        	activity.firstAdapter.setAppSelected(appInfo, isChecked);
        	activity.secondAdapter.setAppSelected(appInfo, isChecked);
        	activity.countButton.setText(activity.getCountLabel());
    	}
	}
}
