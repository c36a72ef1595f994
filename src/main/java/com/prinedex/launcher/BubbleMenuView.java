/*
 * Shows a row of menu items in its own sub-panel window, anchored to a source rectangle and placed
 * above it, or below it when it would cross a top limit, with an arrow pointing at the anchor.
 * show() must run first: it copies the anchor, adds the items, adds the window and starts the
 * animator. The first onLayout then moves and pads the window once through updatePosition. draw()
 * scales and fades the content by animationProgress, which the animator listener drives forward on
 * show and backward on hide or animateOut. In tracking mode, dragging across items presses, clicks
 * and highlights each one, and dismissal always goes through dragController.dismissBubbleMenu().
 */
package com.prinedex.launcher;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.IBinder;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class BubbleMenuView extends LinearLayout {

    /**
     * Static, so it applies to every instance; when true, show and hide run the scale-and-fade
     * animation and touches while detached are swallowed.
     */
    private static boolean animated = true;
    private static final String TAG = "BubbleMenuView";

    private LayoutInflater inflater;
    WindowManager windowManager;
    DragController dragController;

    /**
     * Set true in show right after addView and false at the start of hide; with animation on,
     * touch events are consumed unhandled while it is false.
     */
    boolean attached;
    SimpleAnimator animator;

    /**
     * Copy of the bounds passed to show; updatePosition and draw both read it, so neither may run
     * before show.
     */
    private Rect anchorRect;
    /**
     * The maxY passed to show: if the menu's top would land above this y, updatePosition flips the
     * menu below the anchor.
     */
    private float topLimit = 0.0F;
    /**
     * Vertical scale pivot in view coordinates: the arrow end when the menu is above the anchor, 0
     * when it is below, so the menu grows out of its arrow.
     */
    private float pivotY = 0.0F;
    private boolean above;
    boolean tracking;
    /**
     * Scale and alpha factor from 0 to 1 used by draw; only the animator listener and show change
     * it.
     */
    float animationProgress;
    /**
     * False until the first onLayout, which switches background handling and runs updatePosition
     * exactly once.
     */
    private boolean initialized;
    private View pressedChild;
    private boolean showArrow;
    private Drawable arrowTop;
    private Drawable arrowBottom;
    /**
     * Height reserved for the arrow; draw shifts the bubble background down by this much when the
     * menu is below the anchor.
     */
    private int arrowOffset;
    private Drawable bubbleBackground;
    /**
     * Content height recorded before the arrow padding is added; the bubble background is drawn
     * this tall.
     */
    private int menuHeight;
    private Rect selectionRect;
    private Drawable highlight;
    /**
     * -1 means no selection; otherwise dispatchDraw highlights from the first child through this
     * index.
     */
    private int selectedIndex = -1;
    private boolean flipVertical;


    /**
     * Set by animateOut and cleared by show and by hide; while set, the listener plays the
     * animation backward but keeps the window attached.
     */
    boolean dismissPending;

    public boolean isTracking() {
        return tracking;
    }

    public BubbleMenuView(Context context, DragController dragController, boolean flipVertical) {
        super(context);

        inflater = LayoutInflater.from(context);
        this.dragController = dragController;
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        this.attached = false;
        if (animated) {
            animator = new SimpleAnimator(new DecelerateInterpolator());
            animator.setAnimatorListener(animatorListener);
        }

        initialized = false;
        showArrow = true;

        arrowTop = getResources().getDrawable(R.drawable.menu_arrow_top);
        arrowBottom = getResources().getDrawable(R.drawable.menu_arrow_bottom);
        arrowTop.setBounds(0, 0, arrowTop.getIntrinsicWidth(), arrowTop.getIntrinsicHeight());
        arrowBottom.setBounds(0, 0, arrowBottom.getIntrinsicWidth(), arrowBottom.getIntrinsicHeight());

        // A background from the context is moved into bubbleBackground and removed from the view,
        // so the view never paints it itself; draw paints it with its own bounds. Without one, the
        // menu_bg drawable is used.
        Drawable bg = getBackground();
        if (bg != null) {
            bubbleBackground = bg;
            setBackgroundDrawable(null);
        } else {
            bubbleBackground = getResources().getDrawable(R.drawable.menu_bg);
        }

        selectionRect = new Rect();
        highlight = mContext.getResources().getDrawable(R.drawable.bar_data_focus);
        this.flipVertical = flipVertical;		
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Until the first layout, measure with the bubble background so that
        // its padding is taken into account.
        if (!initialized) {
            setBackgroundDrawable(bubbleBackground);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (!initialized) {
            // Removing the background again stops the base view from painting it. updatePosition
            // runs here because it needs the size from this first layout.
            setBackgroundDrawable(null);
            updatePosition();
            initialized = true;
        }
    }

    private void updatePosition() {
        // show stored the WindowManager params in mLayoutParams, so this cast needs show to have
        // run.
        WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) mLayoutParams;
        int w = getWidth();
        int h = getHeight();
        
        // Each arrow's intrinsic height minus 3 is the part of that arrow that adds to the window
        // height.
        int arrowOverlap = arrowBottom.getIntrinsicHeight() - 3;
        int arrowTopOverlap = arrowTop.getIntrinsicHeight() - 3;
        
        // Shift the menu left from the anchor's center by a third of its width.
        int x = anchorRect.left + anchorRect.width()/2 - (int) (w/3);
        // Example: anchor top 300 and height 120 give y = 180; with topLimit 200, 180 is below the
        // limit, so the branch below moves the menu under the anchor.
        int y = anchorRect.top - h;
        
        // With flipVertical the arrow height is added to the vertical offset.
        if(flipVertical)
        	y = anchorRect.top - h - arrowTopOverlap;
        
        menuHeight = h;
        above = true;
        
        // If we don't fit above the anchor, place the menu below it instead
        if (y < topLimit) {
        	if(flipVertical) {
        		y = anchorRect.bottom + arrowOverlap;
    		}
    		else
    		{
    			y = anchorRect.bottom;	
    		}
    		        		      
            pivotY = 0.0F;
            above = false;
        }
        else {
    		// Above the anchor the pivot starts at the content's bottom edge; the arrow height is
    		// added to it below.
    		pivotY = h;
        }
        int arrowHeight;
        if (showArrow) {
            // Utilities.srcRect is a static Rect reused as scratch space; getPadding overwrites
            // it.
            Rect padding = Utilities.srcRect;
            bubbleBackground.getPadding(padding);
            
            if (above) {               	
                // Extra bottom padding keeps the children clear of the arrow drawn under the
                // bubble, and the pivot moves down to the arrow.
                setPadding(padding.left, padding.top, padding.right, padding.bottom + arrowOverlap);
                arrowHeight = arrowOverlap;
                pivotY += arrowOverlap;          	
            }
            else {
            	setPadding(padding.left, padding.top + arrowTopOverlap, padding.right, padding.bottom);
                // Below the anchor the arrow goes into extra top padding, and the window is raised
                // by the same height, so the arrow reaches up toward the anchor.
                y -= arrowTopOverlap;
                arrowHeight = arrowTopOverlap;
            }
            // The window height is set explicitly to content plus arrow; without an arrow it stays
            // WRAP_CONTENT from show.
            layoutParams.height = h + arrowHeight;
        }
        else {
            arrowHeight = 0;
        }
        arrowOffset = arrowHeight;

        layoutParams.x = x;
        layoutParams.y = y;

        try {
            // updateViewLayout throws IllegalArgumentException when this view is not in the window
            // manager; that case is logged and ignored.
            windowManager.updateViewLayout(this, layoutParams);
        }
        catch(IllegalArgumentException e) {
            e.printStackTrace();
            Log.e(TAG, "Updating view not attached");
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (animated && !attached) {
            return true;
        }

        // While tracking, a new DOWN is always taken by this view; a DOWN outside every child also
        // ends tracking, so onTouchEvent then dismisses the menu.
        if (tracking && ev.getAction() == MotionEvent.ACTION_DOWN) {
            View child = findChildAt(ev);
            if (child == null) {
                tracking = false;
            }
            return true;
        }

        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (animated && !attached) {
            return true;
        }

        // Tracking: MOVE selects the item under the finger and UP selects and then dismisses.
        // Without tracking, any touch reaching here dismisses before default handling.
        if (tracking) {
            switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                selectChild(event);
                break;
            case MotionEvent.ACTION_UP:
                selectChild(event);
                dragController.dismissBubbleMenu();
                break;
            case MotionEvent.ACTION_CANCEL:
                dragController.dismissBubbleMenu();
                break;
            }
        } 
        else {
            dragController.dismissBubbleMenu();
            return super.onTouchEvent(event);
        }

        return true;
    }

    /**
     * Linear scan of the children's hit rects in this view's coordinates; returns the first child
     * containing the point, or null. It overwrites the static Utilities.srcRect.
     */
    private View findChildAt(MotionEvent ev)
    {
    	 View child;
        int count = getChildCount();
        Rect temp = Utilities.srcRect;
        for (int i = 0; i < count; i++) {
	        child = getChildAt(i);
            child.getHitRect(temp);
            if (temp.contains((int) ev.getX(), (int) ev.getY())) {
                return child;
            }
        }
        
        child = null;
        
        return child;
    }

    /**
     * Acts only when the finger enters a different child. It unpresses the previous one, or clears
     * every child's background on the first hit, then presses and clicks the new one, so dragging
     * fires each entered item's click once per entry.
     */
    private View selectChild(MotionEvent ev) {
        View child = findChildAt(ev);
        if (child != null && pressedChild != child) {
            int count = getChildCount();
            if (pressedChild != null) {
                pressedChild.setPressed(false);
                pressedChild.setBackgroundDrawable(null);
            }
            else {
                for (int i = 0; i < count; i++) {
	                View c = getChildAt(i);
                    c.setBackgroundDrawable(null);
                }
            }
            pressedChild = child;
            child.setPressed(true);
            // This runs the listener from addItems; while tracking, that listener does not dismiss
            // the menu.
            child.performClick();
            this.selectedIndex = indexOfChild(child);
            
            View first = getChildAt(0);
            int width = getWidth() - 8;
            // Slot width is an equal share of the width minus 8; example: width 208 and 4 children
            // give 50, so index 1 ends at 100. dispatchDraw recomputes the bounds before drawing.
            int w = width/getChildCount();
            
            selectionRect.set(first.getLeft(),first.getTop(), 
            		w*(selectedIndex + 1), first.getBottom());
            highlight.setBounds(selectionRect);
            invalidate();
        }
        return child;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The highlight is drawn under the children and ends at slot width times (index + 1);
        // example: width 300, 3 children, index 1 ends at 200. The last slot also gives up the
        // right padding, and children through the index are marked selected.
        if (selectedIndex > -1) {
            int count = getChildCount();
            int width = getWidth() / count;
            int right = (selectedIndex+1)*width;
            if (selectedIndex >= count - 1) {
                right -= getPaddingRight();
            }
            selectionRect.set(getLeft()+getPaddingLeft(), getTop() + getPaddingTop(),
                    right, getBottom() - getPaddingBottom());            
            highlight.setBounds(selectionRect);
            highlight.draw(canvas);
            
            for (int i = 0; i < count; i++) {
	            View child = getChildAt(i);                
                if(i <= selectedIndex) child.setSelected(true);
                else child.setSelected(false);
            }
        }
        super.dispatchDraw(canvas);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Any key event dismisses the menu before normal dispatch.
        dragController.dismissBubbleMenu();
        return super.dispatchKeyEvent(event);
    }

    public static class BubbleMenuItem {
        Drawable icon;
        CharSequence title;
        Object[] data;
        BubbleMenuView.OnBubbleMenuItemClickListener clickListener;
    }

    public interface OnBubbleMenuItemClickListener {
        void onItemClick(BubbleMenuItem item);
    }

    /**
     * Adds one TextView per item in list order, using the icon layout with the icon above the text
     * when an icon is set. Each click calls the item's listener and then dismisses unless
     * tracking.
     */
    private void addItems(List<BubbleMenuItem> items) {
        for (final BubbleMenuItem item : items) {
            TextView view;
            if (item.icon != null) {
                view = (TextView) inflater.inflate(R.layout.bubble_menu_icon_item, this, false);
                view.setCompoundDrawablesWithIntrinsicBounds(null, item.icon, null, null);
            } else {
                view = (TextView) inflater.inflate(R.layout.bubble_menu_text_item, this, false);
            }
            view.setText(item.title);
            view.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    if (item.clickListener != null) {
                        item.clickListener.onItemClick(item);
                    }
                    if(!tracking) dragController.dismissBubbleMenu();
                }
            });
            addView(view);
        }
    }

    /**
     * Throws on null or empty items or null bounds. The view is added as a sub-panel window on the
     * given token at top-left gravity, initially at x and y 0, until the first layout runs
     * updatePosition; with animation the progress restarts from 0.
     */
    public void show(List<BubbleMenuItem> items, IBinder token, Rect srcBounds, int maxY) {
        if (items == null || items.size() <1)
            throw new IllegalArgumentException(
                    "BubbleMenuView.show() needs at least one BubbleMenuItem");
        if (srcBounds == null)
            throw new IllegalArgumentException(
                    "BubbleMenuView.show() needs bounds of source");
        
        anchorRect = new Rect(srcBounds);
        topLimit = maxY;
        pivotY = 0.0F;
        addItems(items);
        
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                0,
                0,
                WindowManager.LayoutParams.TYPE_APPLICATION_SUB_PANEL,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.TRANSLUCENT);
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        layoutParams.token = token;
        layoutParams.setTitle("BubbleMenuView");
        mLayoutParams = layoutParams;
        windowManager.addView(this, layoutParams);
        attached = true;
        
        if (animated) {
            animationProgress = 0.0F;
            animator.start();
        }
        dismissPending = false; // clear any dismissal requested earlier
    }

    /**
     * Does nothing when not attached. Without animation the window is removed now. After
     * animateOut, a still-running animator just loses dismissPending so its end removes the
     * window, and a finished one is removed here. Otherwise the animator restarts and, with
     * attached false, plays backward before onAnimationEnd removes the window.
     */
    public void hide(boolean withAnimation) {
        if(!attached) return;
        
        attached = false;
        if (animated && withAnimation) {
            boolean running = !animator.isPaused();
            if (dismissPending) {
                if (running) {
                    dismissPending = false;
                } else {
                    try {
                        windowManager.removeView(this);
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                        Log.e(TAG, "Removing view not attached");
                    }
                }
            } else {
                if (!animator.isPaused()) {
                    animator.stop();
                }
                animator.start();
            }
        }
        else {
            try {
                windowManager.removeView(this);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                Log.e(TAG, "Removing view not attached");
            }
        }

    }

    /**
     * Plays the animation backward but leaves the window attached: onAnimationEnd then keeps
     * progress at 0, leaving the menu invisible until hide or show.
     */
    public void animateOut() {
        if (attached && animated) {
            if (!animator.isPaused()) {
                animator.stop();
            }
            animator.start();
            dismissPending = true;
        }
    }

    /**
     * Updates run forward only while attached with no dismissal pending, and backward otherwise.
     * The end handler holds 0 for a pending dismissal, removes the window once detached, or
     * settles at 1 after a show.
     */
    private SimpleAnimator.AnimatorListener animatorListener = new SimpleAnimator.AnimatorListener() {
        public void onAnimationStart() {
        }

        public void onAnimationUpdate(float interpolation) {
            if (attached && !dismissPending) {
                animationProgress = interpolation;
            } else {
                animationProgress = 1.0F - interpolation;
            }
            invalidate();
        }

        public void onAnimationEnd() {
            if (dismissPending) {
                animationProgress = 0.0F;
                invalidate();
            } else if (!attached) {
                animationProgress = 0.0F;
                try {
                    windowManager.removeView(BubbleMenuView.this);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                    Log.e(TAG, "Removing view not attached");
                }
            } else {
                animationProgress = 1.0F;
                invalidate();
            }
        }
    };

    @Override
    public void draw(Canvas c) {
        int w = getWidth();
        int h = getHeight();

        int[] coords = Utilities.tempCoords;
        getLocationOnScreen(coords);
        // Horizontal pivot is the anchor's center relative to this view on screen; example: anchor
        // left 100, width 60, view at screen x 100 gives 30.
        float pivotX = (float) (anchorRect.left + anchorRect.width()/2) - coords[0];
        
        boolean scaled = false;
        if (animated) {
            scaled = animationProgress < 1.0F;
            if (scaled) {
                c.scale(animationProgress, animationProgress, pivotX, pivotY);
            }
            int alpha = (int) (animationProgress * 255);
            // Alpha is progress times 255, so 0.5 gives 127; everything drawn afterwards, children
            // included, goes into this layer.
            c.saveLayerAlpha(0, 0, w, h, alpha, Canvas.HAS_ALPHA_LAYER_SAVE_FLAG);
        }

        if (above) {
            bubbleBackground.setBounds(0, 0, w, menuHeight);
        } 
        else {
            bubbleBackground.setBounds(0, arrowOffset, w, arrowOffset + menuHeight);
        }
        bubbleBackground.draw(c);

        if (showArrow) {
            Drawable arrow;
            int centerAt;
            int arrowWidth, arrowHeight, arrowLeft;
            int arrowTop;

            if (above) {
                arrow = arrowBottom;
                arrowWidth = arrow.getIntrinsicWidth();
                arrowHeight = arrow.getIntrinsicHeight();

                // Centers the arrow on pivotX; example: pivotX 30 and arrow width 20 give left 20
                // after the 0.5 rounding.
                centerAt = (int) (pivotX - arrowWidth / 2 + 0.5F);
                
                arrowLeft = centerAt;
                // The bottom arrow starts 3 pixels above the bubble's bottom edge, in the padding
                // added by updatePosition.
                arrowTop = menuHeight - 3;
            } 
            else {
                arrow = this.arrowTop;
                arrowWidth = arrow.getIntrinsicWidth();
                arrowHeight = arrow.getIntrinsicHeight();

                centerAt = (int) (pivotX - arrowWidth / 2 + 0.5F);
                
                arrowLeft = centerAt;
                arrowTop = 0;
            }
            arrow.setBounds(arrowLeft, arrowTop, arrowLeft + arrowWidth, arrowTop + arrowHeight);
            arrow.draw(c);
        }

        super.draw(c);
    }
}
