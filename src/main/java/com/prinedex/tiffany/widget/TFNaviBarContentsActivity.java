/*
 * A child activity that forwards push, pop and title calls to its parent TFNaviBarActivity. The
 * back key pops the parent's navigation stack while that stack is deeper than one entry, and
 * otherwise uses the normal back behaviour.
 */
package com.prinedex.tiffany.widget;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

public class TFNaviBarContentsActivity extends Activity {
	
	private TFNaviBarWidget naviBarWidget;

	/**
	 * Push a new Activity intent (with anim if it has.)
	 * @param intent
	 */
	public void pushActivity(Intent intent) {
		// Each forwarding method casts getParent() without a check, so it needs a
		// TFNaviBarActivity parent; any other parent type throws ClassCastException.
		TFNaviBarActivity parent = (TFNaviBarActivity)getParent();
		parent.pushActivity(intent);
	}
	
	/**
	 * Pop current activity (with anim if it has.)
	 */
	public void popContent() {
		TFNaviBarActivity parent = (TFNaviBarActivity)getParent();
		parent.popContent();
	}
	
	@Override
	public void setTitle(CharSequence title) {
		TFNaviBarActivity parent = (TFNaviBarActivity)getParent();
		parent.setTitle(title);
	}
	
	public void setNaviTitle(CharSequence title) {
		TFNaviBarActivity parent = (TFNaviBarActivity)getParent();
		parent.setNaviTitle(title);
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
				// Depth 1 is the root entry, so only deeper stacks are popped here; at the root
				// the default back handling runs.
				if(naviBarWidget.getDepth()>1) {
					popContent();
				}
				else
					super.onBackPressed();
			}
			else {
				Log.e("TFNaviBarListContentsActivity", 
					"This activity must use with TFNaviBarWidget.");
				super.onBackPressed();
			}
		}
	}
}
