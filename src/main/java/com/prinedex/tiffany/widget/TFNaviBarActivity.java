package com.prinedex.tiffany.widget;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Hosts child activities under a TFNaviBarWidget: the content view set here holds the widget,
 * each pushed intent shows its activity in the widget's content frame and back pops it.
 */
@SuppressWarnings("deprecation")
public class TFNaviBarActivity extends ActivityGroup {

	private TFNaviBarWidget naviBar;

	/** Back label backgrounds at the root and deeper. */
	private int homeButtonImage;
	private int backButtonImage;

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		naviBar = findNaviBar(getWindow().getDecorView());
	}

	private static TFNaviBarWidget findNaviBar(View view) {
		if (view instanceof TFNaviBarWidget) {
			return (TFNaviBarWidget) view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				TFNaviBarWidget found = findNaviBar(group.getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	public TFNaviBarWidget getNaviBar() {
		return naviBar;
	}

	public TFNaviBarWidget getNaviBarWidget() {
		return naviBar;
	}

	public void setHomeButtonImage(int resId) {
		homeButtonImage = resId;
		updateBackButton();
	}

	public void setBackButtonImage(int resId) {
		backButtonImage = resId;
		updateBackButton();
	}

	private void updateBackButton() {
		int resId = naviBar.getDepth() > 1 ? backButtonImage : homeButtonImage;
		if (resId != 0) {
			naviBar.setBackBackground(getResources().getDrawable(resId));
		}
	}

	public void setButtonMargins(int left, int right) {
		View back = naviBar.findViewById(android.R.id.text1);
		back.setPadding(left, back.getPaddingTop(), right, back.getPaddingBottom());
	}

	/**
	 * Shows the first screen, titled title.
	 */
	public void startContentActivity(String title, Intent intent) {
		intent.putExtra(Intent.EXTRA_TITLE, title);
		pushActivity(intent);
	}

	public void pushActivity(Intent intent) {
		naviBar.pushIntent(intent);
		updateBackButton();
	}

	public void popContent() {
		naviBar.pop();
		updateBackButton();
	}

	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
		if (naviBar != null) {
			naviBar.setTitleText(title);
		}
	}

	public void setNaviTitle(CharSequence title) {
		naviBar.setBackText(title);
	}

	public void setBackTitle(String title) {
		naviBar.setBackText(title);
	}

	@Override
	public void onBackPressed() {
		if (naviBar != null && naviBar.getDepth() > 1) {
			popContent();
		} else {
			super.onBackPressed();
		}
	}

	/** A pushed screen that finishes itself goes back one screen, as back does (once per screen). */
	@Override
	public void finishFromChild(Activity child) {
		if (naviBar != null && naviBar.getDepth() > 1) {
			if (child == getLocalActivityManager().getCurrentActivity()) {
				popContent();
				// The next push of this screen starts it anew (LocalActivityManager ids are class names).
				getLocalActivityManager().destroyActivity(child.getClass().getName(), true);
			}
		} else {
			super.finishFromChild(child);
		}
	}
}
