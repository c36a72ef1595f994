/*
 * Runs a launcher drag-and-drop session. startDrag snapshots the dragged view into a DragView that
 * floats over the window, and onTouchEvent records the down point that startDrag relies on.
 * onDragEvent then moves the image, tracks which registered DropTarget lies under the finger, and
 * schedules timed edge scrolling through a DragScroller. On release, drop asks the target under
 * the finger to accept, informs the DragSource and listeners, and may fly the image to a resting
 * point with a SimpleAnimator before endDrag restores views and clears state. Drop targets are
 * kept in three lists chosen by mode, and coordinates are converted between screen space and
 * transformed child views through their DragLayer ancestor.
 */
package com.prinedex.launcher;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.IBinder;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;

import com.prinedex.tiffany.widget.Transformable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Class for initiating a drag within a view or across multiple views.
 */
public class DragController {
    /** Indicates the drag is a move.  */
    public static int DRAG_ACTION_MOVE = 0;

    /** Indicates the drag is a copy.  */
    public static int DRAG_ACTION_COPY = 1;

    /**
     * Receives unhandled focus moves through dispatchUnhandledMove; while it is null that method
     * returns false.
     */
    private View moveTarget;

    private Launcher launcher;
    /**
     * The open bubble menu, or null; set by showBubbleMenu and cleared only by dismissBubbleMenu,
     * so cancelBubbleMenu leaves it set.
     */
    private BubbleMenuView bubbleMenu;

    /**
     * Target of the timed edge scroll; ScrollRunnable reads it on each run, and when it is a View
     * its own screen bounds define the scroll edges instead of the scroll container's.
     */
    DragScroller scroller;
    /**
     * Width in pixels of the edge band that triggers scrolling, measured inward from each edge of
     * the scroll area.
     */
    private int scrollMargin;
    /**
     * A single save slot filled by saveScrollState and read back by restoreScrollState; a second
     * save overwrites the first.
     */
    private DragScroller savedScroller;
    private int savedScrollMargin;
    private boolean savedScrollRepeat;
    private int savedScrollDelay;
    /**
     * Screen-space area where edge scrolling is suppressed; null means there is no such area.
     */
    private RectF dropRegion;

    /**
     * System touch slop in pixels; a move or release farther than this from the down point on
     * either axis dismisses the bubble menu.
     */
    private int touchSlop;
    /**
     * Created with no looper argument, so it is bound to the constructing thread and the scroll
     * runnables run there.
     */
    Handler handler;

    /** X coordinate of the down event. */
    private float downX;

    /** Y coordinate of the down event. */
    private float downY;

    /** Info about the screen for clamping. */
    private DisplayMetrics displayMetrics = new DisplayMetrics();

    /** Indicates the drag is currently in progress. */
    private boolean dragging;

    /** The window token used as the parent for the DragView. */
    private IBinder windowToken;

    /** The view that moves around while you drag. */
    DragView dragView;

    /** The view that is being dragged. */
    private View dragSourceView;
    /**
     * View named by the accepting target's findDropView; it is hidden during the fly animation and
     * made visible again in endDrag unless it is the source view itself.
     */
    private View dropView;

    /** The object being dragged. */
    private Object dragInfo;

    /** The data source of the drag */
    private DragSource dragSource;

    /** Who can receive drop events */
    private ArrayList workspaceTargets = new ArrayList();
    /**
     * Targets registered for mode 1; workspaceTargets holds modes 0 and 4 and overlayTargets holds
     * modes 2 and 3.
     */
    private ArrayList dockTargets = new ArrayList();
    private ArrayList overlayTargets = new ArrayList();
    /**
     * After setTargetMode this aliases one of the three lists, so later adds and removes on that
     * list are seen at once; mode 5 replaces it with a filtered copy instead. It stays empty until
     * a mode is set, so no target is found before then.
     */
    private ArrayList activeTargets = new ArrayList();

    /**
     * Target the finger was last over, used to tell hovering over the same target apart from
     * moving to a new one; reset on each down and at drop.
     */
    private DropTarget currentTarget;

    /** Used to animate the dragView. */
    private SimpleAnimator flyBackAnimator;
    private SimpleAnimator spareAnimator = new SimpleAnimator();
    /**
     * Start and end positions of the fly animation, set in drop and interpolated by
     * animatorListener.
     */
    int startX;
    int startY;
    int endX;
    int endY;

    /**
     * Padding handed to each new DragView; set through setDragPadding.
     */
    private float dragPaddingLeft;
    private float dragPaddingTop;
    private float dragPaddingRight;
    private float dragPaddingBottom;

    /**
     * Distance from the drag image's origin to the touch point, passed to every target call as the
     * offset arguments.
     */
    private float dragOffsetX;
    private float dragOffsetY;

    private ArrayList dragListeners = new ArrayList();

    /**
     * Whether a refused drop may still fly back; set for each drag from startDrag's canAccept and
     * changed by setAccepting.
     */
    private boolean accepting;
    /**
     * Reset to false by every startDrag, so setAnimateReturn takes effect for a drag only when it
     * is called after that drag has started.
     */
    private boolean animateReturn;

    private View scrollContainer;
    private static final int SCROLL_NONE = 0;
    private static final int SCROLL_HORIZONTAL = 1;
    /**
     * Any pending edge scroll, vertical or horizontal, is recorded as SCROLL_HORIZONTAL.
     * SCROLL_NONE means nothing is pending, which keeps each move from posting a second runnable.
     */
    int scrollState = SCROLL_NONE;
    ScrollRunnable scrollRunnable = new ScrollRunnable(this);

    private final Vibrator vibrator;

    /**
     * Reused by findDropTarget so that no rect is allocated on each move.
     */
    private Rect hitRect = new Rect();
    /**
     * Shared scratch array written by startDrag(View), getScreenCoordinates, findDropTarget,
     * onDragEvent and drop, so its contents hold only until the next of those calls.
     */
    private final int[] tmpLocation = new int[2];

    /**
     * Interface to receive notifications when a drag starts or stops
     */
    interface DragListener {

        /**
         * A drag has begun
         * 
         * @param source An object representing where the drag originated
         * @param info The data associated with the object that is being dragged
         * @param dragAction The drag action
         */
        void onDragStarted(DragSource source, Object info, int dragAction);

        /**
         * The drag has ended
         */
        void onDragEnded();

		/**
		 * Called on each listener only when a target accepts the drop, after the target's
		 * onDragEnter and before the source's onDropCompleted.
		 */
		void onDropAccepted(DragSource source, int x, int y, int xOffset, int yOffset,
				DragView dragView, Object dragInfo);
    }

    /**
     * The fly-back animator runs for 200 ms on a decelerating curve and reports to
     * animatorListener; touch slop comes from the launcher's view configuration.
     */
    public DragController(Launcher l) {
        launcher = l;
        handler = new Handler();
        touchSlop = ViewConfiguration.get(l).getScaledTouchSlop();
        flyBackAnimator = new SimpleAnimator(new DecelerateInterpolator());
        flyBackAnimator.setAnimatorListener(animatorListener);
        flyBackAnimator.setDuration(200);
        vibrator = (Vibrator)launcher.getSystemService(Context.VIBRATOR_SERVICE);
    }
    
    /**
     * Starts a drag.
     *
     * @param v The view that is being dragged
     * @param source An object representing where the drag originated
     * @param dragInfo The data associated with the object that is being dragged
     * @param dragScope Passed on to the drag listeners
     */
    public void startDrag(View v, DragSource source, Object dragInfo, int dragScope, boolean canAccept) {
    	// Recorded before the capture is attempted; endDrag makes this view visible again.
    	dragSourceView = v;
    	// Null when the drawing cache cannot be built or the copy runs out of memory, in which
    	// case no drag starts.
    	Bitmap b = getViewBitmap(v);
        
        if (b != null) {
        	// Converting from (0,0) gives the screen position of the view's top-left corner, which
        	// is where the drag image is drawn from.
        	tmpLocation[0] = 0;
        	tmpLocation[1] = 0;
        	getScreenCoordinates(v, tmpLocation);   
        startDrag(b, tmpLocation[0], tmpLocation[1], 0, 0, b.getWidth(), b.getHeight(),
        		source, dragInfo, dragScope, canAccept);
        // The bitmap is a private copy made by getViewBitmap, and it is recycled once the drag
        // view has been created from it.
        b.recycle();
        }
    }
    
    /**
     * Starts a drag from a bitmap whose top-left corner sits at sourceX, sourceY on screen;
     * bitmapX, bitmapY, bitmapWidth and bitmapHeight are passed to the DragView to select the part
     * it shows. It relies on downX and downY from the preceding down event.
     */
    public void startDrag(Bitmap b, int sourceX, int sourceY, int bitmapX, int bitmapY,
    		int bitmapWidth, int bitmapHeight,
            DragSource source, Object dragInfo, int dragScope, boolean canAccept) {

    	// The input method manager is fetched once on first use, and the soft keyboard is then
    	// hidden for the drag window.
    	if (inputMethodManager == null) {
    		inputMethodManager = (InputMethodManager)launcher.getSystemService(Context.INPUT_METHOD_SERVICE);      
    	}
    	inputMethodManager.hideSoftInputFromWindow(windowToken, 0);
    	
        // Listeners hear of the drag before any drag state is set.
        if (dragListeners != null) {
            Iterator iter = dragListeners.iterator();
            while (iter.hasNext()) {
                ((DragListener)iter.next()).onDragStarted(source, dragInfo, dragScope);
            }
        }
        
        // The touch point inside the image: with a down at x 300 and the image's left edge at 260,
        // the finger lies 40 pixels inside the image.
        final int dragImageLeft = (int)downX - sourceX;
        final int dragImageTop = (int)downY - sourceY;
        dragOffsetX = downX - sourceX;
        dragOffsetY = downY - sourceY;
        dragging = true;
        this.dragSource = source;
        this.dragInfo = dragInfo;
        // A 35 ms haptic pulse marks the start of the drag.
        vibrator.vibrate(35L);
        dragView = new DragView(launcher, b, dragImageLeft, dragImageTop, 
        		bitmapX, bitmapY, bitmapWidth, bitmapHeight, dragPaddingLeft, dragPaddingTop, dragPaddingRight, dragPaddingBottom);
        // Shows the image at the down point, attached to the stored window token.
        dragView.startDrag(windowToken, (int)downX, (int)downY);
        
        accepting = canAccept;
        animateReturn = false;
    }
    
    void onFlyBack(float progress, DragView view, boolean last) {
    	return;
    }

    /**
     * Replaces any open menu; a null or empty list leaves no menu open and returns null. The
     * menu's top margin is the screen y of the launcher's top offset view, or 0 when there is no
     * such view.
     */
    public BubbleMenuView showBubbleMenu(List rs, Rect rect, boolean cursorsVisible) {
    	dismissBubbleMenu();
    	
    	if (rs == null || rs.size() < 1) {
    		return null;
    	}
    	
        bubbleMenu = new BubbleMenuView(launcher, this, cursorsVisible);
        
        int topMargin = 0;
        if (launcher instanceof Launcher) {
            View menu = ((Launcher)launcher).getTopOffsetView();
            if (menu != null) {
            	// Utilities.tempCoords is a shared array, so its value is read straight away.
            	int[] p = Utilities.tempCoords;
            	menu.getLocationOnScreen(p);
            	topMargin = p[1];
            }
        }
        bubbleMenu.show(rs, windowToken, rect, topMargin);
        
        return bubbleMenu;
    }
    
	private InputMethodManager inputMethodManager;
    /**
     * Hides the menu with animation and forgets it.
     */
    public void dismissBubbleMenu() {
        dismissBubbleMenu(true);
    }
    
    public void dismissBubbleMenu(boolean animate) {
    	if (bubbleMenu != null) {
    		bubbleMenu.hide(animate);
    		bubbleMenu = null;
    	}
    }
    
    /**
     * Plays the menu's exit animation but keeps the reference, so a later dismiss still calls hide
     * on it.
     */
    public void cancelBubbleMenu() {
    	if (bubbleMenu != null) {
    		bubbleMenu.animateOut();
    	}
    }
    
    /**
     * Returns a copy of the view's drawing cache rendered on a transparent background, or null if
     * the cache fails or the copy runs out of memory. Focus and pressed state are cleared first so
     * the image shows the view at rest. The caching flag, the background colour and, when low
     * quality is forced, the cache quality are restored afterwards.
     */
    private Bitmap getViewBitmap(View v) {
    	v.clearFocus();
        v.setPressed(false);

        final boolean willNotCache = v.willNotCacheDrawing();
        v.setWillNotCacheDrawing(false);

        // Reset the drawing cache background color to fully transparent
        // for the duration of this operation
        final int quality = v.getDrawingCacheQuality();
        final int color = v.getDrawingCacheBackgroundColor();
        v.setDrawingCacheBackgroundColor(0);

        // An existing cache was drawn over the old background colour, so it is thrown away to
        // force a transparent rebuild.
        if (color != 0) {
            v.destroyDrawingCache();
        }
        if (Launcher.lowQualityDragCache) {
        	v.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_LOW);
        }
        v.buildDrawingCache();
        Bitmap source = v.getDrawingCache();
        if (source == null) {
            Log.e("Launcher.DragController", "failed getViewBitmap(" + v + ")",
                    new RuntimeException());
            return null;
        }
        
        Bitmap copy = null;
		try {
			// Copied because the cache bitmap belongs to the view and is destroyed below.
			copy = Bitmap.createBitmap(source);
		} catch(OutOfMemoryError e) {
			// If the copy fails, copy stays null, so the caller starts no drag.
			System.gc();
			e.printStackTrace();
		}
        	
        v.destroyDrawingCache();
        v.setWillNotCacheDrawing(willNotCache);
        v.setDrawingCacheBackgroundColor(color);
        if (Launcher.lowQualityDragCache) {
        	v.setDrawingCacheQuality(quality);
        }
		return copy;
    }

    /**
     * Returns whether a drag is in progress, so key events are consumed while dragging.
     */
    public boolean onKeyEvent(KeyEvent event) {
        return dragging;
    }

    /**
     * Stop dragging without dropping.
     */
    public void cancelDrag() {
    	// The menu closes without animation.
    	dismissBubbleMenu(false);
    	
        if (!flyBackAnimator.isPaused()) {
            flyBackAnimator.stop();
        }
        // The current target gets its exit call (onDrop) with zero coordinates and offsets so it
        // can clear any hover state before endDrag clears the session.
        if (dragging && currentTarget != null) {
        	currentTarget.onDrop(dragSource, 0, 0, 0, 0, dragView, dragInfo);
        }
        endDrag();
    }

    /**
     * Does nothing unless a drag is active, so the repeated calls from the up handlers, cancelDrag
     * and the animator's end are harmless. It shows the source view again, tells the listeners,
     * removes the drag image and reveals the drop view unless that is the source itself.
     */
    final void endDrag() {
        if (dragging) {
            dragging = false;
            if (dragSourceView != null) {
            	dragSourceView.setVisibility(View.VISIBLE);
            }
            if (dragListeners != null) {
                Iterator iter = dragListeners.iterator();
                while (iter.hasNext()) {
                    ((DragListener)iter.next()).onDragEnded();
                }
            }
            
            if (dragView != null) {
                dragView.endDrag();     
            	dragView = null;
            }
            if (dropView != null && dropView != dragSourceView) {
            	dropView.setVisibility(View.VISIBLE);
            }
            dropView = null;
            
            if (animateReturn) {
            	onFlyBack(1, null, true);
            }
        }
    }

    /**
     * Sees every touch before a drag starts. A down records the clamped start point used by
     * startDrag, and an up drops through dropAt, which never plays the fly animation. Returns
     * whether a drag is still active afterwards.
     */
    public boolean onTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            // Display size is refreshed only on a down, so clamping for the rest of the gesture,
            // including in onDragEvent, uses those metrics.
            updateDisplayMetrics();
        }

        // Raw coordinates are clamped to the screen: on a display 1080 pixels wide a raw x of 1085
        // becomes 1079, and -3 becomes 0.
        final int screenX = clamp((int)ev.getRawX(), 0, displayMetrics.widthPixels);
        final int screenY = clamp((int)ev.getRawY(), 0, displayMetrics.heightPixels);

        switch (action) {
        case MotionEvent.ACTION_DOWN:
            downX = screenX;
            downY = screenY;
            // A new gesture starts with no hovered target.
            currentTarget = null;
        	break;
        case MotionEvent.ACTION_UP:
            if (bubbleMenu != null) {
            	// The slop test uses raw, unclamped coordinates.
            	if (Math.abs(downX - ev.getRawX()) > touchSlop || Math.abs(downY - ev.getRawY()) > touchSlop) {
	                dismissBubbleMenu();
            	}
            }
            if (dragging) {
            	dropAt(screenX, screenY);
            }
            // endDrag follows the drop directly, since this path never starts the fly animation.
            endDrag();
        	break;
        case MotionEvent.ACTION_CANCEL:
            cancelDrag();
        	break;
        }
        return dragging;
    }

    /**
     * Sets the view that should handle move events.
     */
    void setMoveTarget(View view) {
        moveTarget = view;
    }

    /**
     * Forwards the move to the move target; returns false when none is set.
     */
    public boolean dispatchUnhandledMove(View focused, int direction) {
        return moveTarget != null && moveTarget.dispatchUnhandledMove(focused, direction);
    }

    /**
     * Handles touch events while a drag is in progress.
     */
    public boolean onDragEvent(MotionEvent ev) {
    	// Returns false only when no drag is active; otherwise every event is consumed.
    	if (!dragging) {
    		return false;
    	}
    	
    	final int action = ev.getAction();

        final int rawX = (int) ev.getRawX();
        final int rawY = (int) ev.getRawY();
        final int screenX = clamp(rawX, 0, displayMetrics.widthPixels);
        final int screenY = clamp(rawY, 0, displayMetrics.heightPixels);
        
        // The scroll container's width and height are read on down events, and on moves when the
        // scroller is not a View, so it must be set before such events arrive.
        final View scrollView = scrollContainer;
        final int pad = scrollMargin;
        switch (action) {
        case MotionEvent.ACTION_DOWN:
        	downX = screenX;
        	downY = screenY;
        	// A down inside the margin band of the scroll container schedules a scroll after the
        	// runnable's delay, in whatever direction was last set.
        	if (screenX < pad || screenX > scrollView.getWidth() - pad ||
        			screenY < pad || screenY > scrollView.getHeight() - pad) {
        		scrollState = SCROLL_HORIZONTAL;
        		handler.postDelayed(scrollRunnable, scrollRunnable.getDelay());
        	} else {
        		scrollState = SCROLL_NONE;
        	}
        	break;
        case MotionEvent.ACTION_MOVE:
        	if (bubbleMenu != null) {
            	// While the bubble menu is open the image stays put until the finger leaves the
            	// slop square; the first move past it also closes the menu.
            	if (Math.abs(downX - ev.getRawX()) > touchSlop || Math.abs(downY - ev.getRawY()) > touchSlop) {
            		dragView.updatePosition((int)ev.getRawX(), (int)ev.getRawY());
	                dismissBubbleMenu();
            	}
        	} else {
        		dragView.updatePosition((int)ev.getRawX(), (int)ev.getRawY());
        	}
        	int[] coordinates = tmpLocation;
        	// coordinates receives the point relative to the found target's screen position.
        	DropTarget dropTarget = findDropTarget(screenX, screenY, coordinates, dragView);
        	if (dropTarget != null) {
            	// Same target gets onDragOver; on a change the old target exits before the new one
            	// enters; with no target the old one only exits. The drop targets hold the enter
            	// work under onDragExit, the exit work under onDrop and the drop under onDragEnter,
            	// so they are called by those names.
            	if (currentTarget == dropTarget) {
            		dropTarget.onDragOver(dragSource, coordinates[0], coordinates[1], (int)dragOffsetX, (int)dragOffsetY, dragView, dragInfo);
            	} else {
            		if (currentTarget != null) {
            			currentTarget.onDrop(dragSource, coordinates[0], coordinates[1], (int)dragOffsetX, (int)dragOffsetY, dragView, dragInfo);
            		}
            		dropTarget.onDragExit(dragSource, coordinates[0], coordinates[1], (int)dragOffsetX, (int)dragOffsetY, dragView, dragInfo);
            	}
        	} else {
        		if (currentTarget != null) {
        			currentTarget.onDrop(dragSource, coordinates[0], coordinates[1], (int)dragOffsetX, (int)dragOffsetY, dragView, dragInfo);
        		}
        	}
        	// Stored after the callbacks so the next move compares against this target; null when
        	// nothing is under the finger.
        	currentTarget = dropTarget;
        	boolean inDropRegion = false;
        	if (dropRegion != null) {
	        	inDropRegion = dropRegion.contains(screenX, screenY);
        	}
            final int height = scrollView.getHeight();
            final int width = scrollView.getWidth();
            int x2 = screenX;
            int y2 = screenY;
            // When the scroller is itself a View, the point is made relative to that view's screen
            // position and compared with its own size; otherwise the clamped screen point is
            // compared with the scroll container's size.
            if (scroller instanceof View) {
	            View scrollView2 = (View)scroller;
	            final int[] scrollViewOnScreen = Utilities.tempCoords;
	            scrollView2.getLocationOnScreen(scrollViewOnScreen);
	            x2 -= scrollViewOnScreen[0];
	            y2 -= scrollViewOnScreen[1];
	            
	            final int height2 = scrollView2.getHeight();
	            final int width2 = scrollView2.getWidth();
	            
        	final int dragTargetPadding = pad;
            // Edges are tested left, right, top, bottom, so a corner picks the horizontal
            // direction; codes 0 to 3 are read by ScrollRunnable.run. With a margin of 40 and a
            // scroller 720 wide, x 700 exceeds 680 and schedules direction 1. A scroll is posted
            // only while none is pending.
            if (!inDropRegion && x2 < dragTargetPadding) {
            	if (scrollState == SCROLL_NONE) {
            		scrollState = SCROLL_HORIZONTAL;
            		scrollRunnable.setDirection(0);
            		handler.postDelayed(scrollRunnable, scrollRunnable.getDelay());
            	}
            } else if (!inDropRegion && x2 > width2 - dragTargetPadding) {
            	if (scrollState == SCROLL_NONE) {
            		scrollState = SCROLL_HORIZONTAL;
            		scrollRunnable.setDirection(1);
            		handler.postDelayed(scrollRunnable, scrollRunnable.getDelay());
            	}
            } else if (!inDropRegion && y2 < dragTargetPadding) {
            	if (scrollState == SCROLL_NONE) {
            		scrollState = SCROLL_HORIZONTAL;
            		scrollRunnable.setDirection(2);
            		handler.postDelayed(scrollRunnable, scrollRunnable.getDelay());
            	}
            } else if (!inDropRegion && y2 > height2 - dragTargetPadding) {
            	if (scrollState == SCROLL_NONE) {
            		scrollState = SCROLL_HORIZONTAL;
            		scrollRunnable.setDirection(3);
            		handler.postDelayed(scrollRunnable, scrollRunnable.getDelay());
            	}
            } else {
            	// Leaving every band cancels a pending scroll.
            	if (scrollState == SCROLL_HORIZONTAL) {
            		scrollState = SCROLL_NONE;
            		scrollRunnable.setDirection(3);
            		handler.removeCallbacks(scrollRunnable);
            	}
            }
        } else {
            // The same edge tests, made against the scroll container using screen coordinates.
            if (!inDropRegion && x2 < pad) {
            	if (scrollState == SCROLL_NONE) {
            		scrollState = SCROLL_HORIZONTAL;
            		scrollRunnable.setDirection(0);
            		handler.postDelayed(scrollRunnable, scrollRunnable.getDelay());
            	}
            } else if (!inDropRegion && x2 > width - pad) {
            	if (scrollState == SCROLL_NONE) {
            		scrollState = SCROLL_HORIZONTAL;
            		scrollRunnable.setDirection(1);
            		handler.postDelayed(scrollRunnable, scrollRunnable.getDelay());
            	}
            } else if (!inDropRegion && y2 < pad) {
            	if (scrollState == SCROLL_NONE) {
            		scrollState = SCROLL_HORIZONTAL;
            		scrollRunnable.setDirection(2);
            		handler.postDelayed(scrollRunnable, scrollRunnable.getDelay());
            	}
            } else if (!inDropRegion && y2 > height - pad) {
            	if (scrollState == SCROLL_NONE) {
            		scrollState = SCROLL_HORIZONTAL;
            		scrollRunnable.setDirection(3);
            		handler.postDelayed(scrollRunnable, scrollRunnable.getDelay());
            	}
            } else {
            	if (scrollState == SCROLL_HORIZONTAL) {
            		scrollState = SCROLL_NONE;
            		scrollRunnable.setDirection(3);
            		handler.removeCallbacks(scrollRunnable);
            	}
            }
        }
        	break;
        case MotionEvent.ACTION_UP:
        	// Any pending edge scroll is dropped before the release is handled, so the next drag
        	// starts with none.
        	handler.removeCallbacks(scrollRunnable);
        	scrollState = SCROLL_NONE;
            if (bubbleMenu != null) {
            	if (Math.abs(downX - ev.getRawX()) > touchSlop || Math.abs(downY - ev.getRawY()) > touchSlop) {
	                dismissBubbleMenu();
            	}
            }
        	if (dragging) {
        		// dropAnyway is true here, so both an accepted and a refused drop may start the
        		// fly animation.
        		drop(screenX, screenY, true);
        	}
        	// If no fly animation is running, the drag ends now; otherwise animatorListener's
        	// onAnimationEnd ends it.
        	if (flyBackAnimator.isPaused()) {
        		endDrag();
        	}
            break;
        case MotionEvent.ACTION_CANCEL:
        	handler.removeCallbacks(scrollRunnable);
        	scrollState = SCROLL_NONE;
            cancelDrag();
            break;
        }

        return true;
    }
    
    /**
     * Performs one edge-scroll step in the set direction. In repeating mode it reposts itself
     * every delay milliseconds until it is removed from the handler; otherwise it resets
     * scrollState after one step, so the next move inside the band can post it again.
     */
    static class ScrollRunnable implements Runnable {
        final DragController controller;
        private int direction;
        private boolean repeating;
        int delay;

        ScrollRunnable(DragController dragController) {
            controller = dragController;
            repeating = false;
            delay = 600;
        }
        
        @Override
        public void run() {
        	if (controller.scroller != null) {
        		// The scrollers step back a page on onEnterScrollArea and forward on
        		// onExitScrollArea; scrollLeft and scrollRight are their up and down steps.
        		if (direction == 0) {
	                controller.scroller.onEnterScrollArea();
	            } else if (direction == 1) {
	                controller.scroller.onExitScrollArea();
	            } else if (direction == 2) {
	                controller.scroller.scrollLeft();
	            } else if (direction == 3) {
	                controller.scroller.scrollRight();
	            }
        	}
            
            if (repeating) {
            	// Reposted through the controller's field, which holds this same instance.
            	controller.handler.postDelayed(controller.scrollRunnable, delay);
            } else {
            	controller.scrollState = SCROLL_NONE;
            }
        }
        
        void setDirection(int direction) {
            this.direction = direction;
        }
        
        void setRepeating(boolean repeating) {
            this.repeating = repeating;
        }
        
        void setDelay(int delay) {
            this.delay = delay;
        }
        
        int getDelay() {
            return delay;
        }
        
        boolean isRepeating() {
            return repeating;
        }
        
    }
    


    /**
     * A drop that never plays the fly animation; used by onTouchEvent.
     */
    private boolean dropAt(float xFloat, float yFLoat) {
        return drop(xFloat, yFLoat, false);
    }

    /**
     * Finds the target under the point and returns whether there was one; with no target the
     * source gets no callback. An accepted drop enters the target, tells listeners, reports
     * success to the source and, when dropAnyway holds and the target names a drop view, flies the
     * image to it. A refused drop reports failure and may fly the image back only while accepting
     * is set.
     */
    private boolean drop(float xFLoat, float yFLoat, boolean dropAnyway) {
        final int screenX = (int) xFLoat;
        final int screenY = (int) yFLoat;
        
        int[] coordinates = tmpLocation;
        DropTarget target = findDropTarget(screenX, screenY, coordinates, dragView);
        // Cleared so that no later move or cancel sends an exit call to this target.
        currentTarget = null;

        if (target != null) {
            // The target always gets its exit (onDrop) before acceptDrop, whichever way it decides.
            target.onDrop(dragSource, coordinates[0], coordinates[1], (int)dragOffsetX, (int)dragOffsetY, dragView, dragInfo);
        	if (target.acceptDrop(dragSource, coordinates[0], coordinates[1], (int)dragOffsetX, (int)dragOffsetY, dragView, dragInfo)) {            
                target.onDragEnter(dragSource, coordinates[0], coordinates[1], (int)dragOffsetX, (int)dragOffsetY, dragView, dragInfo);
                
                if (dropAnyway) {
                	dropView = target.findDropView(dragSource, coordinates[0], coordinates[1], (int)dragOffsetX, (int)dragOffsetY, dragView, dragInfo);
                	// With no drop view there is nothing to fly to, so the animation is skipped.
                	if (dropView == null) {
                		dropAnyway = false;
                	}
                }
                
                if (dragListeners != null) {
	                 Iterator iter = dragListeners.iterator();
	                 while (iter.hasNext()) {
	                 	((DragListener)iter.next()).onDropAccepted(dragSource, coordinates[0], coordinates[1], (int)dragOffsetX, (int)dragOffsetY, dragView, dragInfo);
	                 }
                }
                 
                 // The target is used as a View here, as it is in findDropTarget.
                 dragSource.onDropCompleted((View) target, dragView, true);
            } else {
                dragSource.onDropCompleted((View) target, dragView, false);
            	
                if (!accepting) {
                	dropAnyway = false;
                }
            	
                if (dropAnyway && dragView != null) {
                    final Launcher l = launcher;
                    // The end point is shifted so the image stays centred as it shrinks to
                    // fromScale. With a scaled width of 100 and a scale of 0.8 the image loses 20
                    // pixels, so the end x moves 10 to the left. Dock sources return at full
                    // scale.
                    if (animateReturn && l != null) {
                    	int[] dragCurrent = new int[] {dragView.getTouchOffsetX(), dragView.getTouchOffsetY()};
                    	float fromScale = launcher.getWorkspaceScale();
                    	if (dragSource instanceof DockBar) {
                    		fromScale = 1;
                    	}
                    	dragView.setEndScale(fromScale);
                		dragView.mapPoint(dragCurrent);     		
                		float width = dragView.getScaledWidth() -  dragView.getScaledWidth() * fromScale;
                		float height = dragView.getScaledHeight() -  dragView.getScaledHeight() * fromScale;
                		dragCurrent[0] -= (int)(width/2f + 0.5f);
                		dragCurrent[1] -= (int)(height/2f + 0.5f);
                		dragView.setTouchOffset(dragCurrent[0], dragCurrent[1]);
                		dragView.setEndScale(fromScale);
                    }
                }
            }
            
        	// The flight runs from the image's current position to its touch offset, which the
        	// branch above may have adjusted; the drop view stays hidden until endDrag.
        	if (dropAnyway && dragView != null) {
	            if (dropView != null && dropView != dragSourceView) {
	            	dropView.setVisibility(View.INVISIBLE);
	            }
                startX = dragView.getPositionX();
                startY = dragView.getPositionY();
                endX = dragView.getTouchOffsetX();
                endY = dragView.getTouchOffsetY();
	        	flyBackAnimator.start();
        	}
        	return true;
        }
        return false;
    }

    /**
     * Searches the active targets from last registered to first, so later ones win where they
     * overlap. Targets that are GONE, and those whose parent is an ExpandableFolderIconContents,
     * are skipped. On a hit, p holds the point relative to the target's screen position and the
     * drag image's end scale is set; otherwise it returns null.
     */
    private DropTarget findDropTarget(int x, int y, int[] p, DragView v) {
        final Rect r = hitRect;
        final ArrayList<DropTarget> targets = activeTargets;
        final int count = targets.size();

        for (int i = count - 1; i >= 0; i--) {
            final View dropTarget = (View)targets.get(i);
            if (dropTarget.getVisibility() == View.GONE) {
                continue;
            }
            final View parent = (View) dropTarget.getParent();
            if (parent != null && parent instanceof ExpandableFolderIconContents) {
            	continue;
            }
            dropTarget.getHitRect(r);
            dropTarget.getLocationOnScreen(p);
            // getHitRect is in parent coordinates; shifting it by the screen position minus left
            // and top moves it into screen space.
            r.offset(p[0]-dropTarget.getLeft(), p[1]-dropTarget.getTop());
            int[] tmpXY = Utilities.tempPosition;
            tmpXY[0] = x;
            tmpXY[1] = y;
            // The point is passed through the inverse transforms of the target and its ancestors
            // so it can be tested against the untransformed rect.
            float scale = mapToDragLayer(dropTarget, tmpXY);
            if (r.contains(tmpXY[0], tmpXY[1])) {
                p[0] = tmpXY[0] - p[0];
                p[1] = tmpXY[1] - p[1];
                if (v != null) {
                	// Workspace and AllApps2D targets use the workspace scale; all others use the
                	// scale accumulated along their ancestors.
                	boolean keepScale = launcher != null && (dropTarget instanceof Workspace || dropTarget instanceof AllApps2D);
            		v.setEndScale(keepScale ? launcher.getWorkspaceScale(): scale);
                }
                return (DropTarget)targets.get(i);
            }
        }
        return null;
    }

    /**
     * Returns the screen coordinates of the specified local coordinates.
     *
     * @param v The view from where the coordinates are expressed
     * @param coordinates The local coordinates to be converted in place
     * @return The accumulated scale of the transformed views on the way
     */
    public float getScreenCoordinates(View v, int[] coordinates) {
        // Works in floats and writes the result back only at the end, so callers may pass
        // tmpLocation as coordinates even though it is also used here for the DragLayer position.
        final float[] pos = new float[2];        
        float[] mats = {coordinates[0], coordinates[1]};
        float scale = 1;
        // Each Transformable with a matrix maps the point and multiplies the returned scale: a
        // view at 0.5 inside a parent at 0.8 gives 0.4.
        if (v instanceof Transformable) {
        	Transformable c = (Transformable)v;
        	if (c.getTransformMatrix() != null) {
        		c.getTransformMatrix().mapPoints(mats);
        		scale = c.getTransformScale() * 1;
        	}
        }
        mats[0] += v.getLeft();
        mats[1] += v.getTop();
        ViewParent parent = v.getParent();
        while (parent instanceof View && !(parent instanceof DragLayer)) {
        	View pv = (View)parent; 
        	if (pv instanceof Transformable) {
        		Transformable c = (Transformable)pv;
        		if (c.getTransformMatrix() != null) {
            		c.getTransformMatrix().mapPoints(mats);
            		scale *= c.getTransformScale();
        		}
        	}
        	// Parent offsets subtract their scroll, so scrolled content maps to where it is drawn.
        	mats[0] += pv.getLeft() - pv.getScrollX();
        	mats[1] += pv.getTop() - pv.getScrollY();
        	parent = pv.getParent();
        }
        pos[0] = mats[0];
        pos[1] = mats[1];
        // The walk stops at the DragLayer, whose screen position is added; with no DragLayer
        // ancestor the result is relative to the top of the walked hierarchy.
        if (parent instanceof DragLayer) {
        	DragLayer dl = (DragLayer)parent; 
        	int[] p = tmpLocation;
        	dl.getLocationOnScreen(p);
        	pos[0] += p[0];
        	pos[1] += p[1];
        }
        coordinates[0] = Math.round(pos[0]);
        coordinates[1] = Math.round(pos[1]);
        return scale;
    }

    /**
     * Inverse of {@link #getScreenCoordinates(View, int[])}.
     *
     * @param v The view to which the desired coordinates should be relative
     * @param coordinates The screen coordinates to be converted
     * @return The accumulated scale of the transformed views on the way
     */
    public float mapToDragLayer(View v, int[] coordinates) {
    	// The first loop only finds the DragLayer. Its screen position is subtracted, the inverse
    	// matrices of v and then of each ancestor below the DragLayer are applied, and the
    	// position is added back, so the result stays in screen space.
    	float scale = 1;
        float[] pos = new float[2];        
        pos[0] = coordinates[0];
        pos[1] = coordinates[1];
        
        ViewParent parent = v.getParent();
        while (parent instanceof View && !(parent instanceof DragLayer)) {
        	parent = parent.getParent();
        }
        
        int x = 0;
        int y = 0;
        if (parent instanceof DragLayer) {
        	DragLayer dl = (DragLayer)parent;
        	// coordinates is overwritten here, but the input was already copied into pos.
        	dl.getLocationOnScreen(coordinates);
            x = coordinates[0];
            y = coordinates[1];
            pos[0] -= x;
            pos[1] -= y;
        }
        
        if (v instanceof Transformable) {
        	Transformable c = (Transformable)v;
        	if (c.getInverseTransformMatrix() != null) {
        		c.getInverseTransformMatrix().mapPoints(pos);
        		scale = c.getTransformScale() * 1;
        	}
        }
        parent = v.getParent();
        while (parent instanceof View && !(parent instanceof DragLayer)) {
        	View pv = (View)parent; 
        	if (pv instanceof Transformable) {
        		Transformable c = (Transformable)pv;
        		if (c.getInverseTransformMatrix() != null) {
                	c.getInverseTransformMatrix().mapPoints(pos);
                	scale *= c.getTransformScale();
        		}
        	}
        	parent = pv.getParent();
        }
        coordinates[0] = Math.round(pos[0]) + x;
        coordinates[1] = Math.round(pos[1]) + y;
        return scale;
    }

    private void updateDisplayMetrics() {
        WindowManager wm = (WindowManager)launcher.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(displayMetrics);
    }

    /**
     * The upper bound is exclusive: values at or above max become max - 1.
     */
    private static int clamp(int x, int min, int max) {
        if (x < min) {
            return min;
        } else if (x >= max) {
            return max -1;
        }
        return x;
    }

    /**
     * Defaults to no margin, single-step scrolling and a 600 ms delay.
     */
    public void setDragScroller(DragScroller scroller) {
        setDragScroller(scroller, 0, false, 600);
    }

    public void setDragScroller(DragScroller scroller, int scrollMargin, boolean repeating) {
        setDragScroller(scroller, scrollMargin, repeating, 600);
    }
    
    /**
     * The repeat flag and the delay live on the shared scrollRunnable, so they also apply to a
     * scroll that is already pending.
     */
    public void setDragScroller(DragScroller scroller, int scrollMargin, boolean repeating, int delay) {
        this.scroller = scroller;
        this.scrollMargin = scrollMargin;
        scrollRunnable.setRepeating(repeating);
        scrollRunnable.setDelay(delay);
    }
    
    public void saveScrollState() {
    	this.savedScroller = scroller;
        this.savedScrollMargin = scrollMargin;
        savedScrollRepeat = scrollRunnable.isRepeating();
        savedScrollDelay = scrollRunnable.getDelay();
        
    }
    
    public void restoreScrollState() {
    	this.scroller = savedScroller;
        this.scrollMargin = savedScrollMargin;
        scrollRunnable.setRepeating(savedScrollRepeat);
        scrollRunnable.setDelay(savedScrollDelay);
        
    }

    /**
     * Specifies the token used when adding the DragView to the window manager.
     *
     * @param token A binder token passed into {@link WindowManager#addView} when
     *        creating a new window for the DragView.
     */
    public void setWindowToken(IBinder token) {
        windowToken = token;
    }

    /**
     * Add a DragListener
     */
    public void addDragListener(DragListener l) {
        dragListeners.add(l);
    }

    /**
     * Removes all DragListeners
     */
    public void clearDragListeners() {
        dragListeners.clear();;
    }

    /**
     * Add a DropTarget to the list of potential places to receive a drop.
     */
    public void addDropTarget(int mode, DropTarget target) {
        // Modes 0 and 4 share the workspace list, 1 uses the dock list, and 2 and 3 share the
        // overlay list; any other mode registers nothing. A target added twice is stored twice.
        switch (mode) {
        case 0:
        case 4:
        	workspaceTargets.add(target);
        	break;
        case 1:
        	dockTargets.add(target);
        	break;
        case 2:
        case 3:
        	overlayTargets.add(target);
        	break;
        default:
        	break;
        }
    }

    /**
     * ArrayList.remove drops only the first occurrence from each list.
     */
    public void removeDropTarget(DropTarget target) {
    	workspaceTargets.remove(target);
    	dockTargets.remove(target);
    	overlayTargets.remove(target);
    }

    public void removeWorkspaceTarget(DropTarget target) {
    	workspaceTargets.remove(target);
    }

    public void removeFolderTarget(DropTarget target) {
    	overlayTargets.remove(target);
    }
    
    /**
     * Walks backwards so that removing by index does not skip the element after it.
     */
    public void removeIconTargets() {
    	final List targets = workspaceTargets;
    	for (int i = targets.size() - 1; i >= 0 ; i--) {
    		Object obj = targets.get(i);
    		if (obj instanceof ShortcutIcon || obj instanceof FolderIcon || obj instanceof ExpandableFolderIcon ||
    				obj instanceof ExpandableFolderIconContents || obj instanceof ExpandableFolderGridView) {
    			targets.remove(i);
    		}
    	}
    }
    
    /**
     * Selects which {@link DropTarget DropTargets} receive events for the given mode.
     */
    public void setTargetMode(int mode) {
        // Uses the same mode mapping as addDropTarget; modes outside 0 to 5 leave the active list
        // unchanged.
        switch (mode) {
        case 0:
        case 4:
        	activeTargets = workspaceTargets;
        	break;
        case 1:
        	activeTargets = dockTargets;
        	break;
        case 2:
        case 3:
        	activeTargets = overlayTargets;
        	break;
        case 5:
        	// keep the current targets except icons and folder icons
        	ArrayList list = new ArrayList();
        	int size = activeTargets.size();
        	for (int i = 0; i < size; i++) {
        		Object o = activeTargets.get(i);
        		if (o instanceof ShortcutIcon || 
        				o instanceof ExpandableFolderIcon) {
        			continue;
        		}
        		list.add(o);
        	}
        	activeTargets = list;
        	break;
        }
    }

    public void setScrollContainer(View scrollContainer) {
        this.scrollContainer = scrollContainer;
    }
    
    /**
     * Stored by reference, so later changes to the RectF affect the scroll checks.
     */
    void setDropRegion(RectF region) {
    	dropRegion = region;
    }

    /**
     * Sets whether a drop that the target refuses still animates the drag view back.
     */
    public void setAccepting(boolean accepting) {
        this.accepting = accepting;
    }
    
    /**
     * The view's scale moves linearly from startScale to endScale as it travels.
     */
    final private SimpleAnimator.AnimatorListener animatorListener = new SimpleAnimator.AnimatorListener() {
        float endScale;
        float startScale;
        
		@Override
		public void onAnimationStart() {
            // Both scales are captured at the start: the end scale chosen by findDropTarget or
            // drop, and the image's present scale.
            if (dragView != null) {
                endScale = dragView.getEndScale();
                startScale = dragView.getCurrentScale();
            }
		}

		@Override
		public void onAnimationUpdate(float progress) {
            if (dragView != null) {
	        	// Rounded linear interpolation: going from x 100 to x 300, progress 0.25 gives
	        	// 150.
	        	int x = startX + (int) ((endX - startX) * progress + 0.5f);
	        	int y = startY + (int) ((endY - startY) * progress + 0.5f);
	        	dragView.setPosition(x, y);
	        	dragView.setCurrentScale(startScale + (endScale - startScale) * progress);
	        	dragView.invalidate();
            }
		}

		@Override
		public void onAnimationEnd() {
		    // If the drag image is already gone, endDrag still runs; it does nothing when no drag
		    // is active.
		    if (dragView == null) {
		    	endDrag();
		    } else {
	        	dragView.setPosition(endX, endY);
	            dragView.setCurrentScale(endScale);
	            dragView.invalidate();
	            // Posted so the final position and scale are applied and invalidated before
	            // endDrag removes the image.
	            dragView.post(new Runnable() {
					@Override
					public void run() {
						endDrag();
					}
	            });
		    }
		}
	};
    
    /**
     * Sets the padding passed to the DragView.
     */
    public void setDragPadding(float left, float top, float right, float bottom) {
        dragPaddingLeft = left;
        dragPaddingTop = top;
        dragPaddingRight = right;
        dragPaddingBottom = bottom;
    }

    /**
     * Should animate drop/cancel
     */
    public void setAnimateReturn(boolean animate) {
    	animateReturn = animate;
    }
}
