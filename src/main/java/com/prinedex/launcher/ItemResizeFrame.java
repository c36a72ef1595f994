/*
 * Draws a resize frame with edge handles around a view placed in a CellLayout, and turns drags on
 * its edges into changes of that view's cell position and span. A gesture starts with hitTest,
 * which picks the grabbed edges and snapshots the frame's pixel bounds. Each applyResize call then
 * gets the total drag since that snapshot. It moves the frame in pixels, and through
 * commitCellResize it snaps the child to whole cells within the free cells that CellLayout reports
 * in margins. finishResize applies the last delta, stores the child's cell bounds through
 * LauncherModel and posts an animated layoutFrame that refits the frame around the child. The
 * frame's background is detached in the constructor and drawn by dispatchDraw, tinted by
 * updateSizeTint when the spans break the item's minimum size rules.
 */
package com.prinedex.launcher;

import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;

public class ItemResizeFrame extends FrameLayout {

    final int animDuration = 150;

    /**
     * Handle size in dp; it is scaled by screen density and added to handleInset to form the touch
     * slop.
     */
    final int handleSize = 24;

    ItemResizeFrameImageViewEx leftHandle;

    ItemResizeFrameImageViewEx rightHandle;

    ItemResizeFrameImageViewEx topHandle;

    ItemResizeFrameImageViewEx bottomHandle;

    /**
     * Pixel inset of the drawn frame inside the view's bounds: paddingDp times density, rounded
     * up.
     */
    private int handleInset;

    /**
     * Distance from the left or right side within which a touch grabs that edge; clampDelta also
     * keeps the frame at least twice this wide.
     */
    private int hitSlopX;

    /**
     * Vertical slop, one handleInset larger than hitSlopX; it is also half the smallest height
     * clampDelta allows.
     */
    private int hitSlopY;

    /**
     * Edges grabbed by the current gesture, set in hitTest; when both edges of one axis are hit,
     * the else-if chains act on left over right and top over bottom.
     */
    private boolean hitLeft;

    private boolean hitRight;

    private boolean hitTop;

    private boolean hitBottom;

    /**
     * Frame size and position captured in hitTest; every pixel delta and frame bound during the
     * gesture is measured against them.
     */
    private int measuredWidth;

    private int measuredHeight;

    private int frameLeft;

    private int frameTop;

    /**
     * Whole cells already committed in this gesture, signed like the pixel drag, so
     * commitCellResize acts only on the rest of the drag.
     */
    private int cellOffsetX;

    private int cellOffsetY;

    /**
     * Clamped pixel drag since gesture start, written by clampDelta.
     */
    private int resizeDeltaX;

    private int resizeDeltaY;

    /**
     * Free cells around the child, filled by cellLayout.computeExpandability and read as left,
     * top, right, bottom.
     */
    private int[] margins = new int[4];

    private SimpleAnimator animator;

    final int baseOffset = 0;

    /**
     * Fraction of a cell stride the uncommitted drag must pass before the child's span really
     * changes.
     */
    final float snapThreshold = .66f;

    final int paddingDp = 12;

    private ItemResizeFrameListener resizeListener;

    /**
     * Looser fraction at which the tint preview already counts a cell, ahead of the snap at
     * snapThreshold.
     */
    final float roundThreshold = .5f;

    /**
     * Invalid-size tint; created only when both minimum spans are known, the same condition
     * updateSizeTint checks before using it.
     */
    private ColorFilter colorFilter;

    /**
     * Smallest spans the item accepts; -1 means unknown and turns tinting off.
     */
    private int minSpanX = -1;

    private int minSpanY = -1;

    private ItemInfo itemInfo;

    private CellLayout cellLayout;

    private View childView;

    /**
     * AppWidgetProviderInfo resize bits; stays 0 unless the child is a hosted widget on API 12 or
     * later, or the item is a WidgetInfo or Widget.
     */
    private int resizeMode;

    /**
     * Copy of itemInfo.flags: the 1 bit allows horizontal resizing and the 2 bit vertical.
     */
    private int spanMask;

    /**
     * Smallest span commitCellResize lets a drag shrink the child to.
     */
    private int minColumns;

    private int minRows;

    /**
     * Padding of the resize_frame background, kept after the view's own padding is cleared;
     * layoutFrame grows the frame by it on each side.
     */
    private int padLeft;

    private int padTop;

    private Drawable backgroundDrawable;

    public ItemResizeFrame(Context ctx, ItemInfo itemInfo, View childView,
            CellLayout cellLayout) {
        super(ctx);

        mContext = ctx;

        this.itemInfo = itemInfo;
        this.cellLayout = cellLayout;
        this.childView = childView;
        spanMask = itemInfo.flags;

        minColumns = 1;
        minRows = 1;

        // The background is set first only so its padding can be read; it is then detached so
        // dispatchDraw alone draws it, in custom bounds.
        setBackgroundResource(R.drawable.resize_frame);

        padLeft = getPaddingLeft();
        padTop = getPaddingTop();

        backgroundDrawable = getBackground();
        setPadding(0, 0, 0, 0);
        setBackgroundDrawable(null);
        
        leftHandle = new ItemResizeFrameImageViewEx(ctx);
        rightHandle = new ItemResizeFrameImageViewEx(ctx);
        topHandle = new ItemResizeFrameImageViewEx(ctx);
        bottomHandle = new ItemResizeFrameImageViewEx(ctx);

        // A mask of exactly 1 hides the vertical handles and exactly 2 the horizontal ones; 3
        // keeps all four.
        if (spanMask == 1) {
            topHandle.setVisibility(GONE);
            bottomHandle.setVisibility(GONE);
        } else if (spanMask == 2) {
            leftHandle.setVisibility(GONE);
            rightHandle.setVisibility(GONE);
        }

        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        // Example at density 2: handleInset is 24px, hitSlopX is 48 + 24 = 72px and hitSlopY is
        // 96px.
        handleInset = (int)Math.ceil(paddingDp * metrics.density);
        hitSlopX = (int)Math.ceil(handleSize * metrics.density) + handleInset;
        hitSlopY = hitSlopX + handleInset;

        animator = new SimpleAnimator();
        animator.setDuration(animDuration);

        // A child that implements the listener is told after each committed cell change.
        if (this.childView instanceof ItemResizeFrameListener) {
            setResizeListener((ItemResizeFrameListener)this.childView);
        }

        resizeMode = 0;
        if (this.childView instanceof LauncherAppWidgetHostView) {
            LauncherAppWidgetHostView lahv = (LauncherAppWidgetHostView)this.childView;
            AppWidgetProviderInfo info = lahv.getAppWidgetInfo();

            // Assuming lahv.getAppWidgetInfo() never returns null
            if (Build.VERSION.SDK_INT >= 12) {
                // Below API 12 resizeMode stays 0, so updateSizeTint treats both axes as fixed and
                // tints any span other than the minimum.
                resizeMode = info.resizeMode;
            }

            int minWidth;
            int minHeight;

            // minResizeWidth and minResizeHeight are read only from API 14 on; earlier, the
            // widget's declared minimum size is used.
            if (Build.VERSION.SDK_INT >= 14) {
                minWidth = info.minResizeWidth;
                minHeight = info.minResizeHeight;
            } else {
                minWidth = info.minWidth;
                minHeight = info.minHeight;
            }
            // span = cell = spot
            int[] spans = cellLayout.pixelSizeToSpan(minWidth, minHeight);
            this.minSpanX = spans[0];
            this.minSpanY = spans[1];
        } else if (itemInfo instanceof WidgetInfo) {
            // Launcher-owned widget types count as freely resizable, with spanX3/spanY3 or
            // spanX2/spanY2 as the minimum spans.
            resizeMode = AppWidgetProviderInfo.RESIZE_BOTH;
            WidgetInfo widget = (WidgetInfo)this.itemInfo;
            this.minSpanX = widget.spanX3;
            this.minSpanY = widget.spanY3;
        } else if (itemInfo instanceof Widget) {
            resizeMode = AppWidgetProviderInfo.RESIZE_BOTH;
            Widget widget = (Widget)this.itemInfo;
            this.minSpanX = widget.spanX2;
            this.minSpanY = widget.spanY2;
        }

        // Only create a filter if the span values are meaningful.
        if (this.minSpanX > -1 && this.minSpanY > -1) {
            Resources res = ctx.getResources();
            int color = res.getColor(R.color.widget_resize_invalid_bg);
            colorFilter = new PorterDuffColorFilter(color,
                    PorterDuff.Mode.SRC_ATOP);
        }
    }

    /**
     * Called at touch down with coordinates in the frame's own space; returns whether the touch
     * lies within the slop of an edge on an axis that spanMask allows.
     */
    public boolean hitTest(int x, int y) {
        boolean horizontalResizeAllowed = false;
        boolean verticalResizeAllowed = false;

        if ((spanMask & 1) != 0) {
            horizontalResizeAllowed = true;
        }
        if ((spanMask & 2) != 0) {
            verticalResizeAllowed = true;
        }

        // First check if we're in the resize region
        hitLeft = x < hitSlopX && horizontalResizeAllowed;
        hitRight = x > getWidth() - hitSlopX && horizontalResizeAllowed;
        hitTop = y < hitSlopY && verticalResizeAllowed;
        hitBottom = y > getHeight() - hitSlopY && verticalResizeAllowed;

        boolean allowed = false;

        if (hitLeft || hitRight || hitTop || hitBottom) {
            allowed = true;
        }

        // The snapshot and the reset run even when no edge is hit, so each gesture starts from the
        // frame's current bounds with nothing committed.
        measuredWidth = getMeasuredWidth();
        measuredHeight = getMeasuredHeight();
        frameLeft = getLeft();
        frameTop = getTop();
        cellOffsetX = 0;
        cellOffsetY = 0;
        resizeDeltaX = 0;
        resizeDeltaY = 0;

        this.cellLayout.setResizeTarget(null);

        if (allowed) {
            // Only the grabbed edges' handles stay visible while dragging; layoutFrame later
            // brings every handle back to 255.
            leftHandle.setAlpha(hitLeft ? 255 : 0);
            rightHandle.setAlpha(hitRight ? 255 : 0);
            topHandle.setAlpha(hitTop ? 255 : 0);
            bottomHandle.setAlpha(hitBottom ? 255 : 0);

            // Reused array from Utilities, filled in left, top, right, bottom order.
            boolean[] dirs = Utilities.tempFlags;
            dirs[0] = hitLeft;
            dirs[2] = hitRight;
            dirs[1] = hitTop;
            dirs[3] = hitBottom;

            this.cellLayout.setResizeDirections(this.childView, dirs);
        }

        // Refreshes margins with the free cells around the child before any cell is committed.
        this.cellLayout.computeExpandability(this.childView, margins);
        return allowed;
    }

    /**
     * Limits the drag so a moved edge goes at most handleInset past the CellLayout's side, and the
     * frame never gets smaller than twice the slop on that axis. Example: frameLeft 100,
     * measuredWidth 400, handleInset 24 and hitSlopX 72 turn a left drag of -200 into -124 and one
     * of +300 into 256. An axis with no grabbed edge keeps its previous delta.
     */
    public void clampDelta(int dx, int dy) {
        if (hitLeft) {
            resizeDeltaX = Math.max(-frameLeft - handleInset, dx);
            resizeDeltaX = Math.min(measuredWidth - hitSlopX * 2, resizeDeltaX);
        } else if (hitRight) {
            resizeDeltaX = Math.min(this.cellLayout.getWidth()
                    - (frameLeft + measuredWidth) + handleInset, dx);
            resizeDeltaX = Math.max(-measuredWidth + hitSlopX * 2, resizeDeltaX);
        }
        if (hitTop) {
            resizeDeltaY = Math.max(-frameTop - handleInset, dy);
            resizeDeltaY = Math
                    .min(measuredHeight - hitSlopY * 2, resizeDeltaY);
        } else if (hitBottom) {
            resizeDeltaY = Math.min(this.cellLayout.getHeight()
                    - (frameTop + measuredHeight) + handleInset, dy);
            resizeDeltaY = Math.max(-measuredHeight + hitSlopY * 2,
                    resizeDeltaY);
        }
    }

    /**
     * dx and dy are the total movement since hitTest, not per-event steps.
     */
    public void applyResize(int dx, int dy) {
        clampDelta(dx, dy);

        CellLayout.LayoutParams lp = (CellLayout.LayoutParams)getLayoutParams();

        // Dragging the left or top edge moves the origin and shrinks the size by the same amount,
        // so the opposite edge stays in place.
        if (hitLeft) {
            lp.pixelX = frameLeft + resizeDeltaX;
            lp.width = measuredWidth - resizeDeltaX;
        } else if (hitRight) {
            lp.width = measuredWidth + resizeDeltaX;
        }
        if (hitTop) {
            lp.pixelY = frameTop + resizeDeltaY;
            lp.height = measuredHeight - resizeDeltaY;
        } else if (hitBottom) {
            lp.height = measuredHeight + resizeDeltaY;
        }

        commitCellResize();

        requestLayout();

        // Make sure to move the child view as well.
        CellLayout.LayoutParams childParams = (CellLayout.LayoutParams)this.childView
                .getLayoutParams();
        // animateMove lets the child glide to its new cell bounds; layoutFrame clears it again.
        childParams.animateMove = true;
    }

    /**
     * Tints the background when proposed spans break the limits: on a resizable axis a span below
     * the minimum is invalid, and on a fixed axis any span other than the minimum is. Example:
     * horizontal-only with minSpanX 2 and minSpanY 1 tints 1x1 and 3x2 but not 3x1.
     */
    private void updateSizeTint(int spanX, int spanY) {
        boolean h = false;
        boolean v = false;
        if (minSpanX > -1 && minSpanY > -1) {
            h = (resizeMode & AppWidgetProviderInfo.RESIZE_HORIZONTAL) != 0;
            v = (resizeMode & AppWidgetProviderInfo.RESIZE_VERTICAL) != 0;
            // Clamp to sane values if we're dealing with something bad.
            if (spanX <= 0) {
                spanX = 1;
            }
            if (spanY <= 0) {
                spanY = 1;
            }

            // Apply filter (or not)
            if ((h && spanX < minSpanX) || (v && spanY < minSpanY)
                    || (!h && spanX != minSpanX) || (!v && spanY != minSpanY)) {
                backgroundDrawable.setColorFilter(colorFilter);
            } else {
                backgroundDrawable.setColorFilter(null);
            }
        }
    }

    /**
     * Turns the drag into whole-cell changes of the child's layout params. The uncommitted drag in
     * cells is the pixel delta over the stride (cell size plus two gaps), minus cellOffset.
     * Example: stride 100 and resizeDeltaX 170 on the right edge with one cell committed give 0.7,
     * which passes 0.66 and commits one more cell. Each change is capped by margins and by
     * minColumns or minRows, recorded in cellOffset, and undone if the maxCells check fails.
     */
    private void commitCellResize() {
        int cellWidthStride = this.cellLayout.getCellWidth() + 2
                * this.cellLayout.getWidthGap();
        int cellHeightStride = this.cellLayout.getCellHeight() + 2
                * this.cellLayout.getHeightGap();

        float dxCell = (1.0f * resizeDeltaX / cellWidthStride - cellOffsetX);
        float dyCell = (1.0f * resizeDeltaY / cellHeightStride - cellOffsetY);

        // The tint previews the spans at the 0.5 threshold on top of the child's current spans,
        // even when nothing is committed below.
        if (minSpanX > -1 && minSpanY > -1) {
            int spanX = 0;
            int spanY = 0;
            if (Math.abs(dxCell) > roundThreshold) {
                spanX = Math.round(dxCell);
            }
            if (Math.abs(dyCell) > roundThreshold) {
                spanY = Math.round(dyCell);
            }
            CellLayout.LayoutParams lp = (CellLayout.LayoutParams)childView
                    .getLayoutParams();
            spanX += lp.spanX;
            spanY += lp.spanY;
            updateSizeTint(spanX, spanY);
        }

        int hSpanDelta = 0;
        int vSpanDelta = 0;
        int cellX = 0;
        int cellY = 0;

        if (Math.abs(dxCell) > snapThreshold) {
            hSpanDelta = Math.round(dxCell);
        }
        if (Math.abs(dyCell) > snapThreshold) {
            vSpanDelta = Math.round(dyCell);
        }
        // Returning here leaves occupancy and margins untouched until the drag passes
        // snapThreshold.
        if (hSpanDelta == 0 && vSpanDelta == 0) {
            return;
        }

        CellLayout.LayoutParams lp = (CellLayout.LayoutParams)childView.getLayoutParams();

        // On the left edge cellX is the origin shift (negative grows left, capped by margins[0],
        // and never so far right that fewer than minColumns remain), while hSpanDelta flips sign
        // to become the span change. Example: dxCell -1 with one free cell gives cellX -1 and
        // hSpanDelta +1.
        if (hitLeft) {
            cellX = Math.max(-margins[0], hSpanDelta);
            cellX = Math.min(lp.spanX - minColumns, cellX);

            hSpanDelta = Math.min(margins[0], hSpanDelta * -1);
            hSpanDelta = Math.max(-(lp.spanX - minColumns), hSpanDelta);

            // Subtracting keeps cellOffsetX in drag direction: growing one cell leftwards makes it
            // -1, matching the negative resizeDeltaX.
            cellOffsetX -= hSpanDelta;
        } else if (hitRight) {
            // The right edge keeps the origin; growth is capped by margins[2] and shrinking stops
            // at minColumns.
            hSpanDelta = Math.min(margins[2], hSpanDelta);
            hSpanDelta = Math.max(-(lp.spanX - minColumns), hSpanDelta);

            cellOffsetX += hSpanDelta;
        }

        // Top and bottom mirror the horizontal rules, using margins[1], margins[3] and minRows.
        if (hitTop) {
            cellY = Math.max(-margins[1], vSpanDelta);
            cellY = Math.min(lp.spanY - minRows, cellY);

            vSpanDelta = Math.min(margins[1], vSpanDelta * -1);
            vSpanDelta = Math.max(-(lp.spanY - minRows), vSpanDelta);

            cellOffsetY -= vSpanDelta;
        } else if (hitBottom) {
            vSpanDelta = Math.min(margins[3], vSpanDelta);
            vSpanDelta = Math.max(-(lp.spanY - minRows), vSpanDelta);

            cellOffsetY += vSpanDelta;
        }

        // The child's tag must be an ItemInfo; its maxCells caps the area a resize may reach.
        ItemInfo item = (ItemInfo)childView.getTag();
        int maxCells = item.maxCells;

        if (maxCells > 0) {
            // Proposed spans fall back to the current span if a change would reach zero. Area must
            // then fit maxCells, and a UserFolderInfo may only be up to 2x2 or a single row or
            // column. Example: maxCells 4 rejects 3x2, and a folder rejects 3x2 but allows 1x3.
            int childSpanX = lp.spanX;
            int childSpanY = lp.spanY;
            if (hitLeft || hitRight) {
                childSpanX = childSpanX + hSpanDelta;
                // for min limit
                if (childSpanX <= 0) {
                    childSpanX = lp.spanX;
                }
            }
            if (hitTop || hitBottom) {
                childSpanY = childSpanY + vSpanDelta;
                // for min limit
                if (childSpanY <= 0) {
                    childSpanY = lp.spanY;
                }
            }

            // Check if the resize is allowed or not.
            if ((childSpanX * childSpanY > maxCells)
                    || ((childView.getTag() instanceof UserFolderInfo)
                            && (childSpanX > 1 && childSpanY > 1 && (childSpanX > 2 || childSpanY > 2)))) {
                // Undoing the offsets makes the rejected cells count as uncommitted again, so
                // later updates of the same drag retry them.
                if (hitLeft) {
                    cellOffsetX += hSpanDelta;
                } else if (hitRight) {
                    cellOffsetX -= hSpanDelta;
                }
                if (hitTop) {
                    cellOffsetY += vSpanDelta;
                } else if (hitBottom) {
                    cellOffsetY -= vSpanDelta;
                }

                return;
            }
        }

        // The old cells are freed before the params change and the new ones claimed after; margins
        // are refreshed in between for the next step.
        cellLayout.releaseCells(childView);

        if (hitLeft || hitRight) {
            lp.spanX += hSpanDelta;
            lp.cellX += cellX;
        }
        if (hitTop || hitBottom) {
            lp.spanY += vSpanDelta;
            lp.cellY += cellY;
        }
        this.cellLayout.computeExpandability(childView, margins);
        cellLayout.occupyCells(childView);
        if (resizeListener != null) {
            resizeListener.onResized();
        }
    }

    /**
     * Ends a gesture: applies the last delta, saves the child's cell bounds through
     * LauncherModel.resizeItem, and posts an animated refit so it runs after the child's requested
     * layout.
     */
    public void finishResize(int dx, int dy) {
        applyResize(dx, dy);

        CellLayout.LayoutParams lp = (CellLayout.LayoutParams)this.childView
                .getLayoutParams();
        LauncherModel.resizeItem(getContext(), itemInfo, lp.cellX, lp.cellY,
                lp.spanX, lp.spanY);
        childView.requestLayout();
        post(new LayoutFrameRunnable(this));
        this.cellLayout.setResizeTarget(null);
    }

    /**
     * Fits the frame around the child: the child's bounds grown by background padding plus
     * handleInset on each side, then clipped to the CellLayout. Example: a child at left 200 and
     * width 300, with padLeft 10 and handleInset 24, gives x 166 and width 368; a target y of -24
     * becomes 0 with the height cut by 24.
     */
    public void layoutFrame(boolean animated) {
        CellLayout.LayoutParams lp = (CellLayout.LayoutParams)getLayoutParams();
        CellLayout.LayoutParams childParams = (CellLayout.LayoutParams)childView.getLayoutParams();
        int targetLeft = childView.getLeft();
        int targetTop = childView.getTop();

        // While the child is still moving, use the bounds it is moving to.
        if (!childParams.animator.isPaused()) {
            targetLeft = childParams.animator.getToRect().left;
            targetTop = childParams.animator.getToRect().top;
        }
        int targetW = childView.getMeasuredWidth() + (padLeft + handleInset)
                * 2;
        int targetH = childView.getMeasuredHeight() + (padTop + handleInset)
                * 2;
        int targetX = targetLeft - padLeft - handleInset;
        int targetY = targetTop - padTop - handleInset;

        // Remember the unclipped frame for drawing the background.
        savedLeft = targetX;
        savedTop = targetY;
        savedWidth = targetW;
        savedHeight = targetH;

        // Don't let the resize frame bleed off screen or past the edge of the
        // cell layout this widget is in.
        if (targetY < 0) {
            targetH -= -targetY;
            targetY = 0;
        }
        if (targetY + targetH > this.cellLayout.getHeight()) {
            targetH -= (targetY + targetH - this.cellLayout.getHeight());
        }
        if (targetX < 0) {
            targetW -= -targetX;
            targetX = 0;
        }
        if (targetX + targetW > this.cellLayout.getWidth()) {
            targetW -= (targetX + targetW - this.cellLayout.getWidth());
        }

        // Without animation the bounds apply at once and all handles show fully.
        if (!animated) {
            lp.width = targetW;
            lp.height = targetH;
            lp.pixelX = targetX;
            lp.pixelY = targetY;
            leftHandle.setAlpha(255);
            rightHandle.setAlpha(255);
            topHandle.setAlpha(255);
            bottomHandle.setAlpha(255);
            requestLayout();
        } else {
            // Stopping first lets a new refit start from wherever a previous one left the params
            // and handle alphas.
            animator.stop();

            int startW = lp.width;
            int startH = lp.height;
            int startX = lp.pixelX;
            int startY = lp.pixelY;

            int startL = leftHandle.getCurrentAlpha();
            int startR = rightHandle.getCurrentAlpha();
            int startT = topHandle.getCurrentAlpha();
            int startB = bottomHandle.getCurrentAlpha();

            SimpleAnimator.AnimatorListener listener = new ResizeAnimatorListener(this, lp, targetW,
                    targetH, targetX, targetY, startW, startH, startX,
                    startY, startL, startR, startT, startB);
            animator.setAnimatorListener(listener);
            animator.start();
        }

        // Once the frame is refitted the child's move flag is cleared and the tint is recomputed
        // from the spans the child really has.
        CellLayout.LayoutParams childLp = (CellLayout.LayoutParams)childView.getLayoutParams();
        childLp.animateMove = false;
        updateSizeTint(childParams.spanX, childParams.spanY);
    }

    public void setResizeListener(ItemResizeFrameListener listener) {
        resizeListener = listener;
    }

    public ItemResizeFrameListener getResizeListener() {
        return resizeListener;
    }

    /**
     * Unclipped frame bounds from the last layoutFrame, in the same space as the child's left and
     * top; dispatchDraw uses them to tell how much of each side was clipped.
     */
    private int savedLeft = 0;
    private int savedTop = 0;
    private int savedWidth = 0;
    private int savedHeight = 0;
    
    @Override
    public void dispatchDraw(Canvas canvas) {
        if (backgroundDrawable != null) {
            
            int bLeft = handleInset;
            int bTop = handleInset;
            int bRight = getWidth() - handleInset;
            int bBottom = getHeight() - handleInset;

            if (savedLeft + handleInset < 0) { 
                bLeft = 0;
            } else if (savedLeft < 0) { 
                bLeft = savedLeft + handleInset; 
            }
            if (savedTop + handleInset < 0) {
                bTop = 0;
            } else if (savedTop < 0) { 
                bTop = savedTop + handleInset;
            }
            // Right and bottom use the overflow past the CellLayout the same way: an overflow of
            // 10 with handleInset 24 ends the background 14px before the view's edge.
            if (savedLeft + savedWidth - handleInset > cellLayout.getWidth()) {
                bRight = getWidth();
            } else if (savedLeft + savedWidth > cellLayout.getWidth()) { 
                bRight = getWidth() - (handleInset - (savedLeft + savedWidth - cellLayout.getWidth()));
            }
            
            if (savedTop + savedHeight - handleInset > cellLayout.getHeight()) {
                bBottom = getHeight();
            } else if (savedTop + savedHeight > cellLayout.getHeight()) { 
                bBottom = getHeight() - (handleInset - (savedTop + savedHeight - cellLayout.getHeight()));
            }

            backgroundDrawable.setBounds(bLeft, bTop, bRight, bBottom);
            backgroundDrawable.draw(canvas);
        }

        super.dispatchDraw(canvas);
    }

}
