/*
 * Shows a row of dock pages (DockScreen children) that the user pages through, laid out
 * horizontally or vertically, and acts as drag source and drop target for shortcuts and folders.
 * Touches pass through onInterceptTouchEvent, which picks paging or a cross-axis swipe-out, into
 * onTouchEvent, which moves targetScrollX/Y while paging and hands the release to scrollToPage;
 * computeScroll then follows the FlingScroller or eases toward the target, and commits pendingPage
 * to currentPage when the scroller stops. A drag records its source in startDrag, onDragEnter
 * fills or swaps the slot under the pointer and writes the move to LauncherModel, and
 * onDropCompleted clears the source slot unless the item came back to it. In vertical orientation
 * pages are stacked from the last child, so page numbers and child indices are mirrored by
 * getCurrentIndex and its siblings. Touch and drag code uses launcher and dragController directly,
 * so setLauncher and setDragController are expected to run first.
 */
package com.prinedex.launcher;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prinedex.tiffany.widget.FlingScroller;

import java.util.ArrayList;

public class DockBar extends LinearLayout implements DragScroller, DragSource, DropTarget {

	/**
	 * Pointer being tracked for paging; -1 when no gesture is in progress.
	 */
	private int activePointerId = -1;
	
	/**
	 * Cleared by the first move past the touch slop, so the current page's long press is cancelled
	 * only once per gesture.
	 */
	private boolean canLongPress;
	/**
	 * Set when the drag enters the dragged item's own slot, which tells onDropCompleted to leave
	 * the source slot in place.
	 */
	private boolean dropHandled = false;
	
	/**
	 * True between onDragExit and onDrop; while set, dispatchDraw skips redrawing the all-apps
	 * tab.
	 */
	private boolean dragging;
	
	/**
	 * Seconds, from System.nanoTime, of the last scroll update; computeScroll eases by the time
	 * elapsed since then.
	 */
	private float lastScrollTime;
	
	/**
	 * Last requested scroll position, which may lie past the clamped range, unlike mScrollX;
	 * scrollBy and scrollToPage measure from it.
	 */
	private int lastScrollX;
	
	private int lastScrollY;
	
	private float lastTouchX;
	
	private float lastTouchY;
	
	/**
	 * Tag marking an empty slot: acceptDrop accepts such a view and onDragEnter fills it with the
	 * dragged item.
	 */
	public static final Object placeholderTag = new Object();
	
    /**
     * Negative time constant: exp(elapsed / scrollDecay) is 0.75 after 16 ms and 0.5625 after 32
     * ms.
     */
    private static final float scrollDecay = (float) (0.016 / Math.log(0.75));
    
	/**
	 * Layout mode from setLayoutMode, 1 or 3; with 1 the scroll range collapses to a single
	 * position and overscroll damping is off.
	 */
	private int screenCount;
	
	/**
	 * Scroll position that finger paging asks for; computeScroll eases the real scroll toward it.
	 */
	private float targetScrollX;
	
	private float targetScrollY;
	
	/**
	 * 0 when idle, SCROLL_POINTER_LOST while the finger pages the dock, SCROLL_STATE_FLINGING for
	 * a cross-axis swipe that may call onDockSwipedOut.
	 */
	private int touchMode;
	
	private static final int SCROLL_POINTER_LOST = 1;
	
	private static final int SCROLL_STATE_FLINGING = 2;
	
	private FlingScroller scroller;
	
	private int touchSlop;
	
	private int maxFlingVelocity;
	
	/**
	 * Page that a running scrollToPage animation is heading for, or -1; computeScroll copies it
	 * into currentPage once the scroller finishes.
	 */
	private int pendingPage;
	
	private BlinkHandler blinkHandler;
	
	Launcher launcher;
	
	private ScrollHelper scrollHelper;
	
	/**
	 * Shared with scroller, so scrollToPage reshapes the running animation by configuring this
	 * object.
	 */
	private ScrollHelper$ScrollInterpolator scrollInterpolator;
	
	/**
	 * All-apps button of each page, indexed by child index; sized for three pages.
	 */
	private View[] dockSlots;
	
	/**
	 * Slot container of the view being dragged; it counts as a valid drop spot so the item can go
	 * back where it was.
	 */
	private View dragParentView;
	
	/**
	 * View placed or found by onDragEnter and handed back by findDropView; null when no slot was
	 * entered.
	 */
	private View dropTargetView;
	
	/**
	 * Set once setUpSlot has run; until then updateIcons blanks a button that is not glowing.
	 */
	private boolean slotsReady;
	
	private VelocityTracker velocityTracker;
	
	private DragController dragController;
	
	private ItemInfo dragItemInfo;
	
	private View draggedView;
	
	private Drawable spinnerDrawable;
	
	private IconCache iconCache;
	
	private int iconWidth;
	
	private int iconHeight;
	
	private Drawable idleIcon;
	
	private Drawable arrowLeftDrawable;
	
	private Drawable arrowRightDrawable;
	
	private LayoutInflater inflater;
	
	/**
	 * Largest scroll offset, recomputed in onMeasure from the page count and layout mode.
	 */
	private int maxScrollX;
	
	private int maxScrollY;
	
	private int dockPadding;
	
	/**
	 * Slot index the dragged item came from, used by onDropCompleted to clear it.
	 */
	private int dragCellIndex;
	
	/**
	 * Page number in scroll order; in vertical orientation it maps to child index childCount − 1 −
	 * page (see getCurrentIndex).
	 */
	private int currentPage;

	/**
	 * Page showing when the drag began, so the source page can be found again even after paging
	 * during the drag.
	 */
	private int savedPage;
	
	/**
	 * Whether the all-apps tabs are hidden; lets setSlotsHidden skip work when nothing changes.
	 */
	private boolean slotsHidden;

	private boolean highlighted;
	
	/**
	 * Makes onMeasure re-snap the scroll to currentPage.
	 */
	private boolean needsLayout;

	private Drawable highlightDrawable;
	
	private Drawable backgroundDrawable;
	
	/**
	 * Page the dock starts on and returns to in selectCurrentScreen: the middle one of three.
	 */
	private int homePage;
	
	private View.OnClickListener clickListener;
	
	private View.OnLongClickListener longClickListener;
	
    public DockBar(Context context, AttributeSet attr) {
    	super(context, attr);
    	
    	activePointerId = -1;
    	
    	touchMode = 0;
    	
    	screenCount = 3;
    	
    	pendingPage = -1;
    	
    	needsLayout = true;
    	
    	// One entry per page of the three-page layout; onFinishInflate fills them.
    	dockSlots = new View[3];
    	
    	canLongPress = true;
    	
    	dropHandled = false;
    	
    	// Launches a tapped shortcut, passing its on-screen rectangle as the intent's source
    	// bounds; a tap on anything not tagged with ShortcutInfo does nothing.
    	clickListener = new OnClickListener() {
    		
    		public void onClick(View view) {
    			Object tag = view.getTag();

    			if (tag != null && (tag instanceof ShortcutInfo)) {
    				ShortcutInfo si = (ShortcutInfo) tag;

    				// Utilities.tempCoords and boundsRect are shared scratch objects, reused
    				// instead of allocated on each tap.
    				view.getLocationOnScreen(Utilities.tempCoords);
    				Utilities.boundsRect.set(Utilities.tempCoords[0],
    						Utilities.tempCoords[1],
    						Utilities.tempCoords[0] + view.getWidth(),
    						Utilities.tempCoords[1] + view.getHeight());

    				si.intent.setSourceBounds(Utilities.boundsRect);

    				launcher.startActivitySafely(si.intent, si);
    			}
    		}
    	};
    	// Only in touch mode: a shortcut on a locked dock shows message 1 instead of dragging, and
    	// any other tagged view starts a drag. It always returns true, so the long press is
    	// consumed even when nothing happens.
    	longClickListener = new OnLongClickListener() {
    		
    		public boolean onLongClick(View view) {
    			if (view.isInTouchMode()) {
    				Object tag = view.getTag();

    				if (tag != null) {
    					if ((tag instanceof ShortcutInfo) && launcher.isDockLocked()) {
    						Launcher.showMessage(launcher, 1);
    					} else {
    						startDrag(view, (ItemInfo) tag);
    					}
    				}
    			}

    			return true;
    		}
    	};

    	// Set before initialize(), which copies it into currentPage.
    	homePage = 1;
    	
    	initialize();
    }

    /**
     * Builds the scroller, caches the platform's touch slop and fling limit, and loads drawables
     * and sizes. The button size is the idle icon's intrinsic size, which setUpSlot applies to
     * every all-apps button.
     */
    private void initialize() {
    	Context context = getContext();
    	Resources res = getResources();

    	inflater = LayoutInflater.from(getContext());
    	scrollInterpolator = new ScrollHelper$ScrollInterpolator();
    	scroller = new FlingScroller(context, scrollInterpolator);
    	currentPage = homePage;
    	iconCache = ((LauncherApplication) context.getApplicationContext()).getIconCache();

    	ViewConfiguration configuration = ViewConfiguration.get(context);
    	touchSlop = configuration.getScaledTouchSlop();
    	maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();

    	reloadDrawables();

    	scrollHelper = new ScrollHelper();
    	dockPadding = res.getDimensionPixelSize(R.dimen.dock_padding);
    	blinkHandler = new BlinkHandler(this);

    	Drawable icon = res.getDrawable(R.drawable.bg_rtd);
    	iconWidth = icon.getIntrinsicWidth();
    	iconHeight = icon.getIntrinsicHeight();

    	setAlwaysDrawnWithCacheEnabled(true);
    	setDrawingCacheEnabled(true);
    }

    /**
     * Reloads every drawable, choosing the background bar by orientation, then re-runs each page's
     * onDragStart and redraws.
     */
    public void reloadDrawables() {
    	idleIcon = ((LauncherApplication) getContext().getApplicationContext()).getResourceManager()
    	        .loadResourceDrawable(R.drawable.bg_rtd);

    	Resources res = getResources();
    	spinnerDrawable = res.getDrawable(R.drawable.refresh_spinner);

    	arrowLeftDrawable = res.getDrawable(R.drawable.next_guide_left);
    	arrowRightDrawable = res.getDrawable(R.drawable.next_guide_right);
    	highlightDrawable = res.getDrawable(R.drawable.quick_highlight);
    	backgroundDrawable = res.getDrawable(isHorizontal() ? R.drawable.quickmenu_grabar
    	        : R.drawable.quickmenu_grabar_h);

    	refreshChildren();
    	invalidate();
    }

	/**
	 * Calls onDragStart on every page; each child must be a DockScreen, or the cast throws.
	 */
	public void refreshChildren() {

    	int n = getChildCount();

    	for (int i = 0; i < n; i++) {
    		((DockScreen)getChildAt(i)).onDragStart();
    	}

    }
    
	/**
	 * Adds an all-apps button to each inflated page; at most three pages fit, because dockSlots
	 * has three entries.
	 */
	@Override
    protected void onFinishInflate() {
    	super.onFinishInflate();
    	
    	int childCount = getChildCount();
    	for (int i = 0; i < childCount; i++) {
    	    setUpSlot(i);
    	}
    }

    /**
     * Inflates the page's all-apps button, which toggles the all-apps view on click and passes
     * long clicks to the launcher. It goes into slot index 4, outside the 0–3 range that addItem
     * uses for items.
     */
    private void setUpSlot(int i) {
    	DockScreen row = (DockScreen) getChildAt(i);

    	BubbleTextView button = (BubbleTextView) inflater.inflate(R.layout.pfs_rtd_button, row, false);
    	button.setCompoundDrawablesWithIntrinsicBounds(null, idleIcon, null, null);
    	button.setOnClickListener(new OnClickListener() {

    		public void onClick(View v) {

    			launcher.closeOptionsMenu();

    			if (launcher.isAllAppsVisible()) {
    				launcher.closeAllApps(true);
    			} else {
    				launcher.showAllApps(true);
    			}
    		}

    	});
    	button.setOnLongClickListener(new OnLongClickListener() {

    		public boolean onLongClick(View v) {
    			launcher.onDockButtonLongClick();
    			return true;
    		}

    	});
    	ViewGroup.LayoutParams lp = button.getLayoutParams();
    	lp.width = iconWidth;
    	lp.height = iconHeight;

    	row.addToSlot(button, 4, false);

    	dockSlots[i] = button;

    	// Horizontal pages get side padding of one arrow width plus dockPadding, which leaves room
    	// for the page arrows drawn in dispatchDraw.
    	if (isHorizontal()) {
    		int arrowWidth = arrowLeftDrawable.getIntrinsicWidth();
    		int horizontalPadding = arrowWidth + dockPadding;

    		row.setPadding(horizontalPadding, 0, horizontalPadding, 0);
    	}

    	// Runs as each page is set up; onDragEnd later calls setItemsVisible(true).
    	setItemsVisible(false);

    	slotsReady = true;
    	slotsHidden = false;
    }
    
    @Override
    protected void onAttachedToWindow() {

    	super.onAttachedToWindow();

    	computeScroll();
    	invalidate();
    }

    /**
     * Every page is measured with the dock's own exact specs, so each page is exactly one dock
     * wide or tall. Example: three pages 480 px wide give maxScrollX 960; with screenCount 1 it is
     * 480, which together with scrollTo's lower clamp pins the view to page 1.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    	int widthSize = MeasureSpec.getSize(widthMeasureSpec);
    	int widthMode = MeasureSpec.getMode(widthMeasureSpec);
    	if (widthMode != MeasureSpec.EXACTLY) {
    		throw new IllegalStateException(
    				"Workspace can only be used in EXACTLY mode.");
    	}

    	int heightSize = MeasureSpec.getSize(heightMeasureSpec);
    	int heightMode = MeasureSpec.getMode(heightMeasureSpec);
    	if (heightMode != MeasureSpec.EXACTLY) {
    		throw new IllegalStateException(
    				"Workspace can only be used in EXACTLY mode.");
    	}

    	int count = getChildCount();
    	for (int i = 0; i < count; ++i) {
    		getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
    	}

    	if (isHorizontal()) {
    		maxScrollX = (count > 0) ? (screenCount != 1 ? ((count - 1) * widthSize)
    				: widthSize) : 0;

    		scrollHelper.setSize(widthSize);
    	} else {
    		maxScrollY = (count > 0) ? (screenCount != 1 ? ((count - 1) * heightSize)
    				: heightSize) : 0;

    		scrollHelper.setSize(heightSize);
    	}

    	// Always set, so every measure pass re-snaps the scroll to currentPage times the page
    	// size; page 1 at 480 px wide scrolls to 480.
    	needsLayout = true;

    	if (needsLayout) {

    		if (isHorizontal()) {
    			scrollTo(currentPage * widthSize, 0);
    		} else {
    			scrollTo(0, currentPage * heightSize);
    		}

    		needsLayout = false;
    	}

    }


    /**
     * Horizontal pages go left to right in child order. Vertical pages are stacked from the last
     * child down: with three 100 px pages, child 2 sits at 0–100 and child 0 at 200–300, so page p
     * at scrollY p × 100 shows child 2 − p. This is why the index helpers mirror in this
     * orientation.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    	int count = getChildCount();

    	int offset;

    	if (isHorizontal()) {

    		offset = 0;

    		for (int i = 0; i < count; i++) {
    			View child = getChildAt(i);
    			if (child.getVisibility() != View.GONE) {
    				int childWidth = child.getMeasuredWidth();
    				child.layout(offset, 0, offset + childWidth, child.getMeasuredHeight());
    				offset += childWidth;
    			}
    		}
    	} else {

    		offset = 0;

    		for (int i = (count - 1); i >= 0; i--) {
    			View child = getChildAt(i);
    			if (child.getVisibility() != View.GONE) {
    				int childHeight = child.getMeasuredHeight();
    				child.layout(0, offset, child.getMeasuredWidth(), offset + childHeight);
    				offset += childHeight;
    			}
    		}
    	}
    }

    /**
     * Offsets from the last requested position rather than mScrollX, so drags beyond the edge keep
     * adding up instead of being lost to the clamp.
     */
    @Override
    public void scrollBy(int x, int y) {
        scrollTo(lastScrollX + x, lastScrollY + y);
    }

	/**
	 * Records the request, then clamps it. With more than one screen, mScrollX is then set
	 * directly to the scroll helper's damped overscroll, so the view moves past the edge by less
	 * than the finger did.
	 */
	@Override
	public void scrollTo(int x, int y) {
        lastScrollX = x;
        lastScrollY = y;
        boolean allowOverscroll = screenCount > 1;
        
        if (isHorizontal()) {
        	
			// Clamp to the scroll range; any overscroll is damped by the scroll helper.
			if (x < (screenCount == 1 ? getWidth() : 0)) {
				super.scrollTo(screenCount == 1 ? getWidth() : 0, y);

				if (allowOverscroll) {
					mScrollX = scrollHelper.computeScroll(x);
				}
			} else if (x > maxScrollX) {
				super.scrollTo(maxScrollX, y);

				if (allowOverscroll) {
					mScrollX = (maxScrollX + scrollHelper.computeScroll(x - maxScrollX));
				}
			} else {
				super.scrollTo(x, y);
			}
        } else {
        	
        	if (y < (screenCount == 1 ? getHeight() : 0)) {
        		super.scrollTo(x, screenCount == 1 ? getHeight() : 0);

        		if (allowOverscroll) {
        			mScrollY = scrollHelper.computeScroll(y);
        		}
        	} else if (y > maxScrollY) {
        		super.scrollTo(x, maxScrollY);

        		if (allowOverscroll) {
        			mScrollY = (maxScrollY + scrollHelper.computeScroll(y - maxScrollY));
        		}
        	} else {
        		super.scrollTo(x, y);
        	}
        }

        // The target is reset to the requested point, so the easing in computeScroll has nothing
        // left to cover; computeScroll saves and restores its target around this call.
        targetScrollX = x;
        targetScrollY = y;
        lastScrollTime = (System.nanoTime() / 1.0E9F);
    }

    /**
     * While the fling scroller runs, its position is applied and another frame is requested. When
     * it stops, a pending page is committed first; otherwise, during finger paging, the scroll
     * moves toward the target by the decay factor. Example: target 300, last 200 and factor 0.75
     * give 275.
     */
    @Override
    public void computeScroll() {
    
        if (scroller.computeScrollOffset()) {

            scrollTo(scroller.getCurrX(), scroller.getCurrY());
        
            postInvalidate();
        } else {

            if (pendingPage != -1) {

                currentPage = Math.max(0, Math.min(pendingPage, getChildCount() - 1));

                pendingPage = -1;
        
            } else if (touchMode == SCROLL_POINTER_LOST) {

                float now = System.nanoTime() / 1.0E9F;
                float factor = (float) Math.exp((now - lastScrollTime) / scrollDecay);

            	if (isHorizontal()) {
                    float dx = targetScrollX - lastScrollX;
                    float target = targetScrollX;
                    scrollTo(Math.round(dx * factor + lastScrollX), mScrollY);
                    targetScrollX = target;
                    lastScrollTime = now;

                    // More frames are requested only while more than one pixel remained, so the
                    // easing stops on its own.
                    if (dx > 1.0F || dx < -1.0F) {
                        postInvalidate();
                    }
            	} else {
                    float dy = targetScrollY - lastScrollY;
                    float target = targetScrollY;
                    scrollTo(mScrollX, Math.round(dy * factor + lastScrollY));
                    targetScrollY = target;
                    lastScrollTime = now;

                    if (dy > 1.0F || dy < -1.0F) {
                        postInvalidate();
                    }
            	}
            }
        }
    }

    /**
     * Draw order: background bar, children, page arrows, the current page's all-apps tab while
     * paging, then the blinking highlight on top.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {

        if (!isHorizontal()) {

            // Vertical dock: one bar per slot of the home page. Its top is placed where a centred
            // icon's bottom edge would be, raised by half the bar's height unless the device type
            // is 0.
            int bgHeight = backgroundDrawable.getIntrinsicHeight();

        	DockScreen row = (DockScreen) getChildAt(getTargetIndex());

    	    if (backgroundDrawable != null) {
    	        int n = LauncherProvider.getDeviceType() == 0 ? 0 : (bgHeight / 2);
                for (int i = 0, count = row.getChildCount(); i < count; i++) {
                    DockScreen$DockSlot slot = (DockScreen$DockSlot)row.getChildAt(i);

                    if (slot != null) {
                        View icon = slot.getChildAt(0);
                        int l = mScrollX;
                        int r = l + getWidth();
                        int t = mScrollY + slot.getBottom() -
                                (slot.getHeight() - icon.getHeight()) / 2 - n;

                        backgroundDrawable.setBounds(l, t, r, t + bgHeight);
                        backgroundDrawable.draw(canvas);
                    }
                }
            }
        } else {

            backgroundDrawable.setBounds(mScrollX, getHeight() - backgroundDrawable.getIntrinsicHeight(),
                    mScrollX + getWidth(), getHeight());
            backgroundDrawable.draw(canvas);
        }

        // Once touch is idle and the scroller has stopped, the tabs hidden for paging are shown
        // again; setSlotsHidden ignores repeats, so this costs little per frame.
        if (touchMode == 0 && scroller.isFinished()) {
            setSlotsHidden(false);
        }

        super.dispatchDraw(canvas);

        // Arrows: scrollPos is the scroll measured in pages, and scrollingIn is the neighbour it
        // leans toward. Example: currentPage 1 at scrollPos 0.4 gives 0, so only the right arrow
        // is drawn; on the last page only the left one is drawn.
        if (screenCount > 1) {
            float scrollPos;

        	if (isHorizontal()) {
            	
            	int l = mScrollX + dockPadding;
            	int t = (getHeight() - arrowLeftDrawable.getIntrinsicHeight()) / 2;
            	arrowLeftDrawable.setBounds(l, t, l + arrowLeftDrawable.getIntrinsicWidth(), t
            			+ arrowLeftDrawable.getIntrinsicHeight());

            	l = mScrollX - dockPadding;
            	arrowRightDrawable.setBounds((l + getWidth() - arrowRightDrawable.getIntrinsicWidth()), t, l
            			+ getWidth(), t + arrowRightDrawable.getIntrinsicHeight());

            	scrollPos = mScrollX / (float) getWidth();

        	} else {
            	
            	int l = (getWidth() - arrowLeftDrawable.getIntrinsicWidth()) / 2;
            	int t = mScrollY + dockPadding;

            	arrowLeftDrawable.setBounds(l, t, l + arrowLeftDrawable.getIntrinsicWidth(), t
            			+ arrowLeftDrawable.getIntrinsicHeight());

            	t = mScrollY - dockPadding;
            	arrowRightDrawable.setBounds(l, (t + getHeight() - arrowRightDrawable.getIntrinsicHeight()), l
            			+ arrowRightDrawable.getIntrinsicWidth(), t + getHeight());

            	scrollPos = mScrollY / (float) getHeight();
        	}

        	int scrollingIn = currentPage;

        	if (scrollPos < currentPage) {
        		scrollingIn = currentPage - 1;
        	} else if (scrollPos > currentPage) {
        		scrollingIn = currentPage + 1;
        	}

        	scrollingIn = scrollingIn < 0 ? 0 : scrollingIn >= getChildCount() ? getChildCount() - 1
        	        : scrollingIn;

            if (scrollingIn == 0) {
                arrowRightDrawable.draw(canvas);
            } else if (scrollingIn == getChildCount() - 1) {
                arrowLeftDrawable.draw(canvas);
            } else {
                arrowLeftDrawable.draw(canvas);
                arrowRightDrawable.draw(canvas);
            }
        }

        if (!dragging) {

        	// While paging, the current page's tab is drawn again, translated by the scroll
        	// offset, so it keeps its place on screen while the pages slide beneath it.
        	if (touchMode == SCROLL_POINTER_LOST || !scroller.isFinished()) {

        		View tab =  (View) getCurrentSlotView().getParent();

        		canvas.save();
        		if (isHorizontal()) {
        			canvas.translate((mScrollX + tab.getLeft()), 0);
        		} else {
        			canvas.translate(0, (mScrollY + tab.getTop()));
        		}

        		tab.draw(canvas);
        		canvas.restore();
        	}
        }

        // Alpha comes from the blink handler and is 0 when no pulse runs, so the highlight is
        // drawn every frame but only seen after startBlink.
        if (highlightDrawable != null && blinkHandler != null) {

        	int height = highlightDrawable.getIntrinsicHeight();
        	int width = highlightDrawable.getIntrinsicWidth();

        	highlightDrawable.setAlpha(blinkHandler.getAlpha());

        	if (isHorizontal()) {
        		highlightDrawable.setBounds(mScrollX + (getWidth() - width) / 2,
        				getHeight() - height, mScrollX + (getWidth() - width) / 2
        				+ width, getHeight());

        		highlightDrawable.draw(canvas);


        	} else {
        		highlightDrawable.setBounds(getHeight(), getHeight() - height,
        				mScrollX + width, getHeight());

        		// Rotating by −90° turns the bar sideways. The translation puts it at the right
        		// edge and centres it vertically: it spans from (view height − drawable width) / 2
        		// to (view height + drawable width) / 2.
        		canvas.save();

        		highlightDrawable.setBounds(0, 0, width, height);
        		canvas.translate((getWidth() - height),
        				(width + getHeight()) / 2 + mScrollY);
        		canvas.rotate(-90);
        		highlightDrawable.draw(canvas);

        		canvas.restore();
        	}
        }
    }

    /**
     * Orientation 0 is LinearLayout.HORIZONTAL.
     */
    public boolean isHorizontal() {
    	return getOrientation() == 0;
    }
    
    /**
     * Switches every page's all-apps button between the spinner (glow) and the idle icon; before
     * setUpSlot has run, a button that is not glowing is left blank. There must be no more pages
     * than dockSlots entries.
     */
    private void updateIcons(boolean glow) {
    	highlighted = glow;

    	int count = getChildCount();

    	for (int i = 0; i < count; i++) {
    		BubbleTextView button = (BubbleTextView) dockSlots[i];

    		if (!glow && !slotsReady) {
    			button.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
    			button.setRotatingIcon(null);
    		} else if (glow) {
    			button.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
    			button.setRotatingIcon(spinnerDrawable);
    		} else {
    			button.setCompoundDrawablesWithIntrinsicBounds(null, idleIcon, null, null);
    			button.setRotatingIcon(null);
    		}

    		button.invalidate();
    	}
    }
    
    public void showHighlight() {
    	updateIcons(true);
    }
    
    public void hideHighlight() {
    	updateIcons(false);
    }
    
	/**
	 * Places an item on the page given by a container id, the inverse of toContainerId: -1, -2 and
	 * -3 select pages 0, 1 and 2. Any other id, an item that is neither a shortcut nor a folder,
	 * or a cellX outside 0–3 is dropped without error.
	 */
	public void addItem(ItemInfo item, int location) {

		boolean isFolder = false;
		int screenId;

		if (location == -1) {
			screenId = 0;
		} else if (location == -2) {
			screenId = 1;
		} else if (location == -3) {
			screenId = 2;
		} else {
			return;
		}

		DockScreen screen = (DockScreen) getChildAt(screenId);

		View view;

		if (item instanceof ShortcutInfo) {
			view = createShortcutView(screen, (ShortcutInfo) item);
		} else if (item instanceof UserFolderInfo) {
			view = createFolderView(screen, item, false);
			isFolder = true;
		} else {
			return;
		}

		int index = item.cellX;
		if (index >= 0 && index < 4) {
			screen.addToSlot(view, index, isFolder);
		}
	}

	/**
	 * Chooses the gesture: a move past the touch slop along the dock's axis starts paging, while a
	 * move across it toward the top (horizontal dock) or the left (vertical dock) starts swipe-out
	 * mode. Once a mode is set, events are taken from the children.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {

		// No gestures are handled while the workspace is locked or all apps are shown; children
		// get every event.
		boolean preventScrolling = launcher.isWorkspaceLocked();
		boolean aboutToTransition = launcher.isAllAppsVisible();

		if (preventScrolling || aboutToTransition) {
			return false;
		}

		final int action = ev.getAction();

		if (action == MotionEvent.ACTION_MOVE && touchMode != 0) {
			return true;
		}

		trackVelocity(ev);

		switch (action & MotionEvent.ACTION_MASK) {

		case MotionEvent.ACTION_DOWN: {

			final float x = ev.getX(), y = ev.getY();
			lastTouchX = x;
			lastTouchY = y;
			activePointerId = ev.getPointerId(0);
			canLongPress = true;

			// A touch that lands during a page scroll resumes paging at once and catches the
			// moving page; with one screen this never happens.
			touchMode = (screenCount != 1 && !scroller.isFinished()) ? SCROLL_POINTER_LOST
			        : 0;

			break;
		}

		case MotionEvent.ACTION_MOVE: {
			final int index = ev.findPointerIndex(activePointerId);

			if (index >= 0) {
				final float x = ev.getX(index);
				final float y = ev.getY(index);
				final int dx = (int) Math.abs(x - lastTouchX);
				final int dy = (int) Math.abs(y - lastTouchY);
				final int slop = touchSlop;
				final boolean xMoved = dx > slop;
				final boolean yMoved = dy > slop;

				if (!xMoved && !yMoved) {
					break;
				}

				if (isHorizontal()) {
					if (xMoved) {
						touchMode = SCROLL_POINTER_LOST;
						lastTouchX = x;

						// Easing starts from the visible position, so the pages don't jump when
						// paging begins.
						targetScrollX = mScrollX;
						lastScrollTime = System.nanoTime() / 1.0E9F;

						// Tabs are hidden while paging; dispatchDraw draws the current one itself
						// and shows them all again once idle.
						setSlotsHidden(true);

					} else if ((yMoved) && (y < lastTouchY)) {
						touchMode = SCROLL_STATE_FLINGING;
					}
				} else {
					if (yMoved) {

						touchMode = SCROLL_POINTER_LOST;
						lastTouchY = y;

						targetScrollY = mScrollY;
						lastScrollTime = System.nanoTime() / 1.0E9F;

						setSlotsHidden(true);

					} else if ((xMoved) && (x < lastTouchX)) {
						touchMode = SCROLL_STATE_FLINGING;
					}
				}

				// The first movement past the slop cancels the pending long press once, and also
				// dismisses a bubble menu.
				if (canLongPress) {
					canLongPress = false;
					getChildAt(getCurrentIndex()).cancelLongPress();
				}

				// Any move past the slop dismisses an open bubble menu, such as the one startDrag
				// shows.
				dragController.dismissBubbleMenu();
			}

			break;
		}

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL: {
			touchMode = 0;
			activePointerId = -1;
			canLongPress = false;
			recycleVelocityTracker();
			break;
		}
		}

		return touchMode != 0;
	}

    /**
     * Handles the gesture chosen by the interceptor: paging moves the target scroll, which
     * computeScroll follows; release settles on a page; swipe mode reports onDockSwipedOut.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        if (launcher.isWorkspaceLocked()) {
            // Ignore the touch event.
            return false;
        }

        // With all apps open, any scroll is stopped and the dock settles back on the current page,
        // and the event is not consumed.
        if (launcher.isAllAppsVisible()) {

            if (!scroller.isFinished()) {
                scroller.abortAnimation();
            }

            snapToPage(currentPage);

            return false;
        }

        trackVelocity(ev);

        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:

            if (!scroller.isFinished()) {
                scroller.abortAnimation();
            }

            lastTouchX = ev.getX();
            lastTouchY = ev.getY();
            activePointerId = ev.getPointerId(0);
            break;

        case MotionEvent.ACTION_MOVE:

            if (touchMode == SCROLL_POINTER_LOST) {

                final int pointerIndex = ev.findPointerIndex(activePointerId);
            
                if (pointerIndex >= 0) {

            		if (isHorizontal()) {
            			final float x = ev.getX(pointerIndex);
            			// Moving the finger left raises the target, revealing the next page. Moves
            			// under one pixel don't update lastTouchX, so they build up until they
            			// reach a pixel.
            			final float dx = lastTouchX - x;

            			if (Math.abs(dx) >= 1.0F) {
            				targetScrollX += dx;
            				lastScrollTime = (System.nanoTime() / 1.0E9F);
            				invalidate();
            				lastTouchX = x;
            			} else {
            				awakenScrollBars();
            			}

            		} else {

            			final float y = ev.getY(pointerIndex);
            			final float dy = lastTouchY - y;

            			if (Math.abs(dy) >= 1.0F) {
            				targetScrollY += dy;
            				lastScrollTime = (System.nanoTime() / 1.0E9F);
            				invalidate();
            				lastTouchY = y;
            			} else {
            				awakenScrollBars();
            			}
            		}
                }

            } else if (touchMode == SCROLL_STATE_FLINGING) {

            	final int pointerIndex = ev.findPointerIndex(activePointerId);

            	if (pointerIndex >= 0) {

                    if (isHorizontal()) {
                        // Swipe-out fires as soon as the pointer leaves the dock through its top
                        // edge (its left edge when vertical).
                        if (ev.getY(pointerIndex) < 0.0F) {
                            launcher.onDockSwipedOut(this);
                        }
            		} else {
            			if (ev.getX(pointerIndex) < 0.0F) {
                            launcher.onDockSwipedOut(this);
            			}
            		}
            	}
            }
            break;
            
        case MotionEvent.ACTION_UP:

            if (touchMode == SCROLL_POINTER_LOST) {

                final VelocityTracker tracker = velocityTracker;
                tracker.computeCurrentVelocity(1000, maxFlingVelocity);

            	int velocity;
            	int whichPage;
            	float followThreshold;

            	if (isHorizontal()) {

            		velocity = (int) tracker.getXVelocity(activePointerId);

            		final int width = getWidth();
            		// whichPage is the nearest page: width 480 and scrollX 700 give (700 + 240) /
            		// 480 = 1.
            		whichPage = (mScrollX + (width / 2)) / width;
            		followThreshold = mScrollX / (float) width;

            	} else {

            		velocity = (int) tracker.getYVelocity(activePointerId);

            		final int height = getHeight();
            		whichPage = (mScrollY + (height / 2)) / height;
            		followThreshold = mScrollY / (float) height;
            	}

            	// A positive velocity over 600 px/s goes back one page, but only if the scroll
            	// already sits before whichPage. Example: currentPage 1, width 480, scrollX 400
            	// give whichPage 1, followThreshold 0.83 and bound 0, so the result is page 0. At
            	// scrollX 500, followThreshold is 1.04 and the page stays 1.
            	if (velocity > 600 && currentPage > 0) {

            		// Fling hard enough to move to the previous page.
            		// Don't fling across more than one screen at a time.
            		final int bound = followThreshold < whichPage ? currentPage - 1
            		        : currentPage;

            		scrollToPage(Math.min(whichPage, bound), velocity, true);

            	} else if (velocity < -600 && currentPage < getChildCount() - 1) {

            		// Fling hard enough to move to the next page.
            		// Don't fling across more than one screen at a time.
            		final int bound = followThreshold > whichPage ? currentPage + 1
            		        : currentPage;

            		scrollToPage(Math.max(whichPage, bound), velocity, true);

            	} else {
            		scrollToPage(whichPage, 0, true);
            	}

            } else if (touchMode == SCROLL_STATE_FLINGING) {

                final VelocityTracker velocityTracker = this.velocityTracker;
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);

                if (isHorizontal()) {
                    final int yVelocity = (int) velocityTracker.getYVelocity(activePointerId);

                    // An upward fling faster than 600 px/s also counts as a swipe-out, even if the
                    // pointer stayed inside.
                    if (yVelocity < -600) {
    					launcher.onDockSwipedOut(this);
    				}

                } else {
                    final int xVelocity = (int) velocityTracker.getXVelocity(activePointerId);

                    if (xVelocity < -600) {
    					launcher.onDockSwipedOut(this);
    				}
                }
            }

            // Every release ends the gesture and frees the tracker, whatever the mode.
            touchMode = 0;
            activePointerId = -1;
            recycleVelocityTracker();

            break;

        case MotionEvent.ACTION_CANCEL:

            // A cancelled paging gesture settles on the nearest page without fling velocity.
            if (touchMode == SCROLL_POINTER_LOST) {

            	if (isHorizontal()) {
            		final int width = getWidth();
            		final int whichPage = (mScrollX + (width / 2)) / width;

            		scrollToPage(whichPage, 0, true);
            	} else {
            		final int height = getHeight();
            		final int whichPage = (mScrollY + (height / 2)) / height;

            		scrollToPage(whichPage, 0, true);
            	}
            }

            touchMode = 0;
            activePointerId = -1;
            recycleVelocityTracker();

            break;
        }

        // Always consumes, so a gesture that reaches here stays with the dock.
        return true;
    }

    /**
     * Obtains the tracker lazily on the first event of a gesture; recycleVelocityTracker releases
     * it on up or cancel.
     */
    private void trackVelocity(MotionEvent ev) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }

        velocityTracker.addMovement(ev);
    }

    private void recycleVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    /**
     * Animated scroll to a page with the interpolator reset; used for edge scrolling during drags
     * and for returning to the current page.
     */
    void snapToPage(int whichPage) {
    	scrollToPage(whichPage, 0, false);
    }

    /**
     * Starts the scroller from the last requested position, so an overscrolled drag also settles.
     * Duration starts at (pages + 2) × 100 ms and is clamped to 350–500 ms. One page with no
     * velocity gives 300 + 100 = 400; at 2500 px/s it is 300 + 300 × 0.4 = 420; a slower 600 px/s
     * fling gives 300 + 500, which is cut to 500.
     */
    private void scrollToPage(int whichPage, int velocity, boolean settle) {

        final int n = getChildCount();
        whichPage = Math.max(0, Math.min(whichPage, n - 1));

        pendingPage = whichPage;

        final View focusedChild = getFocusedChild();

        // Focus is dropped only when leaving the page that holds it, so it doesn't stay on a page
        // that scrolls away.
        if (focusedChild != null && whichPage != currentPage
                && focusedChild == getChildAt(getCurrentIndex())) {
            focusedChild.clearFocus();
        }

        final int pageDelta = Math.max(1, Math.abs(whichPage - currentPage));

        final int dx = isHorizontal() ? (whichPage * getWidth() - lastScrollX) : (whichPage
                * getHeight() - lastScrollY);

        int duration = (pageDelta + 2) * 100;

        if (!scroller.isFinished()) {
            scroller.abortAnimation();
        }

        // A settle after a touch passes the page distance to the interpolator; snaps reset it
        // instead.
        if (settle) {
            scrollInterpolator.setDuration(pageDelta);
        } else {
        	scrollInterpolator.reset();
        }

        velocity = Math.abs(velocity);

        if (velocity > 0) {
            duration += (duration / (velocity / 2500.0F)) * 0.4F;
        } else {
            duration += 100;
        }

        duration = duration < 350 ? 350 : duration > 500 ? 500 : duration;

        awakenScrollBars(duration);

        if (isHorizontal()) {
            scroller.startScroll(lastScrollX, 0, dx, 0, duration);
        } else {
            scroller.startScroll(0, lastScrollY, 0, dx, duration);
        }

        invalidate();
    }

	public boolean isHomePage() {
		return homePage == currentPage;
	}
	
	/**
	 * Returns to the home page, either animated with the tabs hidden or at once with currentPage
	 * updated immediately, then gives that page focus.
	 */
	void selectCurrentScreen(boolean animate) {

		int newPage = getTargetIndex();

    	if (animate) {

    	    setSlotsHidden(true);

    		snapToPage(newPage);

    	} else {

    		if (isHorizontal()) {
    			scrollTo(getWidth() * newPage, 0);
    		} else {
    			scrollTo(0, getHeight() * newPage);
    		}

    		currentPage = newPage;
    	}

        getChildAt(newPage).requestFocus();
    }

    /**
     * The text is cleared so the dock shows icons only; every shortcut shares the launch and drag
     * listeners.
     */
    public View createShortcutView(ViewGroup parent, ShortcutInfo info) {
        LauncherApplication app = (LauncherApplication) getContext().getApplicationContext();
        IconCache iconCache = app.getIconCache();
        ShortcutIcon button = ShortcutIcon.createIcon(
                R.layout.pfs_rtd_application, launcher, parent,
                info, info.getIcon(iconCache));

        button.setFocusable(true);
        button.setOnClickListener(clickListener);
        button.setOnLongClickListener(longClickListener);
        button.setTag(info);

        button.setText("");
        return button;
    }

	/**
	 * Returns a dock folder icon for a user folder (copied when copy is set), or for a menu folder
	 * turned into a new user folder with one shortcut per application; returns null for anything
	 * else.
	 */
	public View createFolderView(ViewGroup parent, Object info, boolean copy) {
		UserFolderInfo folderInfo;

		if (info instanceof UserFolderInfo) {

			folderInfo = (UserFolderInfo) info;

			// With copy set, the dock mode and span written below go to the copy and leave the
			// dragged item's info untouched; createDragBitmap passes true.
			if (copy) {
				UserFolderInfo copiedInfo = new UserFolderInfo(folderInfo);
        		for (ShortcutInfo si : (ArrayList<ShortcutInfo>) folderInfo.getItems()) {
        			copiedInfo.addItem(si);
        		}

        		folderInfo = copiedInfo;
        	}

        } else if (info instanceof MenuFolderInfo) {

        	folderInfo = new UserFolderInfo();

			MenuFolderInfo sourceInfo = (MenuFolderInfo) info;
        	folderInfo.title = sourceInfo.title;
        	folderInfo.borderColor = sourceInfo.borderColor;

        	for (ApplicationInfo application : (ArrayList<ApplicationInfo>) sourceInfo.items) {
        		folderInfo.addItem(new ShortcutInfo(application));
        	}

        } else {
        	return null;
		}

		// Every dock folder is forced into folder mode 1 with a 1×1 span.
		folderInfo.folderMode = 1;
		folderInfo.spanX = 1;
		folderInfo.spanY = 1;

		View folder = ExpandableFolderIcon.createIcon(R.layout.pfs_rtd_folder,
				launcher, parent, folderInfo);
		folder.setClickable(true);
		return folder;
    }

	void setLauncher(Launcher launcher) {
		this.launcher = launcher;
	}

	public View getCurrentSlotView() {
		return dockSlots[getCurrentIndex()];
	}

	/**
	 * Maps a page number to a child index: unchanged when horizontal, mirrored when vertical, so
	 * page 0 of three is child 2.
	 */
	public int getCurrentIndex() {
		int currIndex = currentPage;

		if (isHorizontal() == false) {
			currIndex = (getChildCount() - 1) - currIndex;
		}

		return currIndex;
	}
	
	/**
	 * Same mapping, applied to the home page.
	 */
	public int getTargetIndex() {
		int targetIndex = homePage;

		if (isHorizontal() == false) {
			targetIndex = (getChildCount() - 1) - targetIndex;
		}

		return targetIndex;
	}
	
	/**
	 * During a page scroll this uses the destination page, so drag hit tests already aim at the
	 * page that will be shown.
	 */
	private int getVisibleIndex() {
		int visibleIndex = scroller.isFinished() ? currentPage : pendingPage;

		if (isHorizontal() == false) {
			visibleIndex = (getChildCount() - 1) - visibleIndex;
		}

		return visibleIndex;
	}
	
	/**
	 * Child index of the page recorded when the drag started.
	 */
	private int getSavedIndex() {
		int savedIndex = savedPage;

		if (isHorizontal() == false) {
			savedIndex = (getChildCount() - 1) - savedIndex;
		}

		return savedIndex;
	}
	
	/**
	 * Starts a move drag of the slot container rather than the icon, and shows a one-item bubble
	 * menu at the container's screen rectangle: the app-mode option for a shortcut whose component
	 * isn't locked, otherwise delete.
	 */
	public void startDrag(View view, ItemInfo info) {

		dragItemInfo = info;
		draggedView = view;
		dragCellIndex = info.cellX;
		
		View parent =  (View) view.getParent();
		dragParentView = parent;
		
		dragController.startDrag(parent, this, info, DragController.DRAG_ACTION_MOVE, true);
		
		final ArrayList<BubbleMenuView.BubbleMenuItem> items = new ArrayList<BubbleMenuView.BubbleMenuItem>(1);
		
		final BubbleMenuView.BubbleMenuItem applyLock;
		
		if ((info instanceof ShortcutInfo))
		{
			final ShortcutInfo si = (ShortcutInfo) info;
			final LauncherApplication la = (LauncherApplication) launcher.getApplication();
			
			if (si == null || si.intent == null || la.lockSettings.isLocked(si.intent.getComponent())) 
			{
				applyLock = null;
			} else {
				applyLock = new BubbleMenuView.BubbleMenuItem();
				applyLock.icon = getResources().getDrawable(R.drawable.launching_lock);
				applyLock.data = new Object[] {si.intent, si};
				applyLock.title = getResources().getString(R.string.v_app_mode_apply);
				applyLock.clickListener = new BubbleMenuView.OnBubbleMenuItemClickListener() {
										
					public void onItemClick(BubbleMenuView.BubbleMenuItem item) {
						launcher.applyAppMode((Intent) item.data[0], item.data[1]);
					}
					
				};
			}
		}
		else 
		{
			applyLock = null;
		}
		
		final BubbleMenuView.BubbleMenuItem deletion = new BubbleMenuView.BubbleMenuItem();
		deletion.title = getResources().getString(R.string.delete);
		deletion.icon = getResources().getDrawable(R.drawable.ic_launching_uninstall);
		deletion.data = new Object[] { parent, parent.getTag() };
		
		deletion.clickListener = new BubbleMenuView.OnBubbleMenuItemClickListener() {

			// The menu data holds the container and its tag as they were when the menu was built,
			// so the deletion acts on that slot.
			public void onItemClick(BubbleMenuView.BubbleMenuItem item) {
				Launcher launcher = DockBar.this.launcher;

				View itemView = (View) item.data[0];
				ItemInfo itemInfo = (ItemInfo) item.data[1];

				if (itemInfo.container != -1L) {

					DockScreen screen = (DockScreen) itemView.getParent();

					if (screen == null) {
						Log.e("Launcher.DockBar",
						        "Because parent is a null, itemView can't be removed.");
						return;
					}

					if (itemInfo instanceof UserFolderInfo) {
						UserFolderInfo folderInfo = (UserFolderInfo) itemInfo;
						LauncherModel.deleteFolder(launcher, folderInfo);
						launcher.removeFolder(folderInfo);
					}

					int index = itemInfo.cellX;

					screen.collapseSlot(index);

					LauncherModel.deleteItem(launcher, itemInfo);
				}

			}
		};
		
		if (applyLock == null) {
			items.add(deletion);
		} else {
			items.add(applyLock);
		}

		parent.getLocationOnScreen(Utilities.tempCoords);
		Utilities.dstRect.set(Utilities.tempCoords[0], Utilities.tempCoords[1],
				Utilities.tempCoords[0] + parent.getWidth(), Utilities.tempCoords[1] + parent.getHeight());

		dragController.showBubbleMenu(items, Utilities.dstRect, false);

		// Recorded after the drag has started, so later lookups find the source page through
		// getSavedIndex.
		savedPage = currentPage;
	}
	
	/**
	 * A slot takes a drop if it is empty, is the dragged item's own slot, or holds a shortcut; a
	 * slot tagged with anything else refuses it.
	 */
	private boolean isAcceptableView(View view) {

		Object tag = view.getTag();

		return (tag == placeholderTag) || (view == dragParentView)
		        || (tag != null && (tag instanceof ShortcutInfo));
	}
	
	/**
	 * Only item types 0, 1, 5 and 6 are accepted; the first slot of the visible page whose hit
	 * rectangle holds the point decides.
	 */
	@Override
	public boolean acceptDrop(DragSource source, int x, int y, int cell_x,
			int cell_y, DragView mDragView, Object dragInfo) {

		ItemInfo item = (ItemInfo) dragInfo;

		switch (item.itemType) {

		case 0:
		case 1:
		case 5:
		case 6:
			break;

		default:
			return false;
		}

		DockScreen dockScreen = (DockScreen)getChildAt(getVisibleIndex());
		for (int i = 0, count = dockScreen.getChildCount(); i < count; i++) {

			View view = dockScreen.getChildAt(i);
			Rect hit = Utilities.srcRect;
			view.getHitRect(hit);

			if (hit.contains(x, y)) {
				return isAcceptableView(view);
			}

		}

		return false;
    }


	/**
	 * Fills and returns the given rectangle (a new one if null) with the hit slot's bounds, moved
	 * to screen coordinates by adding this view's screen position. Returns null when no acceptable
	 * slot is under the point.
	 */
	public Rect computeDropRect(DragSource source, int x, int y, int cell_x,
	        int cell_y, DragView dragView, Object dragInfo, Rect rect) {

		if (rect == null) {
			rect = new Rect();
		}

		DockScreen dockScreen = (DockScreen)getChildAt(getVisibleIndex());

		for (int i = 0, count = dockScreen.getChildCount(); i < count; i++)
		{
			View view = dockScreen.getChildAt(i);
			view.getHitRect(rect);

			if (rect.contains(x, y) && isAcceptableView(view)) {
					getLocationOnScreen(Utilities.tempCoords);
					int left = Utilities.tempCoords[0] + view.getLeft();
					int top = Utilities.tempCoords[1] + view.getTop();

					rect.offsetTo(left, top);

					return rect;
			}
		}

		return null;
	}
	
	/**
	 * Renders the ghost: a fresh icon for the dragged item inside an offscreen DockSlot, measured
	 * exactly to the hit slot's size. That size is stored as the drag view's drag info, which
	 * later steps read as CellLayout.LayoutParams.
	 */
	public Bitmap createDragBitmap(DragSource source, int x, int y, int cell_x,
			int cell_y, DragView dragView, Object dragInfo) {

		ItemInfo item = (ItemInfo) dragInfo;

		switch (item.itemType) {

		case 0:
		case 1:
		case 5:
		case 6:
			break;

		default:
			return null;
		}

		Rect hit = Utilities.srcRect;
		
		DockScreen dockScreen = (DockScreen)getChildAt(getVisibleIndex());
		for (int i = 0, count = dockScreen.getChildCount(); i < count; i++)
		{
			View view = dockScreen.getChildAt(i);
			view.getHitRect(hit);

			if (!hit.contains(x, y) || !isAcceptableView(view)) {
				continue;
			}

			View iconView;
			switch (item.itemType) {

			case 0:
			case 1:
				// An application dragged from outside the dock is first turned into a
				// ShortcutInfo.
				iconView = createShortcutView(dockScreen,
						(ShortcutInfo) (item.container == -1L && item instanceof ApplicationInfo
								? new ShortcutInfo((ApplicationInfo) item) : item));
				break;

			case 5:
			case 6:
				iconView = createFolderView(dockScreen, item, true);
				break;

			default:
				return null;
			}

			DockScreen$DockSlot slotImage =
				new DockScreen$DockSlot(getContext());

			ViewGroup.LayoutParams params = iconView.getLayoutParams();
			slotImage.addView(iconView, dockScreen.createSlotLayoutParams(params));
			
			int wspec = View.MeasureSpec.makeMeasureSpec(view.getWidth(), View.MeasureSpec.EXACTLY);
			int hspec = View.MeasureSpec.makeMeasureSpec(view.getHeight(), View.MeasureSpec.EXACTLY);
			slotImage.measure(wspec, hspec);
			slotImage.layout(0, 0,
					slotImage.getMeasuredWidth(), slotImage.getMeasuredHeight());

			CellLayout.LayoutParams cllp =
				new CellLayout.LayoutParams(params);
			cllp.width = slotImage.getWidth();
			cllp.height = slotImage.getHeight();
			dragView.setDragInfo(cllp);

			return Utilities.createViewBitmap(slotImage);
		}

		return null;
	}
	
	/**
	 * Centres the scaled drag view over the ghost: a scaled width of 120 over a 100 px slot gives
	 * (120 − 100) / 2 = 10, so pixelX 50 becomes an offset of 40. Returns the view onDragEnter
	 * chose, or null if there is none.
	 */
	@Override
	public View findDropView(DragSource source, int x, int y, int cell_x,
			int cell_y, DragView mDragView, Object dragInfo) {

		Object infoObject = mDragView.getDragInfo();

		if (infoObject == null || dropTargetView == null) {
			return null;
		}

		CellLayout.LayoutParams lp = (CellLayout.LayoutParams) infoObject;
		float dragScaleX = (float) mDragView.getScaledWidth();
		float dragScaleY = (float) mDragView.getScaledHeight();

		int width = (int) ((dragScaleX - lp.width) / 2.0F + 0.5F);
		int height = (int) ((dragScaleY - lp.height) / 2.0F + 0.5F);

		mDragView.setTouchOffset(lp.pixelX - width, lp.pixelY - height);

		invalidate();

		return dropTargetView;
	}
	
	/**
	 * Saves the controller's scroll state, which onDrop restores, and makes the dock the drag
	 * scroller with an edge area one button cell wide. It then shows a ghost over the slot under
	 * the pointer, or clears the ghost and drag info if there is no slot or no bitmap could be
	 * made.
	 */
	@Override
	public void onDragExit(DragSource source, int x, int y, int cell_x,
			int cell_y, DragView mDragView, Object dragInfo) {

		dragController.saveScrollState();

		Resources res = getResources();
		int side = res.getDimensionPixelSize(R.dimen.button_cell_size);

		dragController.setDragScroller(this, side, false);

		dragging = true;
		dropTargetView = null;

		Rect dstRect = computeDropRect(source, x, y, cell_x, cell_y, mDragView, dragInfo, Utilities.dstRect);

		if (dstRect == null) {
			mDragView.setGhostBitmap(null, false);
			mDragView.setDragInfo(null);
		} else {

			int left = dstRect.left;
			int top = dstRect.top;

			Bitmap bitmap = createDragBitmap(source, x, y, cell_x, cell_y, mDragView, dragInfo);

			if (bitmap == null) {
				mDragView.setGhostBitmap(null, false);
				mDragView.setDragInfo(null);
			} else {
				CellLayout.LayoutParams lp = (CellLayout.LayoutParams) mDragView.getDragInfo();
				// pixelX/pixelY keep the ghost's screen position for findDropView.
				lp.pixelX = left;
				lp.pixelY = top;

				mDragView.setGhostBitmap(bitmap, false);
				mDragView.showGhost(left, top, true);

				if (bitmap != null) {
					mDragView.setDragBitmap(bitmap);
					bitmap.recycle();
				}
			}
		}
	}
	
	/**
	 * Removes the ghost only if one was set up, then undoes onDragExit's scroll state and drag
	 * flag.
	 */
	@Override
	public void onDrop(DragSource source, int x, int y, int cell_x, int cell_y,
			DragView mDragView, Object dragInfo) {

		if (mDragView.getDragInfo() != null) {
			mDragView.setGhostBitmap(null, true);
		}

		dragController.restoreScrollState();

		dragging = false;
	}
	
	/**
	 * Does nothing while no acceptable slot is under the pointer or a page scroll is still
	 * running. Otherwise it moves the existing ghost, or builds it the first time a slot is
	 * reached.
	 */
	@Override
	public void onDragOver(DragSource source, int x, int y, int cell_x,
			int cell_y, DragView mDragView, Object dragInfo) {

		Rect dstRect = computeDropRect(source, x, y, cell_x, cell_y, mDragView,	dragInfo, Utilities.dstRect);

		if (dstRect == null || scroller.computeScrollOffset()) {
			return;
		}

		CellLayout.LayoutParams lp = (CellLayout.LayoutParams) mDragView.getDragInfo();

		if (lp != null) {
			lp.pixelX = dstRect.left;
			lp.pixelY = dstRect.top;
			mDragView.moveGhostTo(dstRect.left, dstRect.top, true);
		} else {
			Bitmap bitmap = createDragBitmap(source, x, y, cell_x, cell_y, mDragView, dragInfo);
			mDragView.setGhostBitmap(bitmap, false);

			lp = (CellLayout.LayoutParams) mDragView.getDragInfo();
			
			if (lp != null) {
				lp.pixelX = dstRect.left;
				lp.pixelY = dstRect.top;

				mDragView.showGhost(dstRect.left, dstRect.top, true);
			}

			if (bitmap != null) {
				mDragView.setDragBitmap(bitmap);
				bitmap.recycle();
			}
		}

		invalidate();
	}
	
	/**
	 * Acts on the first slot of the visible page under the point. An empty slot gets a new view
	 * for the item, and the item's own slot marks the drop as handled. An occupied slot is
	 * swapped: its occupant is sent back where the dragged item came from, then the dragged item
	 * takes the slot. Each placement is written through LauncherModel.moveItem with the page's
	 * toContainerId id and the slot index.
	 */
	@Override
	public void onDragEnter(DragSource source, int x, int y, int cell_x,
			int cell_y, DragView mDragView, Object dragInfo) {

		int visibleIndex = getVisibleIndex();
		int visibleId = toContainerId(visibleIndex);
		DockScreen dockScreen = (DockScreen)getChildAt(visibleIndex);

		for (int i = 0, count = dockScreen.getChildCount(); i < count; i++)
		{
			View view = dockScreen.getChildAt(i);
			Rect hit = Utilities.srcRect;
			view.getHitRect(hit);

			if (!hit.contains(x, y)) {
				continue;
			}

			int[] coords = Utilities.tempCoords;
			// The occupant's view, captured before the slot changes.
			View sourceView = dockScreen.getTopChildAt(i);
			view.getLocationOnScreen(coords);
			int left = coords[0];
			int top = coords[1];

			if (view.getTag() == placeholderTag) {

				ItemInfo item2 = (ItemInfo) dragInfo;
				View shortcutView;
				boolean asFolder;

				switch (item2.itemType) {

				case 0:
				case 1:

					if (item2.container == -1L && item2 instanceof ApplicationInfo) {
						item2 = new ShortcutInfo((ApplicationInfo) item2);
					}

					shortcutView = createShortcutView(dockScreen, (ShortcutInfo) item2);
					asFolder = false;
					break;

				case 5:
				case 6:
					shortcutView = createFolderView(dockScreen, item2, false);
					// Uses the info that createFolderView attached, which for a menu folder is a
					// newly built user folder.
					item2 = (UserFolderInfo) shortcutView.getTag();
					asFolder = true;
					break;

				default:
					throw new IllegalStateException(
					        "Unknown item type: "
					                + item2.itemType);
				}

				shortcutView.setOnLongClickListener(longClickListener);
				dockScreen.addToSlot(shortcutView, i, asFolder);

				LauncherModel.moveItem(getContext(), item2,
				        -100L, visibleId, i, 0);

				if (item2 instanceof UserFolderInfo) {

					UserFolderInfo folderInfo = (UserFolderInfo) item2;
					for (ShortcutInfo si : (ArrayList<ShortcutInfo>) folderInfo
					        .getItems()) {
						// Folder contents are filed under the folder's itemId so they follow it.
						LauncherModel.moveItem(launcher, si,
						        folderInfo.itemId, 0, 0, 0);
					}
				}

				dropTargetView = shortcutView;

			} else if (view == dragParentView) {

				// The item came back to its own slot, so onDropCompleted must keep the source
				// view.
				dropHandled = true;
				dropTargetView = view;

			} else {

				ItemInfo dragInfo2 = (ItemInfo) dragInfo;
				ItemInfo dropInfo = (ItemInfo) view.getTag();

				View shortcutView;
				boolean asFolder;

				switch (dragInfo2.itemType) {

				case 0:
				case 1:

					if (dragInfo2.container == -1L && dragInfo2 instanceof ApplicationInfo) {
						dragInfo2 = new ShortcutInfo((ApplicationInfo) dragInfo2);
					}

					shortcutView = createShortcutView(dockScreen, (ShortcutInfo) dragInfo2);
					asFolder = false;
					break;

				case 5:
				case 6:
					shortcutView = createFolderView(dockScreen, dragInfo2, false);
					dragInfo2 = (UserFolderInfo) shortcutView.getTag();
					asFolder = true;
					break;

				default:
					throw new IllegalStateException(
					        "Unknown item type: "
					                + dragInfo2.itemType);
				}

				dockScreen.removeFromSlot(sourceView, i);

				Workspace workspace = launcher.getWorkspace();
				int screenIndex = launcher.getCurrentScreen();
				CellLayout layout = (CellLayout) workspace.getChildAt(screenIndex);

				// From the workspace, the occupant takes the dragged item's old cell and slides
				// there over 300 ms from the dock slot's screen position; marginLeft lines up the
				// start with the icon centred in its cell.
				if (source instanceof Workspace) {

					View introducedView;
					if ((dropInfo instanceof UserFolderInfo)) {
						UserFolderInfo folderInfo = (UserFolderInfo) dropInfo;

						ViewGroup screenView = (ViewGroup) workspace
						        .getChildAt(dragInfo2.screen);

						introducedView = ExpandableFolderIcon
								.createIcon(R.layout.pfs_folder,
										this.launcher, screenView, folderInfo);
					} else {
						introducedView = this.launcher.createShortcut((ShortcutInfo) dropInfo);
					}

					workspace.addInCurrentScreen(introducedView, dragInfo2.cellX,
					        dragInfo2.cellY, 1, 1, true);

					layout.cellToPixel(dragInfo2.cellX,
					        dragInfo2.cellY, coords);

					int innerLeft = coords[0];
					int innerTop = coords[1];

					layout.getLocationOnScreen(coords);
					innerLeft += coords[0];
					innerTop += coords[1];

					int marginLeft = (layout.getCellWidth() - view
					        .getMeasuredWidth()) / 2;
					int dx = left - innerLeft - marginLeft;
					int dy = top - innerTop;

					Animation anim = new TranslateAnimation(dx, 0, dy, 0);
					anim.setDuration(300);
					anim.setInterpolator(new DecelerateInterpolator());
					anim.setZAdjustment(1);

					introducedView.startAnimation(anim);

					LauncherModel.moveItem(getContext(), dropInfo,
					        -100L, screenIndex, dragInfo2.cellX,
					        dragInfo2.cellY);

				} else if (source instanceof DockBar) {

					// From another dock slot, the occupant goes to the dragged item's old slot on
					// the saved page. Its slide starts one slot size per index away: 100 px slots
					// with i = 3 and cellX 1 give dx = 200. Vertical offsets are passed negated.
					int savedIndex = getSavedIndex();
					DockScreen parentDock = (DockScreen)this.getChildAt(savedIndex);
					parentDock.addToSlot(sourceView, dragInfo2.cellX,
					        dropInfo instanceof UserFolderInfo);

					float dx = 0;
					float dy = 0;

					if (isHorizontal()) {
						dx = (view.getMeasuredWidth() * i)
								- (view.getMeasuredWidth() * dragInfo2.cellX);
					} else {
						dy = (view.getMeasuredHeight() * i)
								- (view.getMeasuredHeight() * dragInfo2.cellX);
					}

					Animation anim = new TranslateAnimation(dx, 0, -dy, 0);
					anim.setDuration(300);
					anim.setInterpolator(new DecelerateInterpolator());
					anim.setZAdjustment(1);

					parentDock.getChildAt(dragInfo2.cellX).startAnimation(anim);

					int srcId = toContainerId(savedIndex);

					LauncherModel.moveItem(getContext(), dropInfo,
					        -100L, srcId, dragInfo2.cellX,
					        0);

				} else if (source instanceof AllApps2D
						|| source instanceof Folder
						|| source instanceof ExpandableFolderIcon
						|| source instanceof ExpandableFolderIconContents
						|| source instanceof ExpandableFolderGridView
						|| source instanceof MenuFolderGridView) {

					// From all apps or a folder, the occupant goes to a free cell on the current
					// workspace screen; if none is found, it is deleted from the model instead.
					CellLayout.CellInfo cellInfo = new CellLayout.CellInfo();
					cellInfo.childIndex = screenIndex;

					if (findEmptyCell(cellInfo)) {

						View introducedView = this.launcher.createShortcut((ShortcutInfo) dropInfo);

						this.launcher.getWorkspace()
						        .addInCurrentScreen(introducedView, cellInfo.cellX,
						                cellInfo.cellY, 1, 1, true);

						layout.cellToPixel(cellInfo.cellX, cellInfo.cellY, coords);
						int innerLeft = coords[0];
						int innerTop = coords[1];

						layout.getLocationOnScreen(coords);
						innerLeft += coords[0];
						innerTop += coords[1];

						int marginLeft = (layout.getCellWidth() - view.getMeasuredWidth()) / 2;
						int dx = left - innerLeft - marginLeft;
						int dy = top - innerTop;

						Animation anim = new TranslateAnimation(dx, 0, dy, 0);
						anim.setDuration(300);
						anim.setInterpolator(new DecelerateInterpolator());
						anim.setZAdjustment(1);

						introducedView.startAnimation(anim);

						LauncherModel.moveItem(getContext(), dropInfo,
						        -100L, screenIndex,
						        cellInfo.cellX, cellInfo.cellY);

					} else {
						LauncherModel.deleteItem(this.launcher, dropInfo);
					}

				} else {
					throw new IllegalStateException(
					        "Unexpected drag source : "
					                + source);
				}

				// The dragged item takes slot i only after the occupant has been moved out.
				dockScreen.addToSlot(shortcutView, i, asFolder);

				LauncherModel.moveItem(getContext(), dragInfo2,
				        -100L, visibleId, i, 0);

				if (dragInfo2 instanceof UserFolderInfo) {
					UserFolderInfo folderInfo = (UserFolderInfo) dragInfo2;
					for (ShortcutInfo si : (ArrayList<ShortcutInfo>) folderInfo
					        .getItems()) {
						LauncherModel.moveItem(launcher, si,
						        folderInfo.itemId, 0, 0, 0);
					}
				}

				dropTargetView = shortcutView;
			}

			break;
		}

	}
	
	/**
	 * Looks for a free 1×1 cell and, on success, copies its coordinates into cellInfo.
	 */
	private boolean findEmptyCell(CellLayout.CellInfo cellInfo) {

		int[] sz = new int[2];

		boolean canPlace = canPlaceAt(cellInfo, sz, 1, 1);

		if (canPlace) {
			cellInfo.cellX = sz[0];
			cellInfo.cellY = sz[1];
		}

		return canPlace;
	}
	
	/**
	 * Tries the given CellInfo first, then the result of the workspace's findVacantCell(null).
	 */
	private boolean canPlaceAt(CellLayout.CellInfo cellInfo, int[] offset,
	        int spanX, int spanY) {

		return cellInfo.findVacantCell(offset, spanX, spanY)
				|| launcher.getWorkspace().findVacantCell((boolean[]) null)
		                .findVacantCell(offset, spanX, spanY);
	}

	
	/**
	 * Hides the dragged view and shows every page's slots again.
	 */
	@Override
	public void onDragEnd() {

		if (draggedView != null) {
			draggedView.setVisibility(View.GONE);
		}

		setItemsVisible(true);
	}
	
	/**
	 * On success, the dragged view is removed from its old slot on the saved page, unless the drop
	 * landed on that same slot. The drag state is then cleared for the next drag.
	 */
	@Override
	public void onDropCompleted(View target, DragView mDragView, boolean success) {

		DockScreen sourceDock = (DockScreen)getChildAt(getSavedIndex());
		if (success && !dropHandled && draggedView != null) {
			sourceDock.removeFromSlot(draggedView, dragCellIndex);
		}

		dropHandled = false;
		draggedView = null;
		dragParentView = null;
		dragItemInfo = null;
	}
	
	public void setDragController(DragController dragController) {

		this.dragController = dragController;

		int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			((DockScreen)getChildAt(i)).setDragController(this.dragController);
		}
	}
	
	public void resetSlots() {

		int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			((DockScreen)getChildAt(i)).collapseAll();
		}
	}
	
	/**
	 * Passes the package list to each page's removePackages.
	 */
	public void bindItems(ArrayList packages) {
		int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			((DockScreen)getChildAt(i)).removePackages(packages);
		}
	}
	
	/**
	 * The last child of each slot is its icon. Only application shortcuts (type 0, ACTION_MAIN,
	 * with a component) whose component is in packages get their icon reloaded from the icon
	 * cache; every slot is checked against every package.
	 */
	void refreshShortcutIconsFor(ArrayList packages) {

		int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {

			DockScreen row = (DockScreen)getChildAt(i);

			for (int j = 0, innerCount = row.getChildCount(); j < innerCount; j++) {

				ViewGroup indicator = (ViewGroup) row.getChildAt(j);
				View icon = indicator.getChildAt(indicator.getChildCount() - 1);
				Object tag = icon.getTag();

				if (tag == null || (tag instanceof ShortcutInfo) == false) {
					continue;
				}

				ShortcutInfo info = (ShortcutInfo) tag;
				Intent intent = info.intent;
				ComponentName name = intent.getComponent();

				if (info.itemType == 0 && Intent.ACTION_MAIN.equals(intent.getAction()) && name != null) {

					int innerCount2 = packages.size();

					for (int k = 0; k < innerCount2; k++) {

						ApplicationInfo application = (ApplicationInfo) packages.get(k);

						if (application.componentName.equals(name)) {
							
							info.setIconBitmap(iconCache.getIconForIntent(info.intent));

							if (icon instanceof TextView) {
								((TextView) icon)
								        .setCompoundDrawablesWithIntrinsicBounds(
								                null, new FastBitmapDrawable(
								                        info.getIcon(iconCache)),
								                null, null);
							} else {
								Log.e("Launcher.DockBar",
								        "TopFourZone.updateShortcuts : Unknow shortcut type. ICON NOT CHANGED");
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Like refreshShortcutIconsFor but without the package filter: every application shortcut
	 * reloads its icon.
	 */
	void refreshShortcutIcons() {
		
		int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			
			DockScreen row = (DockScreen)getChildAt(i);
			
			for (int j = 0, innerCount = row.getChildCount(); j < innerCount; j++) {
				
				ViewGroup indicator = (ViewGroup) row.getChildAt(j);
				View icon = indicator.getChildAt(indicator.getChildCount() - 1);
				Object tag = icon.getTag();
				
				if (tag == null || (tag instanceof ShortcutInfo) == false) {
					continue;
				}
				
				ShortcutInfo info = (ShortcutInfo) tag;
				Intent intent = info.intent;
				ComponentName name = intent.getComponent();
				
				if (info.itemType == 0 &&
						Intent.ACTION_MAIN.equals(intent.getAction()) && name != null) {
					info.setIconBitmap(iconCache.getIconForIntent(info.intent));
					
					if (icon instanceof TextView) {
						((TextView) icon).setCompoundDrawablesWithIntrinsicBounds(
								null, new FastBitmapDrawable(info.getIcon(iconCache)), null, null);
					} else {
						Log.e("Launcher.DockBar", "TopFourZone.updateShortcuts : Unknow shortcut type. ICON NOT CHANGED");
					}
				}
			}
		}
	}
	
	/**
	 * For each slot whose component equals target, type-0 main shortcuts store the bitmap as their
	 * icon and type-1 view shortcuts store it as a custom icon; the shown drawable is replaced in
	 * either case.
	 */
	public void updateShortcutIcon(ComponentName target, Bitmap icon) {

		int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {

			DockScreen row = (DockScreen)getChildAt(i);

			for (int j = 0, innerCount = row.getChildCount(); j < innerCount; j++) {

				ViewGroup indicator = (ViewGroup) row.getChildAt(j);
				View iconView = indicator.getChildAt(indicator.getChildCount() - 1);

				Object tag = iconView.getTag();
				if (tag == null || !(tag instanceof ShortcutInfo)) {
					continue;
				}

				ShortcutInfo info = (ShortcutInfo) tag;
				Intent intent = info.intent;
				ComponentName name = intent.getComponent();

				if (name != null && name.equals(target)) {

					if (info.itemType == 0 && Intent.ACTION_MAIN.equals(intent.getAction())) {
						info.setIconBitmap(icon);

					} else if (info.itemType == 1 && Intent.ACTION_VIEW.equals(intent.getAction())) {
						info.setCustomIcon(icon);
					}

					if (iconView instanceof TextView) {
						((TextView) iconView).setCompoundDrawablesWithIntrinsicBounds(null, new FastBitmapDrawable(icon), null, null);
					} else {
						Log.e("Launcher.DockBar", "TopFourZone.updateShortcuts : Unknow shortcut type. ICON NOT CHANGED");
					}
				}
			}
		}
	}

    /**
     * Edge scrolling during a drag follows the dock's axis: a vertical dock pages on
     * scrollRight/scrollLeft, a horizontal one on entering and leaving the scroll area.
     */
    @Override
	public void scrollRight() {

    	if (!isHorizontal()) {
    		snapToPage(currentPage + 1);
    	}
	}

    @Override
    public void onEnterScrollArea() {

    	if (isHorizontal()) {
    		snapToPage(currentPage - 1);
    	}
    }
    
    /**
     * In a vertical dock, leaving the area is passed on to the workspace.
     */
    @Override
    public void onExitScrollArea() {
    	
    	if (isHorizontal()) {
    		snapToPage(currentPage + 1);
    		
    	} else {
    		launcher.getWorkspace().onExitScrollArea();
    	}
    }

    @Override
	public void scrollLeft() {
    	
    	if (!isHorizontal()) {
    		snapToPage(currentPage - 1);
    	}
	}
    
    /**
     * Maps a child index to its container id, the inverse of addItem: 0 → -1, 1 → -2, anything
     * else → -3.
     */
    static int toContainerId(int index) {
		int id;

		if (index == 0) {
			id = -1;
		} else if (index == 1) {
			id = -2;
		} else {
			id = -3;
		}

		return id;
	}

	public void setItemsVisible(boolean visible) {

		int childCount = getChildCount();

		for (int i = 0; i < childCount; i++) {
			((DockScreen)getChildAt(i)).setSlotsVisible(visible);
		}

		invalidate();
	}

	/**
	 * The animation is started before the tab becomes invisible; a parent keeps drawing a child
	 * while its animation runs, so the tab animates out and then stays hidden.
	 */
	public void hideSlotsAnimated(Animation anim) {

		int childCount = dockSlots.length;
		for (int i = 0; i < childCount; i++) {
			View tab = (View) dockSlots[i].getParent();

			if (tab != null) {
				tab.startAnimation(anim);
				tab.setVisibility(INVISIBLE);
			}
		}
	}

	public void showSlotsAnimated(Animation anim) {
		
		int childCount = dockSlots.length;

		for (int i = 0; i < childCount; i++) {
			View tab = (View) dockSlots[i].getParent();

			if (tab != null) {
				tab.startAnimation(anim);
				tab.setVisibility(VISIBLE);
			}
		}
	}

	public void resetScreens() {

		int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			((DockScreen)getChildAt(i)).invalidateSlots();
		}
	}
	
	/**
	 * Matches tags by identity, not equals, and returns the top child of the matching slot.
	 */
	public View findViewByTag(Object tag) {

		int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {

			DockScreen screen = (DockScreen)getChildAt(i);

			for (int j = 0, innerCount = screen.getChildCount(); j < innerCount; j++) {

				View child = screen.getChildAt(j);

				if (child.getTag() == tag) {
					return screen.getTopChildAt(j);
				}

			}
		}

		return null;
	}

	/**
	 * The dock handle is raised too, so it stays above the dock.
	 */
	@Override
	public void bringToFront() {

		super.bringToFront();
		launcher.getDockHandle().bringToFront();
	}

	/**
	 * dispatchDraw calls this on every idle frame, so the early return keeps it cheap.
	 */
	public void setSlotsHidden(boolean hidden) {

		if (slotsHidden == hidden) {
			return;
		}

		int childCount = dockSlots.length;
		for (int i = 0; i < childCount; i++) {
			View tab = (View) dockSlots[i].getParent();
			tab.setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);
		}

		slotsHidden = hidden;
		
		invalidate();
	}

	public void startBlink() {

		if (blinkHandler != null) {
			blinkHandler.startFadeIn();
		}
	}

	/**
	 * Only modes 1 and 3 are taken; any other value is ignored. The layout request re-measures,
	 * which recomputes the scroll range and re-snaps to currentPage.
	 */
	public void setLayoutMode(int layoutMode) {

		if (screenCount == layoutMode) {
			return;
		}
			
		if (layoutMode == 1 || layoutMode == 3) {
			screenCount = layoutMode;
			needsLayout = true;
			requestLayout();
		}
	}

}
