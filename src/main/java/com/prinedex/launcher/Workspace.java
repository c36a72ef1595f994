package com.prinedex.launcher;

import android.app.WallpaperManager;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.StackView;
import android.widget.TextView;

import com.prinedex.theme.sskin.liveback.LiveBackView;
import com.prinedex.tiffany.widget.FlingScroller;
import com.prinedex.tiffany.widget.TFPositionMarker;
import com.prinedex.tiffany.widget.TouchGestureDetector;
import com.prinedex.tiffany.widget.TouchGestureListener;
import com.prinedex.tiffany.widget.Transformable;
import com.prinedex.launcher.widget.Search;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Stack;

import mobi.intuitit.android.widget.WidgetCellLayout;
import mobi.intuitit.android.widget.WidgetSpace;

public class Workspace extends WidgetSpace implements DragController.DragListener, DragScroller, DragSource, DropTarget {
    /**
     * Gates the vertical swipe in onInterceptTouchEvent: while false, a mostly vertical move never
     * enters TOUCH_STATE_SEARCH, so search is never opened or closed by a swipe. The flag is
     * static and shared by every instance.
     */
    public static boolean sDragScrollEnabled = false;
    /** The wallpaper stays still while the pages scroll (setting singlepage_wallpaper). */
    static boolean sSinglePageWallpaper = false;

    private static final float SCROLL_FRICTION = (float) (0.016 / Math.log(0.75));

    /**
     * Marks "no snap pending" in mNextScreen; computeScroll commits a new current screen only
     * while mNextScreen holds something else, then resets it to this value so the commit happens
     * once per snap.
     */
    private static final int INVALID_SCREEN = -1;

    /**
     * REST lets the page's children receive events; SCROLLING means the workspace owns a
     * horizontal page drag; SEARCH means a vertical swipe whose release speed decides whether
     * search opens or closes.
     */
    private static final int TOUCH_STATE_REST = 0;
    private static final int TOUCH_STATE_SCROLLING = 1;
    private static final int TOUCH_STATE_SEARCH = 2;

    /**
     * Pixels per second, because the velocity tracker is asked for units of 1000 (per second); a
     * horizontal release faster than 600 px/s moves one page in the fling's direction, and the
     * same limit decides a vertical search swipe.
     */
    private static final int SNAP_VELOCITY = 600;

    /**
     * Container values read from ItemInfo: an item whose container is NO_ID is converted from
     * ApplicationInfo when added and skipped when its screen is deleted, while CONTAINER_DESKTOP
     * marks an item placed directly on a page, not inside a folder.
     */
    private static final long NO_ID = -1L;
    private static final long CONTAINER_DESKTOP = -100L;

    /**
     * Item type codes switched on by addItemAt and createDragBitmap; a type without a case here
     * makes addItemAt throw IllegalStateException and makes createDragBitmap build no view for an
     * item dragged in from elsewhere.
     */
    private static final int ITEM_TYPE_APPLICATION = 0;
    private static final int ITEM_TYPE_SHORTCUT = 1;
    private static final int ITEM_TYPE_FOLDER = 2;
    private static final int ITEM_TYPE_USER_FOLDER = 5;
    private static final int ITEM_TYPE_MENU_FOLDER = 6;

    // View's protected state sets, readable by the switcher (Workspace$WorkspaceSwitcher).
    static final int[] EMPTY_STATE_SET = View.EMPTY_STATE_SET;
    static final int[] ENABLED_STATE_SET = View.ENABLED_STATE_SET;
    static final int[] PRESSED_STATE_SET = View.PRESSED_STATE_SET;
    static final int[] PRESSED_ENABLED_STATE_SET = View.PRESSED_ENABLED_STATE_SET;
    static final int[] SELECTED_STATE_SET = View.SELECTED_STATE_SET;

    static boolean sReordering = false;
    static boolean sLoading = false;

    /**
     * Given to each item added through addInScreen, except folders and dim layers, and to each
     * page by setOnLongClickListener; addViewToScreen does not apply it.
     */
    private OnLongClickListener mLongClickListener;
    Launcher mLauncher;
    private IconCache mIconCache;
    DragController mDragController;
    boolean mIgnoreTouch;
    private int mTouchSlop;
    private int mMaxFlingVelocity;
    /**
     * Works out the damped overscroll that scrollTo shows past either end; onMeasure gives it the
     * page width each time the workspace is measured.
     */
    private ScrollHelper mScrollHelper;

    /**
     * The raw scroll the finger or scroller asked for, which may lie outside 0..mMaxScrollX,
     * whereas mScrollX holds the damped visible value. scrollBy and each snap start from this
     * value so a rubber-banded edge moves back smoothly.
     */
    private int mUnboundedScrollX;
    /**
     * Largest scroll without overscroll, (pages - 1) * width, set in onMeasure; five pages of 480
     * px give 1920.
     */
    private int mMaxScrollX;
    /**
     * End point of the running snap animation; while the scroller runs, getPageRotation and
     * layoutDragViewOverCell measure from here so drag geometry refers to the destination page,
     * not the moving one.
     */
    private int mTargetScrollX;
    /**
     * Last wallpaper offset worked out in updateWallpaperOffsets, from 0 to 1; the animated
     * setCurrentScreen starts its scroll from the position this ratio implies.
     */
    private float mWallpaperScrollRatio;
    private float mLastScrollTime;
    private int mLastScrollX;

    private ScrollHelper$ScrollInterpolator mScrollInterpolator;
    /**
     * Auto-scroll mode, switched by setAutoScrollEnabled. While true, computeScroll reposts
     * mScrollChecker whenever the scroller is idle and makes search visible again after each
     * settled snap.
     */
    private boolean mScrollPending;
    /**
     * Unbounded scroll recorded by computeScroll while the finger drags the pages; a snap that
     * starts past an edge uses it as the starting point of the live background's edge motion.
     */
    private int mSavedScrollX;
    /**
     * Live background told about page count, current page, scroll offset and touches; each use
     * checks it for null.
     */
    LiveBackView mScrollListener;
    /**
     * Set by snapToScreenWithVelocity when a snap starts more than half a page past the last or
     * first page, and only while the live background reports ready; computeScroll then drives the
     * background out to one page beyond that end instead of following the pages back.
     */
    private boolean mScrollRightEdge;
    private boolean mScrollLeftEdge;

    /**
     * Page shown at rest. It changes only through setCurrentScreen, removeScreen or the commit in
     * computeScroll at the end of a snap; during a snap the destination waits in mNextScreen.
     */
    int mCurrentScreen;
    private FlingScroller mScroller;
    private VelocityTracker mVelocityTracker;
    private int mMode;
    DockBar mDockBar;
    /**
     * Set when the launcher had a pending slide as a touch was intercepted; it suppresses the next
     * search fling once and is cleared at the end of the following vertical release.
     */
    private boolean mIgnoreFling;

    /**
     * Null when the dragged item came from outside the workspace; drop code then treats the item
     * as 1x1 and ignores no view when looking for vacant cells.
     */
    CellLayout.CellInfo mDragInfo; // info for the view currently being dragged
    /**
     * View placed last by onDragEnter or addItemAt, or the dragged view kept after a failed drop;
     * findDropView returns it and postSelectedItem opens its resize frame.
     */
    View mLastDroppedView;

    /**
     * Last touch coordinates in workspace view space; during a horizontal drag mTouchX moves with
     * every step so each move scrolls only by the change since the previous event.
     */
    private int mTouchX;
    private int mTouchY;
    /**
     * True when the down landed on a widget for which h returned true or which holds a scrollable
     * view; it keeps the vertical search swipe from starting so the widget keeps its vertical
     * swipes.
     */
    private boolean mLongPressTriggered;

    private int mNextScreen = INVALID_SCREEN;
    /**
     * Cell chosen by the last computeTargetCell, reused as its output array; null until first
     * computed or when no vacant cell was found, and findDropView reads it without a null check.
     */
    private int[] mTargetCellPos = null;
    private Rect mTempRect = new Rect();
    /**
     * Page under the drag at the previous onDragOver; a change resets the ghost and the vacancy
     * cache.
     */
    private CellLayout mHoverLayout = null;
    private int mTouchState = TOUCH_STATE_REST;
    /**
     * Vacancy map of one page, computed lazily by computeTargetCell or acceptDrop and then reused;
     * it does not record which page it came from, so it must be cleared through clearPendingCell
     * whenever the hovered page or any page's contents change.
     */
    private CellLayout.CellInfo mPendingCellInfo = null;

    /**
     * Scratch arrays reused to avoid allocation during drags; mTempXY is also the output array
     * that computeDropRect passes to computeTargetCell.
     */
    private int[] mTempXY = new int[2];
    private int[] mTempLocation = new int[2];
    int[] mWindowLocation = new int[2];

    /**
     * True from a down until the first move past the slop or the up, so the current page's long
     * press is cancelled only once per gesture.
     */
    private boolean mTouchable = true;
    private int mActivePointerId = MotionEvent.INVALID_POINTER_ID;
    /**
     * Scale last given to setDimAlpha; below 1 the pages are drawn shrunk and dispatchDraw draws
     * neighbours on both sides of the current page.
     */
    private float mDimAlpha = 1.0f;

    private TouchGestureListener mPageListener = new WorkspaceGestureListener(this);
    private Runnable mScrollChecker = new ScrollCheckRunnable(this);

    /**
     * Scratch storage for matrix math. checkRectOverlap uses A and C while findTargetLayout keeps
     * the page midpoint in B, so the nested calls do not overwrite each other's points.
     */
    private Matrix mInverseMatrix = new Matrix();
    private float[] mTempFloatsA = new float[2];
    private float[] mTempFloatsB = new float[2];
    private float[] mTempFloatsC = new float[2];

    private final WallpaperManager mWallpaperManager;

    /**
     * While its scrollProgress is above 0 it draws the workspace, receives touches and handles
     * drags; isSwitching treats values strictly between 0 and 1000 as mid-transition.
     */
    Workspace$WorkspaceSwitcher mWorkspaceSwitcher;

    private TouchGestureDetector mGestureDetector;

    public Workspace(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Reads nine attributes by index: 0 is the default screen, 2 when absent, and 1 to 8 are pixel
     * sizes passed unchanged to the switcher's setInsets in that order.
     */
    public Workspace(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        mWallpaperManager = WallpaperManager.getInstance(context);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.multiAttrIdsSeventh, defStyle, 0);
        int defaultScreen = a.getInt(0, 2);
        int enterThreshold = a.getDimensionPixelSize(1, 0);
        int leaveThreshold = a.getDimensionPixelSize(2, 0);
        int top = a.getDimensionPixelSize(3, 0);
        int width = a.getDimensionPixelSize(4, 0);
        int scaledHeight = a.getDimensionPixelSize(5, 0);
        int scaledWidth = a.getDimensionPixelSize(6, 0);
        int height = a.getDimensionPixelSize(7, 0);
        int iconWidth = a.getDimensionPixelSize(8, 0);
        a.recycle();

        // Haptics off for the workspace; addInScreen and addItemAt turn it off for each item too.
        setHapticFeedbackEnabled(false);
        initScroller(defaultScreen);

        mWorkspaceSwitcher = new Workspace$WorkspaceSwitcher(this, context);
        mWorkspaceSwitcher.setInsets(enterThreshold, leaveThreshold, top, width, scaledHeight, scaledWidth, height, iconWidth);

        mGestureDetector = new TouchGestureDetector(getContext(), mPageListener);
    }

    /**
     * Sets up the scroller with a shared interpolator that snapToScreenWithVelocity retimes, makes
     * the default screen current, and publishes it to the launcher as both current and next screen
     * before any layout happens.
     */
    private void initScroller(int defaultScreen) {
        Context context = getContext();
        mScrollInterpolator = new ScrollHelper$ScrollInterpolator();
        mScroller = new FlingScroller(context, mScrollInterpolator);
        mCurrentScreen = defaultScreen;
        Launcher.setCurrentScreen(mCurrentScreen);
        Launcher.setNextScreen(mCurrentScreen);

        mIconCache = ((LauncherApplication) context.getApplicationContext()).getIconCache();

        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        // Touch slop is the distance a finger must move before a drag counts; the maximum fling
        // speed caps the velocity read at release.
        mTouchSlop = configuration.getScaledTouchSlop();
        mMaxFlingVelocity = configuration.getScaledMaximumFlingVelocity();

        mScrollHelper = new ScrollHelper();
    }

    /**
     * Only sets the flag; the first mScrollChecker post happens in computeScroll the next time the
     * scroller is idle.
     */
    public void setAutoScrollEnabled(boolean enabled) {
        mScrollPending = enabled;
    }

    /**
     * The add overloads accept only CellLayout pages because the rest of the class casts every
     * child to CellLayout; any other view throws IllegalArgumentException before reaching the
     * superclass.
     */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if(!(child instanceof CellLayout)) {
            throw new IllegalArgumentException("A Workspace can only have CellLayout children.");
        }
        super.addView(child, index, params);
    }

    @Override
    public void addView(View child) {
        if(!(child instanceof CellLayout)) {
            throw new IllegalArgumentException("A Workspace can only have CellLayout children.");
        }
        super.addView(child);
    }

    @Override
    public void addView(View child, int index) {
        if(!(child instanceof CellLayout)) {
            throw new IllegalArgumentException("A Workspace can only have CellLayout children.");
        }
        super.addView(child, index);
    }

    @Override
    public void addView(View child, int width, int height) {
        if(!(child instanceof CellLayout)) {
            throw new IllegalArgumentException("A Workspace can only have CellLayout children.");
        }
        super.addView(child, width, height);
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        if(!(child instanceof CellLayout)) {
            throw new IllegalArgumentException("A Workspace can only have CellLayout children.");
        }
        super.addView(child, params);
    }

    /**
     * Returns the first Folder among the current page's children, or null when the page holds
     * none; focus handling sends focus there when one exists.
     */
    Folder getCurrentFolder() {
        CellLayout currentScreen = (CellLayout) getChildAt(mCurrentScreen);
        int count = currentScreen.getChildCount();
        for(int i = 0; i < count; i++) {
            View view = currentScreen.getChildAt(i);
            if(view instanceof Folder) {
                return (Folder) view;
            }
        }
        return null;
    }

    /**
     * Scans pages in order and returns the first Folder found; the found flag stops the outer loop
     * as soon as the inner loop matches.
     */
    Folder findFolder() {
    	int screenCount = getChildCount();
    	Folder result = null;
    	for(int i = 0; i < screenCount; i++) {
    		CellLayout currentScreen = (CellLayout) getChildAt(i);
    		int count = currentScreen.getChildCount();
    		boolean found = false;
    		for(int j = 0; j < count; j++) {
    			View view = currentScreen.getChildAt(j);
    			if(view instanceof Folder) {
    				result = (Folder) view;
    				found = true;
    				break;
    			}
    		}
    		if(found) break;
    	}

    	return result;
    }

    /**
     * Collects at most one Folder per page, because the inner loop breaks after its first match;
     * an empty list means no page holds one.
     */
    ArrayList getFolders() {
    	int screenCount = getChildCount();
    	ArrayList list = new ArrayList(screenCount);
    	for(int i = 0; i < screenCount; i++) {
    		CellLayout currentScreen = (CellLayout) getChildAt(i);
    		int count = currentScreen.getChildCount();
    		for(int j = 0; j < count; j++) {
    			View view = currentScreen.getChildAt(j);
    			if(view instanceof Folder) {
    				list.add((Folder) view);
    				break;
    			}
    		}
    	}

    	return list;
    }

    boolean isDefaultScreen() {
        return mCurrentScreen == Launcher.getDefaultScreen();
    }

    int getCurrentScreen() {
        return mCurrentScreen;
    }

    int getMode() {
        return mMode;
    }

    /**
     * Jumps without animation: stops any running scroll, clamps the index, e.g. 7 with five pages
     * becomes 4, scrolls straight there and updates wallpaper and live background at once.
     */
    void setCurrentScreen(int whichScreen) {
        if(!mScroller.isFinished()) mScroller.abortAnimation();
        clearPendingCell();
        mCurrentScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
        scrollTo(mCurrentScreen * getWidth(), 0);
        updateWallpaperOffsets();
        invalidate();
        if(mScrollListener != null) mScrollListener.setPage(mCurrentScreen);
        // Gives the live background an offset of mScrollX / ((pages * width) - own width), e.g.
        // 960 / 1920 = 0.5 on the third of five 480 px pages.
        postScrollUpdate();
    }

    void setCurrentScreen(int whichScreen, int duration) {
    	setCurrentScreen(whichScreen, duration, false);
    }

    /**
     * Sets mCurrentScreen at once, before the animation runs, and leaves mNextScreen untouched, so
     * the commit branch of computeScroll is not involved unless a snap was already pending.
     */
    void setCurrentScreen(int whichScreen, int duration, boolean doAnimation) {
        if(!mScroller.isFinished()) mScroller.abortAnimation();
        clearPendingCell();
        whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));

        mCurrentScreen = whichScreen;

        int newX = whichScreen * getWidth();
        int delta = newX - mScrollX;

        // Resets the interpolator to its default curve, undoing any retiming left by a previous
        // settle snap.
        mScrollInterpolator.reset();
        if(doAnimation) {
        	// With all apps covering the workspace and the live background ready, no animation is
        	// worth showing: the pages jump and the background is set from the final position.
        	if(mLauncher != null
        	&& mLauncher.isAllAppsVisible()
        	&& mScrollListener != null
        	&& mScrollListener.isReady()) {
	            scrollTo(mCurrentScreen * getWidth(), 0);
	            mScrollListener.setPageCount(getChildCount());
	            notifyScrollProgress((float) ((getChildCount() - 1) * getWidth()));
	            updateWallpaperOffsets();
	            invalidate();
	        	return;
        	}
        	// Start from the position matching the current wallpaper offset.
        	mScrollX = (int) (mWallpaperScrollRatio * (getChildCount() - 1) * getWidth() + 0.5f);
            scrollTo(mScrollX, 0);
            delta = newX - mScrollX;
        }
        // Starts from the visible mScrollX, not the unbounded value, and runs for the caller's
        // duration.
        mScroller.startScroll(mScrollX, 0, delta, 0, duration);
        invalidate();

        if(mScrollListener != null) {
        	mScrollListener.setPage(whichScreen);
        }
    }

    /**
     * insert true adds the view at child index 0 of the page, so it comes first in the page's
     * child order; otherwise it is appended.
     */
    void addInCurrentScreen(View child, int x, int y, int spanX, int spanY) {
        addInScreen(child, mCurrentScreen, x, y, spanX, spanY, false);
    }

    void addInCurrentScreen(View child, int x, int y, int spanX, int spanY, boolean insert) {
        addInScreen(child, mCurrentScreen, x, y, spanX, spanY, insert);
    }

    void addInScreen(View child, int screen, int x, int y, int spanX, int spanY) {
        addInScreen(child, screen, x, y, spanX, spanY, false);
    }

    /**
     * A screen outside 0..pages-1 is logged and the view dropped; a cell at or beyond the
     * launcher's grid size is dropped silently. Existing CellLayout params are reused and
     * overwritten, so a view moved between pages keeps its params object.
     */
    void addInScreen(View child, int screen, int x, int y, int spanX, int spanY, boolean insert) {
        if(screen < 0 || screen >= getChildCount()) {
            Log.e("Launcher.Workspace", "The screen must be >= 0 and < " + getChildCount() + " (was " + screen + "); skipping child");
            return;
        }

        if(x >= Launcher.cellCountX || y >= Launcher.cellCountY)
            return;

        // Occupancy is about to change, so any cached vacancy map would be stale.
        clearPendingCell();

        CellLayout layout = (CellLayout) getChildAt(screen);
        CellLayout.LayoutParams lp = (CellLayout.LayoutParams) child.getLayoutParams();
        if(lp==null) {
            lp = new CellLayout.LayoutParams(x, y, spanX, spanY);
        } else {
            lp.cellX = x;
            lp.cellY = y;
            lp.spanX = spanX;
            lp.spanY = spanY;
        }
        layout.addView(child, insert?0:-1, lp);

        // Folders and dim layers keep their own long-click handling; every other view gets the
        // workspace listener so a long press can start a drag.
        if(!(child instanceof Folder) && !(child instanceof FolderDimLayer)) {
            child.setHapticFeedbackEnabled(false);
            child.setOnLongClickListener(mLongClickListener);
        }

        // DropTarget children are registered with the drag controller at index 0; onDragEnter,
        // onDropCompleted and removeScreen unregister them when they leave.
        if(child instanceof DropTarget) {
            mDragController.addDropTarget(0, (DropTarget) child);
        }
    }

    /**
     * Same placement checks as addInScreen, but always appends and sets no haptics, long-click
     * listener or drop-target registration.
     */
    void addViewToScreen(View child, int screen, int x, int y, int spanX, int spanY) {
        if(screen < 0 || screen >= getChildCount()) {
            Log.e("Launcher.Workspace", "The screen must be >= 0 and < " + getChildCount() + " (was " + screen + "); skipping child");
            return;
        }

        if(x >= Launcher.cellCountX || y >= Launcher.cellCountY)
            return;

        clearPendingCell();

        CellLayout layout;
        layout = (CellLayout) getChildAt(screen);
        CellLayout.LayoutParams lp = (CellLayout.LayoutParams) child.getLayoutParams();
        if(lp == null) {
            lp = new CellLayout.LayoutParams(x, y, spanX, spanY);
        } else {
            lp.cellX = x;
            lp.cellY = y;
            lp.spanX = spanX;
            lp.spanY = spanY;
        }
        layout.addView(child, -1, lp);

    }

    /**
     * Computes vacancy of the current page into the caller's array; null when there is no page at
     * that index.
     */
    CellLayout.CellInfo findVacantCell(boolean[] vacant) {
        CellLayout currentLayout = (CellLayout) getChildAt(mCurrentScreen);
        if (currentLayout != null) {
            return currentLayout.computeVacantCells(vacant, null);
        }
        return null;
    }

    /**
     * Releases the cached vacancy map; called before any change of page, occupancy or hovered
     * page.
     */
    private void clearPendingCell() {
        if(mPendingCellInfo != null) {
        	mPendingCellInfo.clearVacantCells();
        	mPendingCellInfo = null;
        }
    }

    /**
     * Stores the listener for items added later and sets it on each page; items already on the
     * pages keep what they had, and super is not called.
     */
    @Override
    public void setOnLongClickListener(OnLongClickListener l) {
        mLongClickListener = l;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            getChildAt(i).setOnLongClickListener(l);
        }
    }

    /**
     * The scroll range is the last page's right edge minus the workspace width, which is (pages -
     * 1) * width when pages fill the width; at least one page must exist.
     */
    public void updateWallpaperOffsets() {
        updateWallpaperOffsets(getChildAt(getChildCount() - 1).getRight() - (mRight - mLeft));
    }

    /**
     * Does nothing until the view has a window token, since WallpaperManager needs it. One page
     * pins the wallpaper at offset 0 with no steps.
     */
    private void updateWallpaperOffsets(int scrollRange) {
        if(getWindowToken() != null) {
            final int screenCount = getChildCount();
            if(screenCount == 1) {
                mWallpaperManager.setWallpaperOffsetSteps(0.0f, 0.0f);
                mWallpaperScrollRatio = 0.0f;
                mWallpaperManager.setWallpaperOffsets(getWindowToken(), mWallpaperScrollRatio, 0.0f);
            } else {
                // Example: mScrollX 960 over a range of 1920 gives 0.5, and five pages give steps
                // of 1 / 4 = 0.25.
                float offset = (float) mScrollX / scrollRange;
                mWallpaperManager.setWallpaperOffsetSteps(1.0f / (screenCount - 1), 0.0f);

                // Overscroll would give values below 0 or above 1; clamping keeps the wallpaper at
                // its ends.
                offset = Math.max(0f, Math.min(offset, 1f));
                mWallpaperScrollRatio = offset;
                // With the single-page setting the wallpaper is held at 0, but the ratio is still
                // tracked for animated setCurrentScreen.
                mWallpaperManager.setWallpaperOffsets(getWindowToken(), sSinglePageWallpaper ? 0.0f : mWallpaperScrollRatio, 0.0f);
            }
        }
    }

    /**
     * Builds on the unbounded position, so successive drags past an edge keep accumulating rather
     * than restarting from the clamp.
     */
    @Override
    public void scrollBy(int x, int y) {
    	scrollTo(mUnboundedScrollX + x, mScrollY + y);
    }

    /**
     * The superclass scroll is clamped to 0..mMaxScrollX and mScrollX is then overwritten with the
     * helper's damped value. Example: x 2000 with a maximum of 1920 scrolls to 1920 and sets
     * mScrollX to 1920 plus the helper's value for 80.
     */
    @Override
    public void scrollTo(int x, int y) {
    	mUnboundedScrollX = x;
    	// Past either end the visible scroll is damped by the scroll helper.
    	if (x < 0) {
    		super.scrollTo(0, y);
    		mScrollX = mScrollHelper.computeScroll(x);
    	} else if (x > mMaxScrollX) {
    		super.scrollTo(mMaxScrollX, y);
    		mScrollX = mMaxScrollX + mScrollHelper.computeScroll(x - mMaxScrollX);
    	} else {
    		super.scrollTo(x, y);
    	}
    	mLastScrollX = x;
    	mLastScrollTime = System.nanoTime() / 1000000000.0f;
    }

    /**
     * Runs on every draw and handles three cases in order: a running animation, the frame after a
     * snap ends with mNextScreen set, and an ongoing finger drag. It then reschedules auto-scroll
     * and updates the page marker.
     */
    @Override
    public void computeScroll() {
        // While the scroller runs, the pages follow it and the wallpaper and live background are
        // updated each frame.
        if(mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());

            if(mScrollListener != null) {
            	// With the background ready it follows the unbounded position so overscroll shows;
            	// past an edge, ratio is the fraction of the snap travelled.
            	int pageWidth = mScrollX;
            	if(mScrollListener.isReady()) {
	            	pageWidth = mUnboundedScrollX;
	            	// Example: left edge, saved -300, width 480, ratio 0.5: -300 - (int)(0.5 * 180
	            	// + 0.5) = -390, reaching -480 at the end.
	            	float ratio = (float) (mScroller.getCurrX() - mScroller.getStartX()) / (mScroller.getFinalX() - mScroller.getStartX());
	            	if(mScrollLeftEdge) {
	            		pageWidth = mSavedScrollX - (int) (ratio * (getWidth() + mSavedScrollX) + 0.5f);
	            	} else if(mScrollRightEdge) {
	            		pageWidth = mSavedScrollX + (int) (ratio * (getChildAt(getChildCount() - 1).getRight() - mSavedScrollX) + 0.5f);
	            	}
            	}
            	notifyScrollProgress(pageWidth);
            }

            updateWallpaperOffsets();
            postInvalidate();
        } else if(mNextScreen != INVALID_SCREEN) {
        	// The snap has finished: the destination becomes current, is clamped and published to
        	// the launcher. Past an edge the background ends one page beyond: -width on the left,
        	// the last page's right edge on the right.
        	int prevScreen = mCurrentScreen;
            mCurrentScreen = Math.max(0, Math.min(mNextScreen, getChildCount() - 1));
            Launcher.setCurrentScreen(mCurrentScreen);
            if(mScrollListener != null) {
            	if(mScrollListener.isReady()) {
	            	int pageWidth = mScrollX;
	            	if(mScrollLeftEdge) {
	            		pageWidth = mSavedScrollX - (getWidth() + mSavedScrollX);
	            	} else if(mScrollRightEdge) {
	            		pageWidth = mSavedScrollX + (getChildAt(getChildCount() - 1).getRight() - mSavedScrollX);
	            	}
            		notifyScrollProgress(pageWidth);
            	}
            	mScrollListener.setPage(mCurrentScreen);
            	mScrollLeftEdge = false;
            	mScrollRightEdge = false;
            }
            // The page left behind is notified only when the page really changed, and the page now
            // shown is notified in either case; both only when they are WidgetCellLayouts.
            if(prevScreen != mCurrentScreen) {
            	View prev = getChildAt(prevScreen);
            	if(prev instanceof WidgetCellLayout) {
            		((WidgetCellLayout) prev).y();
            	}
            }
            View current = getChildAt(mCurrentScreen);
            if(current instanceof WidgetCellLayout) {
            	((WidgetCellLayout) current).x();
            }
            // Clearing mNextScreen makes this branch run once per snap; page caches are released
            // as the pages are now at rest.
            mNextScreen = INVALID_SCREEN;
            disableChildrenCache();
            if(mScrollPending && mLauncher != null) mLauncher.setSearchVisible(true);
        } else if(mTouchState == TOUCH_STATE_SCROLLING) {
            // Finger drag: onTouchEvent invalidates after each scroll step, so this keeps
            // wallpaper and live background in step; a scroll during auto-scroll cancels the
            // pending advance.
            updateWallpaperOffsets();
            postInvalidate();
            if(mScrollListener != null) {
            	int pageWidth = mScrollX;
            	if(mScrollListener.isReady()) {
            		pageWidth = mUnboundedScrollX;
            	}
            	notifyScrollProgress(pageWidth);
            }
            if(mScrollPending) {
            	removeCallbacks(mScrollChecker);
            	mLauncher.setSearchVisible(true);
            }
            if(mScrollListener != null) {
            	// Recorded so a snap that starts past an edge knows where the background was.
            	mSavedScrollX = mUnboundedScrollX;
            }
        }
        // Each idle pass pushes the auto-advance back a full second, so it fires only after one
        // second without redraws; removing first keeps a single pending post.
        if(!mScroller.computeScrollOffset() && mScrollPending) {
        	removeCallbacks(mScrollChecker);
        	postDelayed(mScrollChecker, 1000);
        }
        // Rounded page index, e.g. 700 / 480 = 1.46 gives 1. Overscroll can round to -1, e.g. -300
        // / 480 = -0.625, which is skipped; the marker change is posted rather than done during
        // drawing.
        int position = Math.round(getScrollProgress());
        if(position != INVALID_SCREEN && mLauncher != null) {
        	TFPositionMarker pageIndicator = mLauncher.getPageIndicator();
        	if(pageIndicator != null && pageIndicator.getPosition() != position) {
        		post(new PositionUpdateRunnable(this, pageIndicator, position));
        	}
        }
    }

    /**
     * Pages scrolled as a fraction, e.g. 960 / 480 = 2.0 means exactly on the third page.
     */
    public float getScrollProgress() {
        return (float) mScrollX / getWidth();
    }

    /**
     * The switcher replaces normal drawing entirely while it is shown.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
    	if(isSwitcherActive()) {
    		mWorkspaceSwitcher.draw(canvas);
    		return;
    	}

        // At rest only the current screen needs to be drawn.
        boolean drawCurrentOnly = !(mTouchState == TOUCH_STATE_SCROLLING
        						|| mNextScreen != INVALID_SCREEN
        						|| mDimAlpha != 1f);
        if(drawCurrentOnly) {
        	View currentScreen = getChildAt(mCurrentScreen);
        	drawChild(canvas, currentScreen, getDrawingTime());
        } else {
	        final int width = getWidth();
	        final int height = getHeight();

	        final long drawingTime = getDrawingTime();
	        float progress = (float) mScrollX / width;
	        // Unscaled, the page under the left edge and the next one are drawn, e.g. progress 1.3
	        // draws pages 1 and 2. Shrunk pages show neighbours on both sides, so progress rounds
	        // and pages current-1 to current+1 are drawn: 1.3 draws 0, 1 and 2.
	        int current = mDimAlpha < 1f ? Math.round(progress) : (int) progress;
	        int leftScreen = mDimAlpha < 1f ? current - 1 : current;
	        int rightScreen = current + 1;

	        for(int screen = leftScreen; screen <= rightScreen; screen++) {
	            if(screen < 0) continue;
	            if(screen >= getChildCount()) break;
	            View layout = getChildAt(screen);
	            if(layout instanceof CellLayout) {
		            final boolean cache = layout.isDrawingCacheEnabled();
		            // Each page is shifted left by its rotation offset before drawing and shifted
		            // back afterwards, so the next page starts from an unshifted canvas.
		            int pageRotation = (int) getPageRotation((View) (CellLayout) layout);

		            if(pageRotation != 0) {
		                canvas.translate(-pageRotation, 0);
		            }

		            drawChild(canvas, layout, drawingTime);

		            if(pageRotation != 0) {
		                canvas.translate(pageRotation, 0);
		            }

		            if(mDimAlpha < 1f) {
		                layout.setDrawingCacheEnabled(cache);
		            }
	            }
	        }
        }
    }

    /**
     * Syncs scroll state on attach; the drag controller receives the window token now because
     * getWindowToken returns null before attachment.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        computeScroll();
        if(mDragController != null) {
        	mDragController.setWindowToken(getWindowToken());
        }
    }

    /**
     * Stops a pending auto-advance from running after the view has left its window.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(mScrollChecker);
    }

    /**
     * Both dimensions must be EXACTLY, and each page is measured with the workspace's own specs,
     * so each page is exactly one workspace wide, which all index * width scroll math relies on.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        final int width = MeasureSpec.getSize(widthMeasureSpec);

        if(MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) {
            throw new IllegalStateException("Workspace can only be used in EXACTLY mode.");
        }

        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        if(heightMode != MeasureSpec.EXACTLY) {
            throw new IllegalStateException("Workspace can only be used in EXACTLY mode.");
        }

        final int count = getChildCount();
        for(int i = 0; i < count; i++) {
            getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
        }
        // Example: five pages at 480 px give 1920; no pages give 0.
        if(count > 0) mMaxScrollX = (count - 1) * width;
        else mMaxScrollX = 0;
        // When idle, the scroll is re-aligned to the current page's new position, e.g. a width
        // change to 800 puts page 2 at 1600; a running animation is left alone.
        if(mScroller.isFinished()) {
            scrollTo(mCurrentScreen * width, 0);
            if(mScrollListener != null) mScrollListener.setPage(mCurrentScreen);
            updateWallpaperOffsets((count - 1) * width);
            notifyScrollProgress((float) width * (getChildCount() - 1));
        }
        mScrollHelper.setSize(width);
    }

    /**
     * Lays pages edge to edge from 0. A GONE page takes no slot, so later pages shift left by one
     * width.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childLeft = 0;
        final int count = getChildCount();

        for(int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if(child.getVisibility() != View.GONE) {
                final int childWidth = child.getMeasuredWidth();
                child.layout(childLeft, 0, childLeft + childWidth, child.getMeasuredHeight());
                childLeft += childWidth;
            }
        }
    }

    /**
     * When focus needs a rectangle on another page, the workspace snaps there unless locked and
     * reports the request as handled; for the current page nothing is done.
     */
    @Override
    public boolean requestChildRectangleOnScreen(View child, Rect rectangle, boolean immediate) {
        int screen = indexOfChild(child);
        if(screen != mCurrentScreen) {
            if(!mLauncher.isWorkspaceLocked()) snapToScreen(screen);
            return true;
        }
        return false;
    }

    /**
     * With all apps shown nothing here takes focus. An open folder gets it first, otherwise the
     * destination of a running snap or the current page. It reports false even when a page took
     * focus.
     */
    @Override
    protected boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
        if(!mLauncher.isAllAppsVisible()) {
            Folder currentFolder = getCurrentFolder();
        	if(currentFolder != null) {
        		return currentFolder.requestFocus(direction, previouslyFocusedRect);
        	} else {
                final int focusableScreen;
                if(mNextScreen != INVALID_SCREEN) {
                    focusableScreen = mNextScreen;
                } else {
                    focusableScreen = mCurrentScreen;
                }
                getChildAt(focusableScreen).requestFocus(direction, previouslyFocusedRect);
            }
        }
        return false;
    }

    /**
     * An arrow key that finds nothing more on the page moves to the neighbouring page; at the
     * first or last page the superclass handles it.
     */
    @Override
    public boolean dispatchUnhandledMove(View focused, int direction) {
        if(direction == View.FOCUS_LEFT) {
            if(getCurrentScreen() > 0) {
                snapToScreen(getCurrentScreen() - 1);
                return true;
            }
        } else if(direction == View.FOCUS_RIGHT) {
            if(getCurrentScreen() < getChildCount() - 1) {
                snapToScreen(getCurrentScreen() + 1);
                return true;
            }
        }
        return super.dispatchUnhandledMove(focused, direction);
    }

    /**
     * Offers the current page plus its neighbour in the search direction, so focus search can
     * cross to the adjacent page; an open folder restricts focus to the folder.
     */
    @Override
    public void addFocusables(ArrayList views, int direction, int focusableMode) {
        if(!mLauncher.isAllAppsVisible()) {
        	Folder currentFolder = getCurrentFolder();
        	if(currentFolder == null) {
            	getChildAt(mCurrentScreen).addFocusables(views, direction);
            	if(direction == View.FOCUS_LEFT) {
            		if(mCurrentScreen > 0) getChildAt(mCurrentScreen - 1).addFocusables(views, direction);
            	} else if(direction == View.FOCUS_RIGHT) {
            		if (mCurrentScreen < getChildCount() - 1) getChildAt(mCurrentScreen + 1).addFocusables(views, direction);
            	}
        	} else {
        		currentFolder.addFocusables(views, direction);
        	}
        }
    }

    /**
     * The gesture detector sees every event first unless input is blocked, so a pinch is caught
     * even over items. The switcher consumes everything while shown. A down while locked or under
     * all apps returns false, so the rest of that gesture is not delivered here.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if(!mLauncher.isInputBlocked())
        	mGestureDetector.handleTouch(ev);
        if(isSwitcherActive()) {
        	mWorkspaceSwitcher.onTouchEvent(ev);
        } else {
            if(ev.getAction() == MotionEvent.ACTION_DOWN
                && (mLauncher.isWorkspaceLocked() || mLauncher.isAllAppsVisible())) return false;
            return super.dispatchTouchEvent(ev);
        }
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        /*
         * This method JUST determines whether we want to intercept the motion.
         * If we return true, onTouchEvent will be called and we do the actual
         * scrolling there.
         */

    	// Workspace is locked so hijacking events for scrolling is not possible.
        if(mLauncher.isWorkspaceLocked() || mLauncher.isAllAppsVisible()) return false;

        // A slide already pending in the launcher makes the next search fling count for nothing.
        if(mLauncher.hasPendingSlide()) {
            mIgnoreFling = true;
            mLauncher.clearPendingSlide();
        }

        // An active page gesture takes over the events.
        if(!mLauncher.isInputBlocked() && mGestureDetector.isActive())
        	return true;

        final int action = ev.getAction();

        // Already scrolling and moving: keep intercepting.
        if(!mLauncher.isInputBlocked() && action == MotionEvent.ACTION_MOVE && mTouchState != TOUCH_STATE_REST)
        	return true;

        // The tracker is fed from here too, so the release velocity includes movement from before
        // the workspace took over.
        addVelocityTrackerEvent(ev);

        switch(action & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN: {
            final int x = (int) (ev.getX() + 0.5f);
            final int y = (int) (ev.getY() + 0.5f);

            mTouchX = x;
            mTouchY = y;
            mActivePointerId = ev.getPointerId(0);
            mTouchable = true;
            // Touching the pages while a snap is still running intercepts at once, so the finger
            // catches the moving pages.
            mTouchState = mScroller.isFinished() ? TOUCH_STATE_REST : TOUCH_STATE_SCROLLING;

            mLongPressTriggered = false;

        	// At rest the workspace's view coordinates match the current page's, so the down point
        	// can be compared with the children's hit rects directly.
        	final CellLayout cell = (CellLayout) getChildAt(mCurrentScreen);
        	boolean childHandlesGesture = false;
        	if(cell != null) {
        		int childCount = cell.getChildCount();
        		Rect hitRect = new Rect();
        		for(int i = 0; i < childCount; i++) {
        			View child = cell.getChildAt(i);
        			child.getHitRect(hitRect);
        			if(hitRect.contains(x, y)) {
        				if(child instanceof AppWidgetHostView) {
        					try {
		    					// An exception from h counts as false; a widget is then tested for
		    					// scrollable content instead.
		    					mLongPressTriggered = h(((AppWidgetHostView) child).getAppWidgetId());
        					} catch(Exception e) {
        					}
		    				if(!mLongPressTriggered) {
		    					mLongPressTriggered = hasScrollableChild((AppWidgetHostView) child);
		    				}
        				}
			    		// Any child under the finger, widget or not, counts as handling the touch,
			    		// and the live background is not sent the down.
			    		childHandlesGesture = true;
    					break;
        			}
        		}
        	}

            if(!childHandlesGesture
            	&& mScrollListener != null)
            	mScrollListener.onTouch(ev);
        }
        	break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            // A lift that neither scrolled nor landed on a child is a tap on empty space; it is
            // sent to the wallpaper at screen coordinates, view location plus pointer position.
            if(mTouchState != TOUCH_STATE_SCROLLING && !((CellLayout)getChildAt(mCurrentScreen)).isTouchOnChild()) {
	            getLocationOnScreen(mTempXY);
	            final int pointerIndex = ev.findPointerIndex(mActivePointerId);
	            if(pointerIndex >= 0) {
		            mWallpaperManager.sendWallpaperCommand(getWindowToken(),
		                    WallpaperManager.COMMAND_TAP,
		                    mTempXY[0] + (int) ev.getX(pointerIndex),
		                    mTempXY[1] + (int) ev.getY(pointerIndex), 0, null);
	            }
            }
            // Ends the gesture in every case: caches off, state rest, pointer cleared, tracker
            // recycled.
            disableChildrenCache();
            mTouchState = TOUCH_STATE_REST;
            mActivePointerId = MotionEvent.INVALID_POINTER_ID;
            mTouchable = false;
            recycleVelocityTracker();

            if(mScrollListener != null) {
            	mScrollListener.onTouch(ev);
            }
            break;
        case MotionEvent.ACTION_MOVE: {
            /*
             * Check whether the user has moved far enough from his original down touch.
             */
            final int pointerIndex = ev.findPointerIndex(mActivePointerId);
            if(pointerIndex >= 0) {
            	final int x = (int) (ev.getX(pointerIndex) + 0.5f);
            	final int y = (int) (ev.getY(pointerIndex) + 0.5f);
                final int xDiff = Math.abs(x - mTouchX);
                final int yDiff = Math.abs(y - mTouchY);
                // Example with slop 16: 20 px right and 5 down starts scrolling; 5 right and 30
                // down starts search when allowed. Equal distances over the slop start neither but
                // still cancel the long press.
                final boolean xMoved = xDiff > mTouchSlop;
                final boolean yMoved = yDiff > mTouchSlop;

                if(!xMoved && !yMoved) break;

                if(xMoved && xDiff > yDiff) {
                    mTouchState = TOUCH_STATE_SCROLLING;
                    // Restarting mTouchX at the current point keeps the first scroll step from
                    // jumping by the slop distance.
                    mLastScrollX = mScrollX;
                    mTouchX = x;
                    mLastScrollTime = System.nanoTime() / 1000000000.0f;
                    // Caches the current page and its neighbours, clamped to existing pages, for
                    // smoother drawing while scrolling.
                    enableChildrenCache(mCurrentScreen - 1, mCurrentScreen + 1);
                } else if(yMoved && xDiff < yDiff
                		&& sDragScrollEnabled
                		&& !Launcher.isDragBlocked
                		&& !mLongPressTriggered) {
                	mTouchState = TOUCH_STATE_SEARCH;
                }
                // The first move past slop in any direction cancels the page's long press once and
                // closes any bubble menu.
                if(mTouchable) {
                	mTouchable = false;
                    getChildAt(mCurrentScreen).cancelLongPress();
                }
                mDragController.dismissBubbleMenu();
            }
        }
        break;

        case MotionEvent.ACTION_POINTER_UP:
        	onSecondaryPointerUp(ev);
        break;
        }
        /*
         * The only time we want to intercept motion events is if we are in a
         * drag.
         */
        if(mLauncher.isInputBlocked() || mTouchState == TOUCH_STATE_REST) return false;
        return true;
    }

    /**
     * The lifted pointer's index comes from the action bits. If it was the tracked finger, the
     * other of the first two takes over: index 0 lifted switches to 1, anything else to 0. The
     * velocity history is cleared because it belonged to the old finger.
     */
    private void onSecondaryPointerUp(MotionEvent ev) {
        final int pointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK)
                >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        final int pointerId = ev.getPointerId(pointerIndex);
        // If the user lifted a secondary finger, we don't care much about it
        if(pointerId == mActivePointerId) {
            // This was our active pointer going up. Choose a new
            // active pointer and adjust accordingly.
            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            mTouchX = (int) (ev.getX(newPointerIndex) + 0.5f);
            mTouchY = (int) (ev.getY(newPointerIndex) + 0.5f);
            mActivePointerId = ev.getPointerId(newPointerIndex);
            if(mVelocityTracker != null) mVelocityTracker.clear();
        }
    }

    /**
     * Walks up from the view; only views inside the current page are passed to the superclass, so
     * focus does not move to off-screen pages.
     */
    @Override
    public void focusableViewAvailable(View focused) {
        View current = getChildAt(mCurrentScreen);
        View v = focused;
        while(true) {
            if(v == current) {
                super.focusableViewAvailable(focused);
                return;
            }
            if(v == this) return;
            ViewParent parent = v.getParent();
            if(parent instanceof View) v = (View) v.getParent();
            else return;
        }
    }

    /**
     * Orders and clamps the range, e.g. (current-1, current+1) on page 0 becomes 0..1.
     */
    void enableChildrenCache(int fromScreen, int toScreen) {
        if(fromScreen > toScreen) {
            final int temp = fromScreen;
            fromScreen = toScreen;
            toScreen = temp;
        }

        final int count = getChildCount();

        fromScreen = Math.max(fromScreen, 0);
        toScreen = Math.min(toScreen, count - 1);

        for(int i = fromScreen; i <= toScreen; i++) {
            final CellLayout layout = (CellLayout) getChildAt(i);
            // Hardware layers when enabled and usable, otherwise children's drawing caches.
            if(Launcher.hardwareLayersEnabled && Launcher.canUseHardwareLayers(this))
            	layout.enableHardwareLayers(true);
            else {
	            layout.setChildrenDrawnWithCacheEnabled(true);
	            layout.setChildrenDrawingCacheEnabled(true);
            }
        }
    }

    /**
     * Turns off both kinds of caching on every page, whichever was used.
     */
    void disableChildrenCache() {
        final int count = getChildCount();
        for(int i = 0; i < count; i++) {
            final CellLayout layout = (CellLayout) getChildAt(i);
            layout.setChildrenDrawnWithCacheEnabled(false);
            layout.enableHardwareLayers(false);
        }
    }

    /**
     * Frees the cached drawings and hardware layer of one page.
     */
    void cleanupScreen(int screen) {
    	CellLayout cl = (CellLayout) getChildAt(screen);
    	cl.destroyChildDrawingCaches();
    	cl.enableHardwareLayers(false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
    	if(mLauncher.isWorkspaceLocked()) return false;
    	// Under all apps, any running animation is stopped and the pages snap back to the current
    	// page, so no half-scrolled state remains hidden.
    	if(mLauncher.isAllAppsVisible()) {
    		if(!mScroller.isFinished()) {
    			mScroller.abortAnimation();
    		}
    		snapToScreen(mCurrentScreen);
    		return false;
    	}
        if(mLauncher.hasPendingSlide()) {
            mLauncher.clearPendingSlide();
        }

        // An active page gesture consumes the event and cancels the page's pending long press.
        if(!mLauncher.isInputBlocked() && mGestureDetector.handleTouch(ev) && mGestureDetector.isActive()) {
        	getChildAt(mCurrentScreen).cancelLongPress();
        	return true;
        }

        addVelocityTrackerEvent(ev);

        int action = ev.getAction();

        switch(action & MotionEvent.ACTION_MASK) {
	        // A down stops any running snap so the page stays under the finger.
	        case MotionEvent.ACTION_DOWN: {
	            if(!mScroller.isFinished()) {
	                mScroller.abortAnimation();
	            }
	            if(mScrollListener != null) {
	            	mScrollListener.onTouch(ev);
	        	}
	            mTouchX = (int) (ev.getX() + 0.5f);
	            mActivePointerId = ev.getPointerId(0);

	            if(mTouchState != TOUCH_STATE_SCROLLING) {
	                break;
	            }
	            enableChildrenCache(mCurrentScreen - 1, mCurrentScreen + 1);
	            // A scroll already in progress also handles this event as a move.
	        }
	        case MotionEvent.ACTION_MOVE: {
	            if(mTouchState == TOUCH_STATE_SCROLLING) {
	                final int pointerIndex = ev.findPointerIndex(mActivePointerId);
	                if(pointerIndex < 0) {
	                	break;
	                }
	                final int x = (int) (ev.getX(pointerIndex) + 0.5f);
	                // Positive when the finger moves left, scrolling toward later pages, e.g. from
	                // 300 to 280 scrolls by 20. Being an int, any nonzero change passes the check.
	                int delta = mTouchX - x;
	                if(Math.abs(delta) >= 1f) {
		                scrollBy(delta, 0);
	                    mLastScrollTime = System.nanoTime() / 1000000000.0f;
	                    invalidate();
	                    mTouchX = x;
	                } else {
	                    awakenScrollBars();
	                }
	            } else if(mTouchState == TOUCH_STATE_SEARCH) {
	                // A vertical swipe only confirms its pointer here; the action is decided on
	                // release.
	                final int pointerIndex = ev.findPointerIndex(mActivePointerId);
	                if(pointerIndex < 0) {
	                    break;
	                }
	            }
	        }
	        break;
	        // Velocity is in px/s capped at the system maximum; positive X means the finger moved
	        // right, toward earlier pages.
	        case MotionEvent.ACTION_UP: {
	            if(mTouchState == TOUCH_STATE_SCROLLING) {
	                final VelocityTracker velocityTracker = mVelocityTracker;
	                velocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
	                int velocityX = (int) velocityTracker.getXVelocity(mActivePointerId);

	                final int screenWidth = getWidth();
	                // Nearest page by half widths: width 480 and mScrollX 1100 give (1100 + 240) /
	                // 480 = 2.
	                final int currentScreen = (mScrollX + (screenWidth / 2)) / screenWidth;
	                float scrolled = (float) mScrollX / screenWidth;

	                // Example: mScrollX 900, current page 2: nearest 2, scrolled 1.875 < 2, so
	                // min(2, 1) = 1. At mScrollX 1100, scrolled 2.29 is past 2, so the target
	                // stays 2. Rightward: mScrollX 1020 gives scrolled 2.125 > 2, so max(2, 3) =
	                // 3.
	                if(velocityX > SNAP_VELOCITY && mCurrentScreen > 0) {
	                    // Fling hard enough to move left.
	                    // Don't fling across more than one screen at a time.
	                    snapToScreenWithVelocity(Math.min(currentScreen, scrolled < currentScreen ? mCurrentScreen - 1 : mCurrentScreen), velocityX, true);
	                } else if(velocityX < -SNAP_VELOCITY && mCurrentScreen < getChildCount() - 1) {
	                    // Fling hard enough to move right
	                    // Don't fling across more than one screen at a time.
	                    snapToScreenWithVelocity(Math.max(currentScreen, scrolled > currentScreen ? mCurrentScreen + 1 : mCurrentScreen), velocityX, true);
	                } else {
	                    // A slow release settles on the nearest page.
	                    snapToScreenWithVelocity(currentScreen, 0, true);
	                }
	            } else if(mTouchState == TOUCH_STATE_SEARCH) {
 	                // A fast upward swipe closes search unless the window is fullscreen; a fast
 	                // downward one opens it, by openSearch normally or setSearchOpen(true) in
 	                // fullscreen.
 	                final VelocityTracker velocityTracker = mVelocityTracker;
	                velocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
	                int velocityY = (int) velocityTracker.getYVelocity(mActivePointerId);
	                int pointerIndex = ev.findPointerIndex(mActivePointerId);
	                if(pointerIndex < 0) break;
	            	final int y = (int) (ev.getY(pointerIndex) + 0.5f);
	            	final boolean ignoreFling = mIgnoreFling;
	            	if(!ignoreFling && velocityY < -SNAP_VELOCITY) {
	            		if((mLauncher.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != WindowManager.LayoutParams.FLAG_FULLSCREEN) {
	            			mLauncher.setSearchOpen(false);
	            		}
	            	} else if(!ignoreFling && velocityY > SNAP_VELOCITY) {
	            		if((mLauncher.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != WindowManager.LayoutParams.FLAG_FULLSCREEN) {
	            			mLauncher.openSearch();
	            		} else {
	            			mLauncher.setSearchOpen(true);
	            		}
	            	}
	                mIgnoreFling = false;
	            }
	            if(mScrollListener != null) {
	            	mScrollListener.onTouch(ev);
	        	}
	            mTouchState = TOUCH_STATE_REST;
	            mActivePointerId = MotionEvent.INVALID_POINTER_ID;
	            recycleVelocityTracker();
	        }
	        break;
	        // A cancelled drag settles on the nearest page without fling speed.
	        case MotionEvent.ACTION_CANCEL: {
	            if(mTouchState == TOUCH_STATE_SCROLLING) {
	                final int screenWidth = getWidth();
	                final int currentScreen = (mScrollX + (screenWidth / 2)) / screenWidth;
	                snapToScreenWithVelocity(currentScreen, 0, true);
	            }
	            mTouchState = TOUCH_STATE_REST;
	            mActivePointerId = MotionEvent.INVALID_POINTER_ID;
	            recycleVelocityTracker();
	        }
	        break;
	        case MotionEvent.ACTION_POINTER_UP:
	        	onSecondaryPointerUp(ev);
	        break;
        }
        return true;
    }

    /**
     * Obtained lazily on the first event of a gesture and recycled when it ends.
     */
    private void addVelocityTrackerEvent(MotionEvent ev) {
        if(mVelocityTracker == null) mVelocityTracker = VelocityTracker.obtain();
        mVelocityTracker.addMovement(ev);
    }

    private void recycleVelocityTracker() {
        if(mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    /**
     * Plain snap: no velocity, default interpolation.
     */
    void snapToScreen(int whichScreen) {
        snapToScreenWithVelocity(whichScreen, 0, false);
    }

    /**
     * Clamps the destination, caches pages along the way and records it in mNextScreen for
     * computeScroll to commit after the animation. A focused page that is being left loses focus.
     */
    private void snapToScreenWithVelocity(int whichScreen, int velocity, boolean settle) {
        whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
        clearPendingCell();
        enableChildrenCache(mCurrentScreen, whichScreen);
        mNextScreen = whichScreen;

        View focusedChild = getFocusedChild();
        if(focusedChild != null && whichScreen != mCurrentScreen &&
                focusedChild == getChildAt(mCurrentScreen)) {
            focusedChild.clearFocus();
        }

        // Animation length grows with the pages crossed: one page gives (1 + 2) * 100 = 300 ms
        // before the velocity adjustment.
        int screenSpan = Math.max(1, Math.abs(whichScreen - mCurrentScreen));
        // Measured from the unbounded position, so a snap out of overscroll starts where the
        // finger left it, e.g. -150 back to page 0 is +150.
        int sdx = whichScreen * getWidth() - mUnboundedScrollX;
        int duration = (screenSpan + 2) * 100;

        if(!mScroller.isFinished()) mScroller.abortAnimation();
        // After a finger release the interpolator is timed by pages crossed; programmatic snaps
        // use its default curve.
        if(settle) {
            mScrollInterpolator.setDuration(screenSpan);
        } else {
            mScrollInterpolator.reset();
        }

        // Faster flings get shorter animations, kept between 350 and 500 ms.
        velocity = Math.abs(velocity);
        if(velocity > 0) {
            // Example for one page (300): 0 px/s gives 400; 2500 gives 300 / 1 * 0.4 + 300 = 420;
            // 5000 gives 360; 1000 gives 600, which is clamped to 500.
            duration = (int) (duration / (velocity / 2500.0f) * 0.4f + duration);
        } else {
            duration += 100;
        }
        duration = duration < 350 ? 350 : duration;
        duration = duration > 500 ? 500 : duration;
        awakenScrollBars(duration);
        mScroller.startScroll(mUnboundedScrollX, 0, sdx, 0, duration);
        mTargetScrollX = mUnboundedScrollX + sdx;
        invalidate();

        // Edge limits lie half a page beyond each end: five 480 px pages give 2400 - 240 = 2160 on
        // the right and -240 on the left.
        if(mScrollListener != null && mScrollListener.isReady()) {
	        int width = getWidth();
            int cti = getChildAt(getChildCount() - 1).getRight() - (width >> 1);
            int cte = -(width >> 1);
            mScrollRightEdge = (mUnboundedScrollX >= cti);
            mScrollLeftEdge = (mUnboundedScrollX <= cte);
        }
    }

    /**
     * Works only in touch mode. It starts moving the pressed item at once, then builds the menu:
     * folder entries first, then Move, then either the unlock entry for a locked shortcut or the
     * editor.
     */
    void showBubbleMenu(CellLayout.CellInfo longClickCellInfo)
    {
        View v = longClickCellInfo.view;
        if(v == null || !v.isInTouchMode()) return;

        ItemInfo info = (ItemInfo) v.getTag();

        // The launcher prepares before the drag starts.
        mLauncher.prepareDrag();

        mLastDroppedView = null;
        mDragInfo = longClickCellInfo;
        // The source page is recorded so onDragEnter and onDropCompleted can find the view's
        // original page.
        mDragInfo.childIndex = mCurrentScreen;

        CellLayout current = ((CellLayout) getChildAt(mCurrentScreen));

        current.startDragging(v);
        mDragController.startDrag(v, this, v.getTag(), DragController.DRAG_ACTION_MOVE, true);

		ArrayList<BubbleMenuView.BubbleMenuItem> items = new ArrayList<BubbleMenuView.BubbleMenuItem>();

		BubbleMenuView.BubbleMenuItem move = new BubbleMenuView.BubbleMenuItem();
        move.title = getResources().getString(R.string.item_move);
        move.icon = getResources().getDrawable(R.drawable.ic_menu_swap);
		move.data = new Object[] { v, v.getTag() };
        move.clickListener = new MoveMenuAction(this);

        LauncherLockSettings settings = ((LauncherApplication)mLauncher.getApplicationContext()).lockSettings;

        BubbleMenuView.BubbleMenuItem launchLock = null;
        // Only shortcuts whose component is locked in the lock settings get the unlock entry,
        // which then replaces the editor entry.
        if(info instanceof ShortcutInfo) {
            ShortcutInfo sinfo = (ShortcutInfo) info;
            if(settings.isLocked(sinfo.intent.getComponent())) {
            	launchLock = new BubbleMenuView.BubbleMenuItem();
            	launchLock.icon = getResources().getDrawable(R.drawable.ic_menu_lock);
            	launchLock.data = new Object[] { sinfo.intent, info };
            	launchLock.title = getResources().getString(R.string.item_lock_launch);
            	launchLock.clickListener = new LaunchLockMenuAction(this);
            }
   		}
        BubbleMenuView.BubbleMenuItem editor = new BubbleMenuView.BubbleMenuItem();
        editor.title = getResources().getString(R.string.item_editor);
        editor.icon = getResources().getDrawable(R.drawable.ic_menu_editor);
		editor.data = new Object[] { v, v.getTag() };
        editor.clickListener = new EditorMenuAction(this);

        BubbleMenuView.BubbleMenuItem folderMove = null;
        BubbleMenuView.BubbleMenuItem folderEditor = null;
        BubbleMenuView.BubbleMenuItem folderTheme = null;
        BubbleMenuView.BubbleMenuItem folderTemp = null;
        // A classic folder (itemType 2) is a FolderIcon and gets the items' entries.
        if (v instanceof ExpandableFolderIcon) {
        	// Expandable folders get scale, theme and edit entries; the theme entry shows the
        	// folder's current state drawable.
        	folderMove = new BubbleMenuView.BubbleMenuItem();
        	folderMove.title = getResources().getString(R.string.menuitem_scale);
        	folderMove.icon = getResources().getDrawable(R.drawable.ic_menu_folder_move);
    		folderMove.data = new Object[] { v, v.getTag() };
        	folderMove.clickListener = new FolderMoveMenuAction(this);
        	items.add(folderMove);
        	ExpandableFolderIcon folderIcon = (ExpandableFolderIcon) v;
        	folderTheme = new BubbleMenuView.BubbleMenuItem();
        	folderTheme.title = getResources().getString(R.string.folder_theme);
        	folderTheme.icon = folderIcon.getStateDrawable();
    		folderTheme.data = new Object[] { v, v.getTag() };
        	folderTheme.clickListener = new FolderThemeMenuAction(this, v);
        	items.add(folderTheme);
        	folderEditor = new BubbleMenuView.BubbleMenuItem();
        	folderEditor.title = getResources().getString(R.string.menuitem_edit);
        	folderEditor.icon = getResources().getDrawable(R.drawable.ic_menu_folder_editor);
    		folderEditor.data = new Object[] { v, v.getTag() };
        	folderEditor.clickListener = new FolderEditorMenuAction(this);
        	items.add(folderEditor);

        	// The detach entry appears only when UserFolder.dropMode is 3 and the folder holds
        	// exactly one item.
        	if(UserFolder.dropMode == 3
        	&& ((UserFolderInfo)(v.getTag())).getItems().size() == 1) {
        		folderTemp = new BubbleMenuView.BubbleMenuItem();
            	folderTemp.title = getResources().getString(R.string.item_editor_detach);
        		folderTemp.icon = getResources().getDrawable(R.drawable.ic_menu_editor);
        		folderTemp.data = new Object[] { v, v.getTag() };
            	folderTemp.clickListener = new FolderDetachMenuAction(this);
                items.add(folderTemp);
        	}
		} else if(info.flags != 0) {
			// Any other item with nonzero flags gets a scale entry, and its flags are set to 3 as
			// the menu is built.
			info.flags = 3;
        	folderMove = new BubbleMenuView.BubbleMenuItem();
        	folderMove.title = getResources().getString(R.string.menuitem_scale);
        	folderMove.icon = getResources().getDrawable(R.drawable.ic_menu_folder_move);
    		folderMove.data = new Object[] { v, v.getTag() };
        	folderMove.clickListener = new FlaggedItemMenuAction(this);
        	items.add(folderMove);
        }
		// Move is always present.
		items.add(move);
		if(launchLock != null) {
			items.add(launchLock);
		} else {
			items.add(editor);
		}

		// Anchor the menu to the widget content rather than its frame.
		if(info instanceof WidgetInfo && v instanceof ViewGroup) {
			View widgetLayout = ((ViewGroup) v).getChildAt(0);
			if(widgetLayout != null) {
				v = widgetLayout;
			}
		}
		// The anchor is filled in place in screen coordinates from the view's location and size.
		v.getLocationOnScreen(mWindowLocation);
		Rect anchor = Utilities.srcRect;
        anchor.left = mWindowLocation[0];
        anchor.top = mWindowLocation[1];
        anchor.right = anchor.left + v.getWidth();
        anchor.bottom = anchor.top + v.getHeight();

        // The returned menu may be null; onBubbleMenuCreated attaches nothing then.
        BubbleMenuView bubbleMenu = mDragController.showBubbleMenu(items, anchor, true);
        onBubbleMenuCreated(bubbleMenu);

        invalidate();
    }

    /**
     * Touches on the menu go to the current page's resize frames while any are shown.
     */
    private void onBubbleMenuCreated(BubbleMenuView menu) {
    	mIgnoreTouch = false;

    	if(menu != null) {
	        final CellLayout cellLayout = (CellLayout) getChildAt(mCurrentScreen);
	        menu.setOnTouchListener(new ResizeTouchListener(this, cellLayout));
    	}
    }

    /**
     * The view is a window with WindowManager params. Its event is moved into workspace space by
     * the window's offset, or, if the window would overflow, as though it were flush with the far
     * edge. Example: width 480, window 200 wide at x 400 adds 280 rather than 400; a negative
     * offset adds nothing.
     */
    void translateMotionEventToWindow(View v, MotionEvent event) {
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) v.getLayoutParams();

        int x = (int) event.getX();
        if(lp.x >= 0) {
            if(lp.x + v.getWidth() > getWidth())
                x += getWidth() - v.getWidth();
            else x += lp.x;
        }

        int y = (int) event.getY();
        if(lp.y >= 0) {
            if(lp.y + v.getHeight() > getHeight())
                y += getHeight() - v.getHeight();
            else y += lp.y;
        }
        getLocationOnScreen(mWindowLocation);
        event.setLocation(x, y - mWindowLocation[1]);
    }

    /**
     * Places the folder's item at childIndex near the folder's own cell: a cell info is built at
     * that spot, vacancy taken from the page's occupancy, and the item added through
     * addItemToCell.
     */
    void addShortcutFromFolder(UserFolderInfo folderInfo, int childIndex)
    {
        CellLayout cell = (CellLayout) getChildAt(folderInfo.screen);
        ShortcutInfo sinfo = (ShortcutInfo) folderInfo.getItems().get(childIndex);
        if(sinfo != null) {
            CellLayout.CellInfo minfo = new CellLayout.CellInfo();
            minfo.valid = true;
            minfo.childIndex = folderInfo.screen;
            minfo.cellX = folderInfo.cellX; minfo.cellY = folderInfo.cellY;
            minfo.spanX = folderInfo.spanX; minfo.spanY = folderInfo.spanY;
            minfo.recomputeVacancy(cell.getOccupancyFlat(), cell.getCountX(), cell.getCountY());
            addItemToCell(sinfo, minfo);
        }
    }

    void addItemToCell(ShortcutInfo shortcutInfo, CellLayout.CellInfo cellInfo)
    {
    	addItemToCell(shortcutInfo, cellInfo, false);
    }

    /**
     * Turns the cell into pixels and goes through addItemAt, which looks again for the nearest
     * vacant cell to that point.
     */
    void addItemToCell(ShortcutInfo shortcutInfo, CellLayout.CellInfo cellInfo, boolean insert)
    {
        CellLayout layout = (CellLayout) getChildAt(cellInfo.childIndex);
        int[] tmbXY = Utilities.tempCoords;
        layout.cellToPixel(cellInfo.cellX, cellInfo.cellY, tmbXY);
        addItemAt(tmbXY[0], tmbXY[1], shortcutInfo, layout, insert);
    }

    /**
     * Commits the drop as the drag enters: in switcher mode it becomes the switcher's drop. An
     * item from elsewhere is built and placed at the drop point; an item dragged from the
     * workspace is moved to the nearest free cell and persisted.
     */
    @Override
    public void onDragEnter(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo) {
    	if(isSwitcherActive()) {
    		mWorkspaceSwitcher.onDrop(source, x, y, xOffset, yOffset, dragView, dragInfo);
    		return;
    	}
        final CellLayout layout = findTargetLayout(dragView, x, y, false);
        if(layout == null) return;
        if(source != this)
            addItemAt(x - xOffset, y - yOffset, dragInfo, layout);
        else if (mDragInfo != null) {
            int screen = indexOfChild(layout);
            final View cell = mDragInfo.view;
            // The dragged view is ignored in the vacancy search, so its own cells count as free.
            mTargetCellPos = computeTargetCell(x - xOffset, y - yOffset, mDragInfo.spanX, mDragInfo.spanY, cell, layout, mTargetCellPos);
            if(mTargetCellPos != null) {
                final CellLayout oldLayout = (CellLayout) getChildAt(mDragInfo.childIndex);
                // Crossing pages removes the view from its old page and any other parent,
                // unregisters it as a drop target and adds it to the new page at child index 0.
                if(layout != oldLayout) {
                    oldLayout.removeView(cell);
                    if(cell.getParent() != null)
                        ((ViewGroup)cell.getParent()).removeView(cell);
                    if(cell instanceof DropTarget)
                        mDragController.removeDropTarget((DropTarget) cell);

                    addInScreen(cell, screen, mTargetCellPos[0], mTargetCellPos[1],
                        mDragInfo.spanX, mDragInfo.spanY, true);
                }
                // relocateView and placeView may adjust the layout params, so the persisted cell
                // is read from them afterwards.
                layout.relocateView(cell, mTargetCellPos[0], mTargetCellPos[1]);
                layout.placeView(cell, mTargetCellPos);
                ItemInfo item = (ItemInfo) cell.getTag();
                CellLayout.LayoutParams clp = (CellLayout.LayoutParams) cell.getLayoutParams();
                // Persisted as a desktop item on the target page at its final cell.
                LauncherModel.moveItem(mLauncher, item, CONTAINER_DESKTOP, screen, clp.cellX, clp.cellY);
                mLastDroppedView = cell;
            }
        }
    }

    /**
     * Only items with nonzero flags that are still attached get their resize frame shown, posted
     * to run after the current message.
     */
    final void postSelectedItem() {
        if(mLastDroppedView != null) {
            ItemInfo itemInfo = (ItemInfo) mLastDroppedView.getTag();
            if(itemInfo.flags != 0 && mLastDroppedView.getParent() != null) post(new PostDropRunnable(this, itemInfo));
        }
    }

    /**
     * Animation offset of the page from the current scroll, or 0 at rest. The float
     * getPageRotation(View) is a different measure.
     */
    public int getScrollOffsetX(CellLayout page) {
        // Example while animating: scroll 1000 with the page's left at 960 gives 40.
        final boolean finished = mScroller.isFinished();
        final int scrollX = page.getLeft();
        return finished? 0 : mScrollX - scrollX;
    }

    /**
     * Vertical counterpart, measured from the page's top.
     */
    public int getScrollOffsetY(CellLayout page) {
        final boolean finished = mScroller.isFinished();
        final int scrollY = page.getTop();
        return finished? 0 : mScrollY - scrollY;
    }

    /**
     * Shifts the drag view by the page's rotation offset, pivots it at the page's left relative to
     * the scroll, the target scroll while animating, and scales it to the workspace scale.
     */
    public void layoutDragViewOverCell(DragView dragView, CellLayout page) {
        final float scale = mLauncher!=null?mLauncher.getWorkspaceScale():1.0f;
        final int rotation = (int) getPageRotation((View) page);
        // While a snap runs, the destination scroll is used so the drag view lines up with the
        // page being snapped to.
        final int scrollX = mScroller.isFinished()?mScrollX:mTargetScrollX;

        dragView.setTranslation(rotation, 0.0f);
        dragView.setPivot(page.getLeft() - scrollX, 0.0f);
        dragView.setScale(scale);
    }

    /**
     * Clears the hover and vacancy state. When a drop cell exists, the ghost bitmap is rebuilt and
     * shown over that cell; when none exists, the ghost and drag info are removed.
     */
    @Override
    public void onDragExit(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo) {
        clearPendingCell();
        mHoverLayout = null;
        mLastDroppedView = null;
        if(isSwitcherActive() || dragView == null) return;
        // Returns null when no page is under the drag or no vacant cell fits.
        Rect rect = computeDropRect(source, x, y, xOffset, yOffset, dragView, dragInfo, mTempRect);
        if(rect == null) {
            dragView.setGhostBitmap(null, false);
        	dragView.setDragInfo((Object)null);
        } else {
        	Bitmap ghostBitmap = createDragBitmap(source, x, y, xOffset, yOffset, dragView, dragInfo);
        	dragView.setGhostBitmap(ghostBitmap, false);
        	CellLayout.LayoutParams lp = (CellLayout.LayoutParams) dragView.getDragInfo();
        	CellLayout targetLayout = findTargetLayout(dragView, x, y, false);
        	if(targetLayout != null && lp != null) {
	            targetLayout.cellToPixel(lp.cellX, lp.cellY, mTempLocation);
	            targetLayout.getLocationOnScreen(mWindowLocation);
	            // The ghost keeps the item's offset inside its cell: rect.left 160, item pixel
	            // 170, cell pixel 160 and page screen x 0 give 170.
	            int px = rect.left + lp.pixelX - mTempLocation[0] + mWindowLocation[0];
	            int py = rect.top + lp.pixelY - mTempLocation[1] + mWindowLocation[1];

	            layoutDragViewOverCell(dragView, targetLayout);
	            dragView.showGhost(px, py, true);
	        }
            if(ghostBitmap != null) {
            	dragView.setDragBitmap(ghostBitmap);
            	ghostBitmap.recycle();
            }
        }
    }

    /**
     * In switcher mode drags are forwarded. Otherwise, when the hovered page changes, state is
     * reset and the call returns; following calls highlight the drop rect and create or move the
     * ghost.
     */
    @Override
    public void onDragOver(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo) {
    	if(isSwitcherActive()) {
    		mWorkspaceSwitcher.onDragOver(source, x, y, xOffset, yOffset, dragView, dragInfo);
    		return;
    	}

        final CellLayout layout = findTargetLayout(dragView, x, y, false);
        if(layout != null) {
            layout.invalidate();
	        int hSpan = 1;
	        int vSpan = 1;
	        if(mDragInfo != null) {
	        	hSpan = mDragInfo.spanX;
	        	vSpan = mDragInfo.spanY;
	        }

	        boolean changedLayout = false;
	        // A new page deactivates the previous one and is activated with the dragged span, 1x1
	        // for items from elsewhere.
	        if(layout != mHoverLayout) {
	        	changedLayout = true;
	        	if(mHoverLayout != null) {
	        		mHoverLayout.clearActiveView();
	        	}
	        	layout.activateView(dragView, hSpan, vSpan);
	        	mHoverLayout = layout;
	        }

	        // The ghost and vacancy map belonged to the previous page, so they are dropped; the
	        // next call rebuilds them.
	        if(changedLayout) {
	            clearPendingCell();
	            dragView.setGhostBitmap(null, true);
	            dragView.setDragInfo((Object)null);
	            invalidate();
	           	return;
	        }
	        // The highlight is set even to null, which happens when no cell fits.
	        Rect rect = computeDropRect(source, x, y, xOffset, yOffset, dragView, dragInfo, mTempRect);
	        layout.setHighlightRect(rect);
	        if(rect == null) return;
            // The ghost is not placed while the scroller reports motion, since the page is still
            // moving.
            if(mScroller.computeScrollOffset()) {
                return;
            }
            // No drag info yet means no ghost: createDragBitmap builds one and stores the item's
            // layout params in the drag view. Later calls only move it.
            CellLayout.LayoutParams lp = (CellLayout.LayoutParams) dragView.getDragInfo();
            if(lp == null) {
            	Bitmap ghostBitmap = createDragBitmap(source, x, y, xOffset, yOffset, dragView, dragInfo);
            	dragView.setGhostBitmap(ghostBitmap, false);
            	lp = (CellLayout.LayoutParams) dragView.getDragInfo();
            	if(lp != null) {
	            	layout.cellToPixel(lp.cellX, lp.cellY, mTempLocation);
	            	layout.getLocationOnScreen(mWindowLocation);
	            	int px = rect.left + lp.pixelX - mTempLocation[0] + mWindowLocation[0];
	            	int py = rect.top + lp.pixelY - mTempLocation[1] + mWindowLocation[1];
	            	layoutDragViewOverCell(dragView, layout);
	            	dragView.showGhost(px, py, true);
            	}
                if(ghostBitmap != null) {
                	dragView.setDragBitmap(ghostBitmap);
                	ghostBitmap.recycle();
                }
            } else {
                layout.cellToPixel(lp.cellX, lp.cellY, mTempLocation);
                layout.getLocationOnScreen(mWindowLocation);
                int px = rect.left + lp.pixelX - mTempLocation[0] + mWindowLocation[0];
                int py = rect.top + lp.pixelY - mTempLocation[1] + mWindowLocation[1];
        		layoutDragViewOverCell(dragView, layout);
                dragView.moveGhostTo(px, py, true);
            }
            invalidate();
        }
    }

    /**
     * Placement already happened in onDragEnter; this only clears hover, vacancy and ghost.
     */
    @Override
    public void onDrop(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo) {
        clearPendingCell();
        if(mHoverLayout != null)
        	mHoverLayout.clearActiveView();
        dragView.setGhostBitmap(null, true);
    }

    /**
     * Items dropped onto the workspace are inserted at child index 0.
     */
    private void addItemAt(int x, int y, Object dragInfo, CellLayout layout) {
    	addItemAt(x, y, dragInfo, layout, true);
    }

    /**
     * Builds a view for the item type. An app with container NO_ID becomes a ShortcutInfo; a menu
     * folder becomes a new UserFolderInfo holding a shortcut for each app. The view is placed in
     * the nearest free cell and persisted, with a folder's contents persisted inside the folder.
     */
    private void addItemAt(int x, int y, Object dragInfo, CellLayout layout, boolean existing)
    {
        ItemInfo itemInfo = (ItemInfo) dragInfo;
        View view;
        final int screen = indexOfChild(layout);
        switch (itemInfo.itemType) {
            case ITEM_TYPE_APPLICATION:
            case ITEM_TYPE_SHORTCUT:
                if (itemInfo.container == NO_ID && itemInfo instanceof ApplicationInfo) {
                    itemInfo = new ShortcutInfo((ApplicationInfo) itemInfo);
                }
                view = mLauncher.inflateShortcut(R.layout.fiftieth, layout,
                        (ShortcutInfo) itemInfo);
                break;
            case ITEM_TYPE_FOLDER:
                view = FolderIcon.inflate(R.layout.sixty_first, mLauncher,
                        (ViewGroup) getChildAt(screen), (UserFolderInfo) itemInfo);
                break;
            case ITEM_TYPE_USER_FOLDER:
                view = ExpandableFolderIcon.createIcon(R.layout.fifty_fourth, mLauncher,
                        (ViewGroup) getChildAt(screen), (UserFolderInfo) itemInfo);
                break;
            // A menu folder is copied into a new user folder, and that copy, not the original, is
            // what gets placed and persisted.
            case ITEM_TYPE_MENU_FOLDER: {
            	UserFolderInfo folderInfo = new UserFolderInfo();
				folderInfo.title = ((MenuFolderInfo)itemInfo).title;
				folderInfo.borderColor = ((MenuFolderInfo)itemInfo).borderColor;
				ArrayList<ApplicationInfo> shortCutInfoList = (ArrayList<ApplicationInfo>) ((MenuFolderInfo)itemInfo).items;
				for (ApplicationInfo item : shortCutInfoList) {
					folderInfo.addItem(new ShortcutInfo(item));
					// The new folder's container becomes NO_ID once at least one item has been
					// copied.
					folderInfo.container = NO_ID;
				}
				// The icon is created against the current page's view group rather than the target
				// page's.
				view = ExpandableFolderIcon.createIcon(R.layout.fifty_fourth, mLauncher,
                        (ViewGroup) getChildAt(mCurrentScreen), folderInfo);
				itemInfo = folderInfo;
				break;
            }
            default:
                throw new IllegalStateException("Unknown item type: " +
                        itemInfo.itemType);
        }

        view.setHapticFeedbackEnabled(false);
        view.setOnLongClickListener(mLongClickListener);
        // The cell search uses a 1x1 span, while the item is added with its own spans.
        mTargetCellPos = computeTargetCell(x, y, 1, 1, view, layout, mTargetCellPos);
        if(mTargetCellPos != null) {
        	addInScreen(view, screen, mTargetCellPos[0], mTargetCellPos[1], itemInfo.spanX, itemInfo.spanY, existing);

            layout.placeView(view, mTargetCellPos);
            final CellLayout.LayoutParams clp = (CellLayout.LayoutParams) view.getLayoutParams();
            LauncherModel.addOrMoveItem(mLauncher, itemInfo, CONTAINER_DESKTOP,
                    screen, clp.cellX, clp.cellY);
            // Each folder item is stored with the folder's itemId as container and screen and cell
            // 0.
            if(itemInfo instanceof UserFolderInfo) {
            	ArrayList<ShortcutInfo> list = (ArrayList<ShortcutInfo>) ((UserFolderInfo)itemInfo).getItems();
            	for(ShortcutInfo sinfo : list) {
            		LauncherModel.addOrMoveItem(mLauncher, sinfo, itemInfo.itemId, 0, 0, 0);
            	}
            }

            mLastDroppedView = view;
        }
    }

    /**
     * The page drops land on: the current page at rest, the snap's destination while animating.
     */
    private CellLayout getTargetCellLayout() {
        final boolean finished = mScroller.isFinished();
        final CellLayout page = (CellLayout) getChildAt(finished?mCurrentScreen:mNextScreen);
        return page;
    }

    /**
     * Horizontal shift in pixels for pages drawn shrunk, zero at scale 1 and for the page at the
     * scroll position.
     */
    public float getPageRotation(View page) {
        final boolean animating = !mScroller.isFinished();
        final int scrollX = animating ? mTargetScrollX : mScrollX;
        final int width = page.getWidth();
        final int height = page.getHeight();
        float scale = (mLauncher!=null) ? mLauncher.getWorkspaceScale() : 1.0f;
        float scaleFactor = 0.1f; // Magic number for scale.
        // Example: width 480, scale 0.8: (480 - 48) * 0.2 = 86.4, truncated to 86.
        int rotationAmount = (int) ((width - (width * scaleFactor)) * (1.0f - scale));
        float rotation = 0.0f;
        if(scale < 1.0f) {
            // Integer math: the page one to the right gives 480 * 86 / 480 = 86; landscape pages
            // scale that by 1.3 to 111.8.
            rotation = ((page.getLeft() - scrollX) * rotationAmount) / width;
            if(width > height && rotation != 0) rotation = (float) (rotation * 1.3);
        }
        return rotation;
    }

    /**
     * Maps the drag point into each page's untransformed space and returns the first page
     * containing it. With verbose false, pages the drag view overlaps are also candidates and the
     * one whose centre is nearest wins. A page with no transform matrix makes the search return
     * null.
     */
    public CellLayout findTargetLayout(DragView dragView, float x, float y, boolean verbose) {
        CellLayout result = null;
        float distance = Float.MAX_VALUE;

	    int count = getChildCount();
	    for(int i = 0; i < count; i++) {
	        CellLayout layout = (CellLayout) getChildAt(i);
	        float[] coords = { x, y };
	        // A missing matrix is created by applying the launcher's workspace scale through
	        // setDimAlpha.
	        Matrix inverseMatrix = layout.getTransformMatrix();
	        if(inverseMatrix == null) {
	        	if(mLauncher != null) {
	        		setDimAlpha(mLauncher.getWorkspaceScale());
	        		inverseMatrix = layout.getTransformMatrix();
	        	}
	        	if(inverseMatrix == null) return null;
	        }
	        // The inverse goes into the shared mInverseMatrix, which checkRectOverlap then
	        // receives.
	        inverseMatrix.invert(mInverseMatrix);
            transformPoint(layout, coords, mInverseMatrix);
            // A direct hit ends the search at once, in page order.
            if(coords[0] >= 0 && coords[0] <= layout.getWidth() && coords[1] >= 0 && coords[1] <= layout.getHeight()) {
            	return layout;
            }
            // Otherwise pick the overlapping page whose center is closest.
	        if(!verbose && checkRectOverlap(layout, dragView, (int) x, (int) y, mInverseMatrix)) {
	            final float[] midPoint = mTempFloatsB;
	            midPoint[0] = layout.getWidth() / 2;
	            midPoint[1] = layout.getHeight() / 2;
	            mapPointToLayout(layout, midPoint);
	            coords[0] = x;
	            coords[1] = y;
	            // Squared distances are enough for choosing the nearest, so no square root is
	            // taken.
	            float localDistance = distanceSquared(coords, midPoint);
	            if(localDistance < distance) {
	                distance = localDistance;
	                result = layout;
	            }
	        }
	    }
	    return result;
    }

    /**
     * Maps the drag view's top-left and bottom-right corners into page space, clamps them to the
     * page and requires a positive area.
     */
    boolean checkRectOverlap(CellLayout layout, DragView dragView, int x, int y, Matrix matrix) {
    	boolean result = true;

        float[] pointA = mTempFloatsA;
        float[] pointB = mTempFloatsC;
        pointA[0] = x;
        pointA[1] = y;
        pointB[0] = pointA[0] + dragView.getWidth();
        pointB[1] = pointA[1] + dragView.getHeight();
        transformPoint(layout, pointA, matrix);
        // Example: page 480x800, drag view 100x100 mapped to (450, 10): the far corner clamps to
        // (480, 110), area 30 * 100 > 0, so it overlaps.
        float x1 = Math.max(0, pointA[0]);
        float y1 = Math.max(0, pointA[1]);
        if(x1 <= layout.getWidth() && y1 >= 0) {
	        transformPoint(layout, pointB, matrix);
	        float x2 = Math.min(layout.getWidth(), pointB[0]);
	        float y2 = Math.min(layout.getHeight(), pointB[1]);
	        if(x2 >= 0 && y2 <= layout.getHeight()) {
	            if((y2 - y1) * (x2 - x1) > 0);
	            else result = false;
	        } else result = false;
        } else result = false;
        return result;
    }

    /**
     * Reverse of transformPoint: maps a page point forward through the page's matrix, then removes
     * rotation and scroll offset to reach drag coordinates.
     */
    void mapPointToLayout(View cell, float[] point) {
	    if(cell instanceof Transformable) {
	        Matrix matrix = ((Transformable)cell).getTransformMatrix();
	        if(matrix == null) {
	        	if(mLauncher != null) {
	        		setDimAlpha(mLauncher.getWorkspaceScale());
	        		matrix = ((Transformable)cell).getTransformMatrix();
	        	}
	        	if(matrix == null) return;
	        }
	        matrix.mapPoints(point);
	    }
        int rotation = (int) getPageRotation((View) (CellLayout) cell);
        point[0] -= rotation + (mScrollX - cell.getLeft());
        point[1] -= mScrollY - cell.getTop();
    }

    /**
     * Used only to compare distances, so the square root is skipped.
     */
    private static float distanceSquared(float[] p0, float[] p1) {
        final float dx = p0[0] - p1[0];
        final float dy = p0[1] - p1[1];
        return dx * dx + dy * dy;
    }

    /**
     * Moves a drag point into page content space: adds rotation and scroll minus the page's
     * position, then applies the given matrix or, when null, the inverse of the page's own
     * transform. Example: scroll 960, page left 960, rotation 0 leaves x unchanged before mapping.
     */
    void transformPoint(View cell, float[] point, Matrix matrix) {
	    if(matrix == null) {
		    if(cell instanceof Transformable) {
		        Matrix innerMatrix = ((Transformable)cell).getTransformMatrix();
		        if(innerMatrix == null) {
		        	if(mLauncher != null) {
		        		setDimAlpha(mLauncher.getWorkspaceScale());
		        		innerMatrix = ((Transformable)cell).getTransformMatrix();
		        	}
		        	if(innerMatrix == null) return;
		        }
		        innerMatrix.invert(mInverseMatrix);
		    }
		    matrix = mInverseMatrix;
	    	if(matrix == null) return;
	    }

	    // At scale 1 the rotation is 0, so only the scroll offset applies.
	    final int rotation = (int) getPageRotation((View) (CellLayout) cell);
	    point[0] = rotation + (point[0] + mScrollX - cell.getLeft());
	    point[1] = point[1] + mScrollY - cell.getTop();
	    matrix.mapPoints(point);
    }

    // Drag-n-drop: implementation of drop target public interface

    @Override
    public boolean acceptDrop(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo) {
        // While the switcher is shown, every drop is accepted and decided there.
        if(isSwitcherActive()) return true;
    	final CellLayout dragTargetLayout = findTargetLayout(dragView, x, y, false);
        if(dragTargetLayout == null) {
        	return false;
        }

        final int spanX = mDragInfo == null ? 1 : mDragInfo.spanX;
        final int spanY = mDragInfo == null ? 1 : mDragInfo.spanY;
        // The vacancy map is computed for the hovered page on first use, ignoring the dragged
        // view, and reused until cleared.
        if(mPendingCellInfo == null) mPendingCellInfo = dragTargetLayout.computeVacantCells(null, mDragInfo==null?null:mDragInfo.view);
        return mPendingCellInfo.findVacantCellAndMaybeClear(mTempLocation, spanX, spanY, false);
    }

    /**
     * Returns the pixel rectangle of the cell the drop would land in, written into dest or a new
     * Rect, or null when no page or no cell fits.
     */
    public Rect computeDropRect(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo, Rect dest) {
    	final CellLayout dragTargetLayout = findTargetLayout(dragView, x, y, false);
    	if(dragTargetLayout == null) {
    		return null;
    	}
    	final int spanX = mDragInfo==null?1:mDragInfo.spanX;
    	final int spanY = mDragInfo==null?1:mDragInfo.spanY;
    	final View ignoreView = mDragInfo==null?null:mDragInfo.view;
    	if(dest == null) {
    		dest = new Rect();
    	}

        // Offsets turn the touch point into the drag view's top-left.
        int[] pos = computeTargetCell(x - xOffset, y - yOffset, spanX, spanY, ignoreView, dragTargetLayout, mTempXY);

        if(pos == null) return null;
        dragTargetLayout.cellToPixel(pos[0], pos[1], mTempLocation);
        dest.left = mTempLocation[0];
        dest.top = mTempLocation[1];
        // The far corner is the pixel of the cell one span beyond: cell (1,2) 1x1 spans from cell
        // (1,2) to cell (2,3).
        dragTargetLayout.cellToPixel(pos[0] + spanX, pos[1] + spanY, mTempLocation);
        dest.right = mTempLocation[0];
        dest.bottom = mTempLocation[1];
	    return dest;
    }

    /**
     * Nearest free cell to a drag point: the vacancy map is computed once per page visit, ignoring
     * the dragged view, and the point mapped into page space first. Returns null when nothing
     * fits.
     */
    private int[] computeTargetCell(int x, int y, int spanX, int spanY, View ignoreView, CellLayout hoverLayout, int[] xy) {
        if(mPendingCellInfo == null) {
        	mPendingCellInfo = hoverLayout.computeVacantCells(null, ignoreView);
        }
        float[] coords = { x, y };
        transformPoint(hoverLayout, coords, null);
        return hoverLayout.findNearestVacantCell((int)coords[0], (int)coords[1], spanX, spanY, mPendingCellInfo, xy);
    }

    /**
     * Builds the ghost image: for items from elsewhere a temporary view is created by type and
     * placed at the target cell; for workspace drags the dragged view itself is drawn. The view's
     * layout params are copied into the drag view as drag info.
     */
    public Bitmap createDragBitmap(DragSource source, int x, int y, int xOffset, int yOffset,
    		DragView dragView, Object dragInfo) {
    	ItemInfo itemInfo = (ItemInfo) dragInfo;
    	final CellLayout dragTargetLayout = findTargetLayout(dragView, x, y, false);
    	if(dragTargetLayout == null) {
    		return null;
    	}

        // Items dragged in from elsewhere need a view built for the bitmap.
        View cell = null;
        // Only items dragged in from outside need a new view; types without a case leave none, and
        // the method returns null.
        if(mDragInfo == null) {
            switch (itemInfo.itemType) {
                case ITEM_TYPE_APPLICATION:
                case ITEM_TYPE_SHORTCUT:
                    if (itemInfo.container == NO_ID && itemInfo instanceof ApplicationInfo) {
                        itemInfo = new ShortcutInfo((ApplicationInfo) itemInfo);
                    }
                    cell = mLauncher.inflateShortcut(R.layout.fiftieth, dragTargetLayout,
                            (ShortcutInfo) itemInfo);
                    break;
                case ITEM_TYPE_FOLDER:
                    cell = FolderIcon.inflate(R.layout.sixty_first, mLauncher,
                            (ViewGroup) getChildAt(mCurrentScreen), (UserFolderInfo) itemInfo);
                    break;
                case ITEM_TYPE_USER_FOLDER:
                    cell = ExpandableFolderIcon.createIcon(R.layout.fifty_fourth, mLauncher,
                            (ViewGroup) getChildAt(mCurrentScreen), (UserFolderInfo) itemInfo);
                    break;
                case ITEM_TYPE_MENU_FOLDER: {
                	UserFolderInfo folderInfo = new UserFolderInfo();
    				folderInfo.title = ((MenuFolderInfo)itemInfo).title;
    				folderInfo.borderColor = ((MenuFolderInfo)itemInfo).borderColor;
    				ArrayList<ApplicationInfo> shortCutInfoList = (ArrayList<ApplicationInfo>) ((MenuFolderInfo)itemInfo).items;
    				for (ApplicationInfo item : shortCutInfoList) {
    					folderInfo.addItem(new ShortcutInfo(item));
    				}
    				cell =  ExpandableFolderIcon.createIcon(R.layout.fifty_fourth, mLauncher,
                            (ViewGroup) getChildAt(mCurrentScreen), folderInfo);
    				break;
                }
                default:
                	break;
            }
        }
        final int spanX = mDragInfo == null ? 1 : mDragInfo.spanX;
        final int spanY = mDragInfo == null ? 1 : mDragInfo.spanY;
        View source2 = mDragInfo == null ? null : mDragInfo.view;
        int[] pos = computeTargetCell(x - xOffset, y - yOffset, spanX, spanY, source2, dragTargetLayout, mTargetCellPos);
        // The temporary view is moved to the chosen cell so its layout params describe the drop
        // position.
        if(cell != null) {
        	dragTargetLayout.applyViewPosition(cell, pos);
        	source2 = cell;
        }
        if(source2 == null) return null;
        CellLayout.LayoutParams lp = (CellLayout.LayoutParams) source2.getLayoutParams();
        // A copy of the params is stored, which onDragOver, onDragExit and findDropView later read
        // back.
        dragView.setDragInfo(new CellLayout.LayoutParams(lp));
    	Bitmap bitmap = Utilities.createViewBitmap(source2);

    	return bitmap;
    }

    /**
     * Works out where the dropped view will sit on screen and aims the drag view there, then
     * returns the view onDragEnter placed. mTargetCellPos must already have been set by a cell
     * search.
     */
    @Override
    public View findDropView(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo) {
    	CellLayout targetLayout = findTargetLayout(dragView, x, y, false);
	    CellLayout.LayoutParams lp = (CellLayout.LayoutParams) dragView.getDragInfo();

    	View result;
	    if(targetLayout == null || lp == null) {
		    result = null;
	    } else {
		    // Target cell origin plus the item's offset inside its cell plus the page's screen
		    // position and animation offset give the view's screen position.
		    final int[] targetCell = mTargetCellPos;
		    final int[] tmbR = mTempLocation;
		    targetLayout.cellToPixel(targetCell[0], targetCell[1], tmbR);

		    final int ox = tmbR[0], oy = tmbR[1];
		    targetLayout.cellToPixel(lp.cellX, lp.cellY, tmbR);
		    final int rx = lp.pixelX - tmbR[0];
		    final int ry = lp.pixelY - tmbR[1];

		    final int rotation = getScrollOffsetX(targetLayout);
		    final int scrollY = getScrollOffsetY(targetLayout);
		    targetLayout.getLocationOnScreen(tmbR);
		    final int lx = rotation + tmbR[0], ly = scrollY + tmbR[1];
		    tmbR[0] = ox + rx + lx;
		    tmbR[1] = oy + ry + ly;

		    layoutDragViewOverCell(dragView, targetLayout);
		    dragView.mapPoint(tmbR);
		    int px = tmbR[0], py = tmbR[1];
		    float workspaceScale = (mLauncher != null ? mLauncher.getWorkspaceScale() : 1.0f);
		    float fWidth = dragView.getScaledWidth();
		    float fHeight = dragView.getScaledHeight();
		    float dWidth = lp.width * workspaceScale;
		    float dHeight = lp.height * workspaceScale;
		    // Centres the drag view over the item: scaled drag view 120 wide against 100 * 0.8 =
		    // 80 gives 40, so px moves left by 20.
		    float cx = fWidth - dWidth;
		    float cy = fHeight - dHeight;
		    px -= (int) (cx / 2 + 0.5f);
		    py -= (int) (cy / 2 + 0.5f);
		    // The drag view flies to the touch offset (as every other drop target sets it).
		    dragView.setTouchOffset(px, py);
		    dragView.setEndScale(workspaceScale);
		    result = mLastDroppedView;
	    }

        return result;
    }

    /**
     * Replacing a different launcher first calls the superclass's F; every call then calls E.
     */
    void setLauncher(Launcher launcher) {
        if(mLauncher != null && mLauncher != launcher) {
        	super.F();
        }
        mLauncher = launcher;
        super.E();
    }

    public void setDragController(DragController dragController) {
        mDragController = dragController;
    }

    public void setMode(int mode) {
        mMode = mode;
    }

    // Drag-n-drop: implementation of drag source public interface

    @Override
    public void onDragEnd() {
        // The dragged view is hidden while the drag ends; onDropCompleted decides what happens to
        // it.
        if(mDragInfo != null) {
            final View cell = mDragInfo.view;
            if(cell != null) {
            	cell.setVisibility(View.GONE);
            }
        }
    }

    /**
     * On success to another target the view leaves its origin page and the drag controller. A drop
     * on the workspace itself was already moved by onDragEnter. On failure the page stops dragging
     * the view. mDragInfo is cleared in every case.
     */
    @Override
    public void onDropCompleted(View target, DragView dragView, boolean success) {
    	clearPendingCell();
        if(mDragInfo != null) {
		    if(success) {
		        if(target != this) {
		            ((CellLayout) getChildAt(mDragInfo.childIndex)).removeView(mDragInfo.view);
		            if(mDragInfo.view instanceof DropTarget) {
		                mDragController.removeDropTarget((DropTarget) mDragInfo.view);
		            }
		        }
		        if(mDragInfo.view instanceof ExpandableFolderIcon) {
		        	((ExpandableFolderIcon)mDragInfo.view).onExpandedChanged(true);
		        }
		    } else {
		        final CellLayout cellLayout = (CellLayout) getChildAt(mDragInfo.childIndex);
		        final View cell = mDragInfo.view;
		        cellLayout.stopDragging(cell);
		        // When the origin page differs from the page drops land on, the drag controller is
		        // told it is not accepting.
		        if(cellLayout != getTargetCellLayout()) mDragController.setAccepting(false);
		        if(cell != null && dragView != null) mLastDroppedView = cell;
		    }
		    mDragInfo = null;
        }
    }

    /**
     * Dragging into the left scroll area moves one page left, counted from the destination of a
     * running snap so repeated entries advance page by page. Ignored under the switcher or blocked
     * input.
     */
    @Override
    public void onEnterScrollArea() {
        if(isSwitcherActive() || mLauncher.isInputBlocked()) return;
    	clearPendingCell();
        if(mScroller.isFinished()) {
            if(mCurrentScreen > 0) {
            	snapToScreen(mCurrentScreen - 1);
            }
        } else {
            if(mNextScreen > 0) {
            	snapToScreen(mNextScreen - 1);
            }
        }
    }

    /**
     * Right-hand counterpart of onEnterScrollArea.
     */
    @Override
    public void onExitScrollArea() {
        if(isSwitcherActive() || mLauncher.isInputBlocked()) return;
    	clearPendingCell();
        if(mScroller.isFinished()) {
            if(mCurrentScreen < getChildCount() - 1) {
            	snapToScreen(mCurrentScreen + 1);
            }
        } else {
            if(mNextScreen < getChildCount() - 1) {
            	snapToScreen(mNextScreen + 1);
            }
        }
    }

    /**
     * Intentionally empty; paging during a drag goes through onEnterScrollArea and
     * onExitScrollArea.
     */
    @Override
    public void scrollLeft() {
    }

    @Override
    public void scrollRight() {
    }

    /**
     * Page index whose CellLayout is the view's parent; -1 for null or for a view not directly on
     * a page.
     */
    public int getScreenForView(View cell) {
        if(cell != null) {
            final ViewParent parent = cell.getParent();
            for(int i = 0, count = getChildCount(); i < count; i++) {
                if(parent == getChildAt(i)) return i;
            }
        }
        return -1;
    }

    /**
     * First Search child of the page, or null.
     */
    private Search findSearchBar(CellLayout cellLayout) {
        int count = cellLayout.getChildCount();
        for(int i = 0; i < count; i++) {
            View child = cellLayout.getChildAt(i);
            if(child instanceof Search)
                return (Search) child;
        }
        return null;
    }

    public Search getSearchBar() {
        return findSearchBar((CellLayout) getChildAt(mCurrentScreen));
    }

    /**
     * Compares each folder's info with the id by identity, not equals.
     */
    public Folder findFolderById(Object id) {
    	final int screenCount = getChildCount();
    	for(int i = 0; i < screenCount; i++) {
            final CellLayout currentScreen = (CellLayout) getChildAt(i);
            final int count = currentScreen.getChildCount();
    		for(int j = 0; j < count; j++) {
    			View view = currentScreen.getChildAt(j);
    			if(view instanceof Folder) {
    				Folder folder = (Folder) view;
    				if(folder.getInfo() == id)
    					return folder;
    			}
    		}
    	}
        return null;
    }

    /**
     * Identity match on tags across all pages; the first match in page order wins.
     */
    public View findViewByTag(Object tag) {
    	final int screenCount = getChildCount();
    	for(int i = 0; i < screenCount; i++) {
            final CellLayout currentScreen = (CellLayout) getChildAt(i);
            final int count = currentScreen.getChildCount();
    		for(int j = 0; j < count; j++) {
    			View view = currentScreen.getChildAt(j);
    			if(view.getTag() == tag) {
    				return view;
    			}
    		}
    	}
        return null;
    }

    public boolean isTouchable() {
        return mTouchable;
    }

    public void setTouchable(boolean touchable) {
        mTouchable = touchable;
    }

    /**
     * Collects the updated apps' packages and posts one WidgetRefreshRunnable per page, so
     * rebinding runs after the current message.
     */
    void updateWidgetsForApps(ArrayList apps) {
        int count = getChildCount();

        PackageManager pm = getContext().getPackageManager();
        AppWidgetManager wm = AppWidgetManager.getInstance(getContext());

        HashSet<String> validPackages = new HashSet<String>();
        int appsCount = apps.size();
        for(int i = 0; i < appsCount; i++) {
            validPackages.add(((ApplicationInfo) apps.get(i)).componentName.getPackageName());
        }

        for(int i = 0; i < count; i++) {
            CellLayout screen = (CellLayout) getChildAt(i);
            post(new WidgetRefreshRunnable(this, screen, validPackages, pm, wm));
        }
    }

    /**
     * App shortcuts (type 0, ACTION_MAIN, explicit component) matching an updated app get their
     * icon reloaded from the cache. Every folder reloads its icons whatever the update, and open
     * user folders refresh their adapters.
     */
    void updateShortcutsForApps(ArrayList apps) {
        int screenCount = getChildCount();

        for(int i = 0; i < screenCount; i++) {
            CellLayout screen = (CellLayout) getChildAt(i);
            int childCount = screen.getChildCount();
            for(int j = 0; j < childCount; j++) {
                final View view = screen.getChildAt(j);
                Object tag = view.getTag();
                if(tag instanceof ShortcutInfo) {
                    final ShortcutInfo info = (ShortcutInfo) tag;
                    final Intent intent = info.intent;
                    final ComponentName name = intent.getComponent();
                    if(info.itemType == ITEM_TYPE_APPLICATION &&
                        Intent.ACTION_MAIN.equals(intent.getAction()) && name != null) {
                        final int appCount = apps.size();
                        for(int k = 0; k < appCount; k++) {
                            ApplicationInfo app = (ApplicationInfo) apps.get(k);
                            if(app.componentName.equals(name)) {
                                info.setIconBitmap(mIconCache.getIconForIntent(info.intent));
                        		TextView shortcut = (TextView) view;
                        		shortcut.setCompoundDrawablesWithIntrinsicBounds(null,
                                	new FastBitmapDrawable(info.getIcon(mIconCache)), null, null);
                            }
                        }
                    }
                } else if(tag instanceof UserFolderInfo) {
                        // The folder's view is looked up again by tag across all pages before
                        // being refreshed.
                        final UserFolderInfo info = (UserFolderInfo) tag;
                        info.reloadIcons(mIconCache);
                        ExpandableFolderIcon folderIcon = (ExpandableFolderIcon) findViewByTag(info);
                        if(folderIcon != null) {
                        	folderIcon.onExpandedChanged(true);
                        }
                    }
            }
        }
        // Open user folders rebuild their lists so they show the new icons.
        ArrayList folders = getFolders();
        int folderCount = folders.size();
        if(folderCount > 0) {
        	for(int i = 0; i < folderCount; i++) {
        		Folder folder = (Folder) folders.get(i);
        		if(folder instanceof UserFolder) {
        			folder.refreshAdapter();
        		}
        	}
        }
    }

    /**
     * Same pass as updateShortcutsForApps but reloads every app shortcut without matching against
     * an update list.
     */
    void refreshAllIcons() {
        int screenCount = getChildCount();

        for(int i = 0; i < screenCount; i++) {
            CellLayout screen = (CellLayout) getChildAt(i);
            int childCount = screen.getChildCount();
            for(int j = 0; j < childCount; j++) {
                final View view = screen.getChildAt(j);
                Object tag = view.getTag();
                if(tag instanceof ShortcutInfo) {
                    final ShortcutInfo info = (ShortcutInfo) tag;
                    final Intent intent = info.intent;
                    final ComponentName name = intent.getComponent();
                    if(info.itemType == ITEM_TYPE_APPLICATION &&
                        Intent.ACTION_MAIN.equals(intent.getAction()) && name != null) {
                        info.setIconBitmap(mIconCache.getIconForIntent(info.intent));
                		TextView shortcut = (TextView) view;
                		shortcut.setCompoundDrawablesWithIntrinsicBounds(null,
                        	new FastBitmapDrawable(info.getIcon(mIconCache)), null, null);
                    }
                } else if(tag instanceof UserFolderInfo) {
                        final UserFolderInfo info = (UserFolderInfo) tag;
                        info.reloadIcons(mIconCache);
                        ExpandableFolderIcon folderIcon = (ExpandableFolderIcon) findViewByTag(info);
                        if(folderIcon != null) {
                        	folderIcon.onExpandedChanged(true);
                        }
                    }
            }
        }
        ArrayList folders = getFolders();
        int folderCount = folders.size();
        if(folderCount > 0) {
        	for(int i = 0; i < folderCount; i++) {
        		Folder folder = (Folder) folders.get(i);
        		if(folder instanceof UserFolder) {
        			folder.refreshAdapter();
        		}
        	}
        }
    }

    /**
     * Sets the given bitmap on every item launching that component: app entries store it as the
     * icon, VIEW shortcuts as a custom icon. Other matching shortcuts only have their view
     * redrawn, and folders update matching entries.
     */
    public void updateShortcutIcon(ComponentName name, Bitmap icon) {
        int screenCount = getChildCount();

        for(int i = 0; i < screenCount; i++) {
            CellLayout screen = (CellLayout) getChildAt(i);
            int childCount = screen.getChildCount();
            for(int j = 0; j < childCount; j++) {
                final View view = screen.getChildAt(j);
                Object tag = view.getTag();
                if(tag instanceof ShortcutInfo) {
                    final ShortcutInfo info = (ShortcutInfo) tag;
                    final Intent intent = info.intent;
                    final ComponentName n = intent.getComponent();
                    if(n != null && n.equals(name)) {
                        if(info.itemType == ITEM_TYPE_APPLICATION &&
                            Intent.ACTION_MAIN.equals(intent.getAction())) {
                            info.setIconBitmap(icon);
                        } else if(info.itemType == ITEM_TYPE_SHORTCUT &&
                                Intent.ACTION_VIEW.equals(intent.getAction())) {
                            info.setCustomIcon(icon);
                        }
                		TextView shortcut = (TextView) view;
                		shortcut.setCompoundDrawablesWithIntrinsicBounds(null,
                        	new FastBitmapDrawable(icon), null, null);
                    }
                } else if(tag instanceof UserFolderInfo) {
                	final UserFolderInfo info = (UserFolderInfo) tag;

                    info.updateIconsFor(name, icon);
                	ExpandableFolderIcon folderIcon = (ExpandableFolderIcon) findViewByTag(info);
                	if(folderIcon != null) {
                		folderIcon.onExpandedChanged(true);
                	}
                }
            }
        }
        ArrayList folders = getFolders();
        int folderCount = folders.size();
        if(folderCount > 0) {
        	for(int i = 0; i < folderCount; i++) {
        		Folder folder = (Folder) folders.get(i);
        		if(folder instanceof UserFolder) {
        			folder.refreshAdapter();
        		}
        	}
        }
    }

    /**
     * Clears the current page's occupancy record.
     */
    public void resetCurrentCell() {
        CellLayout currentScreen = (CellLayout) getChildAt(getCurrentScreen());
        currentScreen.clearOccupancy();
    }

    /**
     * Animated or immediate, then the default page requests focus when it exists.
     */
    void snapToDefaultScreen(boolean animate) {
        if(animate) snapToScreen(Launcher.getDefaultScreen());
        else setCurrentScreen(Launcher.getDefaultScreen());
        View defaultScreen = getChildAt(Launcher.getDefaultScreen());
        if(defaultScreen != null) defaultScreen.requestFocus();
    }

    /**
     * Out-of-range indexes are ignored; an empty page is removed at once, otherwise the launcher
     * is asked to confirm.
     */
    void removeScreenIfEmpty(int which) {
        if(which < 0 || which >= getChildCount()) return;
        final ViewGroup currentScreen = (ViewGroup) getChildAt(which);
        if(currentScreen.getChildCount() == 0) removeScreen(which);
        else {
            mLauncher.confirmRemoveScreen(which);
        }
    }

    /**
     * Removes a screen.
     */
    void removeScreen(int which) {
        // Deletes the page's items from the model, moves later pages' items down one screen,
        // removes the page view, then recalculates current, next and default screens and updates
        // indicator, switcher and live background.
        if(which < 0 || which >= getChildCount()) return;
        ArrayList<ItemInfo> deleteList = new ArrayList<ItemInfo>();
        ArrayList<ItemInfo> moveList = new ArrayList<ItemInfo>();
        final CellLayout currentScreen = (CellLayout) getChildAt(which);

        int count = currentScreen.getChildCount();
        for(int i = count - 1; i >= 0; i--) {
            View c = currentScreen.getChildAt(i);
            // Folder views are not queued for deletion; drop targets are unregistered before their
            // page goes.
            if(c instanceof DropTarget) {
                mLauncher.getDragController().removeDropTarget((DropTarget) c);
            }
            if(!(c instanceof Folder)) {
                deleteList.add((ItemInfo) c.getTag());
            }
        }

        // Screens after the removed one shift down by one.
        for(int i = which + 1; i < getChildCount(); i++) {
            // Each later page's touch cell info and items move down one index, e.g. page 3 becomes
            // 2.
            CellLayout cell = (CellLayout) getChildAt(i);
            CellLayout.CellInfo cellInfo = cell.getTouchCellInfo();
            if(cellInfo != null) --cellInfo.childIndex;
            count = cell.getChildCount();
            for(int j = count - 1; j >= 0; j--) {
                View c = cell.getChildAt(j);
                ItemInfo itemInfo = (ItemInfo) c.getTag();
                // Only items whose stored screen equals their page index are decremented, but all
                // are queued for persisting.
                if(itemInfo.screen == i) --itemInfo.screen;
                moveList.add(itemInfo);
            }
        }

        for(int i = 0; i < deleteList.size(); i++) {
            ItemInfo item = deleteList.get(i);
            // Items with container NO_ID are skipped entirely.
            if(item.container != NO_ID) {
                if(item.container == CONTAINER_DESKTOP) {
                    // item is in the desktop
                    mLauncher.removeItemFromUI(item);
                    if(item instanceof FolderInfo) {
                        mLauncher.removeFolderFromUI((FolderInfo) item);
                    }
                }
                if(item instanceof UserFolderInfo) {
                    final UserFolderInfo folderInfo = (UserFolderInfo) item;
                    LauncherModel.deleteFolder(mLauncher, folderInfo);
                    mLauncher.removeFolderIcon(folderInfo);
                } else if(item instanceof LauncherAppWidgetInfo) {
                	// Widget ids are handed to the backup manager's background delete, but only
                	// when the widget host exists.
                	final LauncherAppWidgetInfo widgetInfo = (LauncherAppWidgetInfo) item;
                    final LauncherAppWidgetHost widgetHost = mLauncher.getAppWidgetHost();
                    if(widgetHost != null) {
                    	LauncherBackupManager.deleteAppWidgetsInBackground("/sdcard/nemuslauncher/backup/", widgetHost, widgetInfo.appWidgetId);
                    }
                }
                LauncherModel.deleteItem(mLauncher, item);
            }
        }

        for(int i = 0; i < moveList.size(); i++) {
            ItemInfo info = moveList.get(i);
            LauncherModel.moveItem(getContext(), info, info.container, info.screen, info.cellX, info.cellY);
        }

        // The view is removed after the model updates so indexes in the loops above still refer to
        // the old page order.
        removeView(getChildAt(which));

        int defaultScreen = Launcher.getCurrentScreen();
        int myCurrentScreen = this.mCurrentScreen;
        // Indexes at or after the removed page move back one: on page 3 removing 1 gives 2; on the
        // removed page itself you land on the one before; page 0 stays 0.
        if(defaultScreen >= which) defaultScreen = Math.max(0, defaultScreen - 1);
        if(myCurrentScreen >= which) myCurrentScreen = Math.max(0, myCurrentScreen - 1);

        mLauncher.getPageIndicator().setPositionCount(getChildCount());
        mLauncher.getPageIndicator().setPosition((float) myCurrentScreen);
        // Animated from the wallpaper's position; under all apps with a ready live background it
        // jumps instead.
        setCurrentScreen(myCurrentScreen, 400, true);
        Launcher.setCurrentScreen(myCurrentScreen);
        Launcher.setScreenCount(getChildCount());
        Launcher.setNextScreen(defaultScreen);
        // The default page's mark moves back with its page too.
        if(Launcher.getDefaultScreen() >= which) Launcher.setDefaultScreen(Math.max(0, Launcher.getDefaultScreen() - 1));
        mLauncher.saveWorkspaceState();
        mLauncher.updateScreenState();
        mWorkspaceSwitcher.onScreenRemoved(which);
        invalidate();
        if(mScrollListener != null)
        	mScrollListener.setPageCount(getChildCount());
    }

    /**
     * Reorder a screen.
     */
    void reorderScreen(int from, int to)
    {
        // Moves the page view, then works out where the current page went and renumbers every
        // item's screen to match its new page.
        Utilities.moveChildToPosition(this, from, to, true);

        mLauncher.updateScreenState();
        // Example: from 1 to 3 while on 2 gives 1; from 4 to 0 while on 2 gives 3; moving the
        // current page follows it.
        int currentScreen = Launcher.getCurrentScreen();
        if(from == currentScreen) currentScreen = to;
        else if(from < currentScreen) {
            if(to >= currentScreen) currentScreen = currentScreen - 1;
        } else {
            if(to <= currentScreen) currentScreen = currentScreen + 1;
        }
        if(currentScreen != Launcher.getCurrentScreen()) {
            Launcher.setNextScreen(currentScreen);
            mLauncher.saveWorkspaceState();
        }

        ArrayList<ItemInfo> moveList = new ArrayList<ItemInfo>();
        int screenCount = getChildCount();

        for(int i = 0; i < screenCount; i++) {
            CellLayout cell = (CellLayout) getChildAt(i);
            CellLayout.CellInfo cellInfo = cell.getTouchCellInfo();
            if(cellInfo != null) cellInfo.childIndex = i;
            for(int j = 0; j < cell.getChildCount(); j++) {
                View c = cell.getChildAt(j);
                if(c.getTag() instanceof ItemInfo) {
	                ItemInfo itemInfo = (ItemInfo) c.getTag();
	                // Items whose stored screen is out of range or already right are left alone;
	                // only changed ones are persisted.
	                if(itemInfo.screen >= 0 && itemInfo.screen < screenCount && itemInfo.screen != i) {
	                    itemInfo.screen = i;
	                    moveList.add(itemInfo);
	                }
                }
            }
        }

        for(ItemInfo info : moveList)
            LauncherModel.moveItem(getContext(), info, info.container, info.screen, info.cellX, info.cellY);
    }

	@Override
	public void onDragStarted(DragSource source, Object dragInfo, int mode) {
    	if(isSwitcherActive()) {
    		mWorkspaceSwitcher.onDragBegin(source, dragInfo, mode);
    		return;
    	}
        int count = getChildCount();
        // Only applications and shortcuts are treated as plain icons.
        boolean isIcon = true;
        // Only applications and shortcuts count as plain icons; anything else, including
        // non-ItemInfo data, does not.
        if(dragInfo instanceof ItemInfo) {
        	ItemInfo itemInfo = (ItemInfo) dragInfo;
        	if(itemInfo.itemType != ITEM_TYPE_SHORTCUT && itemInfo.itemType != ITEM_TYPE_APPLICATION) {
        		isIcon = false;
        	}
        } else {
        	isIcon = false;
        }
        // Each page gets the workspace drag info, null for outside drags, and drop regions
        // computed for that kind of item.
        for(int i = 0; i < count; i++) {
            View v = getChildAt(i);
            if(v instanceof CellLayout) {
            	((CellLayout)v).setDragInfo(mDragInfo);
            	((CellLayout)v).computeDropRegions(isIcon, dragInfo);
            }
        }
	}

	@Override
	public void onDragEnded() {
    	if(isSwitcherActive()) {
    		mWorkspaceSwitcher.onDragEnd();
    	} else {
	        int count = getChildCount();
	        for(int i = 0; i < count; i++) {
	            View v = getChildAt(i);
	            if(v instanceof CellLayout) {
	            	((CellLayout)v).clearDropRegions();
	            }
	        }
    	}
        // Cleared whichever path ran, so the next drag starts without a source view.
        mDragInfo = null;
	}

	@Override
	public void onDropAccepted(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo) {
	}

	/**
	 * True only strictly between 0 and 1000.
	 */
	boolean isSwitching() {
		return mWorkspaceSwitcher.scrollProgress > 0 && mWorkspaceSwitcher.scrollProgress < 1000;
	}

	int getSwitcherState() {
		return mWorkspaceSwitcher.scrollProgress;
	}

	/**
	 * True for any positive value, including the fully open state.
	 */
	boolean isSwitcherActive() {
		return mWorkspaceSwitcher.scrollProgress > 0;
	}

	/**
	 * Cancels the current page's long press so a pinch does not also pick up an item; any positive
	 * duration means animated, otherwise immediate.
	 */
	void animateSwitcher(boolean show, int duration) {
		View cell = getChildAt(mCurrentScreen);
		cell.cancelLongPress();
		if(show) {
			mWorkspaceSwitcher.animateIn(duration > 0, 0);
		} else {
			mWorkspaceSwitcher.animateOut(duration > 0);
		}
	}

	void setSwitcherEnabled(boolean enabled) {
		// A disabled switcher closes at once.
		if(!enabled) mWorkspaceSwitcher.animateOut(false);
	}

	@Override
	public void removeAllViews() {
		super.removeAllViews();
	}

	void setDockBar(DockBar dockBar) {
		mDockBar = dockBar;
	}

    // check to see if a widget is scrollable - a list view, gallery, stackview, or scrollview
    public boolean hasScrollableChild(AppWidgetHostView view) {
        // Before Honeycomb always false. Otherwise a depth-first walk with an explicit stack,
        // returning true at the first ListView, Gallery, StackView or ScrollView.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            return false;
        }
        Stack<View> viewStack = new Stack<View>();
        viewStack.push(view);

        while (!viewStack.isEmpty()) {
            View curView = viewStack.pop();
            if (curView instanceof ListView || curView instanceof Gallery
                ||  curView instanceof StackView || curView instanceof ScrollView) {
                return true;
            }
            if (curView instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) curView).getChildCount(); i++) {
                    viewStack.add(((ViewGroup) curView).getChildAt(i));
                }
            }
        }
        return false;
    }

    public void onWorkspaceResume() {
    	D();
    }

    public boolean isPageScrolling() {
    	return mTouchState == TOUCH_STATE_SCROLLING;
    }

	/**
	 * The alpha is applied as both transform scales of each Transformable page, e.g. 0.8 draws
	 * pages at 80%; findTargetLayout also calls it to create missing transform matrices.
	 */
	public void setDimAlpha(float alpha) {
		mDimAlpha = alpha;
		int count = getChildCount();
		for(int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if(child instanceof Transformable) {
				((Transformable)child).setTransformScaleX(alpha);
				((Transformable)child).setTransformScaleY(alpha);
				child.invalidate();
			}
		}
	}

    /**
     * Same as notifyScrollProgress with (pages - 1) * width as the full range.
     */
    private void postScrollUpdate() {
        final int width = getWidth();
        final int count = getChildCount();
    	notifyScrollProgress((float) (count * width - (mRight - mLeft)));
    }

    private void notifyScrollProgress(float max) {
    	if(mScrollListener != null) {
    		// A single page gives a range of 0, so the background is centred at 0.5 instead of
    		// dividing by zero.
    		if(max == 0) {
    			mScrollListener.setOffset(0.5f);
    		} else {
    			mScrollListener.setOffset(mScrollX / max);
    		}
    	}
    }

    /**
     * Called with an int, so it uses the given position rather than mScrollX: -480 over a range of
     * 1920 gives -0.25.
     */
    private void notifyScrollProgress(int pageWidth) {
        final int width = getWidth();
        final int count = getChildCount();
    	float max = count * width - (mRight - mLeft);
    	if(mScrollListener != null) {
    		if(max == 0) {
    			mScrollListener.setOffset(0.5f);
    		} else {
    			mScrollListener.setOffset(pageWidth / max);
    		}
    	}
    }

    /**
     * Sets the page count and the page at once, so the argument must not be null.
     */
    void setScrollListener(LiveBackView view)
    {
        mScrollListener = view;
        // The new background receives the page count and current page at once, so it starts in
        // step.
        mScrollListener.setPageCount(getChildCount());
        mScrollListener.setPage(mCurrentScreen);
    }
    /**
     * Pinching the fingers together opens the page switcher; spreading them closes it.
     */
    static class WorkspaceGestureListener implements TouchGestureListener {
        private final Workspace workspace;

        WorkspaceGestureListener(Workspace workspace) {
            this.workspace = workspace;
        }

        /**
         * Each pinch acts only when the switcher is in the other state, so repeated pinches do not
         * restart it.
         */
        public void onPinchIn() {
            if(!workspace.isSwitcherActive()) workspace.animateSwitcher(true, 400);
        }

        public void onPinchOut() {
            if(workspace.isSwitcherActive()) workspace.animateSwitcher(false, 400);
        }
    }

    /**
     * Auto scroll (setAutoScrollEnabled): one second after the pages come to rest the next page,
     * wrapping to the first, slides in; computeScroll shows the search again when it settles.
     */
    static class ScrollCheckRunnable implements Runnable {
        private final Workspace workspace;

        ScrollCheckRunnable(Workspace workspace) {
            this.workspace = workspace;
        }

        public void run() {
            // Needs at least two pages; after the last page it wraps to page 0, e.g. five pages
            // from 4 go to 0.
            if(!workspace.mScrollPending || workspace.getChildCount() < 2) return;
            if(workspace.mLauncher != null) workspace.mLauncher.setSearchVisible(false);
            workspace.snapToScreen((workspace.mCurrentScreen + 1) % workspace.getChildCount());
        }
    }

    /**
     * Moves the page marker to the page the workspace shows.
     */
    static class PositionUpdateRunnable implements Runnable {
        private final Workspace workspace;
        private final TFPositionMarker marker;
        private final int position;

        PositionUpdateRunnable(Workspace workspace, TFPositionMarker marker, int position) {
            this.workspace = workspace;
            this.marker = marker;
            this.position = position;
        }

        public void run() {
            // Range is checked again when run, since pages may have been removed after the post.
            if(position >= 0 && position < workspace.getChildCount()) {
                marker.setPosition((float) position);
            }
        }
    }

    /**
     * After a resizable item (flags != 0) has been dropped, its resize frame is shown on its page.
     */
    static class PostDropRunnable implements Runnable {
        private final Workspace workspace;
        private final ItemInfo info;

        PostDropRunnable(Workspace workspace, ItemInfo info) {
            this.workspace = workspace;
            this.info = info;
        }

        public void run() {
            View view = workspace.mLastDroppedView;
            // Runs only if the last dropped view still carries the same item and is still on a
            // page.
            if(view != null && view.getTag() == info && view.getParent() instanceof CellLayout) {
                ((CellLayout) view.getParent()).showResizeFrame(info, view);
            }
        }
    }

    /**
     * Rebinds the app widgets of one page whose provider belongs to one of the updated packages
     * and still exists, so they show the new provider's views.
     */
    static class WidgetRefreshRunnable implements Runnable {
        private final CellLayout screen;
        private final HashSet<String> packages;
        private final PackageManager packageManager;
        private final AppWidgetManager widgetManager;

        WidgetRefreshRunnable(Workspace workspace, CellLayout screen, HashSet<String> packages,
                PackageManager packageManager, AppWidgetManager widgetManager) {
            this.screen = screen;
            this.packages = packages;
            this.packageManager = packageManager;
            this.widgetManager = widgetManager;
        }

        public void run() {
            for(int i = 0; i < screen.getChildCount(); i++) {
                View child = screen.getChildAt(i);
                if(!(child instanceof AppWidgetHostView)) continue;
                AppWidgetHostView host = (AppWidgetHostView) child;
                int id = host.getAppWidgetId();
                android.appwidget.AppWidgetProviderInfo info = widgetManager.getAppWidgetInfo(id);
                // Skips widgets with no provider info or a provider outside the updated packages.
                if(info == null || info.provider == null || !packages.contains(info.provider.getPackageName())) continue;
                try {
                    // A provider that no longer exists throws NameNotFoundException and is
                    // skipped.
                    packageManager.getReceiverInfo(info.provider, 0);
                } catch(PackageManager.NameNotFoundException e) {
                    continue;
                }
                host.setAppWidget(id, info);
            }
        }
    }

    /**
     * Touches on the bubble menu's window reach the page's resize frames while any are shown.
     */
    static class ResizeTouchListener implements View.OnTouchListener {
        private final Workspace workspace;
        private final CellLayout cellLayout;

        ResizeTouchListener(Workspace workspace, CellLayout cellLayout) {
            this.workspace = workspace;
            this.cellLayout = cellLayout;
        }

        public boolean onTouch(View v, MotionEvent event) {
            // Without resize frames the menu handles its own touches.
            if(!cellLayout.hasResizeFrames()) return false;
            // A copy is moved and dispatched so the menu's own event is unchanged; the copy is
            // recycled afterwards.
            MotionEvent ev = MotionEvent.obtain(event);
            workspace.translateMotionEventToWindow(v, ev);
            boolean handled = cellLayout.dispatchTouchEvent(ev);
            ev.recycle();
            return handled;
        }
    }

    /**
     * "Move": while the long press still carries the item the drag goes on and only the menu
     * closes; once the finger has let go (the item dropped back), it is picked up again and the
     * next touch carries it. data holds {view, info}.
     */
    static class MoveMenuAction implements BubbleMenuView.OnBubbleMenuItemClickListener {
        private final Workspace workspace;

        MoveMenuAction(Workspace workspace) {
            this.workspace = workspace;
        }

        public void onItemClick(BubbleMenuView.BubbleMenuItem item) {
            View v = (View) item.data[0];
            // Acts only when no drag is running and the view is still on a page; the cell info is
            // rebuilt from its layout params with the current screen as origin.
            if(workspace.mDragInfo == null && v.getParent() instanceof CellLayout) {
                CellLayout.LayoutParams lp = (CellLayout.LayoutParams) v.getLayoutParams();
                CellLayout.CellInfo cellInfo = new CellLayout.CellInfo();
                cellInfo.view = v;
                cellInfo.spanX = lp.spanX;
                cellInfo.spanY = lp.spanY;
                cellInfo.valid = true;
                cellInfo.childIndex = workspace.mCurrentScreen;
                workspace.mDragInfo = cellInfo;
                ((CellLayout) v.getParent()).startDragging(v);
                workspace.mDragController.startDrag(v, workspace, item.data[1], DragController.DRAG_ACTION_MOVE, true);
            }
        }
    }

    /**
     * Takes the item's component off the launch lock; data holds {intent, info}.
     */
    static class LaunchLockMenuAction implements BubbleMenuView.OnBubbleMenuItemClickListener {
        private final Workspace workspace;

        LaunchLockMenuAction(Workspace workspace) {
            this.workspace = workspace;
        }

        public void onItemClick(BubbleMenuView.BubbleMenuItem item) {
            Intent intent = (Intent) item.data[0];
            // Without an explicit component nothing is unlocked.
            if(intent.getComponent() != null) {
                workspace.mLauncher.unlockComponent(intent.getComponent());
            }
        }
    }

    /**
     * Shows the resize frame of the item; data holds {view, info}. Serves the item editor, the
     * folder's "scale" and the resizable items' "scale" entries.
     */
    static class EditorMenuAction implements BubbleMenuView.OnBubbleMenuItemClickListener {
        EditorMenuAction(Workspace workspace) {
        }

        public void onItemClick(BubbleMenuView.BubbleMenuItem item) {
            View view = (View) item.data[0];
            // Only a view still on a page shows a frame.
            if(view.getParent() instanceof CellLayout) {
                ((CellLayout) view.getParent()).showResizeFrame((ItemInfo) item.data[1], view);
            }
        }
    }

    static class FolderMoveMenuAction extends EditorMenuAction {
        FolderMoveMenuAction(Workspace workspace) {
            super(workspace);
        }
    }

    static class FlaggedItemMenuAction extends EditorMenuAction {
        FlaggedItemMenuAction(Workspace workspace) {
            super(workspace);
        }
    }

    /**
     * Switches the folder icon between its expanded and normal look (the entry's icon shows
     * which).
     */
    static class FolderThemeMenuAction implements BubbleMenuView.OnBubbleMenuItemClickListener {
        private final View folderView;

        FolderThemeMenuAction(Workspace workspace, View folderView) {
            this.folderView = folderView;
        }

        /**
         * The folder view captured at menu time is toggled; the item's data is not read.
         */
        public void onItemClick(BubbleMenuView.BubbleMenuItem item) {
            ((ExpandableFolderIcon) folderView).toggleExpanded();
        }
    }

    /**
     * Opens the folder window, where the folder is renamed and coloured.
     */
    static class FolderEditorMenuAction implements BubbleMenuView.OnBubbleMenuItemClickListener {
        private final Workspace workspace;

        FolderEditorMenuAction(Workspace workspace) {
            this.workspace = workspace;
        }

        /**
         * Opens the folder whose info was stored as the entry's second data element.
         */
        public void onItemClick(BubbleMenuView.BubbleMenuItem item) {
            workspace.mLauncher.openFolder((FolderInfo) item.data[1]);
        }
    }

    /**
     * A folder holding one item gives way to that item at its cell.
     */
    static class FolderDetachMenuAction implements BubbleMenuView.OnBubbleMenuItemClickListener {
        private final Workspace workspace;

        FolderDetachMenuAction(Workspace workspace) {
            this.workspace = workspace;
        }

        public void onItemClick(BubbleMenuView.BubbleMenuItem item) {
            UserFolderInfo folder = (UserFolderInfo) item.data[1];
            Launcher launcher = workspace.mLauncher;
            // Removes the folder's icon and the folder, places its first item at the folder's old
            // cell, then deletes the folder from the model.
            launcher.removeFolderIcon(folder);
            launcher.removeFolder(folder);
            workspace.addShortcutFromFolder(folder, 0);
            LauncherModel.deleteItem(launcher, folder);
        }
    }
}
