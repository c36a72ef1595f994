/*
 * Linear layout for the all-apps search area that keeps the all-apps view handed to setAllAppsView
 * after inflation.
 */
package com.prinedex.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class AllAppsSearchLayout extends LinearLayout {
	private AllAppsView allAppsView;
	public AllAppsSearchLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	final void setAllAppsView(AllAppsView allAppsView)	{
		this.allAppsView = allAppsView;
	}
}
