/*
 * Lays out a required center child, tagged "center", over its whole area, and places optional
 * children tagged "prev" and "next" just before and just after it along the orientation axis,
 * outside the visible bounds. It reveals them by moving its own scroll offset rather than the
 * children. The scroll range reported by getMaxScrollX/getMaxScrollY is 0, so every nonzero offset
 * is over-scroll: drags go through overScrollBy, limited by prevViewSize/nextViewSize, and
 * animations go through computeScroll, limited by prevViewExtent/nextViewExtent. onLayout sets
 * those sizes from the laid-out children, so touch and key scrolling depend on a completed layout.
 * On release, D-pad press or cancel, the scroller springs the offset either to the origin or to
 * minus prevViewSize or plus nextViewSize. onInterceptTouchEvent and onTouchEvent share the
 * pointer id, last touch position and drag flags.
 */
package com.prinedex.tiffany.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.FocusFinder;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.prinedex.launcher.Launcher;

/**
 * OverBoundsLayout is a ViewGroup which contains 3 child view, previous, center and next view.
 * Unlike <link>android.widget.ScrollView</link> which scroll the child view inside itself,
 * it scrolls itself.
 */

public class OverBoundsLayout extends RelativeLayout {

	
	/**
	 * Scratch rectangle reused by isViewInRange, scrollToView and onSizeChanged; its contents are
	 * only valid until the next of those calls.
	 */
	private final Rect tempRect = new Rect();

	/**
	 * Stays true from requestLayout until onLayout finishes; while true, requestChildFocus stores
	 * the focused view instead of scrolling to it.
	 */
	private boolean layoutRequested = true;

	/**
	 * Focused view saved while a layout is pending; onLayout scrolls to it at its end and then
	 * clears it.
	 */
	private View pendingFocusView = null;

	protected boolean useScroller;
	private FlingScroller scroller;

	/**
	 * Read in onMeasure to decide whether the center view is stretched to this layout's inner
	 * height.
	 */
	private boolean fillCenter;

	/**
	 * Pointer position at the last processed step; drag moves overwrite it each time, so scroll
	 * deltas are incremental rather than measured from the down position.
	 */
	private float lastTouchY, lastTouchX;
	/**
	 * Scroll offset captured at ACTION_DOWN in onInterceptTouchEvent; ACTION_UP uses it to pick
	 * the snap threshold, which gives the snap its hysteresis.
	 */
	private float startScrollY, startScrollX;
	private boolean isDragging = false;
	/**
	 * In vertical orientation, set once a move past the slop is not mainly vertical; further drags
	 * are then refused until ACTION_UP or ACTION_CANCEL clears it.
	 */
	private boolean blockDrag = false;

	/**
	 * Time of the last smoothScrollBy call; a new call within 250 ms jumps immediately instead of
	 * animating.
	 */
	private long lastScrollTime;

	/**
	 * When true, requestChildFocus neither scrolls to the focused view nor remembers it.
	 */
	private boolean blockFocusScroll;

	/**
	 * Chooses between smoothScrollBy and scrollBy in scrollVertically.
	 */
	private boolean useSmoothScroll = true;

	private int maxFlingVelocity;
	private int minFlingVelocity;
	private int touchSlop;

	/**
	 * -1 is the value of MotionEvent.INVALID_POINTER_ID, meaning no pointer is being tracked.
	 */
	private int activePointerId = -1;

	private boolean touchEnabled = true;

	private VelocityTracker velocityTracker;

	/**
	 * Sizes cap the over-scroll during a drag and are the snap targets; extents cap the
	 * over-scroll while the scroller animates. onLayout sets both to the child's laid-out width or
	 * height, or to 0 when the child is absent, so that side cannot be revealed.
	 */
	private int prevViewSize;
	private int prevViewExtent;
	private int nextViewSize;
	private int nextViewExtent;
	/**
	 * Holds LinearLayout.HORIZONTAL (0) or VERTICAL; every check here treats any value other than
	 * HORIZONTAL as vertical.
	 */
	private int orientation;

	public OverBoundsLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public OverBoundsLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initLayout();
		setFillCenter(false);
		setUseScroller(true);
	}

	/**
	 * Sets up the scroller, focus handling, touch thresholds and default view sizes.
	 */
	private void initLayout() {
		// Created first because setUseScroller, called at the end, reads the scroller.
		scroller = new FlingScroller(getContext());
		setFocusable(true);
		// Children get the first chance at focus; the layout itself takes focus only when no
		// descendant wants it.
		setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
		// Lets the layout draw itself, so invalidate calls cause draw passes during scroll
		// animations.
		setWillNotDraw(false);

        // Touch slop and fling limits are scaled for the display density.
        final ViewConfiguration configuration = ViewConfiguration.get(mContext);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();

        // Placeholder limits of 250 px used until the first onLayout replaces them with the real
        // child sizes.
        prevViewSize = prevViewExtent = 250;
        nextViewSize = nextViewExtent = 250;
        
        setOrientation(LinearLayout.VERTICAL);
        setUseScroller(true);
	}
	
	/**
	 * Override for restricting the number of childs of OverBoundsLayout.
	 * OverBoundsLayout must contains at most 3 childs but you can also install with no child.
	 * {@inheritDoc}
	 */
	@Override
	public void addView(View child) {
		// Counts every child regardless of tag; onMeasure and onLayout repeat this check for
		// children added by other paths.
		if(getChildCount() >= 3) {
			throw new IllegalStateException("OverBoundsLayout must have at most 3 childs");
		}
		super.addView(child);
	}
	
	/**
	 * Override for restricting the number of childs of OverBoundsLayout.
	 * OverBoundsLayout must contains at most 3 childs but you can also install with no child.
	 * {@inheritDoc}
	 */
	@Override
	public void addView(View child, int index) {
		if(getChildCount() >= 3) {
			throw new IllegalStateException("OverBoundsLayout must have at most 3 childs");
		}
		super.addView(child, index);
	}
	
	/**
	 * Override for restricting the number of childs of OverBoundsLayout.
	 * OverBoundsLayout must contains at most 3 childs but you can also install with no child.
	 * {@inheritDoc}
	 */
	@Override
	public void addView(View child, ViewGroup.LayoutParams params) {
		if(getChildCount() >= 3) {
			throw new IllegalStateException("OverBoundsLayout must have at most 3 childs");
		}
		super.addView(child, params);
	}
	
	/**
	 * Override for restricting the number of childs of OverBoundsLayout.
	 * OverBoundsLayout must contains at most 3 childs but you can also install with no child.
	 * {@inheritDoc}
	 */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		if(getChildCount() >= 3) {
			throw new IllegalStateException("OverBoundsLayout must have at most 3 childs");
		}
		super.addView(child, index, params);
	}

	/**
	 * Set the fillCenter property. If this is true, this layout will expand the center view
	 * to fill the wholes space of this layout. If this is false, the center view will take the
	 * size which the view specifies from its layout params.
	 * 
	 * @param fillScreenHeight
	 */
	public void setFillCenter(boolean fillScreenHeight) {
		// Only an actual change triggers a new layout pass.
		if (fillScreenHeight != fillCenter) {
			fillCenter = fillScreenHeight;
			requestLayout();
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent uCmd) {
		// Focused children and the default handling see the key first; only keys they leave
		// unhandled reach handleKeyEvent.
		if (super.dispatchKeyEvent(uCmd))
			return true;
		return handleKeyEvent(uCmd);
	}

	/**
	 * Handle arrow keys by ourselves to scroll whole the contents of this layout.
	 */
	public boolean handleKeyEvent(KeyEvent event) {
		boolean handled = false;
		// Only key-down events move the layout; key-up and other keys return false so they
		// continue to propagate.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			// 0 is LinearLayout.HORIZONTAL, so left/right act in horizontal mode and up/down in
			// every other mode.
			if (orientation == 0) {
				switch (event.getKeyCode()) {
				case KeyEvent.KEYCODE_DPAD_LEFT:
					handled = scrollToPrevious();
					break;
				case KeyEvent.KEYCODE_DPAD_RIGHT:
					handled = scrollToNext();
					break;
				}
			} else {
				switch (event.getKeyCode()) {
				case KeyEvent.KEYCODE_DPAD_UP:
					handled = scrollToPrevious();
					break;
				case KeyEvent.KEYCODE_DPAD_DOWN:
					handled = scrollToNext();
					break;
				}
			}
		}
		return handled;
	}

	@Override
	public boolean onInterceptTouchEvent(final MotionEvent ev) {

	    // Both the static Launcher flag and this instance's touchEnabled must be true; otherwise
	    // no touch state is recorded and children receive every event.
	    final boolean isEnabled = Launcher.overBoundsTouchEnabled && touchEnabled;
	    if (!isEnabled)
	    	return false;

		final int action = ev.getAction();
		switch (action & MotionEvent.ACTION_MASK) {

				// Records where the gesture began but returns false so children still receive the
				// down; interception is decided only on later moves.
				case MotionEvent.ACTION_DOWN: {

					final float y = ev.getY();
					final float x = ev.getX();
					lastTouchY = y;
					lastTouchX = x;
					activePointerId = ev.getPointerId(0);
					
					startScrollX = mScrollX;
					startScrollY = mScrollY;			

					return false;
				}
	    	
			case MotionEvent.ACTION_MOVE: {
				final int activePointerId = this.activePointerId;
				if (activePointerId == MotionEvent.INVALID_POINTER_ID) {
					// If we don't have a valid id, the touch down wasn't on
					// content.
					break;
				}

				final int pointerIndex = ev.findPointerIndex(activePointerId);
				final int pointerCount = ev.getPointerCount();
				final float y = ev.getY(pointerIndex);
				final float x = ev.getX(pointerIndex);
				final int yDiff = (int) Math.abs(y - lastTouchY);
				final int xDiff = (int) Math.abs(x - lastTouchX);
				// Movement within the slop on both axes is still ambiguous, so the events keep
				// going to the children.
				if (xDiff <= touchSlop && yDiff <= touchSlop) {
					return false;
				}

				// Example with slop 8: a move of 20 px in x and 5 px in y with one pointer starts
				// a horizontal drag. Resetting lastTouch here keeps the slop distance out of the
				// first scroll delta.
				if (getOrientation() == LinearLayout.HORIZONTAL) {
					if (xDiff > yDiff && pointerCount <= 1 && !blockDrag) {
						isDragging = true;
						blockDrag = false;
						lastTouchY = y;
						lastTouchX = x;
						return true;
					}
					isDragging = false;
					return false;
				}
				// Vertical mode needs yDiff strictly greater than xDiff; a move that fails this
				// sets blockDrag, so the gesture cannot start a drag later.
				if (xDiff < yDiff && pointerCount <= 1 && !blockDrag) {
					isDragging = true;
					blockDrag = false;
					lastTouchY = y;
					lastTouchX = x;
					return true;
				}
				isDragging = false;
				blockDrag = true;
				return false;
			}

			// Gesture over: drop the drag state and the tracked pointer so the next ACTION_DOWN
			// starts fresh.
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				isDragging = false;
				blockDrag = false;
				activePointerId = MotionEvent.INVALID_POINTER_ID;
				break;

			case MotionEvent.ACTION_POINTER_UP:
				handlePointerUp(ev);
				break;
		}

		/*
		 * The only time we want to intercept motion events is if we are in the
		 * drag mode.
		 */
		return isDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		
		// A down that touches a screen edge is declined, so the layout does not take edge
		// gestures.
		if(ev.getAction() == MotionEvent.ACTION_DOWN && ev.getEdgeFlags() != 0)
			return false;
		
		// The tracker is obtained lazily and released on ACTION_UP or ACTION_CANCEL after a drag.
		if(velocityTracker == null)
			velocityTracker = VelocityTracker.obtain();
		velocityTracker.addMovement(ev);				
		
		final int action = ev.getAction();
		

		switch (action & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN: {

				final float y = ev.getY();
				final float x = ev.getX();
				
				// Touching during a running animation stops it so the content stays under the
				// finger.
				if (!scroller.isFinished())
					scroller.abortAnimation ();
				
				lastTouchX = x;
				lastTouchY = y;
				activePointerId = ev.getPointerId (0);

				break;
			}

			case MotionEvent.ACTION_MOVE:
				if(isDragging) {
					final int activePointerIndex =ev. findPointerIndex (activePointerId);
					final float y = ev.getY(activePointerIndex);
					// Delta is last minus current, so a finger moving up or left gives a positive
					// delta and scrolls toward the next view.
					final int deltaY = (int) (lastTouchY - y);
					lastTouchY = y;
					final float x = ev.getX(activePointerIndex);
					final int deltaX = (int) (lastTouchX - x);
					lastTouchX = x;
					
					final int oldX = mScrollX;
		            final int oldY = mScrollY;
		            final int range = getMaxScrollX();
		            final int rangeY = getMaxScrollY();
		            
		            final int targetDelta = getOrientation() == LinearLayout.HORIZONTAL ? deltaX : deltaY;
		            final int currentScrollDelta = getOrientation() == LinearLayout.HORIZONTAL ? mScrollX : mScrollY;
		            
		            // The cap comes from the side already revealed; at exactly 0 the drag
		            // direction picks it. Example: scrollY 0 and deltaY -30 give cap prevViewSize,
		            // so the offset may go down to -prevViewSize.
		            final int overscrollDistance;
		            if (currentScrollDelta < 0) {
		            	overscrollDistance = prevViewSize;
		            } else if (currentScrollDelta > 0) {
		            	overscrollDistance = nextViewSize;
		            } else if (targetDelta < 0) {
		            	overscrollDistance = prevViewSize;
		            } else {
		            	overscrollDistance = nextViewSize;		            	
		            }
		            
		            // With zero range the allowed window is [-cap, cap]; when the drag hits it,
		            // the velocity history is cleared.
		            if(overScrollBy(deltaX, deltaY, mScrollX, mScrollY, range, rangeY, overscrollDistance, overscrollDistance, true)) {
		            	velocityTracker.clear ();
		            } 
		            
		            onScrollChanged(mScrollX, mScrollY, oldX, oldY);
				}
				break;
			case MotionEvent.ACTION_UP: {
				
				if(isDragging) {
					final VelocityTracker velocityTracker = this.velocityTracker;
	                // Velocity in pixels per second, capped at maxFlingVelocity.
	                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);

	                final int velocityY = (int) velocityTracker.getYVelocity(activePointerId);
	                final int velocityX = (int) velocityTracker.getXVelocity(activePointerId);
	                if (getChildCount() > 0) {
	                	final int maxY = getMaxScrollY();
	                	final int maxX = getMaxScrollX();
						
						final int pointerIndex = ev.findPointerIndex(activePointerId);
						final float y = ev.getY(pointerIndex);
						final float x = ev.getX(pointerIndex);

						int currentDelta = getOrientation() == LinearLayout.HORIZONTAL ? mScrollX : mScrollY;
						int startDelta = getOrientation() == LinearLayout.HORIZONTAL ? (int) startScrollX : (int) startScrollY;
						
						// Prev side example with prevViewSize 250: from start 0 the threshold is
						// 25, so a pull to -25 or beyond snaps to -250 and anything less springs
						// to 0. From start -250 it is 225, so pushing back past -225 closes it.
						// Integer math gives 250/10*9 = 225.
						if (currentDelta < 0) {
		                	int size;
	                    	if(-prevViewSize / 2 < startDelta) {
	                    		size = prevViewSize /10;
	                    	} else {
	                    		size = prevViewSize / 10 * 9;
	                    	}
	                    	
	                    	if(-size < currentDelta) {
		                		// Both maxima are 0, so this asks the scroller to bring the offset
		                		// back to the origin.
		                		if(scroller.springBack (mScrollX, mScrollY, 0, maxX, 0, maxY)) {
		                			invalidate ();
		                		}
	                    	} else if(currentDelta <= -size){
	                    		// Minimum and maximum both equal -prevViewSize, pinning the target
	                    		// to the fully revealed previous view on both axes; onOverScrolled
	                    		// later zeroes the cross axis.
	                    		if(scroller.springBack (mScrollX, mScrollY, -prevViewSize, -prevViewSize, -prevViewSize, -prevViewSize)){
	                    			invalidate ();
	                    		}
	                    	}
	                    }
	                    if (currentDelta > 0) {
	                    	int size;
	                    	// Mirror of the prev side: from a start below half of nextViewSize a
	                    	// 10% pull opens the next view, and from a start at or past half a
	                    	// return past 90% closes it.
	                    	if(startDelta < nextViewSize / 2) {
	                    		size = nextViewSize /10;
	                    	} else {
	                    		size = nextViewSize / 10 * 9;
	                    	}
	                    	
	                    	if(currentDelta < size) {
		                		if(scroller.springBack (mScrollX, mScrollY, 0, maxX, 0, maxY)) {
		                			invalidate ();
		                		}
	                    	} else if(size <= currentDelta){
	                    		if(scroller.springBack (mScrollX, mScrollY, nextViewSize, nextViewSize, nextViewSize, nextViewSize)){
	                    			invalidate ();
	                    		}
	                    	}
	                    }                    
	                }
	                // Drag state and tracker are reset only after a drag; a plain tap keeps the
	                // tracker for the next gesture.
	                activePointerId = MotionEvent.INVALID_POINTER_ID;
	                isDragging = false;
	                if (this.velocityTracker != null) {
	                    this.velocityTracker.recycle();
	                    this.velocityTracker = null;
	                }
				}
				break;
			}

			case MotionEvent.ACTION_CANCEL: {

				// A cancelled drag always returns to the origin, hiding any revealed side view.
				if(isDragging && getChildCount() > 0) {
					
					final int maxX = getMaxScrollX();
					final int maxY = getMaxScrollY();
					if(scroller.springBack (mScrollX, mScrollY, 0, maxX, 0, maxY)) {
	        			invalidate ();
	        		}
					
					activePointerId = MotionEvent.INVALID_POINTER_ID;
					isDragging = false;
					if (velocityTracker != null) {
						velocityTracker.recycle();
						velocityTracker = null;
					}
				}
				break;
			}

			case MotionEvent.ACTION_POINTER_UP:
				handlePointerUp(ev);
				break;
		}

		// Every event is consumed once it reaches here, so the gesture stays with this layout.
		return true;

	}

	/**
     * Handles a pointer up.  If the pointer that went up was down and active, we promote
     * a different down pointer to the active one and move on.
     * @param ev motion event that has a pointer up action.
     */
    private void handlePointerUp(MotionEvent ev) {
            // The index of the lifted pointer is packed into the action bits.
            final int pointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >>
                            MotionEvent.ACTION_POINTER_INDEX_SHIFT;
            final int pointerId = ev.getPointerId(pointerIndex);
            if (pointerId == activePointerId) {
                    // Pick a different pointer to continue using.
                    final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                    lastTouchY = ev.getY(newPointerIndex);
                    lastTouchX = ev.getX(newPointerIndex);
                    activePointerId = ev.getPointerId(newPointerIndex);
                    if (velocityTracker != null) {
                            // Clearing keeps the jump to the new pointer's position out of the
                            // velocity.
                            velocityTracker.clear();
                    }
            }
    }
	
	/**
     * @return the horizontal scroll range; always 0
     */
    private int getMaxScrollX() {
        // A zero range means only the center fills the scrollable area, so any offset beyond 0 is
        // treated as over-scroll.
        return 0;
    }
    
	/**
     * @return the vertical scroll range; always 0
     */
    private int getMaxScrollY() {
        return 0;
    }

	/**
	 * Check whether the given View is out of the visible range.
	 */
	private boolean isOutOfView(View v) {
		// Vertical only: checks overlap with the currently scrolled window of this layout's
		// height.
		return !isViewInRange(v, 0, getHeight());
	}

	/**
	 * Check {@code v} is in the range of {@code height}. margin can be
	 * specified optionally.
	 */
	private boolean isViewInRange(View v, int margin, int height) {
		// Converts the view's bounds into this layout's coordinates. Example: scrollY 0 and height
		// 800 accept a rect spanning 700..900, but reject 900..1000.
		v.getDrawingRect(tempRect);
		offsetDescendantRectToMyCoords(v, tempRect);
		return tempRect.bottom + margin >= getScrollY()
				&& tempRect.top - margin <= getScrollY() + height;
	}

	/**
	 * Scroll vertically by {@code dy}px, smoothly if smooth scrolling is enabled.
	 * 
	 * @param dy
	 */
	private void scrollVertically(int dy) {
		if (dy != 0) {
			if (useSmoothScroll) {
				smoothScrollBy(0, dy);
			} else {
				scrollBy(0, dy);
			}
		}
	}

	/**
	 * Like {@link android.view.View#scrollBy}, but
	 * scroll smoothly instead of immediately.
	 * 
	 * @param dx the number of pixels to scroll by on the X axis
	 * @param dy the number of pixels to scroll by on the Y axis
	 */
	public final void smoothScrollBy(int dx, int dy) {
		// The clamping below reads child 0, the first child in child order whatever its tag, so
		// there must be one.
		if (getChildCount() == 0) {
			// Nothing to do.
			return;
		}
		long duration = AnimationUtils.currentAnimationTimeMillis() - lastScrollTime;
		// Example clamp: inner height 800, child 0 height 1000, so maxY 200; with scrollY 150 and
		// dy 100, min(250, 200) gives 200, so dy becomes 50. Offsets are kept between 0 and the
		// max.
		if (duration > 250) {
			final int height = getHeight() - mPaddingBottom - mPaddingTop;
			final int bottom = getChildAt(0).getHeight();
			final int maxY = Math.max(0, bottom - height);
			final int scrollY = mScrollY;
			dy = Math.max(0, Math.min(scrollY + dy, maxY)) - scrollY;
			
			final int widthcheck = getWidth() - mPaddingLeft - mPaddingRight;
			final int rightcheck = getChildAt(0).getRight();
			final int maxX = Math.max(0, rightcheck - widthcheck);
			final int scrollX = mScrollX;
			dx = Math.max(0, Math.min(scrollX + dx, maxX)) - scrollX;
			
			scroller.startScroll(scrollX, scrollY, dx, dy);
			invalidate();
		} else {
			if (!scroller.isFinished()) {
				scroller.abortAnimation();
			}
			scrollBy(dx, dy);
		}
		// Timestamp updated on both paths, so continuous rapid calls keep jumping.
		lastScrollTime = AnimationUtils.currentAnimationTimeMillis();
	}

	/**
	 * Measures the child with unspecified specs, ignoring the parent's specs.
	 * {@inheritDoc}
	 */
	@Override
	protected void measureChild(View child, int parentWidthMeasureSpec,
			int parentHeightMeasureSpec) {
		// UNSPECIFIED with size 0 lets the child pick any size, regardless of this layout's
		// bounds.
		final int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(0,
				MeasureSpec.UNSPECIFIED);
		final int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(0,
				MeasureSpec.UNSPECIFIED);

		child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
	}

	/**
	 * Measures the child with unspecified specs sized by its margins only,
	 * ignoring the parent's specs.
	 * {@inheritDoc}
	 */
	@Override
	protected void measureChildWithMargins(View child,
			int parentWidthMeasureSpec, int widthUsed,
			int parentHeightMeasureSpec, int heightUsed) {
		// Requires MarginLayoutParams; the margin sum is passed only as the size hint of an
		// UNSPECIFIED spec.
		final MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
		final int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(
				lp.leftMargin + lp.rightMargin, MeasureSpec.UNSPECIFIED);
		final int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(
				lp.topMargin + lp.bottomMargin, MeasureSpec.UNSPECIFIED);

		child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
	}

	/**
	 * <p>
	 * Called by a parent to request that a child update its values for mScrollX
	 * and mScrollY if necessary. This will typically be done if the child is
	 * animating a scroll using a {@link android.widget.Scroller Scroller}
	 * object.
	 * </p>
	 * 
	 */
	@Override
	public void computeScroll() {
		// Returns true while an animation is running; each frame moves the offset by the step from
		// the current to the new scroller position.
		if (scroller.computeScrollOffset()) {
			final int oldX = mScrollX;
            final int oldY = mScrollY;
            final int x = scroller.getCurrX();
            final int y = scroller.getCurrY();
            
           	if (getChildCount() > 0) {
                int dx = x - oldX;
                int dy = y - oldY;
                
                // The cap depends on the side the offset was on before this step; at exactly 0 it
                // is 0. That is why scrollToPrevious and scrollToNext nudge the offset to -1 or 1
                // before starting.
                final int delta = getOrientation() == LinearLayout.HORIZONTAL ? oldX : oldY;
                final int overscrollDistance;
	            if (delta < 0) {
	            	overscrollDistance = prevViewExtent;
	            } else if (delta > 0) {
	            	overscrollDistance = nextViewExtent;
	            } else {
	            	overscrollDistance = 0;
	            }

                if (oldX != x || oldY != y) {
                	// Routed through overScrollBy so animated moves get the same window and axis
                	// zeroing as drags.
                	overScrollBy(dx, dy, oldX, oldY, getMaxScrollX (), getMaxScrollY (), overscrollDistance, overscrollDistance, false);
                }
                awakenScrollBars();
            } else {
            	// With no children the scroller position is written straight to the offset fields,
            	// with no clamping.
            	mScrollX = x;
                mScrollY = y;
            }
           	// Needed because onOverScrolled writes the offset fields directly during an animation,
           	// and direct writes do not report the change.
           	onScrollChanged(mScrollX, mScrollY, oldX, oldY);
			
			// Requests the next frame, which calls computeScroll again until the animation ends.
			postInvalidate();
		}
	}

	/**
	 * Vertical only and immediate; scrollBy goes through the clamping scrollTo below.
	 */
	private void scrollToView(View child) {
		child.getDrawingRect(tempRect);
		offsetDescendantRectToMyCoords(child, tempRect);
		int dy = computeScrollDelta(tempRect);
		if (dy != 0) {
			scrollBy(0, dy);
		}
	}

	/**
	 * Returns whether a nonzero scroll was requested, as requestChildRectangleOnScreen expects.
	 */
	private boolean scrollToRect(Rect rect, boolean immediate) {
		int delta = computeScrollDelta(rect);
		boolean scroll = delta != 0;
		if (scroll) {
			if (immediate) {
				scrollBy(0, delta);
			} else {
				smoothScrollBy(0, delta);
			}
		}
		return scroll;
	}

	/**
	 * Computes the vertical amount to scroll so that the given rect becomes visible.
	 */
	protected int computeScrollDelta(Rect rect) {
		// Vertical only, in this layout's coordinates; measured against child 0.
		int dy = 0;

		if (getChildCount() == 0)
			return 0;

		int height = getHeight();
		int currentScrollDelta = getScrollY();
		int verticalFadingEdge = getVerticalFadingEdgeLength();
		int screenTop = currentScrollDelta;
		int screenBottom = screenTop + height;

		// The fading edge is kept clear unless the rect touches the very top, or the bottom of
		// child 0.
		if (rect.top > 0) {
			screenTop += verticalFadingEdge;
		}

		if (rect.bottom < getChildAt(0).getHeight()) {
			screenBottom -= verticalFadingEdge;
		}

		// Rect extends below the window: align its bottom, or its top if it is taller than the
		// view. Example with height 800, scroll 0, no fading edge, rect 700..900 and child bottom
		// 1000: dy = 100, within the cap of 200.
		if (rect.bottom > screenBottom && rect.top > screenTop) {
			if (rect.height() > height) {
				dy += (rect.top - screenTop);
			} else {
				dy += (rect.bottom - screenBottom);
			}

			dy = Math.min(dy, getChildAt(0).getBottom() - screenBottom);

		} else if (rect.top < screenTop && rect.bottom < screenBottom) {
			if (rect.height() > height) {
				dy -= (screenBottom - rect.bottom);
			} else {
				dy -= (screenTop - rect.top);
			}
			dy = Math.max(dy, -getScrollY());
		}
		return dy;
	}

	@Override
	public void requestChildFocus(View child, View focused) {
		// With a finished layout, coordinates are valid and the focused view can be scrolled to
		// now; otherwise onLayout does it.
		if (!blockFocusScroll) {
			if (!layoutRequested) {
				scrollToView(focused);
			} else {
				pendingFocusView = focused;
			}
		}
		super.requestChildFocus(child, focused);
	}

	/**
	 * Find the next focusable descendant and request focus on it if it is
	 * within the visible range.
	 */
	@Override
	protected boolean onRequestFocusInDescendants(int direction,
			Rect previouslyFocusedRect) {
		// FocusFinder is asked for a spatial direction, so sequential focus moves become down and
		// up.
		if (direction == FOCUS_FORWARD) {
			direction = FOCUS_DOWN;
		} else if (direction == FOCUS_BACKWARD) {
			direction = FOCUS_UP;
		}

		final View nextFocus = previouslyFocusedRect == null ? FocusFinder
				.getInstance().findNextFocus(this, null, direction)
				: FocusFinder.getInstance().findNextFocusFromRect(this,
						previouslyFocusedRect, direction);

		if (nextFocus == null) {
			return false;
		}

		// A candidate wholly outside the scrolled window is refused, so focus does not enter
		// content that is not visible.
		if (isOutOfView(nextFocus)) {
			return false;
		}

		return nextFocus.requestFocus(direction, previouslyFocusedRect);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.ViewGroup#requestChildRectangleOnScreen(android.view.View,
	 *      android.graphics.Rect, boolean)
	 */
	@Override
	public boolean requestChildRectangleOnScreen(View child, Rect rectangle,
			boolean immediate) {
		// offset into coordinate space of this scroll view
		rectangle.offset(child.getLeft() - child.getScrollX(), child.getTop()
				- child.getScrollY());

		return scrollToRect(rectangle, immediate);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.ViewGroup#requestLayout()
	 */
	@Override
	public void requestLayout() {
		// Set before super so focus changes that arrive during the pending layout are deferred.
		layoutRequested = true;
		super.requestLayout();
	}

	/* (non-Javadoc)
	 * 
	 * @see android.view.View#measure(int, int) */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if(getChildCount() > 3) {
			throw new IllegalStateException("OverBoundsLayout must have at most 3 childs");
		}
		
		// RelativeLayout measures this layout and all children first; prev and next are then
		// measured again along the orientation.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// findViewWithTag searches this view and all descendants and matches by equals, so the
		// tags must equal these strings.
		View prevView = findViewWithTag("prev");
		View nextView = findViewWithTag("next");
		View centerView = findViewWithTag("center");
		
		if (centerView == null)
			throw new IllegalStateException(
					"You must define the center view in OverBoundsLayout");
		
		int childWidthMeasureSpec = 0;
        int childHeightMeasureSpec = 0;
        
        // Horizontal: width spec is UNSPECIFIED unless the prev view has a fixed width; height is
        // exactly this layout's height. The same specs are used for the next view.
        if (getOrientation() == LinearLayout.HORIZONTAL) {
        	RelativeLayout.LayoutParams lp = prevView != null
        			? (RelativeLayout.LayoutParams) prevView.getLayoutParams() : null;
            if (lp == null || lp.width == LayoutParams.MATCH_PARENT || lp.width == LayoutParams.WRAP_CONTENT
                    || lp.width == LayoutParams.FILL_PARENT) {
        		childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        	} else {
        		childWidthMeasureSpec = getChildMeasureSpec(widthMeasureSpec,
                    mPaddingLeft + mPaddingRight, lp.width);
            }
            childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
        } else {
        	RelativeLayout.LayoutParams lp = prevView != null
        			? (RelativeLayout.LayoutParams) prevView.getLayoutParams() : null;
            // Vertical: height is UNSPECIFIED unless the prev view has a fixed height; width is
            // exactly this layout's width.
            if (lp == null || lp.height == LayoutParams.MATCH_PARENT || lp.height == LayoutParams.WRAP_CONTENT
                    || lp.height == LayoutParams.FILL_PARENT) {
            	childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            } else {
            	childHeightMeasureSpec = getChildMeasureSpec(heightMeasureSpec,
                    mPaddingLeft + mPaddingRight, lp.height);
            }
            childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
        }
        
		if (prevView != null) {
			int prevWidthSpec = childWidthMeasureSpec;
			int prevHeightSpec = childHeightMeasureSpec;
			// Local copies keep the gone prev view's 0x0 specs from changing the next view's
			// specs.
			if(prevView.getVisibility() == View.GONE) {
				prevWidthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY);
	            prevHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY);
			}
			prevView.measure(prevWidthSpec, prevHeightSpec);
		}
		if (nextView != null) {
			// The shared specs are overwritten here because this is their last use.
			if(nextView.getVisibility() == View.GONE) {
				childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY);
	            childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY);
			}
			nextView.measure(childWidthMeasureSpec, childHeightMeasureSpec);
		}

		int screenHeight = getMeasuredHeight();

		if (fillCenter) {
			final int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
			// Stretches the center only when the parent gave a bounded height and the center is
			// shorter than this layout; it then gets exactly the inner height.
			if (heightSpecMode != MeasureSpec.UNSPECIFIED
					&& centerView.getMeasuredHeight() < screenHeight) {
				LayoutParams lp = (LayoutParams) centerView.getLayoutParams();
				centerView.measure(getChildMeasureSpec(widthMeasureSpec,
						mPaddingLeft + mPaddingRight, lp.width), MeasureSpec
						.makeMeasureSpec(screenHeight - mPaddingTop
								- mPaddingBottom, MeasureSpec.EXACTLY));
			}
		}
	}

	/* (non-Javadoc)
	 * 
	 * @see android.view.ViewGroup#onLayout(boolean, int, int, int, int) */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		if(getChildCount() > 3) {
			throw new IllegalStateException("OverBoundsLayout must have at most 3 childs");
		}
		
		View prevView = findViewWithTag("prev");
		View nextView = findViewWithTag("next");
		View centerView = findViewWithTag("center");

		if (centerView == null)
			throw new IllegalStateException(
					"You must define the center view in OverBoundsLayout");

		// Converts the parent-relative bounds to local ones: right becomes the width and bottom
		// the height.
		right -= left;
		bottom -= top;
		left = 0;
		top = 0;
		// The center gets the whole area regardless of its measured size, so the scroll origin
		// shows exactly the center.
		centerView.layout(left, top, right, bottom);
		/* fill the whole space */

		if (getOrientation() == LinearLayout.HORIZONTAL) {
			if (prevView != null) {
				// Prev ends at the left edge and next starts at the right edge, so both stay
				// hidden until the offset moves. Example: width 1080 with prev 300 wide puts prev
				// at -300..0.
				prevView.layout(left - prevView.getMeasuredWidth(), top, left, bottom);

				prevViewSize = prevView.getWidth();
                prevViewExtent = prevView.getWidth();
			}
			else {
				prevViewSize =  0;
                prevViewExtent = 0;
			}
			if (nextView != null) {
				nextView.layout(right, top, right + nextView.getMeasuredWidth(), 
						bottom);
				nextViewSize = nextView.getWidth();
                nextViewExtent = nextView.getWidth();
			}
			else {
				nextViewSize = 0;
                nextViewExtent = 0;
			}
		} else {
			if (prevView != null) {
				// Vertical placement: with height 800, a 250 px prev sits at -250..0 and a next
				// view at 800..800+height.
				prevView.layout(left, top - prevView.getMeasuredHeight(), right, top);

				prevViewSize = prevView.getHeight();
                prevViewExtent = prevView.getHeight();
			}
			else {
				prevViewSize = 0;
                prevViewExtent = 0;
                
			}
			if (nextView != null) {
				nextView.layout(left, bottom, right, bottom + nextView.getMeasuredHeight());
				
				nextViewSize = nextView.getHeight();
                nextViewExtent = nextView.getHeight();
			}
			else {
				nextViewSize = 0;
                nextViewExtent = 0;
			}
		}

		// Cleared before scrolling to the pending view so the coordinates used are from this
		// layout.
		layoutRequested = false;
		if (pendingFocusView != null) {
			scrollToView(pendingFocusView);
			pendingFocusView = null;
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// If the focused descendant was visible at the old height, it is scrolled back into view
		// at the new height.
		View curFocused = findFocus();
		if (null != curFocused && this != curFocused) {
			if (isViewInRange(curFocused, 0, oldh)) {
				curFocused.getDrawingRect(tempRect);
				offsetDescendantRectToMyCoords(curFocused, tempRect);
				int dy = computeScrollDelta(tempRect);
				scrollVertically(dy);
			}
		}
	}

	/**
	 * Override for intercepting internal scroll.
	 * {@inheritDoc}
	 */
	@Override
	public void scrollTo(int x, int y) {
		// Clamps against child 0; a negative target becomes 0, so scrollTo and scrollBy cannot
		// reveal the prev view. Over-scroll uses super.scrollTo in onOverScrolled, which skips
		// this clamp.
		if (getChildCount() > 0) {
			View child = getChildAt(0);
			int widthDelta = getWidth() - mPaddingRight - mPaddingLeft;
			int childWidth = child.getWidth();
			x = clampScroll(x, widthDelta, childWidth);
			int heightDelta = getHeight() - mPaddingBottom - mPaddingTop;
			int childHeight = child.getHeight();
			y = clampScroll(y, heightDelta, childHeight);
			if (x != mScrollX || y != mScrollY) {
				super.scrollTo(x, y);
			}
		}
	}

	private int clampScroll(int delta, int span, int size) {
		// Example: span 800, size 1000. Delta 300 becomes 200, delta 150 is kept and delta -50
		// becomes 0; when span is not less than size every delta becomes 0.
		if (span < size && delta >= 0) {
			if (span + delta > size) {
				delta = size - span;
			}
		} else {
			delta = 0;
		}
		return delta;
	}
	
	@Override
	protected boolean overScrollBy(int deltaX, int deltaY,
            int scrollX, int scrollY,
            int scrollRangeX, int scrollRangeY,
            int maxOverScrollX, int maxOverScrollY,
            boolean isTouchEvent) {
        // Handles the clamping itself and applies no over-scroll mode check; the allowed window is
        // [-maxOverScroll, range + maxOverScroll].
        int newScrollX = scrollX + deltaX;
        int newScrollY = scrollY + deltaY;

        final int left = -maxOverScrollX;
        final int right = maxOverScrollX + scrollRangeX;
        final int top = -maxOverScrollY;
        final int bottom = maxOverScrollY + scrollRangeY;

        boolean clampedX = false;
        // Example: scrollY -200, deltaY -100 and max 250 give -300, clamped to -250 and reported
        // as clamped.
        if (newScrollX > right) {
            newScrollX = right;
            clampedX = true;
        } else if (newScrollX < left) {
            newScrollX = left;
            clampedX = true;
        }

        boolean clampedY = false;
        if (newScrollY > bottom) {
            newScrollY = bottom;
            clampedY = true;
        } else if (newScrollY < top) {
            newScrollY = top;
            clampedY = true;
        }

        onOverScrolled(newScrollX, newScrollY, clampedX, clampedY);

        return clampedX || clampedY;
	}
	
    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        // Only scroll along the layout's orientation.
        if (getOrientation() == LinearLayout.HORIZONTAL) {
        	// Offset on the cross axis is zeroed, so springBack targets given on both axes move
        	// along one only.
        	scrollY = 0;
        } else {
        	scrollX = 0;
        }
        
        // During an animation the fields are written directly; a clamped step asks the scroller to
        // spring back to the origin.
        if (!scroller.isFinished()) {
            mScrollX = scrollX;
            mScrollY = scrollY;

            if(clampedY || clampedX) {
    			scroller.springBack (mScrollX, mScrollY, 0, getMaxScrollX (), 0, getMaxScrollY ());
    		} 
            
        } else {
            // super.scrollTo is View's version, so over-scroll offsets outside the clamping
            // scrollTo of this class are allowed.
            super.scrollTo(scrollX, scrollY);
        }

        awakenScrollBars();
    }

	/**
	 * Set the scroller mode: 1 if {@code useScroller} is {@code true}, 0 otherwise.
	 * 
	 * @param useScroller
	 */
	public void setUseScroller(boolean useScroller) {
		// The field is declared as FlingScroller, so this is false only when the scroller is null;
		// the meaning of modes 1 and 0 is up to FlingScroller.
		if(scroller instanceof FlingScroller) {
			this.useScroller = useScroller;
			if (useScroller) {
				scroller.setScrollMode(1);
			} else {
				scroller.setScrollMode(0);
			}
		} else {
			this.useScroller = false;
		}
	}
	
	/**
	 * Set the orientation of OverBoundsLayout
	 * 
	 * @param orientation the orientation of OverBoundsLayout (HORIZONTAL or VERTICAL)
	 */
	public void setOrientation(int orientation) {
		// Stored without requesting a layout; measure, layout, touch and keys read it on their
		// next use.
		this.orientation = orientation;
	}
	
	/**
	 * Return the orientation of OverBoundsLayout
	 */
	public int getOrientation() {
		return this.orientation;
	}
	
	public boolean snapToBounds() {
    	boolean scrolled = false;
    	
    	final int maxY = getMaxScrollY();
    	final int maxX = getMaxScrollX();
    	// Both maxima are 0, so the target is the origin; returns true only when springBack
    	// returns true.
    	if(scroller.springBack (mScrollX, mScrollY, 0, maxX, 0, maxY)) {
            invalidate ();
            scrolled = true;
        }
    	return scrolled;
    }
    
	/**
	 * Scroll to the previous view
	 */
	public boolean scrollToPrevious() {
        boolean scrolled = false;
        int mCompareY = 0;
        if (getOrientation() == LinearLayout.HORIZONTAL) {
        	mCompareY = mScrollX;
        } else {
        	mCompareY = mScrollY;
        }
        
        // At the origin the offset is nudged to -1 so computeScroll caps animation steps with
        // prevViewExtent instead of 0, then the scroller heads for -prevViewSize.
        if (mCompareY == 0) {
        	if (getOrientation() == LinearLayout.HORIZONTAL) {
            	mScrollX = -1;
            } else {
            	mScrollY = -1;
            }
            if(scroller.springBack (mScrollX, mScrollY, -prevViewSize, -prevViewSize, -prevViewSize, -prevViewSize)) {
            	invalidate ();
                scrolled = true;
            }
        } else if (mCompareY == -prevViewSize) {
       		scrolled = true;
        } else {
        	// Any other offset, such as the next view being shown, returns to the center first.
        	scrolled =  snapToBounds();
        }
        return scrolled;          
    }
 
    /**
     * Scroll to the next view
     */
    public boolean scrollToNext() {
        boolean scrolled = false;
        int mCompareY = 0;
        if (getOrientation() == LinearLayout.HORIZONTAL) {
        	mCompareY = mScrollX;
        } else {
        	mCompareY = mScrollY;
        }
        
        // Mirror of scrollToPrevious: the nudge to 1 makes computeScroll use nextViewExtent, and
        // the target is +nextViewSize.
        if (mCompareY == 0) {
        	if (getOrientation() == LinearLayout.HORIZONTAL) {
            	mScrollX = 1;
            } else {
            	mScrollY = 1;
            }
            if(scroller.springBack (mScrollX, mScrollY, nextViewSize, nextViewSize, nextViewSize, nextViewSize)) {
            	invalidate ();
            	scrolled = true;
            }
        } else if (mCompareY == nextViewSize) {
        	scrolled =  true;
        } else {
        	// From the previous view or a partial offset, the key returns to the center instead of
        	// jumping to next.
        	scrolled =  snapToBounds();
        }
        return scrolled;
    }

}
