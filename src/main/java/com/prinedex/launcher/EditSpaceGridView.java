/*
 * A custom view that draws and hit-tests ApplicationInfo cells itself, with no child views. Its
 * geometry comes from getColumnCount and isHorizontal: getItemLocation maps an index to a cell
 * origin, pointToIndex maps a point back to an index, and both apply the shared scroll offset. The
 * GestureDetector turns touches into taps, long-press drags and clamped scrolling. Drag state
 * lives in draggingInfo (an item hovering in) and draggedItem (an item dragged out). onDraw skips
 * both, and onDropCompleted and onDragEnd clear them.
 */
package com.prinedex.launcher;

import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * Grid of the apps collected in an edit space (AllApps2D.openEditSpace). Layout mode 0 lays the
 * items out in one horizontal row, mode 1 in one vertical column; a positive column count (menu
 * folders) wraps them into rows. Apps dragged from the menu are dropped in here, and a long press
 * drags one back out. As with the other drop targets, DragController calls onDragExit on entering,
 * onDrop on leaving and onDragEnter to drop.
 */
public class EditSpaceGridView extends View implements DragSource, DropTarget {
    /**
     * A raw list whose entries are cast to ApplicationInfo everywhere, so any other element type
     * throws. setItems keeps the caller's list itself, so later edits here change that list too.
     */
    ArrayList items = new ArrayList();
    /**
     * 0 means one horizontal row; any other value gives a single column, as getColumnCount shows.
     */
    int layoutMode;
    /**
     * When positive, this overrides layoutMode and always scrolls vertically.
     */
    int columns;
    int cellWidth;
    int cellHeight;
    /**
     * Pixel offset along the scroll axis (x when horizontal, y otherwise), kept in
     * 0..getMaxScroll() by onScroll.
     */
    int scroll;
    Launcher launcher;
    DragController dragController;
    ApplicationInfo draggingInfo;
    ApplicationInfo draggedItem;
    /**
     * The index the dragged item had, used to put it back if the drag fails.
     */
    private int draggedIndex;
    /**
     * When false, onTouchEvent ignores touches and acceptDrop refuses drops.
     */
    boolean interactive = true;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    /**
     * Scratch buffer shared by onDraw and startDrag for getItemLocation results.
     */
    private final int[] location = new int[2];
    private final GestureDetector gestures;

    public EditSpaceGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        cellWidth = context.getResources().getDimensionPixelSize(R.dimen.all_apps_edit_space_grid_cell_width);
        cellHeight = context.getResources().getDimensionPixelSize(R.dimen.all_apps_edit_space_grid_cell_height);
        paint.setColor(0xffffffff);
        paint.setTextAlign(Paint.Align.CENTER);
        // 12 scaled pixels, so the label follows the user's font size setting.
        paint.setTextSize(context.getResources().getDisplayMetrics().scaledDensity * 12);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event lets the detector receive the rest of the gesture.
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                int index = pointToIndex((int) e.getX(), (int) e.getY());
                if (index >= 0) onItemClick((ApplicationInfo) items.get(index));
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                int index = pointToIndex((int) e.getX(), (int) e.getY());
                if (index >= 0) startDrag(index);
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // Example, horizontal with 5 items, cellWidth 100 and width 320: the maximum is
                // 180, so scroll 170 plus dx 30 clamps to 180.
                scroll = Math.max(0, Math.min(getMaxScroll(), scroll + (int) (isHorizontal() ? dx : dy)));
                invalidate();
                return true;
            }
        });
    }

    void setLayoutMode(int mode) {
        layoutMode = mode;
        requestLayout();
    }

    private boolean isHorizontal() {
        return columns <= 0 && layoutMode == 0;
    }

    private int getColumnCount() {
        if (columns > 0) return columns;
        // Mode 0 puts every item in one row; the minimum of 1 keeps the divisions in getMaxScroll
        // and pointToIndex from dividing by zero when the list is empty.
        return layoutMode == 0 ? Math.max(1, items.size()) : 1;
    }

    private int getMaxScroll() {
        if (isHorizontal()) return Math.max(0, items.size() * cellWidth - getWidth());
        // Rows are rounded up: 7 items in 3 columns give (7 + 2) / 3 = 3 rows.
        int rows = (items.size() + getColumnCount() - 1) / getColumnCount();
        return Math.max(0, rows * cellHeight + getPaddingBottom() - getHeight());
    }

    void setItems(ArrayList items) {
        // A null list becomes an empty one, and a new list always starts unscrolled.
        this.items = items != null ? items : new ArrayList();
        scroll = 0;
        invalidate();
    }

    ArrayList getItems() {
        return items;
    }

    ArrayList<String> getComponentNames() {
        ArrayList<String> names = new ArrayList<String>();
        for (Object o : items) {
            ComponentName name = ((ApplicationInfo) o).componentName;
            // Items without a component are skipped, so the result can be shorter than items.
            if (name != null) names.add(name.flattenToString());
        }
        return names;
    }

    /**
     * The items that go back into the menu when the space is cancelled: those not already in apps
     * and not hidden.
     */
    ArrayList filterVisibleItems(ArrayList apps) {
        LauncherHiddenAppSettings hidden = ((LauncherApplication) getContext().getApplicationContext()).hiddenAppSettings;
        ArrayList result = new ArrayList();
        for (Object o : items) {
            ApplicationInfo info = (ApplicationInfo) o;
            if (!apps.contains(info) && (info.componentName == null || !hidden.isHidden(info.componentName))) {
                result.add(info);
            }
        }
        return result;
    }

    void addItemAt(ApplicationInfo info, int index) {
        // Duplicates are ignored and the index is clamped to 0..size, so 10 with 3 items appends
        // at 3. It invalidates even when nothing was added.
        if (!items.contains(info)) items.add(Math.max(0, Math.min(index, items.size())), info);
        invalidate();
    }

    void resetScroll() {
        scroll = 0;
        invalidate();
    }

    void setDraggingInfo(ApplicationInfo info) {
        draggingInfo = info;
    }

    /**
     * AllApps2D turns this off while the rename bar covers the space and on again after: the grid
     * takes touches and drops only while it is on.
     */
    void setDrawsDimOverlay(boolean enabled) {
        interactive = enabled;
        invalidate();
    }

    public void setDragController(DragController dragController) {
        this.dragController = dragController;
    }

    public void setLauncher(Launcher launcher) {
        this.launcher = launcher;
    }

    /**
     * Cell origin of the item at index, in view coordinates with the scroll applied.
     */
    void getItemLocation(int index, int[] out) {
        int cols = getColumnCount();
        // Example with 3 columns, cellWidth 100, cellHeight 120 and no padding: index 4 is column
        // 1, row 1, so its origin is (100, 120 - scroll) when scrolling vertically.
        out[0] = getPaddingLeft() + (index % cols) * cellWidth - (isHorizontal() ? scroll : 0);
        out[1] = getPaddingTop() + (index / cols) * cellHeight - (isHorizontal() ? 0 : scroll);
    }

    int pointToIndex(int x, int y) {
        // This is the inverse of getItemLocation. With the sizes above and vertical scroll 50, the
        // point (150, 100) becomes y 150, which is row 1, column 1, index 4.
        if (isHorizontal()) x += scroll; else y += scroll;
        x -= getPaddingLeft();
        y -= getPaddingTop();
        // Checked before dividing, because integer division would round small negatives to cell 0.
        if (x < 0 || y < 0) return -1;
        int cols = getColumnCount();
        int col = x / cellWidth;
        // Points right of the last column miss; in one-row mode the column count is the item
        // count.
        if (col >= cols) return -1;
        int index = (y / cellHeight) * cols + col;
        return index < items.size() ? index : -1;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final int[] location = this.location;
        canvas.save();
        // Clipping to the padding box stops scrolled cells from drawing over the padding.
        canvas.clipRect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        for (int i = 0; i < items.size(); i++) {
            ApplicationInfo info = (ApplicationInfo) items.get(i);
            if (info == draggingInfo || info == draggedItem) continue;
            getItemLocation(i, location);
            Bitmap icon = info.iconBitmap;
            // The label baseline sits at the cell bottom, raised by the text descent.
            int textY = location[1] + cellHeight - (int) paint.descent();
            if (icon != null) {
                // The icon is centered horizontally, centered vertically and then lifted by half
                // the text size, but never above the cell top.
                canvas.drawBitmap(icon, location[0] + (cellWidth - icon.getWidth()) / 2,
                        location[1] + Math.max(0, (cellHeight - icon.getHeight()) / 2 - (int) paint.getTextSize() / 2), paint);
            }
            if (info.title != null) {
                canvas.drawText(info.title.toString(), location[0] + cellWidth / 2, textY, paint);
            }
        }
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When not interactive, the detector is not fed and the event is reported as unhandled.
        return interactive && gestures.onTouchEvent(event);
    }

    void onItemClick(ApplicationInfo info) {
    }

    /**
     * The dragged item leaves the grid; it comes back in onDropCompleted if no target takes it.
     */
    void startDrag(int index) {
        ApplicationInfo info = (ApplicationInfo) items.get(index);
        // Without a controller or an icon no drag starts and the item stays in place.
        if (dragController == null || info.iconBitmap == null) return;
        getItemLocation(index, location);
        int[] screen = new int[2];
        getLocationOnScreen(screen);
        Bitmap icon = info.iconBitmap;
        draggedItem = info;
        draggedIndex = index;
        // Removed before the drag begins; onDropCompleted may reinsert it at draggedIndex.
        items.remove(info);
        // The drag bitmap starts at the icon's screen position: centered in its cell, at the cell
        // top.
        dragController.startDrag(icon, screen[0] + location[0] + (cellWidth - icon.getWidth()) / 2, screen[1] + location[1],
                0, 0, icon.getWidth(), icon.getHeight(), this, info, DragController.DRAG_ACTION_MOVE, true);
        invalidate();
    }

    @Override
    public void onDropCompleted(View target, DragView dragView, boolean success) {
        // The item goes back only after a failed drop onto another target, and only if it is not
        // already in the list; the index is clamped because the list may have shrunk meanwhile.
        if (!success && draggedItem != null && target != this && !items.contains(draggedItem)) {
            items.add(Math.max(0, Math.min(draggedIndex, items.size())), draggedItem);
        }
        draggedItem = null;
        invalidate();
    }

    @Override
    public void onDragEnd() {
        draggedItem = null;
        draggingInfo = null;
        invalidate();
    }

    @Override
    public boolean acceptDrop(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo) {
        // Menu folders are refused even though they pass the ApplicationInfo check.
        return interactive && getVisibility() == VISIBLE && dragInfo instanceof ApplicationInfo && !(dragInfo instanceof MenuFolderInfo);
    }

    @Override
    public View findDropView(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo) {
        return this;
    }

    /**
     * The drop: the item is inserted at the cell under the point, or appended.
     */
    @Override
    public void onDragEnter(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo) {
        ApplicationInfo info = (ApplicationInfo) dragInfo;
        int index = pointToIndex(x, y);
        // Removing first lets an item already in the grid move to a new cell, since addItemAt
        // skips duplicates; a point off every cell appends.
        items.remove(info);
        addItemAt(info, index < 0 ? items.size() : index);
        draggingInfo = null;
        onItemsChanged();
    }

    /**
     * Entering: the hovered item is hidden until the drop.
     */
    @Override
    public void onDragExit(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo) {
        // Only ApplicationInfo drags hide an item; others just redraw.
        if (dragInfo instanceof ApplicationInfo) draggingInfo = (ApplicationInfo) dragInfo;
        invalidate();
    }

    @Override
    public void onDragOver(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo) {
    }

    /**
     * Leaving without a drop.
     */
    @Override
    public void onDrop(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo) {
        draggingInfo = null;
        invalidate();
    }

    /**
     * Redraws only; it is called after each drop into the grid.
     */
    void onItemsChanged() {
        invalidate();
    }
}
