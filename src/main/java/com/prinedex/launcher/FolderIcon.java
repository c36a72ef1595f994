/*
 * Draws a folder icon whose top drawable gets a grid preview of the folder's items, three per row,
 * and acts as a drop target that adds dragged shortcuts or applications to the folder. inflate
 * installs a blank icon bitmap plus the folder info and launcher, and setCompoundDrawables derives
 * contentRect, the visible 3x3 region. Both must happen before draw or findDropView run, since
 * drawPreview reads launcher and contentRect. findDropView aims the drag view at the target cell
 * and starts the animator. The animator listener moves currentOffset from startOffset to
 * targetOffset, scrolling the preview. After the drag view is removed, removeCallback scrolls the
 * preview back to offset 0.
 */
package com.prinedex.launcher;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Uses the bitmap in its top compound drawable as the canvas for the item preview; the preview's
 * vertical scroll is held in currentOffset.
 */
public class FolderIcon extends BubbleTextView implements DropTarget {
    protected Context context;
    protected FolderInfo folderInfo;
    private Launcher launcher;

    private Drawable overlayDrawable;
    private Rect contentRect;

    /**
     * animator drives every change of currentOffset, and animating stays true from findDropView
     * until the animator's end callback, so drawPreview can leave the incoming item's cell empty
     * meanwhile.
     */
    SimpleAnimator animator;
    boolean animating;
    int startOffset;
    int targetOffset;
    int currentOffset;

    /**
     * Runs when the drag view that findDropView aimed at this icon is removed: it redraws, then
     * after 200 ms animates the preview scroll from wherever it is back to 0.
     */
    DragView$RemoveCallback removeCallback = new DragView$RemoveCallback() {
        @Override
        public void onRemoved() {
            refresh(false);

            postDelayed(new Runnable() {
                @Override
                public void run() {
                    animator.start();
                    startOffset = currentOffset;
                    targetOffset = 0;
                }
            }, 200);

        }
    };

    /**
     * Shifts which item fills each preview cell: cell i shows item scrollIndex + i. Only 0 is ever
     * assigned here.
     */
    private int scrollIndex;

    public FolderIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public void initialize(Context context) {
        this.context = context;

        currentOffset = 0;
        animator = new SimpleAnimator();
        animator.setDuration(200);
        animator.setAnimatorListener(animatorListener);

        scrollIndex = 0;

        overlayDrawable = getResources().getDrawable(R.drawable.key_invalid);
    }

    /**
     * inflate is the setup path that gives the icon its launcher and folderInfo, which onDragEnter
     * and drawPreview dereference.
     */
    static FolderIcon inflate(int resId, Launcher launcher, ViewGroup group, UserFolderInfo file) {
        FolderIcon icon = (FolderIcon) LayoutInflater.from(launcher).inflate(resId, group, false);
        final Bitmap b = createIconBitmap(launcher.getApplicationContext(), -1);
        // A FastBitmapDrawable is required here, because only that type makes setCompoundDrawables
        // compute contentRect.
        icon.setCompoundDrawablesWithIntrinsicBounds(null, new FastBitmapDrawable(b), null, null);
        icon.setText(file.title);
        icon.setTag(file);
        icon.setOnClickListener(launcher);

        icon.folderInfo = file;
        icon.launcher = launcher;

        return icon;
    }

    @Override
    public boolean acceptDrop(DragSource source, int x, int y, int xOffset, int yOffset,
            DragView dragView, Object dragInfo) {
        // Any dragInfo that is not an ItemInfo throws ClassCastException here rather than being
        // refused.
        final ItemInfo item = (ItemInfo) dragInfo;
        final int itemType = item.itemType;
        return (itemType == 0 ||
                itemType == 1);
    }

    public Rect getDragRect(DragSource source, int x, int y, int xOffset, int yOffset,
            DragView dragView, Object dragInfo, Rect outRect) {
        return null;
    }

    public Bitmap getDragBitmap(DragSource source, int x, int y, int xOffset, int yOffset,
            DragView dragView, Object dragInfo) {
        if (getParent() instanceof ExpandableFolderIconContents) {
            return ((ExpandableFolderIconContents) getParent()).getDragBitmap(source, x, y, xOffset, yOffset,
                    dragView, dragInfo);
        } else {
            return null;
        }
    }

    @Override
    public View findDropView(DragSource source, int x, int y, int xOffset, int yOffset,
            DragView dragView, Object dragInfo) {
        if (dragView.getDragBitmap() == null) {
            // without a drag bitmap there is nothing to animate
            return null;
        }
        // Assumes folderInfo is a UserFolderInfo; an empty folder has no cell to aim at, so it
        // returns null.
        ArrayList<ShortcutInfo> items = ((UserFolderInfo) folderInfo).getItems();
        int count = items.size();
        if (count <= 0)
            return null;

        Drawable iconDrawable = getCompoundDrawables()[1];
        // The top of cell 0 is saved before the next call, because that call is handed the same
        // Rect.
        Rect rect = Utilities.computeGridCellRect(0, iconDrawable.getIntrinsicWidth(),
                iconDrawable.getIntrinsicHeight(), Utilities.srcRect);
        int top = rect.top;
        // The new item's cell is counted back from the last item; with 5 items and scrollIndex 0
        // it is cell 4.
        int index = count - 1 - scrollIndex;
        rect = Utilities.computeGridCellRect(index, iconDrawable.getIntrinsicWidth(),
                iconDrawable.getIntrinsicHeight(), rect);
        // Distance from the top of cell 0 to the bottom of the target cell, which is how far down
        // the preview must show.
        int height = rect.bottom - top;

        int[] coords = Utilities.tempCoords;
        getLocationOnScreen(coords);
        // Screen x of the icon drawable, which is centred horizontally in the view.
        int left = coords[0] + (getWidth() - iconDrawable.getIntrinsicWidth()) / 2;
        // Despite its name, this is the screen y of the drawable's top edge, below the top
        // padding.
        int right = coords[1] + getPaddingTop();

        rect.offset(left, right);
        int offsetX = rect.left;
        int offsetY = rect.top;

        Bitmap bitmap = dragView.getDragBitmap();
        float w = rect.width();
        // End scale that shrinks the drag bitmap to the cell width, e.g. a 40 px cell for an 80 px
        // bitmap gives 0.5.
        float scale = w / bitmap.getWidth();

        dragView.setEndScale(scale);

        // Half the gap between the drag view's scaled size and the bitmap at end scale, rounded to
        // nearest, so the bitmap rather than the view lands on the cell edge.
        int w0 = (int) ((dragView.getScaledWidth() - bitmap.getWidth()*scale) / 2.0f + 0.5f);
        int h0 = (int)((dragView.getScaledHeight() - bitmap.getHeight()*scale) / 2.0f + 0.5f);

        int dx = offsetX - w0;
        int dy = offsetY - h0;

        dragView.setRemoveCallback(removeCallback);

        // A running scroll is stopped first, so it does not keep writing currentOffset from the
        // old start and target.
        if (!animator.isPaused()) {
            animator.stop();
        }
        animating = true;

        // with more than nine items the preview scrolls to the slot of the new item
        if (count > 9) {
            startOffset = currentOffset;
            // Scrolls so the target cell's bottom meets the bottom of the 3x3 region, e.g. height
            // 140 and region 69 give targetOffset 71. dy is moved up by the same scroll still to
            // come.
            targetOffset = height - contentRect.height();
            dy -= targetOffset - startOffset;
        } else {
            // Nine or fewer items fit the 3x3 region, so nothing scrolls. The animator still runs,
            // and its end callback clears animating.
            currentOffset = 0;
            startOffset = 0;
            targetOffset = 0;
        }

        animator.start();

        dragView.setTouchOffset(dx, dy);

        return new View(getContext());
    }

    @Override
    public void onDragEnter(DragSource source, int x, int y, int xOffset, int yOffset,
            DragView dragView, Object dragInfo) {
        ShortcutInfo item;
        if (dragInfo instanceof ApplicationInfo) {
            item = ((ApplicationInfo) dragInfo).toShortcutInfo();
        } else {
            item = (ShortcutInfo) dragInfo;
        }

        // Only items from another container are added, so dragging a folder's own item back over
        // it does not duplicate it. The item is stored in this folder at screen and cell 0.
        if (item.container != folderInfo.itemId) {
            // New item came from outside the folder
            ((UserFolderInfo) folderInfo).addItem(item);
            LauncherModel.addOrMoveItem(launcher, item, folderInfo.itemId, 0, 0, 0);
            refresh(false);

            // An open folder is closed and reopened so its view shows the added item.
            if (folderInfo.opened) {
                launcher.closeFolder(folderInfo.folder, false);
                launcher.openFolder(folderInfo, false, false);
            }
        }
    }

    @Override
    public void onDragOver(DragSource source, int x, int y, int xOffset, int yOffset,
            DragView dragView, Object dragInfo) {
    }

    /**
     * isPressed is ignored; every call only schedules a redraw.
     */
    public void refresh(boolean isPressed) {
        invalidate();
    }

    @Override
    public void onDragExit(DragSource source, int x, int y, int xOffset, int yOffset,
            DragView dragView, Object dragInfo) {
        if (dragInfo instanceof ShortcutInfo || dragInfo instanceof ApplicationInfo) {
            ShortcutInfo shortcut;
            // Swaps the drag image for the item's own icon from the icon cache when one exists.
            if (dragInfo instanceof ApplicationInfo) {
                shortcut = ((ApplicationInfo) dragInfo).toShortcutInfo();
            } else {
                shortcut = (ShortcutInfo) dragInfo;
            }
            refresh(true);
            Bitmap bitmap = shortcut.getIcon(((LauncherApplication) context.
                                             getApplicationContext()).getIconCache());
            if (bitmap != null) {
                dragView.setDragBitmap(bitmap);
            }
        }

        // getDragRect always returns null, so inside ExpandableFolderIconContents this branch
        // clears the ghost bitmap and drag info.
        if (getParent() instanceof ExpandableFolderIconContents) {
            Rect r = getDragRect(source, x, y, xOffset, yOffset, dragView, dragInfo,
                    Utilities.dstRect);
            if (r == null) {
                dragView.setGhostBitmap(null, false);
                dragView.setDragInfo(null);
            } else {
                int left = r.left;
                int top = r.top;

                Bitmap b = getDragBitmap(source, x, y, xOffset, yOffset, dragView, dragInfo);
                if (b == null) {
                    dragView.setGhostBitmap(null, false);
                    dragView.setDragInfo(null);

                } else {
                    CellLayout.LayoutParams lp = (CellLayout.LayoutParams) dragView.getDragInfo();
                    lp.pixelX = left;
                    lp.pixelY = top;
                    dragView.setGhostBitmap(b, false);
                    dragView.showGhost(left, top, true);
                    if (b != null) {
                        dragView.setDragBitmap(b);
                        b.recycle();
                    }
                }
            }
        }
    }

    @Override
    public void onDrop(DragSource source, int x, int y, int xOffset, int yOffset,
            DragView dragView, Object dragInfo) {
        refresh(false);

        // Detaches removeCallback that findDropView registered on this drag view.
        dragView.setRemoveCallback(null);
    }

    /**
     * color is not read. Both branches start from the same base icon bitmap.
     */
    private static Bitmap createIconBitmap(Context context, int color) {
        Bitmap bitmap;
        if (Launcher.folderIconLayerEnabled) {
            bitmap = Utilities.createIconBitmap(context, null);
            Canvas c = Utilities.scratchCanvas;
            Bitmap mask = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                    Bitmap.Config.ARGB_8888);
            c.setBitmap(bitmap);
            c.drawBitmap(mask, 0.0f, 0.0f, Utilities.antiAliasPaint);
            // The temporary full-size mask is recycled as soon as it has been drawn, to free its
            // pixels.
            mask.recycle();
        } else {
            bitmap = Utilities.createIconBitmap(context, null);
        }
        return bitmap;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        if (folderInfo instanceof UserFolderInfo) {
            drawPreview(canvas);
        }
    }

    /**
     * Draws the overlay at its intrinsic size with its top-left at (x, y). It is drawn normally,
     * drawn pressed when the launcher reports this shortcut's badge pressed, and skipped when
     * pressed while badges are hidden.
     */
    private void drawItemOverlay(Canvas canvas, ShortcutInfo shortcut, int x, int y) {
        final Drawable overlay = overlayDrawable;
        canvas.save();
        overlay.setBounds(x, y, x + overlay.getIntrinsicWidth(), y + overlay.getIntrinsicHeight());
        boolean force = false;
        if (launcher.isBadgePressed(shortcut)) {
            overlay.setState(PRESSED_ENABLED_STATE_SET);
            if (launcher.isBadgeHidden()) {
                force = true;
            }
        } else {
            overlay.setState(EMPTY_STATE_SET);
        }
        if (!force) {
            overlay.draw(canvas);
        }
        canvas.restore();
    }

    private void drawPreview(Canvas canvas) {
        LauncherApplication app = (LauncherApplication)launcher.getApplicationContext();
        LauncherLockSettings lockSettings = app.lockSettings;
        Drawable iconDrawable = getCompoundDrawables()[1];
        // Without a top drawable or with no items there is nothing to draw.
        if (iconDrawable == null) return;

        Rect bounds = iconDrawable.getBounds();

        ArrayList<ShortcutInfo> items = ((UserFolderInfo) folderInfo).getItems();
        IconCache cache = ((LauncherApplication) context.getApplicationContext()).getIconCache();
        int count = items.size();
        if (count <= 0) {
            return;
        }

        canvas.save();
        int x = (getWidth() - iconDrawable.getIntrinsicWidth()) / 2;
        int y = getPaddingTop();
        // Moves the origin to the drawable's top-left and up by currentOffset, so a larger offset
        // slides the preview upward.
        canvas.translate(x+mScrollX, y+mScrollY - currentOffset);

        Rect clipRect = Utilities.srcRect;
        clipRect.set(contentRect);
        // The clip is pushed down by the same offset the canvas moved up, so the visible 3x3
        // window stays fixed on screen. srcRect is reused as the cell output below only after the
        // clip is applied.
        clipRect.offset(0, currentOffset);
        canvas.clipRect(clipRect, Region.Op.INTERSECT);

        int itemCount = 3;
        final int padding = 3;

        Rect rect = Utilities.computeGridCellRect(0, bounds.width(), bounds.height(), clipRect);
        // One row step is a cell height plus 3 px of padding, e.g. 20 px cells give 23.
        int cellSize = rect.height() + padding;

        final int MARGIN = 8;

        // Rows intersecting the window: with cellSize 23, offset 0 and window height 69, rows 0 to
        // 3, so lastIndex is 4*3-1 = 11.
        int topRow = currentOffset / cellSize;
        int bottomRow = (currentOffset + contentRect.height()) / cellSize;

        int startIndex = topRow >= 0 ? topRow * itemCount : 0;
        int lastIndex = (bottomRow + 1) * itemCount - 1;

        int range = lastIndex + scrollIndex;

        // Capped at the last item, so an item index past the list is never read.
        int maxIndex = range;
        if (maxIndex >= count) {
            maxIndex = count - 1;
        }

        // True only while a drop animation is under way. The cell at maxIndex is then left empty;
        // with scrollIndex 0 and every item in view that is cell count-1, the cell findDropView
        // aimed at.
        boolean aniStopped = !animator.isPaused();
        aniStopped &= animating;

        int index = startIndex;
        for (; index <= maxIndex; index++) {
                int k = scrollIndex + index;
                if (k > maxIndex || (aniStopped && (index == maxIndex))) {
                   break;
                }
                canvas.save();
                ShortcutInfo shortcut = items.get(k);
                Rect r = Utilities.computeGridCellRect(index, bounds.width(), bounds.height(), clipRect);
                Bitmap b = shortcut.getIcon(cache);
                int width = r.width();
                float scale = (float) width / b.getWidth();
                // Scaling about the cell's top-left keeps that corner fixed while the icon shrinks
                // to the cell width.
                canvas.scale(scale, scale, r.left, r.top);
                canvas.drawBitmap(b, r.left, r.top, null);
                // The lock overlay is drawn while the scale is still applied, so it shrinks too
                // and lands (width + 8) * scale px right of the cell's left edge.
                if (lockSettings.isLocked(shortcut.intent.getComponent())) {
                    drawItemOverlay(canvas, shortcut, r.left + r.width() + MARGIN, r.top);
                }
                canvas.restore();
            }

        canvas.restore();
    }

    @Override
    public void setCompoundDrawables(Drawable left, Drawable top, Drawable right,
            Drawable bottom) {
        super.setCompoundDrawables(left, top, right, bottom);

        // contentRect spans from cell 0's top-left to cell 8's bottom-right, the first three rows
        // of three. Any other top drawable leaves contentRect unchanged, null at first.
        if (top != null && top instanceof FastBitmapDrawable) {
            Bitmap bitmap = ((FastBitmapDrawable) top).getBitmap();

            Rect r = Utilities.computeGridCellRect(0, bitmap.getWidth(), bitmap.getHeight(),
                    Utilities.srcRect);
            Rect cell9 = Utilities.computeGridCellRect(8, bitmap.getWidth(), bitmap.getHeight(),
                    Utilities.boundsRect);

            contentRect = new Rect();
            contentRect.set(r.left, r.top, cell9.right, cell9.bottom);
        }
    }

    private SimpleAnimator.AnimatorListener animatorListener = new SimpleAnimator.AnimatorListener() {
        public void onAnimationStart() {
        }

        public void onAnimationEnd() {
            // The offset is snapped to the exact target, since interpolation may stop short of it.
            currentOffset = targetOffset;
            animating = false;
            invalidate();
        }

        public void onAnimationUpdate(float progress) {
            // Linear interpolation truncated toward zero, e.g. start 0, target 71, progress 0.5
            // gives 35.
            currentOffset = startOffset + (int) ((targetOffset - startOffset) * progress);
            invalidate();
        }
    };
}
