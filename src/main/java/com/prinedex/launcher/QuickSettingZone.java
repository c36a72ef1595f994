/*
 * A collapsible quick-settings panel that swaps visibility with an anchor view using 3D fold
 * animations and hides itself five seconds after expanding, unless the timer is cancelled. A swipe
 * past touch slop (downward when laid out horizontally, rightward when vertical) is taken from the
 * child views and hides the panel if released as a fling. A fling along the panel instead steps
 * the scene page within 0 to 2. The toggles mirror the launcher's lock state. setLauncher and
 * setAnchorView must run before the panel is shown, hidden, touched or made visible.
 */
package com.prinedex.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.prinedex.tiffany.widget.Rotate3dAnimation;

public class QuickSettingZone extends LinearLayout {

    Launcher launcher;
    
    ToggleButton toggleOne;
    ToggleButton toggleTwo;
    ToggleButton mainToggle;
    
    private Context context;
    
    private LinearLayout handle;
    /**
     * Visible while the zone is collapsed and invisible while it is expanded; show and hide swap
     * the two.
     */
    private View anchorView;
    
    /**
     * Set by an expanding show and cleared by hide; while it is set, show skips its animations and
     * hide does its work.
     */
    private boolean expanded;
    
    /**
     * The four sets stay null until the first show that animates, and are then reused.
     */
    private AnimationSet zoneShowAnimation;
    private AnimationSet zoneHideAnimation;
    private AnimationSet viewHideAnimation;
    private AnimationSet viewShowAnimation;
    
    private float downX;
    private float downY;
    private int touchSlop;
    
    /**
     * Base for swipe paging; show reloads it from the shared LauncherProvider.currentPage.
     */
    private int currentPage;
    
    private boolean locked;
    
    private VelocityTracker velocityTracker;
    private int maxFlingVelocity;
    private int minFlingVelocity;
    
    private static final int DRAG_NONE = 0;
    private static final int DRAG_ACTIVE = 1;
    /**
     * Becomes DRAG_ACTIVE once a move passes touchSlop in the dismiss direction; reset on up and
     * cancel.
     */
    private int dragState = DRAG_NONE;
    /**
     * Id of the gesture's first pointer, or -1 between gestures; when no pointer index is found,
     * the move is skipped.
     */
    private int activePointerId = -1;
    
    private static final int AUTO_DISMISS_DELAY = 5000; /* millis */
    
    private static final int MESSAGE_AUTO_DISMISS = 0;
    
    // Auto dismiss message handling
    private QuickSettingZone$AutoDismissHandler autoDismissHandler = new QuickSettingZone$AutoDismissHandler(this);
    
    public QuickSettingZone(Context context, AttributeSet attrs) {
    	
        super(context, attrs);
        this.context = context;
        
        initConfig();
    }
    
    private void initConfig() {
        
        ViewConfiguration config = ViewConfiguration.get(getContext());
        touchSlop = config.getScaledTouchSlop();
        
        expanded = false;
        locked = false;
        
        maxFlingVelocity = config.getScaledMaximumFlingVelocity();
        minFlingVelocity = config.getScaledMinimumFlingVelocity();
    }
    
    /**
     * Passes the opposite of the main toggle's state, as MainToggleListener does.
     */
    public void toggleHandle() {
    	
    	updateHandleBackground( !mainToggle.isChecked() );
    }
    
    /**
     * The zone's page is the scene: selecting another one shows that scene's home screen, puts
     * its settings on the device and names it in a popup above the zone.
     */
    public void onPageSelected(int page) {
        // The comparison uses the shared LauncherProvider.currentPage, not this view's field, so
        // reselecting the page already applied does nothing.
        if (page == LauncherProvider.currentPage) {
            return;
        }
        // The shared value and the local field change before the scene is applied, so later swipes
        // step from the new page.
        LauncherProvider.currentPage = currentPage = page;
        SceneManager sceneManager = ((LauncherApplication) launcher.getApplication()).getSceneManager();
        sceneManager.applyScene(page);
        launcher.refreshWorkspace();
        SceneInformationPopup popup = new SceneInformationPopup(context, this);
        popup.setMessage(sceneManager.getSceneName(page));
        popup.show(getWindowToken());
    }
    
    public void onShown() {
        // no-op
    }
    
    @Override
    protected void onFinishInflate() {
        
        super.onFinishInflate();
        
        // toggleOne and toggleTwo may be absent from the layout; code using them checks for null.
        toggleOne = (ToggleButton)findViewById(R.id.toggle_item_one);
        toggleTwo = (ToggleButton)findViewById(R.id.toggle_item_two);
        
        handle = (LinearLayout)findViewById(R.id.toggle_handle);
        
        View viewHandle = findViewById(R.id.extra_handle);
        
        // extra_handle is optional; without it the toggle handle itself takes the clicks.
        if( viewHandle == null ) {
        	
        	viewHandle = handle;
        }
        
        viewHandle.setOnClickListener( new HandleClickListener(this) );
        
        mainToggle = (ToggleButton)findViewById(R.id.toggle_main);
        mainToggle.setBackgroundResource( R.drawable.quick_bottom_toggle );
        mainToggle.setOnCheckedChangeListener( new MainToggleListener(this) );
        
        LinearLayout configure = (LinearLayout)findViewById(R.id.toggle_item_settings);
        configure.setOnClickListener( new ConfigureClickListener(this) );
        
        Button searchButton = (Button)findViewById(R.id.search_button);
        
        searchButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.search_button_selector));
    }
    
    public void hide() {
        // The timer is cancelled before the early returns, so a pending dismissal cannot fire
        // after an explicit hide, even when nothing is hidden.
        cancelAutoDismiss();
        
        if (locked) {
            return;
        }
        if (! expanded) {
            return;
        }
        if (zoneHideAnimation != null) {
            startAnimation(zoneHideAnimation);
            anchorView.startAnimation(viewHideAnimation);

        }
        setVisibility(View.INVISIBLE);
        expanded = false;
        anchorView.setVisibility(View.VISIBLE);
    }
    
    public void show() {
    	
    	currentPage = LauncherProvider.currentPage;
    	onPageSelected(currentPage);

    	bringToFront();
    	
    	if (expanded) {
    		return;
    	}
    	
    	// While the workspace is scrolling between pages, show only brings the zone to front, and
    	// the zone stays collapsed.
    	if( !launcher.getWorkspace().isPageScrolling() ) {
            // Each set is built only once, so the orientation at the first animated show decides
            // the animations used from then on.
            if (isHorizontal()) {
                prepareShowAnimations();
            } else {
                prepareHideAnimations();
            }
	        toggleHandle();
	        startAnimation(zoneShowAnimation);
	        anchorView.startAnimation(viewShowAnimation);
	        setVisibility(View.VISIBLE);
	        anchorView.setVisibility(View.INVISIBLE);
	        
	        expanded = true;
	        
	        // Every expanding show restarts the five-second dismissal timer.
	        scheduleDefaultAutoDismiss();
        }
    }
    
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        
        // The toggles are resynced whenever the zone becomes visible and whenever it regains
        // window focus.
        if( visibility == View.VISIBLE ) {
        	
        	syncToggles();
        }
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        
        if (hasWindowFocus) {
            syncToggles();
        }
    }
    
    public void syncToggles() {
    	
    	// An active lock means the main toggle is unchecked and toggleTwo is checked. setChecked
    	// on the main toggle fires MainToggleListener when the state changes, so the handle and
    	// sub-toggles follow.
    	boolean useWifi = launcher.isLockActive();
    	mainToggle.setChecked(!useWifi);
    	
    	if( toggleTwo != null ) {
    		
    		toggleTwo.setChecked(useWifi);
    	}
    }
    
    public void setLauncher(Launcher l) {
    	
    	launcher = l;
    }
    
    public void setAnchorView(View v) {
    	
    	anchorView = v;
    }
    
    public boolean isExpanded() {
    	
    	return expanded;
    }
    
    public boolean isHorizontal() {
    	
    	return getOrientation() == LinearLayout.HORIZONTAL;
    }
    
    @Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		final int action = ev.getAction();
		// The tracker is created lazily and fed every event before the switch.
		trackVelocity( ev );
		switch( action & MotionEvent.ACTION_MASK ) {
		
			case MotionEvent.ACTION_DOWN: {
				
				final float x = ev.getX();
				final float y = ev.getY();
				downX = x;
				downY = y;
				activePointerId = ev.getPointerId(0);
				break;
			}
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				dragState = DRAG_NONE;
				activePointerId = -1;
				releaseVelocityTracker();
				break;
				
			case MotionEvent.ACTION_MOVE:
				
				final int pointerIndex = ev.findPointerIndex( activePointerId );
				if( pointerIndex < 0 ) {
					
					break;
				}
				
				final int threshold = touchSlop;
				
				// Only movement past touchSlop in one direction counts: downward for a horizontal
				// zone, rightward for a vertical one. Movement the other way never starts a drag.
				if( isHorizontal() ) {
					
					final float y = ev.getY(pointerIndex);
					if( (int)Math.abs( y - downY ) > threshold &&
							y > downY ) {
						
						dragState = DRAG_ACTIVE;
					}
				} else {
					
					final float x = ev.getX(pointerIndex);
					if( (int)Math.abs( x - downX ) > threshold &&
							x > downX ) {
						
						dragState = DRAG_ACTIVE;
					}
				}
				break;
		}
		
		// Once a drag is active, returning true takes the rest of the gesture away from the child
		// views.
		return dragState != DRAG_NONE;
	}
    
    @Override
	public boolean onTouchEvent(MotionEvent ev) {
		
    	// With touches disabled, the event is refused before tracking, so no gesture state
    	// changes.
    	if( launcher.isTouchDisabled() ) {
    		
    		return false;
    	}
    	
		final int action = ev.getAction();
		trackVelocity(ev);
		switch( action & MotionEvent.ACTION_MASK ) {
			
			case MotionEvent.ACTION_DOWN:
				
				downX = ev.getX();
				downY = ev.getY();
				activePointerId = ev.getPointerId(0);
				break;
				
			case MotionEvent.ACTION_MOVE:
				
				// Same slop test as onInterceptTouchEvent, for gestures that reach this view
				// directly.
				if( dragState == DRAG_NONE ) {
					
					final int pointerIndex = ev.findPointerIndex(activePointerId);
					if( pointerIndex < 0 ) {
						
						break;
					}
					
					final int threshold = touchSlop;
					
					if( isHorizontal() ) {
						final float y = ev.getY( pointerIndex );
						if( (int)Math.abs( y - downY ) > threshold &&
								y > downY ) {
							
							dragState = DRAG_ACTIVE;
						}
					} else {
						final float x = ev.getX( pointerIndex );
						if( (int)Math.abs( x - downX ) > threshold &&
								x > downX ) {
							
							dragState = DRAG_ACTIVE;
						}
					}
				}
				break;
				
			case MotionEvent.ACTION_UP:
				
				if( dragState == DRAG_ACTIVE ) {
					final VelocityTracker velocityTracker = this.velocityTracker;
					// Units of 1000 give pixels per second, capped at maxFlingVelocity.
					velocityTracker.computeCurrentVelocity( 1000, maxFlingVelocity );
					final int velocity;
					if( isHorizontal() ) {
						
						velocity = (int)velocityTracker.getYVelocity();
					} else {
					
						velocity = (int)velocityTracker.getXVelocity();
					}
					// A release faster than minFlingVelocity in either direction hides the zone; a
					// slower release leaves it expanded.
					if( Math.abs(velocity) > minFlingVelocity ) {
						
						hide();
					}
				} else {
					// A fast swipe along the zone turns its page, the scene: left (or up) to the
					// next one, right (or down) to the previous one; the first and third are ends.
					velocityTracker.computeCurrentVelocity( 1000, maxFlingVelocity );
					final int velocity = (int)(isHorizontal() ? velocityTracker.getXVelocity() : velocityTracker.getYVelocity());
					// From page 1, a leftward fling selects 2. From page 2 it gives 3, which fails
					// page < 3, so nothing changes.
					final int page = currentPage + (velocity < 0 ? 1 : -1);
					if( Math.abs(velocity) > minFlingVelocity && page >= 0 && page < 3 ) {
						
						onPageSelected(page);
					}
				}
				dragState = DRAG_NONE;
				activePointerId = -1;
				releaseVelocityTracker();
				
				break;
				
			case MotionEvent.ACTION_CANCEL:
				
				dragState = DRAG_NONE;
				activePointerId = -1;
				releaseVelocityTracker();
				break;
		}
		
		return true;
	}
    
    private void trackVelocity( MotionEvent ev ) {
    	
    	if( velocityTracker == null ) {
    		
    		velocityTracker = VelocityTracker.obtain();
    	}
    	velocityTracker.addMovement(ev);
    }
    
    private void releaseVelocityTracker() {
    	
    	if( velocityTracker != null ) {
    		
    		// recycle hands the tracker back, so the field is cleared and the next event obtains a
    		// fresh one.
    		velocityTracker.recycle();
    		velocityTracker = null;
    	}
    }
    
    /**
     * Prepares the fold animations for a horizontal arrangement.
     */
    private void prepareShowAnimations() {
    	
    	// show plays zoneShowAnimation on the zone with viewShowAnimation on the anchor, and hide
    	// pairs the two hide sets the same way. Each set is a decelerating 300 ms rotation.
    	if (zoneShowAnimation == null) {
    		
    		zoneShowAnimation = new AnimationSet( true );
    		zoneShowAnimation.setInterpolator( new DecelerateInterpolator() );
    		
    		zoneShowAnimation.addAnimation( new Rotate3dAnimation( 4 ) );
    		
    		zoneShowAnimation.setDuration( 300 );
    	}
    	
    	if (viewHideAnimation == null) {
    		
    		viewHideAnimation = new AnimationSet( true );
    		viewHideAnimation.setInterpolator( new DecelerateInterpolator() );
    		
    		viewHideAnimation.addAnimation( new Rotate3dAnimation( 6 ) );
    		
    		viewHideAnimation.setDuration( 300 );
    	}
    	
    	if (zoneHideAnimation == null) {
    		
    		zoneHideAnimation = new AnimationSet( true );
    		zoneHideAnimation.setInterpolator( new DecelerateInterpolator() );
    		
    		zoneHideAnimation.addAnimation( new Rotate3dAnimation( 7 ) );
    		
    		zoneHideAnimation.setDuration( 300 );
    	}
    	
    	if (viewShowAnimation == null) {
    		
    		viewShowAnimation = new AnimationSet( true );
    		viewShowAnimation.setInterpolator( new DecelerateInterpolator() );
    		
    		viewShowAnimation.addAnimation( new Rotate3dAnimation( 5 ) );
    		
    		viewShowAnimation.setDuration( 300 );
    	}
    }
    
    /**
     * Prepares the fold animations for a vertical arrangement.
     */
    private void prepareHideAnimations() {
    	
    	if (zoneShowAnimation == null) {
    		
    		zoneShowAnimation = new AnimationSet( true );
    		zoneShowAnimation.setInterpolator( new DecelerateInterpolator() );
    		
    		zoneShowAnimation.addAnimation( new Rotate3dAnimation( 2 ) );
    		
    		zoneShowAnimation.setDuration( 300 );
    	}
    	
    	if (viewHideAnimation == null) {
    		
    		viewHideAnimation = new AnimationSet( true );
    		viewHideAnimation.setInterpolator( new DecelerateInterpolator() );
    		
    		viewHideAnimation.addAnimation( new Rotate3dAnimation( 0 ) );
    		
    		viewHideAnimation.setDuration( 300 );
    	}
    	
    	if (zoneHideAnimation == null) {
    		
    		zoneHideAnimation = new AnimationSet( true );
    		zoneHideAnimation.setInterpolator( new DecelerateInterpolator() );
    		
    		zoneHideAnimation.addAnimation( new Rotate3dAnimation( 1 ) );
    		
    		zoneHideAnimation.setDuration( 300 );
    	}
    	
    	if (viewShowAnimation == null) {
    		
    		viewShowAnimation = new AnimationSet( true );
    		viewShowAnimation.setInterpolator( new DecelerateInterpolator() );
    		
    		viewShowAnimation.addAnimation( new Rotate3dAnimation( 3 ) );
    		
    		viewShowAnimation.setDuration( 300 );
    	}
    }
    
    public void flipMainToggle() {
    	
    	mainToggle.setChecked( !mainToggle.isChecked() );
    }
    
    public void cancelAutoDismiss() {
    	
    	// Removes every pending dismiss message, so at most one is queued after a schedule call.
    	autoDismissHandler.removeMessages(MESSAGE_AUTO_DISMISS);
    }
    
    public void scheduleAutoDismiss(int delay) {
    	
    	cancelAutoDismiss();
    	autoDismissHandler.sendMessageDelayed(autoDismissHandler.obtainMessage(MESSAGE_AUTO_DISMISS), delay);
    }
    
    public void scheduleDefaultAutoDismiss() {
    	
    	cancelAutoDismiss();
    	autoDismissHandler.sendMessageDelayed(autoDismissHandler.obtainMessage(MESSAGE_AUTO_DISMISS),
                AUTO_DISMISS_DELAY);
    }
    
    // lets the checked-change listener reach the private handle update
    static void applyHandleBackground(QuickSettingZone zone, boolean useWifi) {
    	
    	zone.updateHandleBackground(useWifi);
    }
    
    /**
     * true selects the opposite-arrow background and false the normal arrow; the handle is looked
     * up by id on each call.
     */
    private void updateHandleBackground( boolean useWifi ) {
    	
    	LinearLayout l = (LinearLayout)findViewById(R.id.toggle_handle);
    	
    	if( useWifi ) {
    		
    		l.setBackgroundResource( R.drawable.quick_arrow_opposite_selector );
    	} else {
    		
    		l.setBackgroundResource( R.drawable.quick_arrow_selector );
    	}
    }

    static class HandleClickListener implements View.OnClickListener {
    	final QuickSettingZone zone;

    	HandleClickListener(QuickSettingZone quicksettingzone) {
    		super();
    		zone = quicksettingzone;
    	}

    	public void onClick(View v) {
    		// Dialogs are shown by id through the launcher; when locking is unavailable, nothing
    		// else happens.
    		if (zone.launcher.isLockUnavailable()) {
    			zone.launcher.showDialog(14);
    		} else
    		{
    			// Any other click cancels the pending dismissal.
    			zone.cancelAutoDismiss();
    			String password = ((LauncherApplication)zone.launcher.getApplication()).
    					lockSettings.getPassword();
    			// A checked main toggle starts the locking flow; an unchecked one shows a
    			// different dialog.
    			if( zone.mainToggle.isChecked() ) {
    				/* No password set: ask first, otherwise lock right away. */
    				if(password.equals("")) {
    					if (zone.launcher.shouldShowLockPrompt()) {
    						zone.launcher.showDialog(7);
    						zone.launcher.setShowLockPrompt( false );
    					} else {
    						zone.launcher.showDialog(8);
    					}
    				} else {
    					// The lock is marked pending and the main toggle is flipped, which fires
    					// MainToggleListener to update the handle and sub-toggles. The lock is
    					// then requested after 2000 ms.
    					zone.launcher.setLockPending( true );
    					zone.flipMainToggle();
    					zone.launcher.lockDelayed( 2000 );
    				}
    			} else {
    				zone.launcher.showDialog(10);
    			}
    		}
    	}
    }

    static class MainToggleListener implements
    		android.widget.CompoundButton.OnCheckedChangeListener {

    	final QuickSettingZone zone;

    	MainToggleListener(QuickSettingZone quicksettingzone) {
    		super();
    		zone = quicksettingzone;
    	}

    	public void onCheckedChanged(CompoundButton compoundbutton,
    			boolean flag) {
    		// Unchecked gives the opposite-arrow handle and checks both optional sub-toggles,
    		// matching what syncToggles sets.
    		QuickSettingZone.applyHandleBackground(zone, !flag);
    		if (zone.toggleOne != null) {
    			zone.toggleOne.setChecked(!flag);
    		}
    		if (zone.toggleTwo != null) {
    			zone.toggleTwo.setChecked(!flag);
    		}
    	}
    }

    static class ConfigureClickListener implements android.view.View.OnClickListener {

    	final QuickSettingZone zone;

    	ConfigureClickListener(QuickSettingZone quicksettingzone) {
    		super();
    		zone = quicksettingzone;
    	}

    	public void onClick(View v) {
    		// The timer is cancelled first, so the zone is not dismissed by it after this click.
    		zone.cancelAutoDismiss();
    		zone.launcher.showQuickSettings();
    	}
    }
}
