/*
 * A tab host that runs as a child of a TFNaviBarActivity and forwards pop and title calls to that
 * parent. The back key pops the parent's navigation stack while it is deeper than one entry. With
 * no such parent, or no widget, the default back handling runs.
 */
package com.prinedex.tiffany.widget;

import android.app.TabActivity;
import android.util.Log;

@SuppressWarnings("deprecation")
public class TFNaviBarTabActivity extends TabActivity {
	
	private TFNaviBarWidget naviBarWidget;

	public void popContent() {
		TFNaviBarActivity parent = (TFNaviBarActivity)getParent();
		parent.popContent();
	}
	
	@Override
	public void setTitle(CharSequence title) {
		TFNaviBarActivity parent = (TFNaviBarActivity)getParent();
		parent.setTitle(title);
	}
	
	@Override
	public void onBackPressed() {
		TFNaviBarActivity parent = null;
		if(getParent() instanceof TFNaviBarActivity)
			parent = (TFNaviBarActivity)getParent();
		if(parent==null) {
			super.onBackPressed();
		}
		else {
			naviBarWidget = parent.getNaviBarWidget();
			if(naviBarWidget!=null)	{
				if(naviBarWidget.getDepth()>1) {
					popContent();
				}
				else
					super.onBackPressed();
			}
			else {
				Log.e("TFNaviBarTabActivity", 
					"This activity must use with TFNaviBarWidget.");
				super.onBackPressed();
			}
		}
	}
}
