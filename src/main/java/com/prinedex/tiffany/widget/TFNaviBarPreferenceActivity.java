/*
 * A preference screen that runs as a child of a TFNaviBarActivity and forwards push, pop and title
 * calls to that parent. The back key pops the parent's navigation stack while it holds more than
 * one entry. Each touch first clears focus from whichever view holds it.
 */
package com.prinedex.tiffany.widget;

import android.content.Intent;
import android.preference.PreferenceActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

public class TFNaviBarPreferenceActivity extends PreferenceActivity {
	
	private TFNaviBarWidget naviBarWidget;

	/**
	 * Push a new Activity intent (with anim if it has.)
	 * @param intent
	 */
	public void pushActivity(Intent intent) {
		// This needs a TFNaviBarActivity parent; with any other parent type the unchecked cast
		// throws ClassCastException.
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
				// Popping is limited to depths above 1, so the root entry is never popped;
				// pressing back there falls through to the default handling.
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
	
	/**
	 * Clear focus of the focused view before dispatching the touch event.
	 */
	@Override
	public boolean dispatchTouchEvent( MotionEvent ev )
	{
	  // Because focus is cleared before dispatch, a focused view such as a text field loses focus
	  // on any touch, even one that lands elsewhere in the window.
	  View v = getWindow().getCurrentFocus();

	  if ( v != null )
		  v.clearFocus();
	  
	  return super.dispatchTouchEvent( ev );
	}
}
