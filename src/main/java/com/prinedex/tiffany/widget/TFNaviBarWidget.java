package com.prinedex.tiffany.widget;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * This is the navigation bar widget using child activity.
 */
public class TFNaviBarWidget extends FrameLayout{
	
	/** Intent stack */
	private ArrayList intentStack = new ArrayList();
	
	/** Label for previous content */
	private TextView backLabel;
	
	/** Label for current content */
	private TextView titleView;
	
	/** Content display view */
	private FrameLayout contentFrame;
	
	/** Current view */
	private View currentView;
	
	/** Current depth */
	private int depth;
		
	/**  enable or disable animation */
	private boolean animateEnabled;
	
	/**
	 * Constructor
	 * @param context
	 * @param attrs
	 */
	public TFNaviBarWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Kept for updateLabels, which reads it later.
		this.context = context;
		initState();
	}

	/**
	 * Init state.
	 */
	private void initState() {
		// With FOCUS_AFTER_DESCENDANTS, child views are offered focus first, and the bar only
		// takes focus when none of them does.
		setFocusableInTouchMode(true);		
        setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
		// depth tracks intentStack.size(). pushIntent, pop and addIntent keep the two in step.
		// getIntentStack returns the list itself, so callers that change it must keep depth in
		// step too.
		depth = 0;
		animateEnabled = true;
	}
	
	protected void onFinishInflate () 
	{
		super.onFinishInflate();
		// Layout contract: the inflated children must include text1, title and content. If any is
		// missing, inflation fails here.
		backLabel = (TextView) findViewById(android.R.id.text1);
		if (backLabel == null) 
		{
			throw new RuntimeException(
					"Your TFNaviBarView must have a TextView whose id attribute is 'android.R.id.text1'");
		}
		titleView = (TextView) findViewById(android.R.id.title);
        if (titleView == null) 
        {
			throw new RuntimeException(
				"Your TFNaviBarView must have a TextView whose id attribute is 'android.R.id.title'");
        }
		contentFrame = (FrameLayout)findViewById(android.R.id.content);
        if (contentFrame == null) 
        {
			throw new RuntimeException(
				"Your TFNaviBarView must have a FrameLayout whose id attribute is 'android.R.id.content'");
        }

        // Default font size is 12 for back label and 16 for title
		backLabel.setTextSize(12);
		titleView.setTextSize(16);

        NaviBarBackClickListener backClickListener = new NaviBarBackClickListener(this);

		float density = getContext().getResources().getDisplayMetrics().density;

		// set listener and title padding
		backLabel.setOnClickListener(backClickListener);
		// Left padding of 120 dp converted to pixels, e.g. 180 px at density 1.5.
		titleView.setPadding((int)(density*120), 0, 0, 0);
		
		// initialize label
		backLabel.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Push a intent (with anim if it has.)
	 * @param intent
	 */
	public void pushIntent(Intent intent) {
		// The stack and depth are updated before updateLabels, because it reads the entries at
		// depth-1 and depth-2.
		intentStack.add(intent);
		depth++;
		updateLabels(true);
		showActivity(intent, true);
	}

	/**
	 * Pop top intent (with anim if it has.)
	 */
	public void pop() {
		// At depth 1 or 0 nothing happens, so the root entry is never popped. The new top is read
		// before the old one is removed.
		if (depth > 1) 
		{
			Intent intent = (Intent)intentStack.get(depth-2);
			intentStack.remove(depth-1);
			--depth;
			updateLabels(false);
			showActivity(intent, false);
		}
	}
	
	/**
	 * Go back to the previous content.
	 */
	public void goBack() {
		// The hosting activity also swaps the back label's image.
		if (getContext() instanceof TFNaviBarActivity) {
			((TFNaviBarActivity) getContext()).popContent();
		} else {
			pop();
		}
	}
	
	/**
	 * Records an entry and raises depth without updating labels or showing the activity.
	 */
	public void addIntent(Intent intent) {
		intentStack.add(intent);
		depth++;
	}
	
	/**
	 * Get intent stack.
	 * @return intent stack.
	 */
	public ArrayList getIntentStack() {
		return intentStack;
	}
	
	/**
	 * Refresh current content.
	 * Content of current intent is reloaded.
	 */
	public void refreshCurrent() {	
		// Needs at least one entry, since the top is read at depth-1.
		showActivity((Intent)intentStack.get(depth-1), true);
		updateLabels(true);
	}
	
	/**
	 * Set text size of back text and title text.
	 * @param startSize text size of back title.
	 * @param endSize text size of title.
	 */
	public void setTextSizes(int startSize, int endSize) {
		// Sizes go through TextView.setTextSize(float), so they are in scaled pixels.
		backLabel.setTextSize(startSize);	
		titleView.setTextSize(endSize);		
	}
	
	/**
	 * Set title text of NaviBarWidget.
	 * @param text 
	 */
	public void setTitleText(CharSequence text)  {
		titleView.setText(text);
	}
	
	/**
	 * Set back title text of NaviBarWidget.
	 * @param text
	 */
	public void setBackText(CharSequence text) {
		backLabel.setText(text);
	}
	
	/**
	 * Set title background image.
	 * If Drawable is null, custom drawable is deleted.
	 * @param d Image drawable.
	 */
	public void setTitleBackground(Drawable d) {
		titleView.setBackgroundDrawable(d);
	}
	
	/**
	 * Set back background image.
	 * If Drawable is null, custom drawable is deleted.
	 * @param d Image drawable.
	 */
	public void setBackBackground(Drawable d) {
		backLabel.setBackgroundDrawable(d);
	}
	
	/**
	 * Get current depth.
	 * @return current depth.
	 */
	public int getDepth() {
		return depth;
	}
	
	/**
	 * Update labels.
	 * @param forward 
	 * <li> true: push case 
	 * <li> false: pop case 
	 */
	private void updateLabels(boolean forward) {
		
		if (depth > 0) 
		{
			context.getPackageManager();
			
			// A title comes from EXTRA_TITLE. Without it, the component's short class name is
			// shown, so such intents need an explicit component.
			Intent topIntent = (Intent)intentStack.get(depth-1);
			ComponentName topCN = topIntent.getComponent();
			String label = topIntent.getStringExtra(Intent.EXTRA_TITLE);
			
			if (label != null) 
			{
				titleView.setText(label);
			} 
			else 
			{
				titleView.setText(topCN.getShortClassName());
			}

			if (depth > 1) 
			{
				Intent backIntent = (Intent)intentStack.get(depth-2);
				ComponentName backCN = backIntent.getComponent();
				String backLabelString = backIntent.getStringExtra(Intent.EXTRA_TITLE);
				
				if (backLabelString != null) 
				{
					backLabel.setText(backLabelString);
				} 
				else 
				{		
					backLabel.setText(backCN.getShortClassName());
				}
				// The back label is clickable only when a previous entry exists.
				backLabel.setClickable(true);
			}
			else 
			{
				backLabel.setText("");
				backLabel.setClickable(false);
			}
		} 
		else  // empty
		{
			backLabel.setText("");
			// Placeholder title for an empty stack.
			titleView.setText("Title");
		}
		
		if (animateEnabled) 
		{		
			if (forward) 
			{
				// The first push (root) appears without animation. A pop always animates.
				if(depth>1){
					backLabel.startAnimation(createBackInAnimation());
					titleView.startAnimation(createTitleInAnimation());
				}
			}
			else	{
				backLabel.startAnimation(createBackOutAnimation());
				titleView.startAnimation(createTitleOutAnimation());
			
			}
		}
	}

	/**
	 * Show activity.
	 * @param intent intent of activity.
	 * @param forward 
	 * <li> true: push case 
	 * <li> false: pop case 
	 */
	private void showActivity(Intent intent, boolean forward) {
		// get local activity manager of the hosting activity group.
		LocalActivityManager am = 
			((ActivityGroup)getContext()).getLocalActivityManager();
		// The intent needs an explicit component. Its class name is the LocalActivityManager id,
		// so pushing the same class again reuses that id.
		ComponentName cn = intent.getComponent();
		// 1) child view
		Activity a = am.getActivity(cn.getClassName());
		// 2) Merge new extras into the existing intent.
		if (a != null && a.getIntent() != null && intent.getExtras() != null) 
		{
			// New extras are merged into a running instance's intent so that getIntent() there
			// sees the pushed values.
			a.getIntent().putExtras(intent.getExtras());
		}
		// 3) Get very decor view.
		Window w = am.startActivity(cn.getClassName(), intent);
		View newView;
		// 4) get root decorview if it is exist.
		if (w != null) 
		{
			newView = w.getDecorView();
		} 
		else 
		{
			newView = null;
		}
		// 5) reset exist view.
		if (currentView != newView && currentView != null && currentView.getParent() != null) 
		{
			contentFrame.removeView(currentView);
		}
		currentView = newView;
		if (currentView != null) 
		{
			currentView.setVisibility(View.VISIBLE);
			currentView.setFocusableInTouchMode(true);
			((ViewGroup)currentView).setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
		}
		if (currentView == null) 
		{
			return;
		}
		// 6) attach current view to contentframe.
		if (currentView.getParent() == null) 
		{
			contentFrame.addView(currentView, 
				new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		}
		// 7) focus current view.
		currentView.requestFocus();
		// 8) start animation
		if (animateEnabled) 
		{
			if (forward) 
			{
				// Content slides in only past the root.
				if(depth>1)
					currentView.startAnimation(createContentInAnimation());
			}
			else
				currentView.startAnimation(createContentFadeAnimation());
		}
	}
	
	/**
	 * Set title in animation when push intent.
	 * @return translate animation.
	 */
	private Animation createTitleInAnimation() {
		// The title fades in over 400 ms while sliding from 60% of its own width to the right.
		AnimationSet set = new AnimationSet(true);
		set.setInterpolator(new AccelerateInterpolator());
		AlphaAnimation alpha = new AlphaAnimation(0, 1.0f);
		set.addAnimation(alpha);
		Animation animation = new TranslateAnimation(
			Animation.RELATIVE_TO_SELF, 0.6f, Animation.RELATIVE_TO_SELF, 0f, 
			Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
		set.addAnimation(animation);
		set.setDuration(400);
		return set;
	}

	/**
	 * Set title out animation when pop intent.
	 * @return translate animation.
	 */
	private Animation createTitleOutAnimation() {
		// For pop, the title fades in over 400 ms while sliding from 60% of its own width to the
		// left.
		AnimationSet set = new AnimationSet(true);
		set.setInterpolator(new AccelerateInterpolator());
		AlphaAnimation alpha = new AlphaAnimation(0, 1.0f);
		set.addAnimation(alpha);
		TranslateAnimation trAnimation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, -0.6f, Animation.RELATIVE_TO_SELF, 0f, 
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
		set.addAnimation(trAnimation);
		set.setDuration(400);
		return set;
	}	
	
	/**
	 * Set back label in (translate) animation when push intent.
	 * @return translate animation.
	 */
	private Animation createBackInAnimation() {
		// The back label fades in over 300 ms while sliding from 40% of its width to the right.
		AnimationSet set = new AnimationSet(true);
		set.setInterpolator(new AccelerateInterpolator());

		AlphaAnimation alpha = new AlphaAnimation(0, 1.0f);
		set.addAnimation(alpha);
		
		Animation t = new TranslateAnimation(
			Animation.RELATIVE_TO_SELF, 0.4f, Animation.RELATIVE_TO_SELF, 0f, 
			Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
		set.addAnimation(t);
		set.setDuration(300);
		return set;
	}
	
	/**
	 * Set back label out(translate) animation when pop intent.
	 * @return translate animation.
	 */
	private Animation createBackOutAnimation() {
		// Slides from 50% of its width to the left over 300 ms, with no fade.
		AnimationSet set = new AnimationSet(true);
		set.setInterpolator(new AccelerateInterpolator());
		
		Animation t = new TranslateAnimation(
			Animation.RELATIVE_TO_SELF, -0.5f, Animation.RELATIVE_TO_SELF, 0f, 
			Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
		set.addAnimation(t);
		set.setDuration(300);
		return set;
	}
	
	/**
	 * Set content in animation when push intent.
	 * @return translate animation.
	 */
	private Animation createContentInAnimation() {
		// The new content slides in from one full width to the right over 300 ms.
		Animation animation = new TranslateAnimation(
			Animation.RELATIVE_TO_SELF, (float)1.0, Animation.RELATIVE_TO_SELF, (float)0.0, 
			Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		animation.setDuration(300);
		animation.setInterpolator(new DecelerateInterpolator());
		return animation;
	}

	/**
	 * Set content in animation when pop intent.
	 * @return alpha animation.
	 */
	private Animation createContentFadeAnimation() {
		new AlphaAnimation(0.01f, 1.0f);
		
		// Pop fades the revealed content in from 0.01 alpha to opaque over 300 ms.
		AlphaAnimation a2 = new AlphaAnimation(0.01f, 1.0f);
		a2.setDuration(300);
		a2.setInterpolator( new AccelerateDecelerateInterpolator() );
		return a2;
	}
	
	// ----------------------------------------------------------------------

	/**
	 * Context of NaviBarWidget
	 */
	private Context context;
}
