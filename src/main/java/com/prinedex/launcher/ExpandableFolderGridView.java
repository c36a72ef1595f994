/*
 * Scrollable grid view that draws a folder's shortcuts, handles taps, long presses and vertical
 * flings, and acts as both drag source and drop target for reordering them. onTouchEvent keeps a
 * press state and a scroll state: movement past the touch slop turns a press into scrolling, a
 * delayed CheckForLongPress hands long presses to the long-click listener, and a release while the
 * long press is still pending becomes a click. During a drag, onDragOver moves the item within the
 * shared list and layoutItems snapshots positions so drawItems can animate cells to new slots.
 * setItems and computeLayout must run before drawing or hit-testing.
 */
package com.prinedex.launcher;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.accessibility.AccessibilityEvent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.prinedex.tiffany.widget.FlingScroller;

import java.util.ArrayList;
import java.util.Collections;

public class ExpandableFolderGridView extends View implements DragSource, DropTarget {
    
    /**
     * Values for scrollState: 0 means no scroll gesture is under way, so taps and long presses are
     * possible; 1 means the finger is scrolling the grid.
     */
    private static final int DRAW_STATE_SCROLL_COMPLETED = 0;
    private static final int DRAW_STATE_SCROLL_INITIATED = 1;
    
    /**
     * Values for pressState; drawItems only highlights pressedIndex while the state is PRESSED.
     */
    private static final int PRESS_STATE_NONE = 0;
    private static final int PRESS_STATE_PRESSED = 2;
    
    /**
     * Per-item rectangles used to animate reordering: the plain rect holds where an item was last
     * drawn, and the second rect holds the position an animation starts from (see layoutItems and
     * drawItems).
     */
    private LauncherCommonDrawInfo drawInfo;
    private LauncherCommonAnimator animator;
    private Drawable badgeDrawable;

    private ExpandableUserFolder folder;
    private TextView labelView;
    
    private int defaultCellWidth = Launcher.defaultCellWidth;
    private int columns = Launcher.gridColumns;
    /**
     * Width of one column, derived in computeLayout; package-visible because the click and
     * long-click listeners size rectangles and bitmaps from it.
     */
    int cellWidth;
    int cellHeight;
    /**
     * Vertical offset subtracted from the scroll position when finding visible rows; computeLayout
     * sets it to 0.
     */
    private int gridOffsetY;
    Paint iconPaint;
    private Paint dimPaint;
    private int iconLabelGap;
    
    private int touchSlop;
    private int maxFlingVelocity;
    private int minFlingVelocity;
    private VelocityTracker velocityTracker;
    /**
     * Unclamped scroll target; scrollBy adds to it, and during overscroll it can lie outside
     * 0..max while mScrollY holds the displayed offset.
     */
    private int targetScrollX;
    private int targetScrollY;
    private boolean touchEnabled = true;
    private FlingScroller scroller;
    private ScrollHelper scrollHelper;;
    private ScrollHelper$ScrollInterpolator interpolator;
    
    private int scrollState = 0;
    private float touchDownX;
    private float touchDownY;
    private int pressState = PRESS_STATE_NONE;
    /**
     * Index of the cell under the current press, or -1; it is cleared after a click or long click
     * is dispatched.
     */
    int pressedIndex;
    /**
     * True from ACTION_DOWN until the long press fires, the finger moves past the slop, or the
     * gesture ends; ACTION_UP only clicks while it is still true.
     */
    boolean longPressPending;
    private ExpandableFolderGridView$CheckForLongPress longPressChecker;
    
    private ExpandableFolderGridView$OnItemClickListener itemClickListener;
    private ExpandableFolderGridView$OnItemLongClickListener itemLongClickListener;

    // Data
    IconCache iconCache;
    /**
     * Raw list of ShortcutInfo held by reference, so reordering and sorting here also change the
     * caller's list.
     */
    ArrayList items = null;
    /**
     * Index the dragged item last occupied; the long-click listener seeds it with the start slot
     * and onDragOver updates it.
     */
    int dropPosition;
    /**
     * Item being dragged out of this grid; drawItems skips it, and onDropCompleted restores or
     * removes it and then clears it.
     */
    Object draggedItem;
    
    // Drag stuff
    Launcher launcher;
    DragController dragController;
    
    public ExpandableFolderGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExpandableFolderGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        
        initView();
    }

    /**
     * Sets up scrolling, paints and shared resources once per instance. Both item listeners are
     * the package defaults, so a tap launches the shortcut and a long press starts a drag unless
     * they are replaced.
     */
    private void initView() {
        setClickable(true);
        
        interpolator = new ScrollHelper$ScrollInterpolator();
        scroller = new FlingScroller(getContext(), interpolator);

        iconPaint = new Paint();
        iconPaint.setColor(0xFFFFFFFF);
        
        final ViewConfiguration configuration = ViewConfiguration.get(getContext());
        touchSlop = configuration.getScaledTouchSlop();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        
        drawInfo = new LauncherCommonDrawInfo();
        animator = new LauncherCommonAnimator();
        badgeDrawable = getResources().getDrawable(R.drawable.common_badge_shortcut_normal);

        setVerticalFadingEdgeEnabled(true);
        setVerticalScrollBarEnabled(true);
        setFadingEdgeLength(configuration.getScaledFadingEdgeLength());
        
        iconLabelGap = getResources().getDimensionPixelSize(R.dimen.icon_folder_label_gap);
        
        scrollHelper = new ScrollHelper();
        iconCache = ((LauncherApplication) getContext().getApplicationContext()).getIconCache();
        
        setOnItemClickListener(new ExpandableFolderGridView$ItemClickListener(this));
        
        setOnItemLongClickListener(new ExpandableFolderGridView$ItemLongClickListener(this));
        
        // Paint used to dim the grid while touch is disabled.
        dimPaint = new Paint();
        dimPaint.setColor((int) 0x88000000);
    }
    
    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        computeLayout();
    }

    /**
     * Divides the padded width evenly among the columns; for example, 480 px over 4 columns gives
     * cellWidth 120, and any remainder is left unused. Cell height comes from a fixed dimension,
     * not from the available height. Requires items to be non-null, so setItems must run before
     * layout.
     */
    private void computeLayout() {
        final int numColumns = columns;
        final int gridWidth = getMeasuredWidth() - mPaddingLeft - mPaddingRight;
        final int gridHeight = getMeasuredHeight() - mPaddingTop - mPaddingBottom;
        final int numFolderItems = items.size();
        
        cellWidth = gridWidth / numColumns;
        final int numRows = ((numFolderItems - 1) / numColumns) + 1;
        if (numRows > 4) {
        }
        
        cellHeight = getResources().getDimensionPixelSize(R.dimen.all_apps_2d_cell_height);
        gridOffsetY = 0;
        
        scrollHelper.setSize(gridHeight);
        drawInfo.clear();
        // Label measurement depends on cellWidth, so it must follow the width calculation above.
        measureLabel();
    }

    /**
     * One TextView is inflated lazily and reused for every item's label. It is laid out once at
     * cell width, so drawItem only has to set the text and draw it.
     */
    private void measureLabel() {
        TextView labelView = this.labelView;
        if (labelView == null) {
            FrameLayout container = new FrameLayout(getContext());
            labelView = (TextView) LayoutInflater.from(getContext()).inflate(
                    R.layout.all_apps_2d_label_folder, container, false);
            this.labelView = labelView;
        }
        
        int width = cellWidth;
        int height = labelView.getLayoutParams().height;
        labelView.setTextColor(0xFF000000);
        
        labelView.measure(
                MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        labelView.layout(0, 0, width, height);
    }
    
    @Override protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Clips to the padded content area in scrolled coordinates, because the canvas is already
        // translated by mScrollY. For example, paddingTop 10, scrollY 200, height 500 and
        // paddingBottom 10 clip to y 210..690.
        canvas.save();
        
        final Rect drawingRect = canvas.getClipBounds();
        final int left = 0;
        final int top = mPaddingTop + mScrollY;
        final int right = left + getWidth();
        final int bottom = top + getHeight() - mPaddingTop - mPaddingBottom;
        
        canvas.clipRect(left, top, right, bottom);
        
        drawItems(canvas);
        
        if (!touchEnabled) {
            // The clip-bounds rect is reused as scratch for the overlay covering the visible area.
            drawingRect.set(left, top, right, bottom);
            canvas.drawRect(drawingRect, dimPaint);
        }
        
        canvas.restore();
    }

    /**
     * Draws one cell with its top-left at (left, top). The icon is centred horizontally (cellWidth
     * 120 and icon width 48 give x = left + 36), the shared label sits below it after
     * iconLabelGap, and when selected a badge goes at the icon's top-right corner. The label is
     * drawn by translating the canvas there and back, so the canvas transform is unchanged
     * afterwards.
     */
    final void drawItem(Canvas canvas, ShortcutInfo item, int left, int top, Paint paint, boolean selected) {
        final int cellWidth = this.cellWidth;
        final int iconLabelGap = this.iconLabelGap;
        
        Bitmap icon = item.getIcon(iconCache);
        int iconWidth = icon.getWidth();
        int iconHeight = icon.getHeight();
        int x = left + (cellWidth - iconWidth) / 2;
        int y = top;
        
        canvas.drawBitmap(icon, x, y, paint);
        
        TextView labelView = this.labelView;
        int labelX = left + (cellWidth - labelView.getWidth()) / 2;
        int labelY = top + iconHeight + iconLabelGap;
        
        canvas.translate(labelX, labelY);
        labelView.setText(item.title);
        labelView.draw(canvas);
        canvas.translate(-labelX, -labelY);
        
        if (selected) {
            Drawable badgeDrawable = this.badgeDrawable;
            int drawableWidth = badgeDrawable.getIntrinsicWidth();
            int drawableHeight = badgeDrawable.getIntrinsicHeight();
            int badgeX = x + iconWidth - drawableWidth;
            
            badgeDrawable.setBounds(badgeX, y, badgeX + drawableWidth, y + drawableHeight);
            boolean drawBadge = true;
            // A pressed badge is drawn in the pressed state, or not at all when the launcher
            // reports the badge hidden.
            if (launcher.isBadgePressed(item)) {
                badgeDrawable.setState(View.PRESSED_ENABLED_STATE_SET);
                if (launcher.isBadgeHidden()) {
                    drawBadge = false;
                }
            } else {
                badgeDrawable.setState(View.EMPTY_STATE_SET);
            }
            
            if (drawBadge) {
                badgeDrawable.draw(canvas);
            }
        }
        
        // Item-specific overlay, drawn last so it sits on top of the icon, label and badge.
        item.drawIcon(launcher, canvas, x, y, iconWidth, iconHeight);
    }

    private void drawItems(Canvas canvas) {
        ArrayList items = this.items;
        if (items == null || items.size() == 0) {
            return;
        }
        
        LauncherApplication app = (LauncherApplication) launcher.getApplication();
        final int cellWidth = this.cellWidth;
        final int cellHeight = this.cellHeight;
        final Paint iconPaint = this.iconPaint;
        final int numItems = items.size();
        final LauncherCommonDrawInfo drawInfo = this.drawInfo;
        final Object iconInDragging = draggedItem;
        final LauncherCommonAnimator animator = this.animator;
        final boolean animating = !animator.isFinished();
        
        // Only rows overlapping the viewport are drawn. With scrollY 250, cellHeight 100, 4
        // columns and height 400, firstIndex = 250/100*4 = 8 and lastIndex = (650/100 + 1)*4 - 1 =
        // 27; the loop also stops at numItems. A negative first index from overscroll is raised to
        // 0.
        int firstIndex = 0, lastIndex = numItems - 1;
        
        if (cellHeight > 0) {
            final int columns = this.columns;
            
            firstIndex = (mScrollY - gridOffsetY) / cellHeight * columns;
            if (firstIndex < 0) {
                firstIndex = 0;
            }
            lastIndex = ((mScrollY - gridOffsetY + getHeight()) / cellHeight + 1) * columns - 1;
        }
        
        // The highlight applies only while a press is active; -1 matches no index.
        int pressedIndex = (pressState == PRESS_STATE_PRESSED) ? this.pressedIndex : -1;
        int labelHeight = this.labelView.getHeight();
        
        for (int i = firstIndex; i < numItems && i <= lastIndex; i++) {
            ShortcutInfo item = (ShortcutInfo) items.get(i);
            Bitmap icon = item.getIcon(iconCache);
            
            if (iconInDragging == item) {
                // Skip the item being dragged.
                continue;
            }

            int left = i % columns * cellWidth + mPaddingLeft;
            int top = i / columns * cellHeight;
            // Centres the icon-plus-label block vertically in the cell: cellHeight 100, icon 48,
            // gap 4 and label 20 give an offset of (100 - 72) / 2 = 14.
            top += (cellHeight - (icon.getHeight() + iconLabelGap + labelHeight)) / 2;
            
            Rect dstRect2 = drawInfo.getSecondRect(item);
            Rect dstRect = drawInfo.getRect(item);
            // When layoutItems has recorded a start rect, the item is drawn at a point
            // interpolated between that start and its new cell. The result is stored back as its
            // current rect, so a later layoutItems starts from where the item is actually shown.
            if (dstRect2 != null) {
                Rect srcRect = Utilities.srcRect;
                srcRect.set(left, top, left + cellWidth, top + cellHeight);
                
                if (item != iconInDragging && animating && !dstRect2.equals(srcRect)) {
                    srcRect.set(animator.interpolate(dstRect2, srcRect));
                    left = srcRect.left;
                    top = srcRect.top;
                }
                
                if (dstRect != null) {
                    dstRect.set(srcRect);
                }
            }
            
            if (Utilities.styleMode == 0 && i == pressedIndex) {
                canvas.save();
                canvas.translate(left + (cellWidth - icon.getWidth()) / 2, top);
                Utilities.drawCenteredShadowStyled(canvas, icon.getWidth(), icon.getHeight ( ), true, icon);
                canvas.restore();
            }
            
            Intent intent = item.intent;
            // Locked components are drawn with the badge; this needs both an application object
            // and an intent.
            boolean selected = (app != null) && (intent != null) && app.lockSettings.isLocked(intent.getComponent());
            
            canvas.save();
            // Clipping to the cell keeps the icon, label and badge from drawing over neighbouring
            // cells.
            canvas.clipRect(left, top, left + cellWidth, top + cellHeight);
            drawItem(canvas, item, left, top, iconPaint, selected);
            canvas.restore();
        }
        
        // Keeps redrawing every frame until the animator finishes.
        if (animating) {
            invalidate();
        }
    }

    /**
     * While the scroller runs, its position goes through scrollToClamped with overscroll mapping,
     * just as during a finger drag. Once it stops, the mode set in ACTION_UP is reset to 0.
     */
    @Override public void computeScroll() {
        final FlingScroller scroller = this.scroller;
        if (scroller.computeScrollOffset()) {
            scrollToClamped(scroller.getCurrX(), scroller.getCurrY(), true);
            postInvalidate();
        } else if (scroller.getMode() != 0) {
            scroller.setMode(0);
        }
    }
    private void trackVelocity(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
    }

    private void releaseVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }
    
    /**
     * Returns to the idle state after a gesture ends or is cancelled. This includes releasing the
     * velocity tracker, which trackVelocity recreates on the next event.
     */
    private void resetTouchState() {
        scrollState = DRAW_STATE_SCROLL_COMPLETED;
        longPressPending = false;
        pressedIndex = -1;
        clearPressState();
        releaseVelocityTracker();
    }
    
    @Override public boolean onTouchEvent(MotionEvent ev) {
        // With touch disabled, every event is consumed and ignored, and onDraw dims the grid.
        if (!touchEnabled) {
            return true;
        }
        
        final int action = ev.getAction();
        trackVelocity(ev);
        
        final float x = ev.getX();
        final float y = ev.getY();
        
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_CANCEL:
                resetTouchState();
                break;
                
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:       // fall through
                touchDownX = x;
                touchDownY = y;
                
                // A touch during a fling stops it. If the scroller's velocity read after aborting
                // is at least twice the minimum fling speed, the touch only stops scrolling and no
                // press or long press starts.
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                    
                    if (!(scroller.getCurrVelocity() < minFlingVelocity * 2)) {
                        // Touching stopped a fast fling; this is not a tap.
                        scrollState = DRAW_STATE_SCROLL_COMPLETED;
                        longPressPending = false;
                        break;
                    }
                    scrollState = DRAW_STATE_SCROLL_COMPLETED;
                }
                
                // The long-press runnable is posted with timeSinceDown set to the tap timeout, so
                // it fires after the long-press timeout minus the tap timeout. It is posted before
                // the hit test, so it also runs when the press lands on no item; CheckForLongPress
                // then does nothing because pressedIndex is -1.
                if (scrollState == DRAW_STATE_SCROLL_COMPLETED) {
                    longPressPending = true;
                    postLongPressCheck(ViewConfiguration.getTapTimeout());
                    
                    pressedIndex = pointToIndex((int)x, (int)y);
                    if (pressedIndex != -1) {
                        pressState = PRESS_STATE_PRESSED;
                        invalidate();
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
                if (scrollState == DRAW_STATE_SCROLL_INITIATED) {
                    final VelocityTracker velocityTracker = this.velocityTracker;
                    // Velocity in pixels per second, capped at the maximum fling speed.
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    int totalWidth = scrollHelper.getMaxScroll();

                    final int velocityY = (int) velocityTracker.getYVelocity();
                    final int height = getHeight();
                    final int bottom = computeVerticalScrollRange() - height;

                    // A fast release flings from the unclamped target, negating the velocity
                    // because upward finger motion increases scrollY. A slow release that ended in
                    // overscroll springs back into 0..bottom; otherwise the grid stays where it
                    // is.
                    if ((Math.abs(velocityY) > minFlingVelocity)) {
                        scroller.setMode(1);
                        scroller.fling(0, targetScrollY, 0, -velocityY, 0, 0, 0, bottom, 0, totalWidth);
                        invalidate();
                    } else if (targetScrollY < 0 || targetScrollY > bottom) {
                        scroller.setMode(1);
                        scroller.springBack(0, targetScrollY, 0, 0, 0, bottom);
                        invalidate();
                    }
                } else if (scrollState == DRAW_STATE_SCROLL_COMPLETED) {
                    // longPressPending is still true only if the long press neither fired nor was
                    // cancelled by movement, so a release after a long press does not also click.
                    if (longPressPending) {
                        cancelLongPressCheck();
                        
                        // Performs item click.
                        if (pressedIndex != -1) {
                            performItemClick();
                        }
                    }
                }
                
                resetTouchState();
                break;
                
            case MotionEvent.ACTION_MOVE: {
                float deltaX = touchDownX - x;
                float deltaY = touchDownY - y;
                
                if (scrollState == DRAW_STATE_SCROLL_COMPLETED) {
                    // Only vertical movement past the slop starts scrolling. The anchor then moves
                    // to the current point, so the first scroll step does not jump by the slop
                    // distance.
                    if (Math.abs(deltaY) > touchSlop) {
                        scrollState = DRAW_STATE_SCROLL_INITIATED;
                    }
                    
                    if (scrollState == DRAW_STATE_SCROLL_INITIATED) {
                        touchDownX = x;
                        touchDownY = y;
                    }
                    
                    // Movement past the slop on either axis ends the press and its long-press
                    // check, so sideways motion cancels a tap without scrolling.
                    if (Math.abs(deltaX) > touchSlop || Math.abs(deltaY) > touchSlop) {
                        cancelLongPressCheck();
                        longPressPending = false;
                        clearPressState();
                    }
                } else if (scrollState == DRAW_STATE_SCROLL_INITIATED) {
                    // Scrolls by the motion since the previous event; each delta is truncated to
                    // whole pixels.
                    scrollBy((int) deltaX, (int) deltaY);
                    touchDownX = x;
                    touchDownY = y;
                    
                    invalidate();
                }
            }
            
            break;
        }
        
        return true;
    }

    /**
     * Relative scrolling works from the unclamped target rather than mScrollY, so overscroll
     * accumulates with the finger's movement.
     */
    @Override public void scrollBy(int x, int y) {
        scrollTo(targetScrollX + x, targetScrollY + y);
    }
    
    @Override public void scrollTo(int x, int y) {
        scrollToClamped(x, y, true);
    }
    
    /**
     * Horizontal scroll is never applied: x is stored in targetScrollX, but 0 is always passed on.
     * With animate false, the offset is clamped to 0..max and the targets are resynchronised to
     * it. With animate true, the targets keep the raw value and scrollClamped maps any overscroll.
     */
    public void scrollToClamped(int x, int y, boolean animate) {
        final int bottom = getMaxScrollY();
        targetScrollX = x;
        targetScrollY = y;
        
        if (animate) {
            scrollClamped(0, y, 0, bottom);
        } else {
            scrollClampedInstant(0, y, 0, bottom);
            targetScrollX = mScrollX;
            targetScrollY = mScrollY;
        }
        
        refreshScrollbars();
    }

    void refreshScrollbars() {
        awakenScrollBars();
    }
    
    /**
     * Beyond an edge, the view is first clamped, then mScrollY is overwritten with ScrollHelper's
     * value for the overshoot. The overshoot is y itself above the top and y - bottom below the
     * bottom, so ScrollHelper decides what is shown past the edge.
     */
    private void scrollClamped(int x, int y, int top, int bottom) {
        if (y < top) {
            super.scrollTo(x, top);
            mScrollY = scrollHelper.computeScroll(y);
        } else if (y > bottom) {
            super.scrollTo(x, bottom);
            mScrollY = bottom + scrollHelper.computeScroll(y - bottom);
        } else {
            super.scrollTo(x, y);
        }
    }
    
    private void scrollClampedInstant(int x, int y, int top, int bottom) {
        if (y < top) {
            super.scrollTo(x, top);
        } else if (y > bottom) {
            super.scrollTo(x, bottom);
        } else {
            super.scrollTo(x, y);
        }
    }
    
    /**
     * This is zero when the content fits, because computeVerticalScrollRange never returns less
     * than the view height.
     */
    private int getMaxScrollY() {
        return computeVerticalScrollRange() - getHeight();
    }
    
    /**
     * Maps view-local coordinates to an item index, or -1. For example, x 130 and y 250 with no
     * scroll or padding, cellWidth 120, cellHeight 100 and 4 columns give column 1, row 2, index
     * 9, returned only if at least 10 items exist. Integer division truncates toward zero, so a
     * small negative offset lands in row 0. cellWidth and cellHeight are divisors, so
     * computeLayout must have set them.
     */
    public int pointToIndex(int x, int y) {
        ArrayList items = this.items;
        if (items == null) {
            return -1;
        }
        
        final int scrollX = mScrollX + x;
        final int paddingLeft = mPaddingLeft;
        if (scrollX < paddingLeft || (paddingLeft + getWidth() + mPaddingRight) < scrollX) {
            return -1;
        }
        
        final int cellWidth = this.cellWidth;
        final int column = (mScrollX + x - mPaddingLeft) / cellWidth;
        
        final int columns = this.columns;
        final int row = (mScrollY + y) / cellHeight;
        // Rejects points right of the last column that the width check above lets through.
        if (column > columns - 1) {
            return -1;
        }
        
        final int position = column + row * columns;
        if (position < 0 || position >= items.size()) {
            return -1;
        } else {
            return position;
        }
    }

    /**
     * Cached animation rects belong to the old list, so they are cleared. The scroll is re-clamped
     * instantly because a shorter list can leave the old offset past the end.
     */
    public void setItems(ArrayList items) {
        this.items = items;
        drawInfo.clear();
        
        if (items != null) {
            scrollToClamped(mScrollX, mScrollY, false);
        }
        
        invalidate();
    }

    public void setOnItemClickListener(ExpandableFolderGridView$OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setOnItemLongClickListener(ExpandableFolderGridView$OnItemLongClickListener listener) {
        this.itemLongClickListener = listener;
    }

    /**
     * The click sound and the index reset happen only when a listener is set; the accessibility
     * event is sent either way.
     */
    public boolean performItemClick() {
        boolean handled = false;
        sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_CLICKED);
        
        ExpandableFolderGridView$OnItemClickListener listener = itemClickListener;
        if (listener != null) {
            playSoundEffect(SoundEffectConstants.CLICK);
            listener.onItemClick(this, -1, pressedIndex);
            pressedIndex = -1;
            handled = true;
        }
        
        return handled;
    }
    
    /**
     * Haptic feedback follows only a handled long press. pressedIndex is reset whenever a listener
     * exists, so a following ACTION_UP cannot click even if the listener declined.
     */
    public boolean performItemLongClick() {
        sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_LONG_CLICKED);
        
        boolean handled = false;
        ExpandableFolderGridView$OnItemLongClickListener listener = itemLongClickListener;
        if (listener != null) {
            int position = pressedIndex;
            handled = listener.onItemLongClick(this, (int) touchDownX, (int) touchDownY, -1, position);
            pressedIndex = -1;
        }
        
        if (handled) {
            performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        }
        
        return handled;
    }
    
    /**
     * A single runnable is created lazily and reused, so cancelLongPressCheck can remove it by
     * identity.
     */
    private void postLongPressCheck(int timeSinceDown) {
        if (longPressChecker == null) {
            longPressChecker = new ExpandableFolderGridView$CheckForLongPress(this);
        }
        
        postDelayed(longPressChecker, ViewConfiguration.getLongPressTimeout() - timeSinceDown);
    }
    
    private void cancelLongPressCheck() {
        if (longPressChecker != null) {
            removeCallbacks(longPressChecker);
        }
    }
    
    /**
     * Redraws only when a highlight was showing.
     */
    final void clearPressState() {
        if (pressState != PRESS_STATE_NONE) {
            invalidate();
        }
        
        pressState = PRESS_STATE_NONE;
    }
    
    /**
     * Writes the screen position of an item's icon block: the view's screen origin plus the cell
     * offset, minus the scroll. An out-of-range index, including -1, is treated as the last item;
     * with no items, the result is the view's origin minus the scroll. For example, index 5 in 4
     * columns of 120x100 with no padding gives a cell offset of (120, 100) plus the vertical
     * centring offset.
     */
    final void computeItemLocation(int index, int[] outPosition) {
        getLocationOnScreen(outPosition);
        
        final int cellWidth = this.cellWidth;
        final int cellHeight = this.cellHeight;
        final int numItems = items.size();
        
        int itemX = 0, itemY = 0;
        if (numItems > 0) {
            if (index < 0 || index >= numItems) {
                index = numItems - 1;
            }
            
            ShortcutInfo info = (ShortcutInfo) items.get(index);
            Bitmap icon = info.getIcon(iconCache);
            
            int labelHeight = labelView.getHeight();
            itemX = index % columns * cellWidth + mPaddingLeft;
            itemY = index / columns * cellHeight;
            itemY += (cellHeight - (icon.getHeight() + iconLabelGap + labelHeight)) / 2;
        }
        
        outPosition[0] += itemX - mScrollX;
        outPosition[1] += itemY - mScrollY;
    }
    
    public void getItemLocation(int index, int[] outPosition) {
        computeItemLocation(index, outPosition);
    }

    /**
     * Content height is whole rows times cellHeight, never less than the view height. For example,
     * 9 items in 4 columns at cellHeight 100 make 3 rows, 300 px; in a 400 px view the range
     * becomes 400 and the maximum scroll 0.
     */
    @Override
    protected int computeVerticalScrollRange() {
        final ArrayList items = this.items;
        int result;
        if (items != null) {
            result = ((items.size() - 1) / columns + 1) * cellHeight;
            final int height = getHeight();
            if (result < height) {
                result = height;
            }
        } else {
            result = super.computeVerticalScrollRange();
        }
        
        return result;
    }

    @Override protected int computeHorizontalScrollOffset() {
        return mScrollX < 0 ? 0 : super.computeHorizontalScrollOffset();
    }

    /**
     * Negative overscroll reports 0, so the scrollbar position never goes below zero.
     */
    @Override protected int computeVerticalScrollOffset() {
        final int scrollOffset = mScrollY;
        if (scrollOffset < 0) {
            return 0;
        } else {
            return scrollOffset;
        }
    }
    
    @Override protected float getBottomFadingEdgeStrength() {
        ArrayList items = this.items;
        
        // Uses full bottom fade when all rows fit inside the view, otherwise the default strength.
        boolean fitsInView = (items != null) && (((items.size() - 1) / columns + 1) * cellHeight < getHeight());
        
        return fitsInView ? 1f : super.getBottomFadingEdgeStrength();
    }
    
    /**
     * Call before reordering items: it records each item's current position as the start of a new
     * animation. An unfinished animation is finished but its rects are kept; they hold the last
     * interpolated positions, so a mid-animation reorder continues from what is shown. Otherwise
     * stale rects are cleared first, and items without a rect start from their current grid cell.
     */
    public void layoutItems() {
        final LauncherCommonAnimator animator = this.animator;
        final boolean animating = !animator.isFinished();
        final LauncherCommonDrawInfo drawInfo = this.drawInfo;
        
        if (animating) {
            animator.finish();
        } else {
            drawInfo.clear();
        }
        
        animator.start();
        
        final ArrayList items = this.items;
        final int numFolderItems = items.size();
        for (int i = 0; i < numFolderItems; i++) {
            ShortcutInfo item = (ShortcutInfo) items.get(i);
            Bitmap icon = item.getIcon(iconCache);
            
            int labelHeight = labelView.getHeight();
            int left = i % columns * cellWidth + mPaddingLeft;
            int top = i / columns * cellHeight;
            top += (cellHeight - (icon.getHeight() + iconLabelGap + labelHeight)) / 2;
            
            Rect dstRect2 = drawInfo.getSecondRect(item);
            if (dstRect2 == null) {
                dstRect2 = new Rect();
                drawInfo.setSecondRect(item, dstRect2);
            }
            
            Rect dstRect = drawInfo.getRect(item);
            if (dstRect == null) {
                dstRect = new Rect();
                drawInfo.setRect(item, dstRect);
                dstRect.set(left, top, left + cellWidth, top + cellHeight);
            }
            
            dstRect2.set(dstRect);
        }
        
        invalidate();
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////
    // Drag and drop stuffs begin from here.
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////

    public void setDragController(DragController dragger) {
        dragController = dragger;
    }
    
    @Override
    public boolean acceptDrop(DragSource source, int x, int y, int xOffset,
            int yOffset, DragView dragView, Object dragInfo) {
        return dragInfo instanceof ShortcutInfo;
    }
    
    /**
     * Returns the screen rect of the cell under (x, y); a point on no item maps, through
     * computeItemLocation, to the last item's cell. The result shares Utilities.tempCoords and the
     * caller's rect, so read it before the next call reuses them.
     */
    public Rect getDropRect(DragSource source, int x, int y, int xOffset,
            int yOffset, DragView dragView, Object dragInfo, Rect inAndOut) {
        if (inAndOut == null) {
            inAndOut = new Rect();
        }
        
        int position = pointToIndex(x, y);
        int left, top, right, bottom;
        
        int[] cellInfo = Utilities.tempCoords;
        getItemLocation(position, cellInfo);
        
        left = cellInfo[0];
        top = cellInfo[1];
        right = left + cellWidth;
        bottom = top + cellHeight;
        
        inAndOut.set(left, top, right, bottom);
        return inAndOut;
    }
    
    /**
     * Besides rendering the cell into a new bitmap, this replaces the drag view's drag info with
     * cell-sized CellLayout.LayoutParams. onDragExit, onDragOver and findDropView read pixelX and
     * pixelY from that object.
     */
    public Bitmap createDragBitmap(DragSource source, int x, int y, int xOffset,
            int yOffset, DragView dragView, Object dragInfo) {
        final CellLayout.LayoutParams layoutParams = new CellLayout.LayoutParams(
                dragView.getLayoutParams());
        
        layoutParams.width = cellWidth;
        layoutParams.height = cellHeight;
        dragView.setDragInfo(layoutParams);
        
        final Paint iconPaint = this.iconPaint;
        final int width = cellWidth;
        final int height = cellHeight;
        final Bitmap bitmap = Bitmap.createBitmap(width, height,
                Launcher.useLowColorBitmaps ? Bitmap.Config.ARGB_4444 : Bitmap.Config.ARGB_8888);
        
        final Canvas canvas = new Canvas(bitmap);
        final ShortcutInfo info = (ShortcutInfo) dragInfo;
        
        drawItem(canvas, info, 0, 0, iconPaint, false);
        
        return bitmap;
    }
    
    /**
     * Centres the scaled cell on the recorded drop spot. Example: drag width 150, cell width 120,
     * scale 1.0 give an x offset of (int)(15 + 0.5) = 15. Drag info must be a
     * CellLayout.LayoutParams.
     */
    @Override
    public View findDropView(DragSource source, int x, int y, int xOffset,
            int yOffset, DragView dragView, Object dragInfo) {
        Object item = dragView.getDragInfo();
        
        if (item != null) {
            CellLayout.LayoutParams info = (CellLayout.LayoutParams) item;
            float scale = 1.0f;
            if (launcher != null) {
                scale = launcher.getDragScale();
            }
            
            final int left = info.pixelX;
            final int top = info.pixelY;
            
            int[] coord = Utilities.tempCoords;
            coord[0] = left;
            coord[1] = top;
            dragView.mapPoint(coord);
            
            dragView.setTouchOffset(
                    coord[0] - (int) ((dragView.getScaledWidth() - info.width * scale) / 2.0f + 0.5f),
                    coord[1] - (int) ((dragView.getScaledHeight() - info.height * scale) / 2.0f + 0.5f));
            dragView.setEndScale(scale);
            
            return new View(getContext());
        }
        
        return null;
    }

    @Override
    public void onDragEnter(DragSource source, int x, int y, int xOffset,
            int yOffset, DragView dragView, Object dragInfo) {
        // Drags carrying ApplicationInfo are converted; anything else must already be a
        // ShortcutInfo.
        final ShortcutInfo info = dragInfo instanceof ApplicationInfo ?
                ((ApplicationInfo) dragInfo).toShortcutInfo() : (ShortcutInfo) dragInfo;
        final ExpandableUserFolder folder = (ExpandableUserFolder) launcher.getOpenFolder();
        if (folder == null) {
            return;
        }
        
        final UserFolderInfo folderInfo = (UserFolderInfo) folder.info;
        // A drag from another source is moved into this folder in the model at cell 0,0; drags
        // that start in this grid skip that step.
        if (!(source instanceof ExpandableFolderGridView)) {
            folderInfo.removeItem(info);
            LauncherModel.addOrMoveItem(launcher, info,
                    folderInfo.itemId, 0, 0, 0);
        }

        folderInfo.reindexItems();
        LauncherModel.reassignFolderItems(launcher, folderInfo);

        ExpandableFolderIcon folderIcon = (ExpandableFolderIcon) launcher.getViewForTag((Object) folderInfo);
        if (folderIcon != null) {
            folderIcon.onExpandedChanged(false);
        }

        // Dropping the item's cached rects stops drawItems from animating it from a stale
        // position.
        drawInfo.removeSecondRect(dragInfo);
        drawInfo.removeRect(dragInfo);

        invalidate();
    }

    public void setLauncher(Launcher launcher) {
        this.launcher = launcher;
        // The open folder is captured once, at the time the launcher is set.
        this.folder = (ExpandableUserFolder) launcher.getOpenFolder();
    }

    @Override
    public void onDragExit(DragSource source, int x, int y, int xOffset,
            int yOffset, DragView dragView, Object dragInfo) {
        // Parks the ghost image at the cell under the pointer and stores that cell's position in
        // the drag info, where findDropView reads it to aim the drop.
        if (dragInfo instanceof ShortcutInfo) {
            final Rect r = getDropRect(source, x, y, xOffset,
                    yOffset, dragView, dragInfo, Utilities.dstRect);
            if (r == null) {
                dragView.setGhostBitmap(null, false);
                dragView.setDragInfo(null);
                
                return;
            }
            
            final int left = r.left;
            final int top = r.top;
            
            Bitmap bitmap = createDragBitmap(source, x, y, xOffset, yOffset, dragView, dragInfo);
            if (bitmap == null) {
                dragView.setGhostBitmap(null, false);
                dragView.setDragInfo(null);
                
                return;
            }
            
            CellLayout.LayoutParams params = (CellLayout.LayoutParams) dragView.getDragInfo();
            params.pixelX = left;
            params.pixelY = top;
            dragView.setGhostBitmap(bitmap, false);
            dragView.moveGhostTo(left, top, true);
            
            if (bitmap != null) {
                dragView.setDragBitmap(bitmap);
                bitmap.recycle();
            }
        }
    }

    @Override
    public void onDragOver(DragSource source, int x, int y, int xOffset,
            int yOffset, DragView dragView, Object dragInfo) {
        if (!(dragInfo instanceof ShortcutInfo)) {
            return;
        }
        
        final Rect bounds = Utilities.boundsRect;
        
        // The hit rect is in parent coordinates. Offsetting it by the view's own position gives
        // 0,0..width,height in local coordinates, matching x and y.
        getHitRect(bounds);
        bounds.offset(-getLeft(), -getTop());
        
        int position = pointToIndex(x, y);
        final int oldPosition = dropPosition;
        
        if (bounds.contains(x, y)) {
            // On entering a new slot, current positions are snapshotted before the list changes,
            // and then the item is moved. For example, [A,B,C,D] with B over index 3 becomes
            // [A,C,D] after removal; 3 is not below the new size, so B is appended to give
            // [A,C,D,B]. A point on no item (-1) also appends.
            if (position != oldPosition) {
                getLocationOnScreen(Utilities.tempCoords);
                layoutItems();
                
                items.remove(dragInfo);
                if (position < items.size() && position >= 0) {
                    items.add(position, (ShortcutInfo) dragInfo);
                } else {
                    items.add((ShortcutInfo) dragInfo);
                }
                dropPosition = position;
                
                invalidate();
            }
        }
        
        // Runs on every move, not only on a slot change, so the ghost follows the cell under the
        // pointer.
        Rect r = getDropRect(source, x, y, xOffset, yOffset, dragView, dragInfo, Utilities.dstRect);
        if (r != null) {
            CellLayout.LayoutParams params = (CellLayout.LayoutParams) dragView.getDragInfo();
            if (params != null) {
                params.pixelX = r.left;
                params.pixelY = r.top;
                dragView.moveGhostTo(r.left, r.top, true);
            }
            invalidate();
        }
        
        ExpandableUserFolder folder = (ExpandableUserFolder) launcher.getOpenFolder();
        if (folder != null) {
            UserFolderInfo folderInfo = (UserFolderInfo) folder.info;
            ExpandableFolderIcon folderIcon = (ExpandableFolderIcon) launcher.getViewForTag((Object) folderInfo);
            if (folderIcon != null) {
                folderIcon.onExpandedChanged(false);
            }
        }
    }

    @Override
    public void onDragEnd() {
    }

    @Override
    public void onDrop(DragSource source, int x, int y, int xOffset, int yOffset,
            DragView dragView, Object dragInfo) {
        if (dragInfo instanceof ShortcutInfo) {
            dragView.setGhostBitmap(null, true);
        }
    }

    @Override
    public void onDropCompleted(View target, DragView dragView, boolean success) {
        // A failed drop elsewhere puts the item back at its recorded position if it is missing
        // from the list; that position must lie within 0..size for the insert.
        if (!success && target != this) {
            // The drop failed; restore the dragged item.
            final ShortcutInfo item = (ShortcutInfo) draggedItem;
            if (!items.contains(item)) {
                items.add(item.position, item);
            }
            dragController.setAccepting(false);
            
            final ExpandableUserFolder folder = (ExpandableUserFolder) launcher.getOpenFolder();
            if (folder != null) {
                ExpandableFolderIcon folderIcon = (ExpandableFolderIcon) launcher.getViewForTag((Object) folder.info);
                if (folderIcon != null) {
                    folderIcon.onExpandedChanged(true);
                    folderIcon.invalidate();
                }
                
                final UserFolderInfo info = (UserFolderInfo) folder.info;
                info.reindexItems();
                LauncherModel.reassignFolderItems(launcher, info);
                draggedItem = null;
            }
        } else {
            final ExpandableUserFolder folder = (ExpandableUserFolder) launcher.getOpenFolder();
            if (folder == null) {
                draggedItem = null;
                return;
            }
            
            final UserFolderInfo info = (UserFolderInfo) folder.info;
            
            // Dropping onto another target removes the item from the folder's data, except when
            // the target is an icon in this same folder, a FolderIcon for this folder, or any
            // ExpandableFolderIcon. Drops onto the grid or the folder button keep the item.
            if (!(target instanceof ExpandableFolderGridView) && !(target instanceof ExpandableFolderButton)) {
                if (target instanceof ShortcutIcon) {
                    ShortcutIcon icon = (ShortcutIcon) target;
                    // A ShortcutIcon whose container equals this folder's itemId counts
                    // as the same folder.
                    if (icon.getContainer() == info.itemId) {
                        draggedItem = null;
                        invalidate();
                        return;
                    }
                } else if (target instanceof FolderIcon) {
                    FolderIcon icon = (FolderIcon) target;
                    FolderInfo fi = (FolderInfo) icon.getTag();
                    if (fi.itemId == info.itemId) {
                        // The target icon is the same folder.
                        draggedItem = null;
                        invalidate();
                        return;
                    }
                } else if (target instanceof ExpandableFolderIcon) {
                    draggedItem = null;
                    invalidate();
                    return;
                }
                
                info.removeItem((ShortcutInfo) draggedItem);
                draggedItem = null;
                
                ExpandableFolderIcon folderIcon = (ExpandableFolderIcon) launcher.getViewForTag((Object) info);
                if (folderIcon != null) {
                    folderIcon.onExpandedChanged(true);
                    folderIcon.invalidate();
                }
                
                invalidate();
            } else {
                draggedItem = null;
            }
        }
    }
    
    public void removeItem(ShortcutInfo item) {
        items.remove(item);
    }

    /**
     * Duplicates are ignored; idx must lie within 0..size.
     */
    public void insertItem(ShortcutInfo item, int idx) {
        if (!items.contains(item)) {
            items.add(idx, item);
        }
    }

    public void setTouchEnabled(boolean enabled) {
       touchEnabled = enabled;
    }

    /**
     * After the view's list is reordered, the open folder's items are reindexed and written back
     * through LauncherModel, as in the other sorts.
     */
    public void sortByName() {
        ExpandableFolderGridView$NameComparator comp = new ExpandableFolderGridView$NameComparator(this);
        Collections.sort(items, comp);
        invalidate();
        ExpandableUserFolder folder = (ExpandableUserFolder) launcher.getOpenFolder();
        if (folder != null) {
            final UserFolderInfo info = (UserFolderInfo) folder.info;
            info.reindexItems();
            LauncherModel.reassignFolderItems(launcher, info);
        }
    }
    
    /**
     * Before sorting, each item's id field is overwritten with the matching app's installedTime.
     * Matching is by component string against the all-apps list, including apps inside
     * MenuFolderInfo entries. Items without a component get 0, and unmatched items keep their
     * previous id.
     */
    public void sortByInstallTime() {
        ExpandableFolderGridView$InstallTimeComparator comp = new ExpandableFolderGridView$InstallTimeComparator(this);
        ArrayList taskList = ((AllApps2D)launcher.getAllAppsView()).getAppList();
        for (ShortcutInfo item : (ArrayList<ShortcutInfo>)items) {
            if (item.intent != null && item.intent.getComponent() != null) {
                for (ApplicationInfo task : (ArrayList<ApplicationInfo>)taskList) {
                    if (task instanceof MenuFolderInfo) {
                        for (ApplicationInfo info : (ArrayList<ApplicationInfo>)((MenuFolderInfo)task).items) {
                            if (item.intent.getComponent().toString().equals(info.intent.getComponent().toString())) {
                                item.id = info.installedTime;
                                break;
                            }
                        }
                    }
                    else {
                        if (item.intent.getComponent().toString().equals(task.intent.getComponent().toString())) {
                            item.id = task.installedTime;
                            break;
                        }
                    }
                    
                }
            } else {
                item.id = 0;
            }
        }
        Collections.sort(items, comp);
        invalidate();
        ExpandableUserFolder folder = (ExpandableUserFolder) launcher.getOpenFolder();
        if (folder != null) {
            final UserFolderInfo info = (UserFolderInfo) folder.info;
            info.reindexItems();
            LauncherModel.reassignFolderItems(launcher, info);
        }
    }
    
    /**
     * Before sorting, each item's screen2 is overwritten with the matching app's executedCounter,
     * matched the same way as in sortByInstallTime; items without a component get 0.
     */
    public void sortByUsage() {
        ExpandableFolderGridView$UsageComparator comp = new ExpandableFolderGridView$UsageComparator(this);
        ArrayList taskList = ((AllApps2D)launcher.getAllAppsView()).getAppList();
        for (ShortcutInfo item : (ArrayList<ShortcutInfo>)items) {
            if (item.intent != null && item.intent.getComponent() != null) {
                for (ApplicationInfo task : (ArrayList<ApplicationInfo>)taskList) {
                    if (task instanceof MenuFolderInfo) {
                        for (ApplicationInfo info : (ArrayList<ApplicationInfo>)((MenuFolderInfo)task).items) {
                            if (item.intent.getComponent().toString().equals(info.intent.getComponent().toString())) {
                                item.screen2 = info.executedCounter;
                                break;
                            }
                        }
                    }
                    else {
                        if (item.intent.getComponent().toString().equals(task.intent.getComponent().toString())) {
                            item.screen2 = task.executedCounter;
                            break;
                        }
                    }
                    
                }
            } else {
                item.screen2 = 0;
            }
        }
        Collections.sort(items, comp);
        invalidate();
        ExpandableUserFolder folder = (ExpandableUserFolder) launcher.getOpenFolder();
        if (folder != null) {
            final UserFolderInfo info = (UserFolderInfo) folder.info;
            info.reindexItems();
            LauncherModel.reassignFolderItems(launcher, info);
        }
    }
    
    public ExpandableUserFolder getFolder() {
        return folder;
    }
}
