/*
 * A single-child container that scrolls along one axis, set by the orientation field, and lets the
 * content be dragged past either end with an elastic offset. Touch input runs through
 * onInterceptTouchEvent and onTouchEvent, which either scroll the view or build up
 * overscrollOffset. dispatchDraw then shifts the child by an interpolated share of that offset,
 * and the scroll-bar and fading-edge overrides adjust for it. Keys, flings and focus changes go
 * through arrowScroll, scrollByPage, scrollToBoundary and fling, which choose a target range,
 * scroll to it and move focus to a view inside it. computeScroll advances the fling scroller each
 * frame and clamps the position, passing leftover velocity to the edge effect; focus scrolling is
 * held back while a layout is pending and replayed in onLayout.
 */
package com.prinedex.tiffany.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.FocusFinder;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.List;

public class TFScrollView extends FrameLayout {

    
    /**
     * Obtained on the first touch event in onTouchEvent and recycled and nulled on ACTION_UP, so a
     * new tracker is used for each gesture that ends normally.
     */
    private VelocityTracker velocityTracker;

    /**
     * Time of the last smoothScrollBy call; smoothScrollBy compares against it to decide between
     * animating and jumping.
     */
    private long lastScrollTime;

    private FlingScroller scroller;

    /**
     * Checked by requestChildFocus: while true, a child taking focus does not trigger an automatic
     * scroll to show it.
     */
    private boolean isRequestingFocus;

    /**
     * Shared scratch rectangle, overwritten by the bounds checks, the key handlers, the page
     * scrolls, dispatchDraw and onSizeChanged, so no caller may keep its contents across a call to
     * another of these methods.
     */
    private final Rect tempRect = new Rect();

	/**
	 * Starts true so that focus requests made before the first layout are deferred; requestLayout
	 * sets it and onLayout clears it.
	 */
	private boolean layoutPending = true;

	/**
	 * Focused descendant remembered by requestChildFocus while a layout is pending; onLayout
	 * scrolls to it and then clears this.
	 */
	private View pendingFocusView = null;

	private float lastTouchX;
	private float lastTouchY;
	private int touchSlop;
	private int minimumFlingVelocity;
	private int maximumFlingVelocity;

	private boolean isBeingDragged = false;
	private boolean smoothScrollEnabled = true;

	/**
	 * When true, onMeasure stretches a child that is shorter than the viewport along the scrolling
	 * axis to fill it.
	 */
	private boolean fillViewport;

    int edgeScrollOffset;

    /**
     * Distance dragged past the content ends, in pixels along the scrolling axis: positive past
     * the start (onTouchEvent sets it from a negative delta at scroll position 0), negative past
     * the end. It is forced to 0 during a drag whenever scrollLocked is set or overscrollEnabled
     * is clear.
     */
    protected int overscrollOffset = 0;

    /**
     * Maps the overscroll fraction to the visible shift used in dispatchDraw; subclasses reach it
     * through getInterpolator.
     */
    private Interpolator overscrollInterpolator = new OverscrollInterpolator(this);

    protected boolean overscrollEnabled = true;

    protected boolean scrollLocked = false;

    /**
     * Receives stop on touch down, release(0) when a drag ends in overscroll, and release with the
     * remaining velocity when computeScroll clamps a fling at an edge.
     */
    protected OverscrollEffect edgeEffect = new OverscrollEffect(this);
    /**
     * Selects the scrolling axis for every method below; each one branches on HORIZONTAL and
     * otherwise treats the view as vertical.
     */
    private int orientation = LinearLayout.VERTICAL;

	/**
	 * Overridable hook for dispatchDraw, which feeds it the overscroll distance as a fraction of
	 * the view length.
	 */
	protected Interpolator getInterpolator() {
	    return overscrollInterpolator;
    }
    
    @Override
    protected float getTopFadingEdgeStrength() {
        // Fading edges on the cross axis are left to the default behaviour of View.
        if (orientation == LinearLayout.HORIZONTAL) {
            return super.getTopFadingEdgeStrength();
        } if (getChildCount() == 0) {
            return 0.0f;
        } else {
            final int length = getVerticalFadingEdgeLength();
            final int scrollY = mScrollY;
            // Negative overscroll, past the end, is subtracted, which adds its magnitude to the
            // scroll position. Example: length 40, scrollY 10, overscroll 0 gives 10 / 40 = 0.25;
            // with overscroll -30 the same scrollY gives 40, so the strength is 1.
            final int innerScrollY = scrollY - (overscrollOffset < 0 ? overscrollOffset : 0);
            if (innerScrollY < length) {
                return (float) innerScrollY / length;
            } else {
                return 1.0f;
            }
        }
    }

    @Override
    protected float getBottomFadingEdgeStrength() {
        if (orientation == LinearLayout.HORIZONTAL) {
            return super.getBottomFadingEdgeStrength();
        } if (getChildCount() == 0) {
            return 0.0f;
        } else {
            final int length = getVerticalFadingEdgeLength();
            // Inner bottom edge of the viewport, in view coordinates.
            final int bottomPadding = getHeight() - mPaddingBottom;
            // Content still hidden below the viewport. Example: child bottom 2000, scrollY 1100,
            // height 900, padding 0 gives 2000 - 1100 - 900 = 0, so without overscroll the bottom
            // edge strength is 0.
            final int span = getChildAt(0).getBottom() - mScrollY - bottomPadding;
            // Positive overscroll, past the start, adds to the hidden distance, so the bottom fade
            // reappears while the content is pulled down.
            final int overscroll = overscrollOffset > 0 ? overscrollOffset : 0; 
            final int distanceToEdge = span + overscroll;
            if (distanceToEdge < length) {
                return (float) distanceToEdge / length;
            } else {
                return 1.0f;
            }
        }
    }
    
    @Override
    protected float getLeftFadingEdgeStrength() {
        if (orientation == LinearLayout.VERTICAL) {
            return super.getLeftFadingEdgeStrength();
        } if (getChildCount() == 0) {
            return 0.0f;
        } else {
            final int length = getHorizontalFadingEdgeLength();
            final int scrollX = mScrollX; 
            // Horizontal counterpart of the top-edge calculation: negative overscroll adds its
            // magnitude to scrollX.
            final int innerScrollX = scrollX - (overscrollOffset < 0 ? overscrollOffset : 0);
            if (innerScrollX < length) {
                return (float) innerScrollX / length;
            } else {
                return 1.0f;
            }
        }
    }
    
    @Override
    protected float getRightFadingEdgeStrength() {
        if (orientation == LinearLayout.VERTICAL) {
            return super.getRightFadingEdgeStrength();
        } if (getChildCount() == 0) {
            return 0.0f;
        } else {
            final int length = getHorizontalFadingEdgeLength();
            final int rightPadding = getWidth() - mPaddingRight;
            // Content still hidden to the right of the viewport, measured from the child's right
            // edge.
            final int span = getChildAt(0).getRight() - mScrollX - rightPadding;
            final int overscroll = overscrollOffset > 0 ? overscrollOffset : 0; 
            final int distanceToEdge = span + overscroll;
            if (distanceToEdge < length) {
                return (float) distanceToEdge / length;
            } else {
                return 1.0f;
            }
        }
    }

	/**
	 * Half of the view's extent along the scrolling axis, truncated; arrowScroll uses it both as
	 * the reach for finding the next focusable view and as the step size. Example: a vertical view
	 * 801 pixels tall gives 400.
	 */
	public int getHalfExtent() {
		if (orientation == LinearLayout.HORIZONTAL) {
			return (int) ((mRight - mLeft) * 0.5f);
		} else {
			return (int) ((mBottom - mTop) * 0.5f);
		}
	}

	public TFScrollView(Context context, AttributeSet attrs) {
		// Uses the platform scroll-view style as the default style attribute.
		this(context, attrs, android.R.attr.scrollViewStyle);
	}

	public TFScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initScrollView();
		setFillViewport(false);
	}

	private void initScrollView() {
		scroller = new FlingScroller(getContext());
		// Focusable so the view itself can hold focus when no child does; FOCUS_AFTER_DESCENDANTS
		// gives children the first chance.
		setFocusable(true);
		setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
		// Clears the will-not-draw flag so that the view's own draw pass, with its fading edges
		// and scroll bars, runs.
		setWillNotDraw(false);
		final ViewConfiguration configuration = ViewConfiguration.get(mContext);
		// Touch slop, fling thresholds and the velocity cap come from ViewConfiguration scaled for
		// the display density, so the gesture thresholds match the platform's.
		touchSlop = configuration.getScaledTouchSlop();
		minimumFlingVelocity = configuration.getScaledMinimumFlingVelocity();
		maximumFlingVelocity = configuration.getScaledMaximumFlingVelocity(); 
		
	}

	/**
	 * Each addView overload rejects a second child, because scrolling, measuring and clamping all
	 * use only getChildAt(0).
	 */
	@Override
	public void addView(View child) {
		if (getChildCount() > 0) {
			throw new IllegalStateException("TFScrollView can host only one direct child");
		}

		super.addView(child);
	}

	@Override
	public void addView(View child, int index) {
		if (getChildCount() > 0) {
			throw new IllegalStateException("TFScrollView can host only one direct child");
		}

		super.addView(child, index);
	}

	@Override
	public void addView(View child, ViewGroup.LayoutParams params) {
		if (getChildCount() > 0) {
			throw new IllegalStateException("TFScrollView can host only one direct child");
		}

		super.addView(child, params);
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		if (getChildCount() > 0) {
			throw new IllegalStateException("TFScrollView can host only one direct child");
		}

		super.addView(child, index, params);
	}

    /**
     * Returns true when the child plus padding is larger than the view along the scrolling axis,
     * that is, when the content can scroll; false when there is no child. Example: height 800,
     * child 1200, padding 0 gives 800 < 1200, true.
     */
    private boolean isContentSmallerThanViewport() {
        boolean result;
        View child = getChildAt(0);
        if (child != null) {
            if (orientation == LinearLayout.HORIZONTAL) {
                int childWidth = child.getWidth();
                result = (getWidth() < childWidth + mPaddingLeft + mPaddingRight);
            } else {
                int childHeight = child.getHeight();
                result = (getHeight() < childHeight + mPaddingTop + mPaddingBottom);
            }
        } else {
            result = false;
        }

        return result;
    }
	
	public void setFillViewport(boolean fillViewport) {
	    // Only a real change triggers requestLayout, so setting the same value again costs
	    // nothing.
	    if (fillViewport != this.fillViewport) {
	        this.fillViewport = fillViewport;
	        requestLayout();
	    }
	}
	
    protected @Override
    void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The default pass measures the child first; the fill step below measures it a second time
        // only when needed.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (fillViewport) {
            final int orientation = this.orientation;
            final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
            // Filling is skipped when the parent leaves the scrolling axis UNSPECIFIED, since
            // there is then no viewport size to fill.
            if ((orientation == LinearLayout.HORIZONTAL ? widthMode != MeasureSpec.UNSPECIFIED
                    : MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED)
                    && getChildCount() > 0) {
                final View child = getChildAt(0);
                if (orientation == LinearLayout.HORIZONTAL) {
                    final int width = getMeasuredWidth();
                    // Re-measures only a child narrower than the view; the width becomes EXACTLY
                    // the view width minus horizontal padding, and the height follows the child's
                    // layout params.
                    if (child.getMeasuredWidth() < width) {
                        final FrameLayout.LayoutParams lp = (LayoutParams) child.getLayoutParams();

                        int childHeightMeasureSpec = getChildMeasureSpec(heightMeasureSpec, mPaddingTop
                                + mPaddingBottom, lp.height);
                        int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(width - mPaddingLeft
                                - mPaddingRight, MeasureSpec.EXACTLY);
                        child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
                    }
                } else {
                    final int height = getMeasuredHeight();
                    // Vertical case: a shorter child is given EXACTLY the view height minus
                    // vertical padding, so it fills the viewport.
                    if (child.getMeasuredHeight() < height) {
                        final FrameLayout.LayoutParams lp = (LayoutParams) child.getLayoutParams();

                        int childWidthMeasureSpec = getChildMeasureSpec(widthMeasureSpec, mPaddingLeft
                                + mPaddingRight, lp.width);
                        int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(height - mPaddingTop
                                - mPaddingBottom, MeasureSpec.EXACTLY);
                        child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
                    }
                }
            }
        }
    }

    @Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Children, and the default dispatch, see the key first; this view handles the key only if
		// nothing else consumed it.
		return super.dispatchKeyEvent(event) || handleKeyEvent(event);
	}

	public boolean handleKeyEvent(KeyEvent event) {
		
		View currentFocused;
		boolean handled = false;
		// Clears the shared rectangle before the page and boundary scrolls below fill it.
		tempRect.setEmpty();
		if (orientation == LinearLayout.HORIZONTAL) {
			// When the content fits, scrolling is pointless, so a focused scroll view just tries
			// to pass focus to the next view along the axis.
			if (!isContentSmallerThanViewport()) {
				if (isFocused()) {
					currentFocused = findFocus();
					// findNextFocus expects null rather than the container itself as the starting
					// view.
					if (currentFocused == this) currentFocused = null;

					View nextFocused = FocusFinder.getInstance().findNextFocus(this, currentFocused,
							View.FOCUS_RIGHT);

					handled = nextFocused != null && nextFocused != this
							&& nextFocused.requestFocus(View.FOCUS_RIGHT);
				}
			} else {
				// With scrollable content, only key-down events act: plain arrows step through
				// arrowScroll, arrows with Alt jump to an end through scrollToBoundary, and Space
				// pages forward, or back with Shift.
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					switch (event.getKeyCode()) {
					case KeyEvent.KEYCODE_DPAD_LEFT:
						handled = !event.isAltPressed() ? arrowScroll(View.FOCUS_LEFT)
								: scrollToBoundary(View.FOCUS_LEFT);
						break;
					case KeyEvent.KEYCODE_DPAD_RIGHT:
						handled = !event.isAltPressed() ? arrowScroll(View.FOCUS_RIGHT)
								: scrollToBoundary(View.FOCUS_RIGHT);
						break;
					case KeyEvent.KEYCODE_SPACE:
						scrollByPage(event.isShiftPressed() ? View.FOCUS_LEFT : View.FOCUS_RIGHT);
						break;
					}
				}
			}
		} else { // Vertical
			if (!isContentSmallerThanViewport()) {
				if (isFocused()) {
					currentFocused = findFocus();
					if (currentFocused == this) currentFocused = null;
					View nextFocused = FocusFinder.getInstance().findNextFocus(this, currentFocused,
							View.FOCUS_DOWN);
					handled = nextFocused != null && nextFocused != this
							&& nextFocused.requestFocus(View.FOCUS_DOWN);
				}
			} else {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					switch (event.getKeyCode()) {
		
					case KeyEvent.KEYCODE_DPAD_UP:
						handled = !event.isAltPressed() ? arrowScroll(View.FOCUS_UP)
								: scrollToBoundary(View.FOCUS_UP);
						break;
					case KeyEvent.KEYCODE_DPAD_DOWN:
						handled = !event.isAltPressed() ? arrowScroll(View.FOCUS_DOWN)
								: scrollToBoundary(View.FOCUS_DOWN);
						break;
					case KeyEvent.KEYCODE_SPACE:
						scrollByPage(event.isShiftPressed() ? View.FOCUS_UP : View.FOCUS_DOWN);
						break;
		
					}
				}
			}
		}

		return handled;
	}

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();

        // Once a drag is under way, every move is claimed without redoing the slop test.
        if (action == MotionEvent.ACTION_MOVE && isBeingDragged) {
            return true;
        }

        // Content that fits, with scroll locked and overscroll off, can't move at all, so touches
        // are left to the children.
        if (!isContentSmallerThanViewport() && scrollLocked && !overscrollEnabled) {
            return isBeingDragged = false;
        }

        final float x = ev.getX();
        final float y = ev.getY();

        switch (action) {
        case MotionEvent.ACTION_MOVE:
            final int xDiff = (int) Math.abs(x - lastTouchX);
            final int yDiff = (int) Math.abs(y - lastTouchY);
            
            // Only movement along the scrolling axis counts toward the slop; movement across it
            // never starts a drag here.
            final int touchYSlop = orientation == LinearLayout.HORIZONTAL ? xDiff : yDiff; 
            
            if (touchYSlop > touchSlop) {
                isBeingDragged = true;
                // Stops ancestors from taking the gesture once this view owns the drag.
                if (mParent != null) mParent.requestDisallowInterceptTouchEvent(true);
            }
            break;

        case MotionEvent.ACTION_DOWN:
            lastTouchX = x;
            lastTouchY = y;
            // A touch that lands while the scroller is still running is treated as a drag at once,
            // so it catches the moving content.
            isBeingDragged = !scroller.isFinished();
            break;

        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:
            isBeingDragged = false;
            break;
        }

        return isBeingDragged;
    }    

    @Override
	public boolean onTouchEvent(MotionEvent ev) {
        // A down event that starts on a screen edge is refused, so the rest of that gesture is not
        // received.
        if (ev.getAction() == MotionEvent.ACTION_DOWN && ev.getEdgeFlags() != 0) {
            return false;
        }

        // Same no-op case as in onInterceptTouchEvent: content that fits, scroll locked and
        // overscroll disabled.
        if (!isContentSmallerThanViewport() && scrollLocked && !overscrollEnabled) {
            // Don't scroll
            return false;
        }

        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        // after scrolling stops, overscroll to origin if needed
        if (overscrollEnabled && !scrollLocked && overscrollOffset != 0
                && (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL)) {
            edgeEffect.release(0.0f);
            velocityTracker.clear();
        }

        final int action = ev.getAction();
        final float x = ev.getX();
        final float y = ev.getY();
        final int orientation = this.orientation;
        switch (action) {
        case MotionEvent.ACTION_DOWN: {
            // A new touch stops any edge animation and any fling, so the content stays under the
            // finger.
            edgeEffect.stop();
            if (!scroller.isFinished()) {
                scroller.abortAnimation();
            }
            lastTouchX = x;
            lastTouchY = y;
            break;
        }
        case MotionEvent.ACTION_MOVE:

            // Deltas are previous minus current, so dragging the finger up or left gives a
            // positive delta, which scrolls toward the end of the content.
            int deltaX = (int) (lastTouchX - x);
            int deltaY = (int) (lastTouchY - y);
            lastTouchX = x;
            lastTouchY = y;
            int oldOverscrollXOffset = this.overscrollOffset;
            int scrollPos = orientation == LinearLayout.HORIZONTAL ? mScrollX : mScrollY;
            int delta = orientation == LinearLayout.HORIZONTAL ? deltaX : deltaY;

            // A delta with the same sign as the overscroll moves back toward the content, so it is
            // spent first on shrinking the overscroll. Example: overscroll 20 and delta 5 leave
            // overscroll 15 and nothing to scroll; delta 25 clears the overscroll and scrolls the
            // remaining 5.
            if (overscrollOffset * delta > 0) { // Scroll direction opposite?
                                            // Try and reach origin
                if (Math.abs(overscrollOffset) >= Math.abs(delta)) {
                    overscrollOffset -= delta;
                    delta = 0;
                    invalidate();
                } else {
                    delta -= overscrollOffset;
                    overscrollOffset = 0;
                }
            }

            if (delta < 0) {
                if (scrollPos > 0) {
                    // Moving toward the start past position 0: the view scrolls exactly to 0 and
                    // the excess becomes positive overscroll. Example: scrollPos 10, delta -30
                    // scrolls by -10 and sets overscroll to 20.
                    if (scrollPos + delta < 0) {
                        overscrollOffset = -(scrollPos + delta);
                        if (orientation == LinearLayout.HORIZONTAL) {
                            scrollBy(-scrollPos, 0);
                        
                        } else {
                            scrollBy(0, -scrollPos);
                        }
                    } else {
                        if (orientation == LinearLayout.HORIZONTAL) {
                            scrollBy(delta, 0);
                        } else {
                            scrollBy(0, delta);
                        }
                    }
                } else {
                    // Already at the start, so the whole delta adds to the positive overscroll and
                    // only a redraw is needed.
                    overscrollOffset -= delta;
                    invalidate();
                }
            } else if (delta > 0) {
                int maxScrollPos = 0;
                if (orientation == LinearLayout.HORIZONTAL) {
                    final int rightEdge = getWidth() - mPaddingRight;
                    // Pixels still hidden past the end of the viewport; a missing child counts as
                    // content ending at 0.
                    final int availableToScroll = (getChildAt(0) == null ? 0 : getChildAt(0).getRight())
                            - scrollPos - rightEdge;
                    maxScrollPos = availableToScroll;
                } else {
                    final int bottomEdge = getHeight() - mPaddingBottom;
                    final int availableToScroll = (getChildAt(0) == null ? 0 : getChildAt(0).getBottom())
                            - scrollPos - bottomEdge;
                    maxScrollPos = availableToScroll;
                }
                
                if (maxScrollPos > 0) {
                    if (maxScrollPos > delta) {
                        if (orientation == LinearLayout.HORIZONTAL) {
                            scrollBy(delta, 0);
                        } else {
                            scrollBy(0, delta);
                        }
                    } else {
                        // A delta larger than the remaining room scrolls to the end and stores the
                        // excess as negative overscroll. Example: maxScrollPos 15, delta 40
                        // scrolls 15 and sets overscroll to -25.
                        overscrollOffset = maxScrollPos - delta;
                        if (orientation == LinearLayout.HORIZONTAL) {
                            scrollBy(maxScrollPos, 0);
                        } else {
                            scrollBy(0, maxScrollPos);
                        }
                    }
                } else {
                    // Already at or past the end, so the delta grows the negative overscroll.
                    overscrollOffset -= delta;
                    invalidate();
                }
            }
            
            // Locked or non-elastic scrolling never keeps an overscroll, whatever the steps above
            // computed.
            if (scrollLocked || !overscrollEnabled) { 
                overscrollOffset = 0;
            }
            
            if (overscrollOffset != 0) {
                edgeScrollOffset = 0;
            }
            // Scroll bars are woken only when the overscroll changed, because their extent and
            // offset depend on it.
            if (overscrollOffset != oldOverscrollXOffset) {
                awakenScrollBars();
            }
            break;
        case MotionEvent.ACTION_UP:
            final VelocityTracker velocityTracker = this.velocityTracker;
            // Velocity in pixels per second, capped at the platform maximum fling speed.
            velocityTracker.computeCurrentVelocity(1000, maximumFlingVelocity);

            int initialVelocity;
            if (orientation == LinearLayout.HORIZONTAL) {
                initialVelocity = (int) velocityTracker.getXVelocity();
            } else {
                initialVelocity = (int) velocityTracker.getYVelocity();
            }

            if ((Math.abs(initialVelocity) > minimumFlingVelocity) && (getChildCount() > 0)) {
                // Finger velocity is negated because a finger moving down or right should scroll
                // toward the start.
                fling(-initialVelocity);
            }

            if (this.velocityTracker != null) {
                this.velocityTracker.recycle();
                this.velocityTracker = null;
            }
        }
        return true;
    }

	private View findNextFocusableNear(boolean forward, int distanceToEdge, View startChild) {
		
		// The search window runs from distanceToEdge plus half the fading-edge length to
		// distanceToEdge plus the view size minus that half. Example: vertical, fade 40, height
		// 800, distanceToEdge 1000 gives [1020, 1780].
		View foundView = null;
		int start, end;
		if (orientation == LinearLayout.HORIZONTAL) {
			int hFadingEdgeLength = getHorizontalFadingEdgeLength() / 2; 
			start = distanceToEdge + hFadingEdgeLength;
			end = distanceToEdge + getWidth() - hFadingEdgeLength;
		
			// A start child that still overlaps the window keeps focus; otherwise the best
			// focusable inside the window is searched for.
			boolean isStartChildVisible = 
				startChild != null && startChild.getLeft() < end && startChild.getRight() > start;
			foundView = !isStartChildVisible ? findFocusableBetween(forward, start, end) : startChild;
		} else {
			int vFadingEdgeLength = getVerticalFadingEdgeLength() / 2; 
			start = distanceToEdge + vFadingEdgeLength;
			end = distanceToEdge + getHeight() - vFadingEdgeLength;

			boolean isStartChildVisible = 
				startChild != null && startChild.getTop() < end && startChild.getBottom() > start;
			foundView = !isStartChildVisible ? findFocusableBetween(forward, start, end) : startChild;
		}
		return foundView;
	}

	/**
	 * Picks a focusable view overlapping [start, end], using each view's own left/top and
	 * right/bottom. A view fully inside beats one that is only partly inside; among views of the
	 * same kind, forward prefers the smallest start and backward the largest end. Returns null
	 * when no view overlaps.
	 */
	private View findFocusableBetween(boolean forward, int start, int end) {
	    
	    boolean isHorizontal = orientation == LinearLayout.HORIZONTAL;
	    boolean foundFullyContainedBetween = false;
        View foundView = null;
		List<View> focusables = getFocusables(View.FOCUS_FORWARD);
		for (View view : focusables) {

            final int viewStart = isHorizontal ? view.getLeft() : view.getTop();
            final int viewEnd = isHorizontal ? view.getRight() : view.getBottom();

            // Consider only views which are (even partially) in region
            if (start < viewEnd && viewStart < end) {
                // Containment is strict, so a view touching either edge of the range counts as
                // partial.
                final boolean fullyContainedBetween = start < viewStart && viewEnd < end;
                
                if (foundView == null) {
                    foundView = view;
                    foundFullyContainedBetween = fullyContainedBetween;
                } else {

                    
                    // Forward prefers the candidate that begins earliest; backward prefers the one
                    // that ends latest.
                    boolean betterAhead = forward && viewStart < (isHorizontal ? foundView.getLeft() : foundView.getTop())
                            || !forward && viewEnd > (isHorizontal ? foundView.getRight() : foundView.getBottom());
                    
                    // A fully contained view is preferred over a partially visible one
                    if (foundFullyContainedBetween) {
                        if (fullyContainedBetween && betterAhead) {
                            foundView = view;
                            // foundFullyContainedBetween remains true
                        }
                    } else {
                        if (fullyContainedBetween) {
                            foundView = view;
                            foundFullyContainedBetween = true;
                        } else if (betterAhead) {
                            foundView = view;
                            // foundFullyContainedBetween remains false
                        }
                    }
                }
            }
		}
		return foundView;
	}

	public boolean scrollByPage(int direction) {
	    
        boolean handled = false;
        
        if (orientation == LinearLayout.HORIZONTAL) {
    
            // Despite its name, this flag is true when paging toward the right.
            boolean up = (direction == View.FOCUS_RIGHT);
            final int width = getWidth();
    
            /*
             * ScrollView should scroll some distance having left@0. We will
             * restrict this page scrolling near child boundaries, so we first
             * consider possible new left as [left +- pageSize].
             */
            if (up) {
                // The next page starts one view width further on, but is pulled back so that it
                // doesn't run past the child's right edge. Example: width 400, scrollX 700, child
                // right 1000 gives 1100, pulled back to 600.
                tempRect.left = getScrollX() + width;
                if (getChildCount() > 0) {
                    View view = getChildAt(0);
                    if (tempRect.left + width > view.getRight()) tempRect.left = view.getRight() - width;
                }
            } else {
                // Paging back stops at 0.
                tempRect.left = getScrollX() - width;
                if (tempRect.left < 0) tempRect.left = 0;
            }
            tempRect.right = tempRect.left + width;
    
            handled = scrollRangeIntoView(direction, tempRect.left, tempRect.right);
		} else {
			boolean down = (direction == View.FOCUS_DOWN);
			final int height = getHeight();

			// ScrollView should scroll some distance having top@0. We will restrict this
			// page scrolling near child boundaries, so we first consider possible
			// new top as [top +- pageSize].
			if (down) {
				// Same as the horizontal case: one height further down, pulled back so the page
				// ends at the child's bottom.
				tempRect.top = getScrollY() + height;
				int count = getChildCount();
				if (count > 0) {
					// The last child is used; with the single child the container allows, this is
					// child 0.
					View view = getChildAt(count - 1);
					if (tempRect.top + height > view.getBottom()) tempRect.top = view.getBottom() - height;
				}
			} else {
				tempRect.top = getScrollY() - height;
				if (tempRect.top < 0) tempRect.top = 0;
			}
			tempRect.bottom = tempRect.top + height;

			// now, given the ideal [top, bottom] trap, we find the nearest focusable
			// view y-wise now to ensure we target this view. Note that this view may
			// not be the one we finally focus on, but it is very likely that we will
			// target the same one.
			handled = scrollRangeIntoView(direction, tempRect.top, tempRect.bottom);
		}
		return handled;
	}

	public boolean scrollToBoundary(int direction) {
        boolean handled = false;
	    
	    if (orientation == LinearLayout.HORIZONTAL) {
    
            boolean end = (direction == View.FOCUS_RIGHT);
            final int width = getWidth();
    
            // Going to the start always targets [0, width]; going to the end targets the last
            // width of the child.
            tempRect.left = 0;
            tempRect.right = width;
            if (end) {
                if (getChildCount() > 0) {
                    View view = getChildAt(0);
                    tempRect.right = view.getRight();
                    tempRect.left = tempRect.right - width;
                }
            }
    
            handled = scrollRangeIntoView(direction, tempRect.left, tempRect.right);
	    } else {
			boolean down = (direction == View.FOCUS_DOWN);
			final int height = getHeight();

			// Going to the top targets [0, height]; going to the bottom targets the last height of
			// the child.
			tempRect.top = 0;
			tempRect.bottom = height;
			if (down) {
				int count = getChildCount();
				if (count > 0) {
					View view = getChildAt(count - 1);
					tempRect.bottom = view.getBottom();
					tempRect.top = tempRect.bottom - height;
				}
			}

			// now, given the ideal [top, bottom] trap, we find the nearest focusable
			// view y-wise now to ensure we target this view. Note that this view may
			// not be the one we finally focus on, but it is very likely that we will
			// target the same one.
			handled = scrollRangeIntoView(direction, tempRect.top, tempRect.bottom);
	    }
		
		return handled;
	}

	/**
	 * Scrolls so that [start, end] becomes visible and moves focus to a focusable view inside it,
	 * or to this view when there is none. Returns whether a scroll was needed.
	 */
	private boolean scrollRangeIntoView(int direction, int start, int end) {
	    
	    int length, scrollPos;
	    boolean before;
	    
	    if (orientation == LinearLayout.HORIZONTAL) {
	        length = getWidth();
	        scrollPos = getScrollX();
	        before = direction == View.FOCUS_LEFT;
	    } else {
	        length = getHeight();
	        scrollPos = getScrollY();
	        before = direction == View.FOCUS_UP;
	    }
	    // Far edge of the current viewport.
	    final int end2 = scrollPos + length;

	    
		// The before flag is passed as forward, so scrolling toward the start favours the
		// candidate that begins earliest.
		View newFocused = findFocusableBetween(before, start, end);

		// Couldn't find a focusable, so just target the whole viewport.
		if (newFocused == null) {
			newFocused = this;
		}

		// Check if range data fits already inside viewport, so no other scroll is needed
		boolean atLeastOneScrolling = start < scrollPos || end > end2;

		if (atLeastOneScrolling) {
			int delta;
			if (before) {
				// Scrolling back aligns the range start with the viewport start; scrolling on
				// aligns the range end with the viewport end. Example: viewport [0, 400], range
				// [400, 800] going right gives delta 800 - 400 = 400.
				delta = start - scrollPos;
			} else {
				delta = end - end2;
			}
			if (orientation == LinearLayout.HORIZONTAL) {
				scrollHorizontallyBy(delta);
			} else {
				scrollVerticallyBy(delta);
			}
		}

		// Focus moves only when the target differs from the current focus.
		if (newFocused != findFocus() && newFocused.requestFocus(direction)) {
			isRequestingFocus = true;
			isRequestingFocus = false;
		}

		return atLeastOneScrolling;
	}

	/**
	 * Handles one arrow step: if the next focusable view lies within half a viewport of the
	 * visible area, it is scrolled into view and focused; otherwise the view scrolls half a
	 * viewport, capped by what remains. Returns false only when there is nothing left to scroll.
	 */
	public boolean arrowScroll(int direction) {

		View currentFocused = findFocus();
		// The container itself counts as no focused child for FocusFinder.
		if (currentFocused == this) currentFocused = null;

		View nextFocused = FocusFinder.getInstance().findNextFocus(this, currentFocused, direction);

		boolean handled = false;
		
		int halfExtent = getHalfExtent();
		if (orientation == LinearLayout.HORIZONTAL) {
			if (nextFocused != null && isViewInHorizontalBounds(nextFocused, halfExtent)) {
				nextFocused.getDrawingRect(tempRect);
				offsetDescendantRectToMyCoords(nextFocused, tempRect);
				scrollHorizontallyBy(computeScrollDeltaForRect(tempRect));
				nextFocused.requestFocus(direction);
			} else {
				// Half-viewport step, capped at the distance to the content end. Example: width
				// 800 gives 400; scrollX 150 moving left gives 150; child right 2000 with scrollX
				// 1000 moving right gives 2000 - 1800 = 200.
				int delta = halfExtent;
				if (direction == View.FOCUS_LEFT && getScrollX() < delta) {
					delta = getScrollX();
				} else if (direction == View.FOCUS_RIGHT && getChildCount() > 0) {
					int daRight = getChildAt(0).getRight();
					int screenRight = getScrollX() + getWidth();

					if (daRight - screenRight < delta) {
						delta = daRight - screenRight;
					}
				}
				// Already at the end in that direction: nothing to do, and the key is reported as
				// unhandled.
				if (delta == 0) return false;
				scrollHorizontallyBy(direction == View.FOCUS_RIGHT ? delta : -delta);
			}
		} else {
			// Vertical version of the same search, with the view height as the viewport size.
			if (nextFocused != null && isViewInVerticalBounds(nextFocused, halfExtent, getHeight())) {
				nextFocused.getDrawingRect(tempRect);
				offsetDescendantRectToMyCoords(nextFocused, tempRect);
				scrollVerticallyBy(computeScrollDeltaForRect(tempRect));
				nextFocused.requestFocus(direction);
			} else {
				int delta = halfExtent;
				if (direction == View.FOCUS_UP && getScrollY() < delta) {
					delta = getScrollY();
				} else if (direction == View.FOCUS_DOWN && getChildCount() > 0) {
					int daBottom = getChildAt(0).getBottom();
					int screenBottom = getScrollY() + getHeight();
	
					if (daBottom - screenBottom < delta) {
						delta = daBottom - screenBottom;
					}
				}
				if (delta == 0) return false;
				scrollVerticallyBy(direction == View.FOCUS_DOWN ? delta : -delta);
			}
		}
		
		// If the scroll left the old focused child off screen, focus is pulled back to the
		// container. FOCUS_BEFORE_DESCENDANTS is set briefly so that requestFocus lands on this
		// view rather than a child, then the previous setting is restored.
		if (currentFocused != null && currentFocused.isFocused() && isViewOffscreen(currentFocused)) {
			final int descendantFocusability = getDescendantFocusability();
			setDescendantFocusability(FOCUS_BEFORE_DESCENDANTS);
			requestFocus();
			setDescendantFocusability(descendantFocusability);
		}

		handled = true;
		
		return handled;
	}

    /**
     * A view counts as off screen only when no part of it touches the visible range; the zero
     * margin makes this the strict test.
     */
    private boolean isViewOffscreen(View view) {
        boolean viewOffscreen = false;

        if (orientation == LinearLayout.HORIZONTAL) {
            if (!isViewInHorizontalBounds(view, 0)) viewOffscreen = true;
        } else {
            if (!isViewInVerticalBounds(view, 0, getHeight())) viewOffscreen = true;
        }
        return viewOffscreen;
    }

    /**
     * Maps the view's drawing rect into this view's content coordinates and tests it against
     * [scrollY - offset, scrollY + height + offset]. The height is passed in so that onSizeChanged
     * can test against the old height.
     */
    private boolean isViewInVerticalBounds(View view, int offset, int height) {
        view.getDrawingRect(tempRect);
        offsetDescendantRectToMyCoords(view, tempRect);
        return tempRect.bottom + offset >= getScrollY()
                && tempRect.top - offset <= getScrollY() + height;
    }

    /**
     * Horizontal form of the bounds test, always against the current width.
     */
    private boolean isViewInHorizontalBounds(View view, int offset) {
        view.getDrawingRect(tempRect);
        offsetDescendantRectToMyCoords(view, tempRect);
        return tempRect.right + offset >= getScrollX()
                && tempRect.left - offset <= getScrollX() + getWidth();
    }

	/**
	 * Zero deltas are ignored, and smooth scrolling can be turned off through smoothScrollEnabled.
	 */
	private void scrollVerticallyBy(int pixelsDelta) {
		if (pixelsDelta != 0) {
			if (smoothScrollEnabled) {
				smoothScrollBy(0, pixelsDelta);
			} else {
				scrollBy(0, pixelsDelta);
			}
		}
	}

	private void scrollHorizontallyBy(int pixelsDelta) {
		if (pixelsDelta != 0) {
			if (smoothScrollEnabled) {
				smoothScrollBy(pixelsDelta, 0);
			} else {
				scrollBy(pixelsDelta, 0);
			}
		}
	}
	

    /**
     * Like {@link View#scrollBy}, but scroll smoothly instead of immediately.
     * 
     * @param dx the number of pixels to scroll by on the X axis
     * @param dy the number of pixels to scroll by on the Y axis
     */
    public final void smoothScrollBy(int dx, int dy) {
        // Calls more than 250 ms apart start an animated scroll; faster repeats cancel any running
        // animation and jump at once, so held keys don't pile up animations.
        long duration = AnimationUtils.currentAnimationTimeMillis() - lastScrollTime;
        if (duration > 250) {
            scroller.startScroll(mScrollX, mScrollY, dx, dy);
            awakenScrollBars(scroller.getDuration());
            invalidate();
        } else {
            if (!scroller.isFinished()) {
                scroller.abortAnimation();
            }
            scrollBy(dx, dy);
        }
        // Updated on both paths, so each call restarts the 250 ms window.
        lastScrollTime = AnimationUtils.currentAnimationTimeMillis();
    }

    /**
     * <p>The scroll range of a scroll view is the overall height of all of its
     * children.</p>
     */
    @Override
    protected int computeVerticalScrollRange() {
        if (orientation == LinearLayout.HORIZONTAL) {
        	return super.computeVerticalScrollRange();
        }
        final int count = getChildCount();
        // The vertical scroll range is the child's bottom edge, or the view height when there is
        // no child.
        return count == 0 ? getHeight() : getChildAt(0).getBottom();
    }

    @Override
    protected int computeHorizontalScrollRange() {
        if (orientation == LinearLayout.VERTICAL) {
        	return super.computeHorizontalScrollRange();
        }
        final int count = getChildCount();
        // The horizontal scroll range is the child's right edge, or the view width when there is
        // no child.
        return count == 0 ? getWidth() : getChildAt(0).getRight();
    }

    @Override
    protected void measureChild(View child, int parentWidthMeasureSpec, int parentHeightMeasureSpec) {
        ViewGroup.LayoutParams lp = child.getLayoutParams();

        int childWidthMeasureSpec;
        int childHeightMeasureSpec;

        // The scrolling axis is measured UNSPECIFIED so the child can take its full natural size;
        // the other axis is limited by the parent spec minus padding.
        if (orientation == LinearLayout.HORIZONTAL) {
            childHeightMeasureSpec = getChildMeasureSpec(parentHeightMeasureSpec, mPaddingTop
                    + mPaddingBottom, lp.height);
            childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        } else {
            childWidthMeasureSpec = getChildMeasureSpec(parentWidthMeasureSpec, mPaddingLeft
                    + mPaddingRight, lp.width);
            childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }

        child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
    }

    @Override
    protected void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed,
            int parentHeightMeasureSpec, int heightUsed) {
        final MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();

        int childWidthMeasureSpec;
        int childHeightMeasureSpec;

        // Margins and used space shrink the cross-axis spec; the scrolling axis again stays
        // UNSPECIFIED.
        if (orientation == LinearLayout.HORIZONTAL) {
            childHeightMeasureSpec = getChildMeasureSpec(parentHeightMeasureSpec, mPaddingTop
                    + mPaddingBottom + lp.topMargin + lp.bottomMargin + heightUsed, lp.height);
            childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(lp.leftMargin + lp.rightMargin,
                    MeasureSpec.UNSPECIFIED);
        } else {
            childWidthMeasureSpec = getChildMeasureSpec(parentWidthMeasureSpec, mPaddingLeft
                    + mPaddingRight + lp.leftMargin + lp.rightMargin + widthUsed, lp.width);
            childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(lp.topMargin + lp.bottomMargin,
                    MeasureSpec.UNSPECIFIED);
        }

        child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
    }

    @Override
    public void computeScroll() {
        // Runs only while the scroller reports an animation step.
        if (scroller.computeScrollOffset()) {
            int oldX = mScrollX;
            int oldY = mScrollY;
            int x = scroller.getCurrX();
            int y = scroller.getCurrY();

            if (getChildCount() > 0) {
                View child = getChildAt(0);
                // Both axes are clamped to the content, so a fling given unbounded limits still
                // stops at the content edges.
                mScrollX = clampScrollOffset(x, getWidth() - mPaddingRight - mPaddingLeft, child
                        .getWidth());
                mScrollY = clampScrollOffset(y, getHeight() - mPaddingBottom - mPaddingTop, child
                        .getHeight());
                
                int contentFlingOffset = orientation == LinearLayout.HORIZONTAL ? mScrollX : mScrollY;
				// If clamping moved the position, the fling reached an edge: it is stopped and its
				// velocity goes to the edge effect. The sign is flipped at the start edge, where
				// the clamped offset is 0.
				if (contentFlingOffset != (orientation == LinearLayout.HORIZONTAL ? x : y)) {
            		float velocity = scroller.getCurrVelocity();
                    scroller.abortAnimation();
                    velocity = contentFlingOffset == 0 ? -velocity : velocity;
                    edgeEffect.release((int) velocity);
                }
            } else {
                mScrollX = x;
                mScrollY = y;
            }

            if (oldX != mScrollX || oldY != mScrollY) {
                // Listeners are told only about real position changes.
                onScrollChanged(mScrollX, mScrollY, oldX, oldY);
            }

            // Requests another frame so the next computeScroll call continues the animation.
            postInvalidate();
        }
    }

	/**
	 * Scrolls at once, without animation, by the delta computeScrollDeltaForRect gives for the
	 * view's bounds in this view's coordinates.
	 */
	private void scrollToShowView(View view) {
        view.getDrawingRect(tempRect);
        offsetDescendantRectToMyCoords(view, tempRect);
        int scrollDelta = computeScrollDeltaForRect(tempRect);
        if (scrollDelta != 0) {
        	if (orientation == LinearLayout.HORIZONTAL) {
        		scrollBy(scrollDelta, 0);
        	} else {
        		scrollBy(0, scrollDelta);
        	}
        }
	}

	/**
	 * rect must already be in this view's content coordinates. immediate chooses between a direct
	 * scrollBy and smoothScrollBy, and the result tells whether any scroll was needed.
	 */
	private boolean scrollRectIntoView(Rect rect, boolean immediate) {
		int delta = computeScrollDeltaForRect(rect);
		boolean scroll = delta != 0;
		if (scroll) {
			if (orientation == LinearLayout.HORIZONTAL) {
				if (immediate) {
					scrollBy(delta, 0);
				} else {
					smoothScrollBy(delta, 0);
				}
			} else if (immediate) {
				scrollBy(0, delta);
			} else {
				smoothScrollBy(0, delta);
			}
		}
		return scroll;
	}

	/**
	 * Returns the smallest scroll along the axis that brings rect into view, leaving a fading-edge
	 * margin except at the very ends of the content, and clamped so that it never goes past the
	 * content. Returns 0 when there is no child or rect is already visible.
	 */
	protected int computeScrollDeltaForRect(Rect rect) {
		if (getChildCount() == 0) return 0;
		
		int delta = 0;
		if (orientation == LinearLayout.HORIZONTAL) {
			int width = getWidth();
			int scrollX = getScrollX();
			int containerRight = scrollX + width;
			int fadingEdge = getHorizontalFadingEdgeLength();
	
			// leave room for left fading edge as long as rect isn't at very left
			if (rect.left > 0) {
				scrollX += fadingEdge;
			}
	
			// leave room for right fading edge as long as rect isn't at very right
			if (rect.right < getChildAt(0).getWidth()) {
				containerRight -= fadingEdge;
			}
	
			// Example: height 800, scrollY 0, fade 40, child 2000, rect [900, 1000]: the visible
			// band becomes [40, 760], the rect is below it, so delta is 1000 - 760 = 240, within
			// the 1240 left before the bottom.
			if ((rect.right > containerRight) && (rect.left > scrollX)) {
				// need to move right to get it in view: move just enough so that the entire rectangle is in view (or at least
				// the first screen size chunk of it).
				delta = rect.width() > width ? (rect.left - scrollX) : (rect.right - containerRight); // find correct delta
	
				final int right = getChildAt(0).getRight();
				final int distanceToRight = right - containerRight;
				// make sure we don't scroll more than the distance to the right end of content 
				delta = Math.min(delta, distanceToRight);
			} else if (rect.left < scrollX && rect.right < containerRight) {
				// object is off the left => need to move left.
				delta = rect.width() > width ? -(containerRight - rect.right) : -(scrollX - rect.left);
				// make sure we don't scroll more than the distance to the left end of content
				delta = Math.max(delta, -getScrollX());
			}
		} else {
			int height = getHeight();
			int scrollY = getScrollY();
			int containerBottom = scrollY + height;
			int fadingEdge = getVerticalFadingEdgeLength();
	
			// leave room for top fading edge as long as rect isn't at very top
			if (rect.top > 0) {
				scrollY += fadingEdge;
			}
	
			// leave room for bottom fading edge as long as rect isn't at very bottom
			if (rect.bottom < getChildAt(0).getHeight()) {
				containerBottom -= fadingEdge;
			}
	
			if ((rect.bottom > containerBottom) && (rect.top > scrollY)) {
				// need to move down to get it in view: move down just enough so that the entire rectangle is in view (or at least
				// the first screen size chunk of it).
				delta = rect.height() > height ? (rect.top - scrollY) : (rect.bottom - containerBottom); // find correct delta
	
				final int bottom = getChildAt(0).getBottom();
				final int distanceToBottom = bottom - containerBottom;
				// make sure we don't scroll more than the distance to the bottom end of content 
				delta = Math.min(delta, distanceToBottom);
			} else if (rect.top < scrollY && rect.bottom < containerBottom) {
				// object is off the top => need to move up.
				delta = rect.height() > height ? -(containerBottom - rect.bottom) : -(scrollY - rect.top);
				// make sure we don't scroll more than the distance to the top end of content
				delta = Math.max(delta, -getScrollY());
			}
		}
		return delta;
	}

	@Override
	public void requestChildFocus(View child, View focused) {
		// While a layout is pending, child positions may be stale, so the scroll is deferred to
		// onLayout; focus changes caused by this view's own requests skip the scroll.
		if (!isRequestingFocus) {
			if (!layoutPending) {
				scrollToShowView(focused);
			} else {
				pendingFocusView = focused;
			}
		}
		super.requestChildFocus(child, focused);
	}

	@Override
	protected boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
		boolean result = false;
		// Map forward/backward focus onto the scrolling axis
		if (orientation == LinearLayout.HORIZONTAL) {
			if (direction == View.FOCUS_FORWARD) {
				direction = View.FOCUS_RIGHT;
			} else if (direction == View.FOCUS_BACKWARD) {
				direction = View.FOCUS_LEFT;
			}
		} else {
			if (direction == View.FOCUS_FORWARD) {
				direction = View.FOCUS_DOWN;
			} else if (direction == View.FOCUS_BACKWARD) {
				direction = View.FOCUS_UP;
			}
		}

		View nextFocus = previouslyFocusedRect == null ?
			FocusFinder.getInstance().findNextFocus(this, null, direction) :
			FocusFinder.getInstance().findNextFocusFromRect(this, previouslyFocusedRect, direction);

		// Only a candidate that is at least partly on screen receives focus; otherwise the request
		// fails and the result stays false.
		if (nextFocus != null && !isViewOffscreen(nextFocus)) {
			result = nextFocus.requestFocus(direction, previouslyFocusedRect);
		}
		return result;
	}

    @Override
	public boolean requestChildRectangleOnScreen(View child, Rect rectangle, boolean immediate) {
        // Converts the rectangle from the child's scrolled coordinates into this view's
        // coordinates before scrolling.
        rectangle.offset(child.getLeft() - child.getScrollX(), child.getTop() - child.getScrollY());

        return scrollRectIntoView(rectangle, immediate);
    }

    @Override
    public void requestLayout() {
        // Marks layout as pending so that focus scrolling waits until positions are settled.
        layoutPending = true;
        super.requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        layoutPending = false;

        // The deferred focus target is scrolled to only if it is still under this view; it is then
        // cleared in either case.
        if (pendingFocusView != null && isDescendantOf(pendingFocusView, this)) scrollToShowView(pendingFocusView);
        pendingFocusView = null;

        // Re-applies the current position through the clamping scrollTo, so that a child that
        // shrank doesn't leave the view scrolled past its end.
        scrollTo(mScrollX, mScrollY);
    }

	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		View currentFocused = findFocus();
		// Nothing to keep visible when no child has focus.
		if (null == currentFocused || this == currentFocused) return;

		if (orientation == LinearLayout.HORIZONTAL) {
			// The horizontal check widens the window by one full view width on each side.
			if (isViewInHorizontalBounds(currentFocused, mRight - mLeft)) {
				currentFocused.getDrawingRect(tempRect);
				offsetDescendantRectToMyCoords(currentFocused, tempRect);
				scrollHorizontallyBy(computeScrollDeltaForRect(tempRect));
			}
		} else {
			// Uses the old height, so only a child that was visible before the resize is scrolled
			// back into view.
			if (isViewInVerticalBounds(currentFocused, 0, oldh)) {
				currentFocused.getDrawingRect(tempRect);
				offsetDescendantRectToMyCoords(currentFocused, tempRect);
				scrollVerticallyBy(computeScrollDeltaForRect(tempRect));
			}
		}
	}

    /**
     * Walks up the parent chain; it stops, returning false, at the first parent that is not a
     * ViewGroup.
     */
    private boolean isDescendantOf(View child, View parent) {
        if (child == parent) return true;

        final ViewParent theParent = child.getParent();

        return (theParent instanceof ViewGroup) && isDescendantOf((View) theParent, parent); 
    }

    /**
     * Fling the scroll view
     * 
     * @param velocity The initial velocity along the scrolling axis. Positive
     *            numbers scroll towards the end of the content.
     */
    public void fling(int velocity) {
        if (getChildCount() > 0) {

            if (orientation == LinearLayout.HORIZONTAL) {
                int width = getWidth() - mPaddingRight - mPaddingLeft;
                int right = getChildAt(0).getWidth();
    
    			// Locked or non-elastic scrolling bounds the fling to the content; otherwise the
    			// limits are open and computeScroll clamps the fling and hands the rest to the
    			// edge effect.
    			if (scrollLocked || !overscrollEnabled) {
    				scroller.fling(mScrollX, mScrollY, velocity, 0, 0, right - width, 0, 0);
    			} else {
    				scroller.fling(mScrollX, mScrollY, velocity, 0, Integer.MIN_VALUE, Integer.MAX_VALUE, 0, 0);
    			}
    
                boolean goingRight = velocity > 0;
    
                // Focus is moved ahead of the fling to a view near where the fling will stop.
                View newFocused =
                    findNextFocusableNear(goingRight, scroller.getFinalX(), findFocus());
    
                if (newFocused == null) {
                    newFocused = this;
                }
    
                if (newFocused != findFocus() && newFocused.requestFocus(goingRight ? View.FOCUS_RIGHT : View.FOCUS_LEFT)) {
    				isRequestingFocus = true;
    				isRequestingFocus = false;
                }
            } else {
                int height = getHeight() - mPaddingBottom - mPaddingTop;
                int bottom = getChildAt(0).getHeight();
    
    			if (scrollLocked || !overscrollEnabled) {
    				scroller.fling(mScrollX, mScrollY, 0, velocity, 0, 0, 0, bottom - height);
    			} else {
    				scroller.fling(mScrollX, mScrollY, 0, velocity, 0, 0, Integer.MIN_VALUE, Integer.MAX_VALUE);
    			}
    
                boolean goingDown = velocity > 0;
    
                View newFocused =
                    findNextFocusableNear(goingDown, scroller.getFinalY(), findFocus());
    
                if (newFocused == null) {
                    newFocused = this;
                }
    
                if (newFocused != findFocus() && newFocused.requestFocus(goingDown ? View.FOCUS_DOWN : View.FOCUS_UP)) {
    				isRequestingFocus = true;
                    isRequestingFocus = false;
                }
            }

            // Scroll bars stay awake for the length of the fling, and invalidate starts the
            // computeScroll cycle.
            awakenScrollBars(scroller.getDuration());
            invalidate();
        }
    }

    @Override
	public void scrollTo(int x, int y) {
        if (getChildCount() > 0) {
            View child = getChildAt(0);
            // Both axes are clamped to the padded viewport and the child size, and super.scrollTo
            // runs only on a real change.
            x = clampScrollOffset(x, getWidth() - mPaddingRight - mPaddingLeft, child.getWidth());
            y = clampScrollOffset(y, getHeight() - mPaddingBottom - mPaddingTop, child.getHeight());
            if (x != mScrollX || y != mScrollY) {
                super.scrollTo(x, y);
            }
        }
    }

    /**
     * Clamps offset to [0, extent - range]; content no larger than the viewport always gives 0.
     * Example: range 500, extent 1200, offset 800 gives 500 + 800 > 1200, so 700.
     */
    private int clampScrollOffset(int offset, int range, int extent) {
        if (range >= extent || offset < 0) {
            offset = 0;
        } else if (range + offset > extent) {
            offset = extent - range;
        }
        return offset;
    }
    
    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (overscrollOffset != 0 && overscrollEnabled && !scrollLocked) {
            int len;
            if (orientation == LinearLayout.HORIZONTAL) {
                len = getWidth();
                // The visible shift is the interpolated fraction of the view length. Example:
                // length 800, overscroll 200 gives a fraction of 0.25 and a shift of 800 times the
                // interpolation of 0.25, with its sign taken from the overscroll.
                float feff = Math.abs(overscrollOffset) / (float) len;
                int offset = (int) (len * getInterpolator().getInterpolation(feff));
                offset = overscrollOffset < 0 ? -offset : offset;
                // The clip is the padded viewport in scrolled canvas coordinates, so the shifted
                // child can't draw over the padding.
                tempRect.left = getPaddingLeft() + mScrollX;
                tempRect.top = getPaddingTop() + mScrollY;
                tempRect.bottom = getHeight() - getPaddingBottom() + mScrollY;
                tempRect.right = getWidth() - getPaddingRight() + mScrollX;
                canvas.clipRect(tempRect);
                // The save comes after the clip, so restoreToCount undoes only the translation and
                // the clip stays in effect for the rest of this draw.
                int sc = canvas.save();
                canvas.translate(offset, 0);
                super.dispatchDraw(canvas);
                canvas.restoreToCount(sc);
            } else {
                len = getHeight();
                float feff = Math.abs(overscrollOffset) / (float) len;
                int offset = (int) (len * getInterpolator().getInterpolation(feff));
                offset = overscrollOffset < 0 ? -offset : offset;
                tempRect.left = getPaddingLeft() + mScrollX;
                tempRect.top = getPaddingTop() + mScrollY;
                tempRect.bottom = getHeight() - getPaddingBottom() + mScrollY;
                tempRect.right = getWidth() - getPaddingRight() + mScrollX;
                canvas.clipRect(tempRect);
                int sc = canvas.save();
                canvas.translate(0, offset);
                super.dispatchDraw(canvas);
                canvas.restoreToCount(sc);
            }
        } else {
            super.dispatchDraw(canvas);
        }
    }
    
    @Override
    protected int computeVerticalScrollExtent() {
        int extent = super.computeVerticalScrollExtent();
        if (orientation == LinearLayout.HORIZONTAL) return extent;
        
        // Reduce the scrollbar during overscroll, so that the scroll bar
        // moves opposite the overscroll.
        if (overscrollOffset != 0 && extent < computeVerticalScrollRange()) {
            // The thumb shrinks in proportion to the overscroll, never below 1. Example: height
            // 800, overscroll 200 gives a ratio of 0.75, so an extent of 400 becomes 300.
            final float ratio = (getHeight() - Math.abs(overscrollOffset)) / (float) getHeight();
            extent = (int) (ratio * extent);
        }
        return Math.max(1, extent);
    }

    @Override
    protected int computeVerticalScrollOffset() {
        int offset = super.computeVerticalScrollOffset();
        if (orientation == LinearLayout.HORIZONTAL) return offset;
        
        // Translate the offset when in overscroll, the scroll bar
        // will move the opposite way to make up for any overscroll.
        if (overscrollOffset < 0) {
            // Past the end, the extent is computed again with the overscroll cleared, and the
            // difference is added to the offset so the shrunken thumb stays at the end. Example:
            // extent 300 in overscroll and 400 without it shifts the offset by 100; the field is
            // then restored.
            final int oldoffset = overscrollOffset;
            final int extent = computeVerticalScrollExtent();
            overscrollOffset = 0;
            offset += computeVerticalScrollExtent() - extent;
            overscrollOffset = oldoffset;
        }
        return offset;
    }
    
    @Override
    protected int computeHorizontalScrollExtent() {
        int extent = super.computeHorizontalScrollExtent();
        if (orientation == LinearLayout.VERTICAL) return extent;
        
        // Reduce the scrollbar during overscroll, so that the scroll bar
        // moves opposite the overscroll.
        if (overscrollOffset != 0 && extent < computeHorizontalScrollRange()) {
            // Horizontal form of the same shrink: the ratio uses the view width.
            final float ratio = (getWidth() - Math.abs(overscrollOffset)) / (float) getWidth();
            extent = (int) (ratio * extent);
        }
        return Math.max(1, extent);
    }

    @Override
    protected int computeHorizontalScrollOffset() {
        int offset = super.computeHorizontalScrollOffset();
        if (orientation == LinearLayout.VERTICAL) return offset;
        
        // Translate the offset when in overscroll, the scroll bar
        // will move the opposite way to make up for any overscroll.
        if (overscrollOffset < 0) {
            // Horizontal form of the end-pinning shift; overscrollOffset is cleared only for the
            // second extent call and then restored.
            final int oldoffset = overscrollOffset;
            final int extent = computeHorizontalScrollExtent();
            overscrollOffset = 0;
            offset += computeHorizontalScrollExtent() - extent;
            overscrollOffset = oldoffset;
        }
        return offset;
    }
}
