/*
 * Renders the items of a launcher folder inside its expandable folder icon, and lets the user tap,
 * long-press and drag those items in place. The parent ExpandableFolderIcon supplies the item list
 * and the layout mode (grid, list or stack). Measure and layout take the grid size from the icon's
 * cell span, and onDraw, indexAt, getItemLocation, relayoutItems and the auto-scroll helpers each
 * dispatch on that mode. Items that do not fit the visible cells go into a small overflow area,
 * drawn in the last grid cell or below the first stack row, clipped and shifted by an animated
 * scrollOffset. Touch events become item clicks and long presses through listeners that init
 * installs, and a long press on an item starts a drag through the DragController. As a drop
 * target, onDragOver and onDragExit call relayoutItems before they reorder items, so drawInfo
 * keeps the old positions for the layout animation, and they keep the drag view's ghost sized to
 * the slot under the finger.
 */
package com.prinedex.launcher;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;

import java.util.ArrayList;

/**
 * Acts both as a drag source, where long-pressed items leave through DragController.startDrag, and
 * as a drop target through the onDrag callbacks. The two roles share draggedItem, dragPosition and
 * the items list.
 */
public class ExpandableFolderIconContents extends View implements DragSource, DropTarget {

    /**
     * Sentinel for "no item". The indexAt family returns it, touchedIndex, dragPosition and
     * hoverPosition store it, and both listeners receive it as the section argument, which this
     * view never fills with anything else.
     */
    private static final int NONE = -1;
    /**
     * Duration shared by the layout animator, which each relayout restarts, and the scroll
     * animator that moves the overflow area.
     */
    private static final int STACK_FOLDING_ANIM_DURATION = 200;

    /**
     * Receives the down coordinates and the item index under them. Returning true counts as
     * handled: it triggers long-press haptic feedback and keeps the following touch-up from also
     * firing a click.
     */
    public interface OnItemLongClickListener {
        boolean onItemLongClick(View view, int x, int y, int section, int position);
    }
    /**
     * position is the touched item index, or NONE when the tap did not land on an item.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int section, int position);
    }
    
    /**
     * Drawn first in onDraw; updateCellSize sets its bounds to the content size without padding.
     */
    private Drawable folderBackground;
    /**
     * Raw list of ShortcutInfo objects. It stays null until updateCellSize takes the parent
     * folder's items; after that, every draw, hit test and drag step reads or reorders this list
     * directly.
     */
    ArrayList items = null;
    
    /**
     * Drawn along the top of every grid cell except the first, but only when the grid has more
     * than one row.
     */
    private Drawable dividerDrawable; 
    private Drawable leftEdgeDrawable;
    private Drawable rightEdgeDrawable;

    /**
     * scrollOffset is how far the overflow area's content is shifted up. While scrollAnimator
     * runs, onAnimationUpdate moves it linearly from scrollStart to scrollEnd.
     */
    protected int scrollStart;
    protected int scrollEnd;
    protected int scrollOffset;
    
    /**
     * Defaults only; setGridSize replaces both from the folder icon's span on each measure and
     * layout.
     */
    int rowCount = 1;
    int columnCount = Launcher.cellCountX;
    
    /**
     * Both equal columnCount * rowCount - 1, the last cell. Once items outnumber the cells, that
     * cell shows the overflow area instead of a single item.
     */
    private int lastVisibleIndex = Launcher.cellCountX - 1;
    int placeholderIndex = lastVisibleIndex;
    /**
     * Slot the dragged item currently occupies in items. It is compared with the slot under the
     * finger to detect a move, and is set to NONE after a drop.
     */
    int dragPosition;
    /**
     * Last index under the finger during onDragOver. While it is not NONE, the first overflow item
     * is drawn outside the scrolled clip.
     */
    private int hoverPosition;

    /**
     * touchState is 0 at rest and TOUCH_STATE_PRESS while a finger rests on an item. In that state
     * the grid and stack draws pass the pressed flag to drawIconInCell for that item.
     */
    private static final int TOUCH_STATE_PRESS = 2;
    private int touchState = 0;

    /**
     * Per-item rectangles for the layout animation: getSecondRect is where an item animates from,
     * and getRect receives the rectangle drawn in the latest frame.
     */
    private LauncherCommonDrawInfo drawInfo;
    /**
     * Item currently being dragged in or over this view. Every draw pass skips it by identity, so
     * its slot stays empty while the drag view shows it.
     */
    Object draggedItem;
    /**
     * Set by onDrop, so that onDropCompleted can put the item back if the drop fails.
     */
    private Object lastDraggedItem;
    /**
     * Whether the dragged item was parked in the placeholder slot; onDragExit, onDragOver and
     * onDrop update it.
     */
    private boolean pendingDrop;

    /**
     * Only drawEdge reads this flag, so turning it off hides the edge drawables while the items
     * still draw.
     */
    private boolean drawingEnabled = true;
    
    private Drawable badgeDrawable;
    
    /**
     * Drives the interpolation between each item's old and new rectangle after relayoutItems. The
     * draw methods call invalidate every frame until it finishes.
     */
    private LauncherCommonAnimator layoutAnimator;
    
    private OnItemLongClickListener itemLongClickListener;
    private OnItemClickListener itemClickListener;

    /**
     * Must be set through setDragController before any long press on an item, because that press
     * calls startDrag on it.
     */
    DragController dragController;
    
    /**
     * Animates scrollOffset through animatorListener; the auto-scroll helpers, the drag callbacks
     * and resetScrollRunnable all set scrollStart and scrollEnd and start it.
     */
    SimpleAnimator scrollAnimator;
    
    /**
     * iconCache comes from the application in init. launcher must be set through setLauncher
     * before drawing, tapping or dragging, since each of those calls into it.
     */
    IconCache iconCache;
    Launcher launcher;
    
    /**
     * Both constructors go through init, which loads the drawables and installs the default click
     * and long-click listeners.
     */
    public ExpandableFolderIconContents(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }
    
    public ExpandableFolderIconContents(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    private void init() {
        final Resources resources = getResources();
        
        folderBackground = resources.getDrawable(R.drawable.expandable_folder_background_manual);
        dividerDrawable = resources.getDrawable(R.drawable.expandable_folder_divider_normal);
        leftEdgeDrawable = resources.getDrawable(R.drawable.expandable_folder_edge_left);
        rightEdgeDrawable = resources.getDrawable(R.drawable.expandable_folder_edge_right);
        
        // Clickable, so the view receives the whole touch sequence that onTouchEvent turns into
        // item clicks.
        setClickable(true);

        // One Paint is shared by all icon drawing; the draw helpers switch bitmap filtering on and
        // back off around each icon.
        paint = new Paint();
        paint.setColor(0xffffffff);
        
        final ViewConfiguration configuration = ViewConfiguration.get(getContext());
        // Movement beyond this many pixels from the down point cancels both the pending tap and
        // the long press.
        touchSlop = configuration.getScaledTouchSlop();
        
        drawInfo = new LauncherCommonDrawInfo();
        layoutAnimator = new LauncherCommonAnimator();
        
        badgeDrawable = resources.getDrawable(R.drawable.icon_badge);
        
        setFadingEdgeLength(configuration.getScaledFadingEdgeLength());
        
        final LauncherApplication app =
                (LauncherApplication) getContext().getApplicationContext();
        // Every icon this view draws or measures comes from ShortcutInfo.getIcon with this cache.
        iconCache = app.getIconCache();
        
        // Default tap handling: the overflow placeholder, or a tap that hits no item, opens the
        // whole folder, and any other index launches that shortcut.
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int section, int position) {
                // Example with a 2x2 grid and 6 items: placeholderIndex is 3 and 4 < 6, so tapping
                // slot 3 opens the folder. With exactly 4 items, slot 3 is an ordinary item and
                // gets launched.
                if ((position == placeholderIndex && columnCount * rowCount < items.size())
                        || position == -1) {
                    
                    // The parent folder icon's tag is cast to FolderInfo for openFolder.
                    final View folderIcon = (View) getParent();
                    
                    final Object tag = folderIcon.getTag();
                    
                    launcher.openFolder((FolderInfo) tag);
                }
                else {
                    final ShortcutInfo info = (ShortcutInfo) items.get(position);
                    if (info != null) {
                        Intent intent = info.intent;
                        
                        // The Intent's source bounds start at the item's screen position and span
                        // one cell width and the raw icon's height, so the started activity gets
                        // the tapped icon's screen area.
                        int[] pos = new int[2];
                        getItemLocation(position, pos, null);
                        
                        Bitmap bitmap = info.getIcon(iconCache);
                        intent.setSourceBounds(new Rect(pos[0], pos[1],
                                pos[0] + cellWidth, pos[1] + bitmap.getHeight()));
                        launcher.startActivitySafely(info.intent, info);
                        
                    }
                }
                // Clears any drag state left over from an earlier long press.
                draggedItem = null;
            }
        });

        // Default long-press handling: an ordinary item starts a drag of that item, while the
        // overflow placeholder or empty space acts on the whole folder icon.
        setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(View view, int x, int y,
                    int section, int position) {
                // Long presses outside touch mode are not handled.
                if (!view.isInTouchMode()) {
                    return false;
                }
                
                // When the application's lock settings are active and have the checked flag, only
                // a message is shown. The press still counts as handled, so nothing is dragged.
                LauncherLockSettings lockSettings = ((LauncherApplication) getContext().getApplicationContext()).lockSettings;
                if (lockSettings.isActive() && lockSettings.hasFlag(2)) {
                    Launcher.showMessage(getContext(), 1);
                    return true;
                }
                
                // Example with a 2x2 grid: with 4 items, every slot including 3 is a real item and
                // can be dragged. With 6 items, slot 3 is the overflow placeholder and goes to the
                // else branch, as NONE does.
                if ((columnCount * rowCount == items.size() || position != placeholderIndex)
                        && position != -1) {
                    
                    final ShortcutInfo info = (ShortcutInfo) items.get(position);

                    // tempCoords is a static scratch array shared through Utilities;
                    // getItemLocation overwrites it below with the item's screen position.
                    int[] pos = Utilities.tempCoords;
                    
                    final Intent intent = info.intent;
                    // On a locked screen the drag is refused, but the press still counts as
                    // handled.
                    if (launcher.isScreenLocked()) {
                        Launcher.showMessage(launcher, 1);
                        return true;
                    }
                    
                    getItemLocation(position, pos, null);
                    
                    Paint p = paint;
                    
                    // Renders the item as it looks in a full cell, without a lock badge, into a
                    // cell-sized bitmap that becomes the drag image. The low-quality flag picks
                    // the 4444 config.
                    Bitmap b = Bitmap.createBitmap(cellWidth, cellHeight,
                                                   Launcher.useLowQualityBitmaps
                                                   ? Bitmap.Config.ARGB_4444
                                                           : Bitmap.Config.ARGB_8888);
                    
                    // The shared scratch canvas is pointed at the new bitmap before anything is
                    // drawn into it.
                    Canvas c = Utilities.scratchCanvas;
                    c.setBitmap(b);
                    
                    drawIconInCell(c, info, 0, 0, cellWidth, cellHeight, p, false, false);
                    
                    int w = b.getWidth();
                    int h = b.getHeight();
                    
                    // A zero press offset anchors the drag image by its top-left corner at the
                    // item's screen position.
                    int pressX = 0;
                    int pressY = 0;
                    
                    // Recorded before startDrag, so the drag callbacks know where the item came
                    // from.
                    dragPosition = position;
                    
                    // The view passed in, which is this view, becomes the DragSource. The item
                    // info travels as the drag payload with a move action.
                    dragController.startDrag(b, pos[0], pos[1], pressX, pressY, w, h, (DragSource) view, info, DragController.DRAG_ACTION_MOVE, true);
                    
                    // From here on every draw pass skips this item, which leaves its slot visually
                    // empty.
                    draggedItem = info;
                    
                    // Recycled once startDrag has returned.
                    b.recycle();
                    
                    LauncherApplication app = (LauncherApplication) launcher.getApplication();
                    // For a locked component, the launcher is also told about the drag, along with
                    // the item's on-screen cell rectangle placed in the shared boundsRect.
                    if (intent != null && app.lockSettings.isLocked(intent.getComponent())) {
                        Rect rect = Utilities.boundsRect;
                        rect.set(pos[0], pos[1], pos[0] + cellWidth, pos[1] + cellHeight);
                        launcher.onLockedItemDrag(info, rect);
                    }

                }
                else {
                    // Placeholder or empty-space press: acts on the folder icon as a whole.
                    CellLayout.CellInfo cellInfo = null;
                    View v = view;
                    
                    // find the CellLayout or DockBar holding this folder
                    while (!(v instanceof CellLayout) && !(v instanceof DockBar)) {
                        View nextView = (View) v.getParent();
                        // If the walk reaches the root view, no CellLayout or DockBar holds this
                        // folder; the loop stops there and the check below returns false.
                        if (nextView.getRootView() == nextView) {
                            break;
                        }
                        v = nextView;
                    }
                    
                    if (v instanceof CellLayout || v instanceof DockBar) {
                        // On a workspace page, the press opens the bubble menu for the page's cell
                        // info. The haptic feedback is forced even if the workspace disables it.
                        if (v instanceof CellLayout) {
                            cellInfo = (CellLayout.CellInfo) v.getTag();
                            Workspace workspace = launcher.getWorkspace();
                            workspace.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS, HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING);
                            workspace.showBubbleMenu(cellInfo);
                        }
                        else if (v instanceof DockBar) {
                            // In the dock, the whole folder icon is dragged instead.
                            DockBar dock = (DockBar) v;
                            ExpandableFolderIcon folderIcon = (ExpandableFolderIcon) getParent();
                            dock.startDrag(folderIcon, (ItemInfo) folderIcon.getTag());
                        }
                    }
                    else {
                        return false;
                    }
                }
                return true;
            }
        });
        
        // Configured once here; every later scroll only sets scrollStart and scrollEnd and calls
        // start.
        scrollAnimator = new SimpleAnimator();
        scrollAnimator.setDuration(STACK_FOLDING_ANIM_DURATION);
        scrollAnimator.setAnimatorListener(animatorListener);
        
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Cell sizes are recomputed after each measure and after each layout, since both the size
        // and the icon's span can change.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        updateCellSize();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        updateCellSize();
    }

    /**
     * Takes the items from the parent folder on first use, sets the grid from the parent's
     * CellLayout span (1x1 for any other layout params), and divides the content area into cells
     * rounded to the nearest pixel.
     */
    private void updateCellSize() {
        final ExpandableFolderIcon icon = (ExpandableFolderIcon) getParent();
        
        if (items == null && icon != null) {
            setItems(icon.folderInfo.getItems());
        }
        
        int w = getMeasuredWidth() - mPaddingLeft - mPaddingRight;
        int h = getMeasuredHeight() - mPaddingTop - mPaddingBottom;
        
        final ViewGroup.LayoutParams p = icon.getLayoutParams();
        if (p instanceof CellLayout.LayoutParams) {
            final CellLayout.LayoutParams lp = (CellLayout.LayoutParams) p;
            // setGridSize takes the row count first, so spanY gives the rows and spanX gives the
            // columns.
            setGridSize(lp.spanY, lp.spanX);
        }
        else {
            setGridSize(1, 1);
        }
        
        // Rounds to the nearest pixel: a 302-pixel content width over 4 columns gives 75.5 + 0.5 =
        // 76, while 301 gives 75.25 + 0.5, truncated to 75.
        cellWidth = (int) ((float) w / columnCount + 0.5f);
        cellHeight = (int) ((float) h / rowCount + 0.5f);
        
        folderBackground.setBounds(0, 0, w, h);
    }

    int cellWidth;
    int cellHeight;
    
    Paint paint;

    @Override
    protected void onDraw(Canvas canvas) {
        // Draws the background first, then the view's own drawing between save and restore, then
        // the items for the current mode.
        final Drawable fb = folderBackground;
        if (fb != null) {
            fb.draw(canvas);
        }
        
        canvas.save();
        super.onDraw(canvas);
        canvas.restore();
        
        // With a missing or empty list, nothing is drawn beyond the background.
        if (items == null || items.size() == 0) {
            return;
        }
        
        final int mode = getLayoutMode();
        

        canvas.save();
        // Every later clip stays inside this window, which keeps the items out of the bottom
        // padding.
        Rect clip = canvas.getClipBounds();
        canvas.clipRect(0, 0, getWidth(), clip.bottom - mPaddingBottom);
        
        // layout mode: 0 grid, 1 list, 2 stack
        if (mode == 0) {
            drawGrid(canvas);
        }
        else if (mode == 1) {
            drawList(canvas);
        }
        else if (mode == 2) {
            drawStack(canvas);
        }
        else {
            // Any other mode, including -1 when no folder icon is the parent, draws no items.
            return;
        }
        canvas.restore();
        
        return;
    }
    
    /**
     * Scales the icon uniformly to fit its slot and centers it there. The badge and the item's own
     * overlay are drawn in the icon's unscaled coordinates, so they shrink along with it.
     */
    private void drawIconFitted(Canvas canvas, ShortcutInfo info,
            int cellX, int cellY, int cellW, int cellH, int allW, int allH,
            Paint paint, boolean showLocked) {
        
        paint.setFilterBitmap(true);
        
        Bitmap bitmap = info.getIcon(iconCache);

        float scaleY = (float) cellH / bitmap.getHeight();
        float scaleX = (float) cellW / bitmap.getWidth();
        // Example: a 40x30 slot and a 60x60 icon give scaleY 0.5 and scaleX about 0.67. The scale
        // is 0.5, so the image is 30x30, placed 5 pixels in from the slot's left and flush with
        // its top.
        float scale = scaleY < scaleX ? scaleY : scaleX;
        
        final int w = (int) (bitmap.getWidth() * scale);
        final int h = (int) (bitmap.getHeight() * scale);
        final int x = cellX + (cellW - w) / 2;
        final int y = cellY + (cellH - h) / 2;
        
        canvas.save();
        canvas.translate(x, y);
        canvas.scale(scale, scale);
        
        // draw icon
        canvas.drawBitmap(bitmap, 0, 0, paint);
        
        // draw badge
        if (showLocked) {
            final int bw = badgeDrawable.getIntrinsicWidth();
            final int bh = badgeDrawable.getIntrinsicHeight();
            // The badge sits in the top-right corner of the unscaled bitmap, so after canvas.scale
            // it shrinks together with the icon.
            final int bl = bitmap.getWidth() - bw;
            final int bt = 0;
            
            badgeDrawable.setBounds(bl, bt, bl + bw, bt + bh);
            
            boolean drawBadge = true;
            // A pressed badge draws in its pressed state, or is skipped entirely while the
            // launcher reports the badge hidden.
            if (launcher.isBadgePressed(info)) {
                badgeDrawable.setState(PRESSED_ENABLED_STATE_SET);
                if (launcher.isBadgeHidden()) {
                    drawBadge = false;
                }
            }
            else {
                badgeDrawable.setState(EMPTY_STATE_SET);
            }
            
            if (drawBadge) {
                badgeDrawable.draw(canvas);
            }
        }
        
        // The ShortcutInfo draws its own extras over the icon, in the same scaled coordinates.
        info.drawIcon(launcher, canvas, 0, 0, bitmap.getWidth(), bitmap.getHeight());
        
        // Filtering is switched off again because the same paint is used for unscaled draws.
        paint.setFilterBitmap(false);

        canvas.restore();
        
        return;
    }
    
    /**
     * Draws the icon at its native size, centered in a full cellWidth × cellHeight cell and scaled
     * by cellH relative to cellHeight, with an optional shadow and lock badge. The grid and stack
     * draws pass the pressed state as pad.
     */
    private void drawIconInCell(Canvas canvas, ShortcutInfo info,
                                int cellX, int cellY, int cellW, int cellH,
                                Paint paint, boolean pad, boolean showLocked) {

        Bitmap bitmap = info.getIcon(iconCache);
        
        // Example: when cellH equals cellHeight the scale is 1; a cellH of 40 against a cellHeight
        // of 80 halves the icon from the position computed below.
        float scale = (float) cellH / this.cellHeight;
        
        final int w = bitmap.getWidth();
        final int h = bitmap.getHeight();
        // centered in a full cell, whatever cellW is
        final int x = cellX + (cellWidth - w) / 2;
        final int y = cellY + (cellHeight - h) / 2;

        // The shadow is drawn only in style mode 0, at the unscaled position and before the icon,
        // so it sits underneath.
        if (Utilities.styleMode == 0 && pad) {
            canvas.save();
            canvas.translate(x, y);
            Utilities.drawCenteredShadowStyled(canvas, bitmap.getWidth(), bitmap.getHeight(), true, bitmap);
            canvas.restore();
        }
        
        paint.setFilterBitmap(true);

        canvas.save();
        canvas.translate(x, y);
        canvas.scale(scale, scale);
        
        // draw icon
        canvas.drawBitmap(bitmap, 0, 0, paint);
        
        // draw badge
        if (showLocked) {
            final int bw = badgeDrawable.getIntrinsicWidth();
            final int bh = badgeDrawable.getIntrinsicHeight();
            // Badge goes to the bitmap's top-right corner before scaling, as in drawIconFitted.
            final int bl = w - bw;
            final int bt = 0;
            
            badgeDrawable.setBounds(bl, bt, bl + bw, bt + bh);
            
            boolean drawBadge = true;
            if (launcher.isBadgePressed(info)) {
                badgeDrawable.setState(PRESSED_ENABLED_STATE_SET);
                if (launcher.isBadgeHidden()) {
                    drawBadge = false;
                }
            }
            else {
                badgeDrawable.setState(EMPTY_STATE_SET);
            }
            
            if (drawBadge) {
                badgeDrawable.draw(canvas);
            }
        }
        
        info.drawIcon(launcher, canvas, 0, 0, w, h);
        
        canvas.restore();
        
        // Filtering goes back off for the shared paint after the canvas is restored.
        paint.setFilterBitmap(false);
        
        return;
    }

    /**
     * Stretches the divider across the cell's top edge at the divider's intrinsic height; cellH
     * does not change it.
     */
    private void drawDivider(Canvas canvas, int cellX, int cellY, int cellW, int cellH) {
        // draw divider
        final Drawable d = dividerDrawable;
        d.setBounds(cellX, cellY, cellX + cellW, cellY + d.getIntrinsicHeight());
        d.draw(canvas);
        return;
    }

    /**
     * Picks the edge decoration for the current mode. Nothing is drawn while drawing is disabled
     * or when the view is detached.
     */
    private void drawEdge(Canvas canvas, int cellX, int cellY, int cellW, int cellH) {
        if (!drawingEnabled) {
            return;
        }
        
        final int mode = getLayoutMode();
        
        if (mode == 0) {
            drawGridEdge(canvas, cellX, cellY, cellW, cellH);
        }
        else if (mode == 1) {
            drawListEdge(canvas, cellX, cellY, cellW, cellH);
        }
        else if (mode == 2) {
            drawStackEdge(canvas, cellX, cellY, cellW, cellH);
        }
        return;
    }

    private void drawGridEdge(Canvas canvas, int cellX, int cellY, int cellW, int cellH) {
        // draw edge
        Drawable edge;
        
        int w;
        // A single column uses the left edge drawable over the cell alone. With more columns, the
        // right edge drawable runs from cellX to the view's right side.
        if (columnCount == 1) {
            edge = leftEdgeDrawable;
            w = cellW;
        }
        else {
            edge = rightEdgeDrawable;
            w = getWidth() - cellX;
        }
        
        edge.setBounds(cellX, cellY, cellX + w, cellY + cellH);
        edge.draw(canvas);
        return;
    }
    
    private void drawListEdge(Canvas canvas, int cellX, int cellY, int cellW, int cellH) {
        // draw edge
        Drawable edge = leftEdgeDrawable;
        edge.setBounds(cellX, cellY, cellX + cellW, cellY + cellH);
        edge.draw(canvas);
        return;
    }
    
    private void drawStackEdge(Canvas canvas, int cellX, int cellY, int cellW, int cellH) {
        // draw edge
        Drawable edge = leftEdgeDrawable;
        edge.setBounds(cellX, cellY, cellX + cellW, cellY + cellH);
        edge.draw(canvas);
        return;
    }
    
    /**
     * Stack mode. Indices 0 to columnCount - 1 fill the first row in full cells. Every later item
     * is laid out below that row by computeCellRectSpan over rowCount - 1 rows, clipped to the
     * slots that fit and scrolled by scrollOffset.
     */
    private void drawStack(Canvas canvas) {
        final ArrayList items = this.items;
        if (items == null || items.size() == 0) {
            return;
        }
        
        int cellW = cellWidth;
        int cellH = cellHeight;
        Paint p = paint;
        
        int n = items.size();
        int x;
        int y;
        int w;
        int h;
        
        final LauncherCommonDrawInfo info = drawInfo;
        
        final Object draggedInfo = draggedItem;
        final LauncherApplication app = (LauncherApplication) launcher.getApplication();
        
        boolean isAnimating = false;
        final LauncherCommonAnimator animator = layoutAnimator;
        // While the layout animator runs, positions are interpolated and a redraw is requested at
        // the end. Once it has finished, finish() is called again and the items draw at their
        // slots.
        if (animator.isFinished()) {
            animator.finish();
        }
        else {
            isAnimating = true;
        }
        
        int pressedIndex = NONE;
        // Only a press in progress marks an index for the pressed shadow.
        if (touchState == TOUCH_STATE_PRESS) {
            pressedIndex = touchedIndex;
        }

        final int lastIndex = n - 1;

        // lastRow is the index of the last first-row item, not a row number: with 4 columns it is
        // 3, so index 4 is the first item below the row.
        final int lastRow = columnCount - 1;
        // The area below the first row is the view height minus one cell height.
        final int areaH = getMeasuredHeight() - cellHeight;
        final int areaW = getMeasuredWidth();
        
        final int offsetX = 0;
        final int offsetY = 0;
        
        int firstRectL;
        int firstRectT;
        int lastRectR;
        int lastRectB;

        final Rect rect = Utilities.srcRect;
        
        // The rectangles of the first lower slot, and of the last slot that computeGridArea
        // allows, bound the clip window for the lower area. Both are shifted down one cell so they
        // sit under the first row.
        Utilities.computeCellRectSpan(launcher, n, lastRow, 0, areaW, areaH, rect, columnCount, rowCount - 1);
        firstRectL = rect.left + offsetX;
        firstRectT = rect.top + cellH + offsetY;
        
        Utilities.computeCellRectSpan(launcher, n, lastRow, Utilities.computeGridArea(this.items.size(), lastRow, columnCount, rowCount - 1) - 1, areaW, areaH, rect, columnCount, rowCount - 1);
        lastRectR = rect.right + offsetX;
        lastRectB = rect.bottom + cellH + offsetY;
        
        // The edge decoration appears only once items spill below the first row.
        if (columnCount < n) {
            drawEdge(canvas, offsetX, cellHeight, getWidth(), getHeight() - cellHeight);
        }
        
        Object o;
        
        for (int index = 0; index < n; index++) {
            if (index > lastIndex) {
                break;
            }
            
            o = items.get(index);
            
            // The dragged item is skipped by identity, leaving its slot empty.
            if (draggedInfo == o) {
                continue;
            }

            if (index > lastRow) {
                x = offsetX;
                y = offsetY + cellH;
                
                if (pendingDrop && index < 0) {
                    continue;
                }
                // Lower items use local slot numbers starting at 0: with 4 columns, item 5 gets
                // slot 5 - 3 - 1 = 1.
                Utilities.computeCellRectSpan(launcher, n, lastRow, index - lastRow - 1, areaW, areaH, rect, columnCount, rowCount - 1);
                x += rect.left;
                y += rect.top;
                w = rect.width();
                h = rect.height();
            }
            else {
                // First-row slots take the column from index modulo columnCount and the row from
                // the quotient, which is 0 for every index up to lastRow.
                x = mPaddingLeft + (index % columnCount) * cellWidth;
                y = (index / columnCount) * cellHeight;
                w = cellW;
                h = cellH;
            }
            rect.set(x, y, x + w, y + h);
            

            // Animation step shared by all three draw methods. While the animator runs, the item
            // is interpolated from its start rectangle to its slot; the drawn rectangle is then
            // recorded in getRect so a later relayout can start from it.
            Rect from = info.getSecondRect(o);
            Rect to = info.getRect(o);
            
            if (from != null) {
                if (o != draggedInfo && isAnimating && !from.equals(rect)) {
                    rect.set(animator.interpolate(from, rect));
                    x = rect.left;
                    y = rect.top;
                    w = rect.width();
                    h = rect.height();
                }
                if (to != null) {
                    to.set(rect);
                }
            }
            
            // The lock badge is shown for items whose launch component the lock settings report as
            // locked.
            final boolean showLocked = app.lockSettings.isLocked(
                    ((ShortcutInfo) o).intent.getComponent());

            // This clip is not wrapped in its own save. It narrows the canvas for the rest of the
            // pass, down to the bottom of the last visible lower slot.
            canvas.clipRect(0, 0, getWidth(), lastRectB);
            
            if (index > lastRow) {
                canvas.save();
                
                // While hovering, the first lower item (index columnCount) is drawn without the
                // window clip and scroll shift. Every other lower item is clipped to the window
                // and shifted up by scrollOffset.
                if (hoverPosition != NONE) {
                    if (index != columnCount) {
                        canvas.clipRect(firstRectL, firstRectT, lastRectR, lastRectB);
                        canvas.translate(0, -scrollOffset);
                    }
                }
                else {
                    canvas.clipRect(firstRectL, firstRectT, lastRectR, lastRectB);
                    canvas.translate(0, -scrollOffset);
                }

                // Lower items are scaled to fit their smaller slots.
                drawIconFitted(canvas, (ShortcutInfo) o, x, y, w, h, areaW, areaH, p, showLocked);
                canvas.restore();
            }
            else {
                canvas.save();
                // First-row items draw at full cell size, and the pressed one gets the shadow.
                drawIconInCell(canvas, (ShortcutInfo) o, x, y, w, h, p, index == pressedIndex, showLocked);
                canvas.restore();
            }

        }
        
        // Keeps frames coming until the layout animator finishes.
        if (isAnimating) {
            invalidate();
        }
        
        return;
    }

    /**
     * List mode. Every item from index 0 is placed by computeCellRectSpan over the whole view and
     * fitted to its slot. It is clipped to the window between the first slot and the last slot
     * that fits, and scrolled by scrollOffset.
     */
    private void drawList(Canvas canvas) {
        final ArrayList items = this.items;
        if (items == null || items.size() == 0) {
            return;
        }
        
        Paint p = paint;
        
        int n = items.size();
        
        final LauncherCommonDrawInfo info = drawInfo;
        final Object draggedInfo = draggedItem;
        final LauncherApplication app = (LauncherApplication) launcher.getApplication();
        
        boolean isAnimating = false;
        final LauncherCommonAnimator animator = layoutAnimator;
        if (animator.isFinished()) {
            animator.finish();
        }
        else {
            isAnimating = true;
        }
        
        final int lastIndex = n - 1;
        
        final int areaH = getMeasuredHeight();
        final int areaW = getMeasuredWidth();

        final int offsetX = 0;
        final int offsetY = 0;
        
        int firstRectL;
        int firstRectT;
        int lastRectR;
        int lastRectB;
        
        final Rect rect = Utilities.srcRect;
        Utilities.computeCellRectSpan(launcher, n, 0, 0, areaW, areaH, rect, columnCount, rowCount);
        firstRectL = rect.left + offsetX;
        firstRectT = rect.top + offsetY;
        
        Utilities.computeCellRectSpan(launcher, n, 0, Utilities.computeGridArea(this.items.size(), 0, columnCount, rowCount) - 1, areaW, areaH, rect, columnCount, rowCount);
        lastRectR = rect.right + offsetX;
        lastRectB = rect.bottom + offsetY;
        
        // In list mode, the edge decoration always covers the whole view.
        drawEdge(canvas, 0, 0, getWidth(), getHeight());
        
        Object o;
        for (int index = 0; index < n; index++) {
            if (index > lastIndex) {
                break;
            }
            
            o = items.get(index);
            
            if (draggedInfo == o) {
                continue;
            }

            int x = offsetX;
            int y = offsetY;
            int w;
            int h;

            // Each item's slot comes straight from its index, with no first-row exception as in
            // the other modes.
            Utilities.computeCellRectSpan(launcher, n, 0, index, areaW, areaH, rect, columnCount, rowCount);
            x += rect.left;
            y += rect.top;
            w = rect.width();
            h = rect.height();
            
            rect.set(x, y, x + w, y + h);
            
            Rect from = info.getSecondRect(o);
            Rect to = info.getRect(o);
            
            if (from != null) {
                if (o != draggedInfo && isAnimating && !from.equals(rect)) {
                    rect.set(animator.interpolate(from, rect));
                    x = rect.left;
                    y = rect.top;
                    w = rect.width();
                    h = rect.height();
                }
                if (to != null) {
                    to.set(rect);
                }
            }
            
            final boolean showLocked = app.lockSettings.isLocked(
                    ((ShortcutInfo) o).intent.getComponent());

            // Each item gets its own save, so the clip and the scroll shift do not pile up across
            // items.
            canvas.save();
            canvas.clipRect(firstRectL, firstRectT, lastRectR, lastRectB);

            canvas.translate(0, -scrollOffset);

            drawIconFitted(canvas, (ShortcutInfo) o, x, y, w, h, areaW, areaH, p, showLocked);
            canvas.restore();
        }
        
        if (isAnimating) {
            invalidate();
        }

        return;
    }
    
    /**
     * Grid mode. Items fill columnCount × rowCount cells. When they outnumber the cells, every
     * item from lastVisibleIndex on moves into an overflow area whose size comes from resources.
     * That area is centered in the last cell, clipped to the slots that fit, and scrolled by
     * scrollOffset.
     */
    private void drawGrid(Canvas canvas) {
        final ArrayList items = this.items;
        if (items == null || items.size() == 0) {
            return;
        }
        
        int cellW = cellWidth;
        int cellH = cellHeight;
        Paint p = paint;
        
        int n = items.size();
        
        final LauncherCommonDrawInfo info = drawInfo;
        final Object draggedInfo = draggedItem;
        final LauncherApplication app = (LauncherApplication) launcher.getApplication();
        
        boolean isAnimating = false;
        final LauncherCommonAnimator animator = layoutAnimator;
        if (animator.isFinished()) {
            animator.finish();
        }
        else {
            isAnimating = true;
        }
        
        int pressedIndex = NONE;
        if (touchState == TOUCH_STATE_PRESS) {
            pressedIndex = touchedIndex;
        }
        
        final int lastIndex = n - 1;
        
        final Resources resources = getResources();
        final int areaH = resources.getDimensionPixelSize(R.dimen.expandable_folder_last_row_height);
        final int areaW = resources.getDimensionPixelSize(R.dimen.expandable_folder_last_cell_width);
        
        // origin of the small overflow area in the last cell
        final int lastCellX = placeholderIndex % columnCount * cellWidth + mPaddingLeft + (int) ((cellW - areaW) / 2.0f);
        // Example with 2 columns, placeholder 3, 80-pixel cells, left padding 4 and a 60x50 area:
        // lastCellX = 1*80 + 4 + 10 = 94 and lastCellY = 1*80 + 15 = 95.
        final int lastCellY = placeholderIndex / columnCount * cellHeight + (int) ((cellH - areaH) / 2.0f);

        final int offsetX = 0;
        
        int firstRectL;
        int firstRectT;
        int lastRectR;
        int lastRectB;
        
        final Rect rect = Utilities.srcRect;
        // The first and last fitting overflow slots, offset by the area's origin, bound the clip
        // window for scrolled overflow items.
        Utilities.computeCellRect(launcher, n, lastVisibleIndex, 0, areaW, areaH, rect);
        firstRectL = rect.left + lastCellX;
        firstRectT = rect.top + lastCellY;
        
        Utilities.computeCellRect(launcher, n, lastVisibleIndex, Utilities.computeGridArea(this.items.size(), lastVisibleIndex) - 1, areaW, areaH, rect);
        lastRectR = rect.right + lastCellX;
        lastRectB = rect.bottom + lastCellY;
        
        // The edge is drawn over the last cell only while that cell holds the overflow area.
        if (columnCount * rowCount < n) {
            drawEdge(canvas, (columnCount - 1) * cellWidth, (rowCount - 1) * cellHeight, cellWidth, cellHeight);
        }
        
        Object o;
        for (int index = 0; index < n; index++) {
            if (index > lastIndex) {
                break;
            }
            
            o = items.get(index);
            
            if (draggedInfo == o) {
                continue;
            }

            int x;
            int y;
            int w;
            int h;
            // Example with a 2x2 grid and 6 items: 4 < 6, so indices 3, 4 and 5 go to the overflow
            // area as local slots 0, 1 and 2, while indices 0 to 2 keep their cells.
            if (columnCount * rowCount < n && index > lastVisibleIndex - 1) {
                if (pendingDrop && index < 0) {
                    continue;
                }
                Utilities.computeCellRect(launcher, n, lastVisibleIndex, index - lastVisibleIndex, areaW, areaH, rect);
                x = lastCellX + rect.left;
                y = lastCellY + rect.top;
                w = rect.width();
                h = rect.height();
            }
            else {
                x = mPaddingLeft + (index % columnCount) * cellWidth;
                y = (index / columnCount) * cellHeight;
                w = cellW;
                h = cellH;
            }
            
            rect.set(x, y, x + w, y + h);
            
            Rect from = info.getSecondRect(o);
            Rect to = info.getRect(o);
            
            if (from != null) {
                if (o != draggedInfo && isAnimating && !from.equals(rect)) {
                    rect.set(animator.interpolate(from, rect));
                    x = rect.left;
                    y = rect.top;
                    w = rect.width();
                    h = rect.height();
                }
                if (to != null) {
                    to.set(rect);
                }
            }

            
            final boolean showLocked = app.lockSettings.isLocked(
                    ((ShortcutInfo) o).intent.getComponent());

            if (columnCount * rowCount < n && index > lastVisibleIndex - 1) {
                canvas.save();
                
                // While hovering, the overflow item at lastVisibleIndex is drawn without the clip
                // and scroll shift; the others are clipped to the window and shifted up.
                if (hoverPosition != NONE) {
                    if (index != lastVisibleIndex) {
                        canvas.clipRect(firstRectL, firstRectT, lastRectR, lastRectB);
                        canvas.translate(offsetX, -scrollOffset);
                    }
                }
                else {
                    canvas.clipRect(firstRectL, firstRectT, lastRectR, lastRectB);
                    canvas.translate(offsetX, -scrollOffset);
                }

                drawIconFitted(canvas, (ShortcutInfo) o, x, y, w, h, areaW, areaH, p, showLocked);
                canvas.restore();
            }
            else {
                canvas.save();
                
                drawIconInCell(canvas, (ShortcutInfo) o, x, y, w, h, p, index == pressedIndex, showLocked);

                // When there are several rows, every cell after the first gets a divider along its
                // top.
                if (index != 0 && rowCount > 1) {
                    drawDivider(canvas, x, y, w, h);
                }

                canvas.restore();
            }

        }
        
        if (isAnimating) {
            invalidate();
        }
        
        return;
    }
    

    /**
     * pendingPress is true from the down until a move past the slop, a handled long press or the
     * end of the gesture; ACTION_UP fires a click only while it is still true.
     */
    boolean pendingPress;
    private CheckForLongPress longPressChecker;
    private float downX;
    private float downY;
    /**
     * touchedIndex is the item under the down point, or NONE. The click and long-click paths read
     * it and then reset it to NONE.
     */
    private int touchedIndex;
    private int touchSlop;

    /**
     * Returns true for every event, so the whole gesture stays with this view.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();
        final float x = ev.getX();
        final float y = ev.getY();
        
        switch(action & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
            downX = x;
            downY = y;
            pendingPress = true;
            
            // The tap timeout counts toward the long press, so the check is posted for the
            // remaining time. With a 500 ms long-press timeout and a 100 ms tap timeout, it runs
            // 400 ms after the down.
            postLongPress(ViewConfiguration.getTapTimeout());
            
            touchedIndex = indexAt((int) x, (int) y);
            // Redraws only when the down lands on an item, to show its pressed state.
            if (touchedIndex != NONE) {
                touchState = TOUCH_STATE_PRESS;
                invalidate();
            }
            
            break;
            
        case MotionEvent.ACTION_MOVE:
            final float dx = downX - x;
            final float dy = downY - y;
            // Movement past the slop on either axis cancels the long press and clears the press
            // highlight, so the gesture can no longer click.
            if (Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop) {
                cancelLongPressCheck();
                pendingPress = false;
                resetTouchState();
            }
            
            break;
            
        case MotionEvent.ACTION_UP:
            // A tap that is still pending cancels the long-press check before the click is
            // dispatched; cancelTouch then runs in every case.
            if (pendingPress) {
                cancelLongPressCheck();
                performItemClick();
            }
            cancelTouch();
            break;

        case MotionEvent.ACTION_CANCEL:
            cancelLongPressCheck();
            cancelTouch();
            break;
        }
        
        return true;
    }
    
    private void cancelTouch() {
        pendingPress = false;
        touchedIndex = NONE;
        resetTouchState();
    }
    
    /**
     * Sends the point to the hit test for the current mode. Returns NONE when the view is detached
     * or when that test finds no item.
     */
    public int indexAt(int x, int y) {
        final int mode = getLayoutMode();
        
        if (mode == 0) {
            return indexAtGrid(x, y);
        }
        else if (mode == 1) {
            return indexAtList(x, y);
        }
        else if (mode == 2) {
            return indexAtStack(x, y);
        }
        
        return NONE;
    }
    
    /**
     * In list mode every point maps to NONE, so the default click listener opens the whole folder
     * on any tap.
     */
    public int indexAtList(int x, int y) {
        return NONE;
    }
    
    /**
     * Hit-tests only the first row. The point is converted to column c and row r in cell units,
     * and only when r is 0 or less does it yield c + r * columnCount. Example with 80-pixel cells,
     * no padding or scroll and at least 3 items: (170, 10) gives c = 2, r = 0 and index 2, while
     * (170, 100) gives r = 1 and NONE.
     */
    public int indexAtStack(int x, int y) {
        int index = NONE;
        
        final ArrayList items = this.items;
        if (items != null) {
            // Points left of the padding, or past the full width, are rejected before any
            // division.
            if (mScrollX + x < mPaddingLeft || mPaddingLeft + getWidth() + mPaddingRight < mScrollX + x) {
                return index;
            }

            final int cellWidth = this.cellWidth;
            
            // While unmeasured, a zero cell width maps every point to NONE instead of dividing by
            // zero.
            if (cellWidth > 0) {
                int c = (mScrollX + x - mPaddingLeft) / cellWidth;
                int r = (mScrollY + y - mPaddingTop) / cellHeight;
                
                if (r <= 0) {
                    index = c + r * columnCount;
                }
                
                if (index < 0 || index >= items.size()) {
                    index = NONE;
                }
            }
        }
        return index;
    }
    
    /**
     * Converts the point to cells and returns c + r * columnCount, rejecting anything outside the
     * list. Example with 2 columns and 80-pixel cells: (90, 100) gives c = 1, r = 1 and index 3,
     * which is valid once the folder holds at least 4 items.
     */
    public int indexAtGrid(int x, int y) {
        int index = NONE;
        
        final ArrayList items = this.items;
        if (items != null) {
            if (mScrollX + x < mPaddingLeft || mPaddingLeft + getWidth() + mPaddingRight < mScrollX + x) {
                return index;
            }
            
            final int cellWidth = this.cellWidth;
            
            if (cellWidth > 0) {
                int c = (mScrollX + x - mPaddingLeft) / cellWidth;
                int r = (mScrollY + y - mPaddingTop) / cellHeight;
                
                if (items.size() - 1 <= c || c <= lastVisibleIndex - 1) {
                    index = c + r * columnCount;
                }
                
                // Negative results and indices past the last item both become NONE.
                if (index < 0 || index >= items.size()) {
                    index = NONE;
                }
            }
        }
        return index;
    }
    
    /**
     * Replaces the list reference and redraws; it does not reset drawInfo or the drag state.
     */
    public void setItems(ArrayList items) {
        this.items = items;
        invalidate();
    }
    
    public void setOnItemClickListener(OnItemClickListener l) {
        itemClickListener = l;
    }
    
    public void setOnItemLongClickListener(OnItemLongClickListener l) {
        itemLongClickListener = l;
    }
    
    /**
     * Announces the click for accessibility, plays the click sound, passes touchedIndex to the
     * listener and then clears touchedIndex. Returns false when no listener is set.
     */
    public boolean performItemClick() {
        sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_CLICKED);
        boolean handled = false;
        
        if (itemClickListener != null) {
            playSoundEffect(SoundEffectConstants.CLICK);
            itemClickListener.onItemClick(this, NONE, touchedIndex);
            touchedIndex = NONE;
            handled = true;
        }
        
        return handled;
    }
    
    /**
     * Passes the down point and the touched index to the listener; haptic feedback plays only when
     * the listener reports the press as handled.
     */
    public boolean performItemLongClick() {
        sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_LONG_CLICKED);
        
        int index;
        boolean handled;
        
        if (itemLongClickListener != null) {
            index = touchedIndex;
            handled = itemLongClickListener.onItemLongClick(this, (int) downX, (int) downY, NONE, index);
            touchedIndex = NONE;
        }
        else {
            handled = false;
        }
        
        if (handled) {
            performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        }
        
        return handled;
    }
    
    /**
     * Posted at touch down. A handled long press clears pendingPress, so the following ACTION_UP
     * does not also click.
     */
    class CheckForLongPress implements Runnable {
        @Override
        public void run() {
            if (performItemLongClick()) {
                pendingPress = false;
                resetTouchState();
            }
        }
    }
    
    /**
     * Reuses one runnable, so that cancelLongPressCheck can remove it by identity.
     */
    private void postLongPress(int elapsedTime) {
        if (longPressChecker == null) {
            longPressChecker = new CheckForLongPress();
        }
        postDelayed(longPressChecker, ViewConfiguration.getLongPressTimeout() - elapsedTime);
    }
    
    private void cancelLongPressCheck() {
        if (longPressChecker != null) {
            removeCallbacks(longPressChecker);
        }
    }
    
    /**
     * Redraws only when leaving the pressed state, which drops the pressed shadow.
     */
    final void resetTouchState() {
        if (touchState != 0) {
            invalidate();
        }
        touchState = 0;
    }
    
    /**
     * Writes the item's screen position into pos and, when size is given, its size. Does nothing
     * when the view is detached.
     */
    public void getItemLocation(int index, int[] pos, int[] size) {
        final int mode = getLayoutMode();
        
        if (mode == 0) {
            getGridItemLocation(index, pos, size);
        }
        else if (mode == 1) {
            getListItemLocation(index, pos, size);
        }
        else if (mode == 2) {
            getStackItemLocation(index, pos, size);
        }
    }
    
    /**
     * List-mode location: the fitted bitmap's top-left in screen coordinates, and a square size
     * taken from the slot's shorter side.
     */
    public void getListItemLocation(int index, int[] pos, int[] size) {
        // An out-of-range index, or the overflow placeholder while items overflow, falls back to
        // the last item.
        if (index < 0 || index > items.size()-1 || (index == placeholderIndex && columnCount*rowCount < items.size())) {
            index = items.size() - 1;
        }

        // getLocationOnScreen overwrites pos with the view's origin; the offsets below are added
        // to it.
        getLocationOnScreen(pos);
        
        final int areaH = getHeight();
        final int areaW = getWidth();
        
        final Rect rect = Utilities.srcRect;
        final Rect lastRect = Utilities.boundsRect;
        
        Utilities.computeCellRectSpan(launcher, items.size(), 0, Utilities.computeGridArea(items.size(), 0, columnCount, rowCount) - 1, areaW, areaH, lastRect, columnCount, rowCount);
        Utilities.computeCellRectSpan(launcher, items.size(), 0, index, areaW, areaH, rect, columnCount, rowCount);
        
        // A slot below the last fitting slot is pulled up to that row, so the reported position
        // stays inside the visible window.
        if (rect.top > lastRect.top) {
            rect.top = lastRect.top;
            rect.bottom = lastRect.bottom;
        }
        
        final int w = rect.width();
        final int h = rect.height();

        Bitmap bitmap = ((ShortcutInfo) items.get(index)).getIcon(iconCache);
        float scaleY = (float) h / bitmap.getHeight();
        float scaleX = (float) w / bitmap.getWidth();
        float scale = scaleY < scaleX ? scaleY : scaleX;
        
        final int bmW = (int) (bitmap.getWidth() * scale);
        final int bmH = (int) (bitmap.getHeight() * scale);
        final int bmX = rect.left + (w - bmW) / 2;
        final int bmY = rect.top + (h - bmH) / 2;

        // The reported size is a square of the slot's shorter side: a 50x40 slot gives 40x40.
        int s = rect.width() < rect.height() ? rect.width() : rect.height();
        
        if (pos != null) {
            // Adds the bitmap's offset within the view, less the view's own scroll.
            pos[0] += bmX - mScrollX;
            pos[1] += bmY - mScrollY;
        }
        
        if (size != null) {
            size[0] = s;
            size[1] = s;
        }
    }

    /**
     * Stack-mode location. First-row items report their full cell. Lower items report the fitted
     * bitmap's top-left in the area below the first row, which starts one cellHeight down, and a
     * square size from the slot's shorter side.
     */
    public void getStackItemLocation(int index, int[] pos, int[] size) {
        if (index < 0 || index > items.size()-1 || (index == placeholderIndex && columnCount*rowCount < items.size())) {
            index = items.size() - 1;
        }
        
        getLocationOnScreen(pos);
        
        final int areaH = getHeight() - cellHeight;
        final int areaW = getWidth();
        
        final int cellW = cellWidth;
        final int cellH = cellHeight;
        
        final int lastRow = columnCount - 1;
        
        int x;
        int y;
        int w;
        int h;
        
        // An item sits in a full cell when all items fit in one row, or when its index is lastRow
        // or lower.
        if (columnCount >= items.size() || index <= lastRow) {
            x = mPaddingLeft;
            y = (index / columnCount) * cellHeight;
            w = cellW;
            h = cellH;
            x += index % columnCount * cellW;
        }
        else {
            final Rect rect = Utilities.srcRect;
            final Rect lastRect = Utilities.boundsRect;
            int cellX = 0;
            int cellY = cellH;
            
            // As in getListItemLocation, a slot past the last fitting one is pulled up to that
            // row.
            Utilities.computeCellRectSpan(launcher, items.size(), lastRow, Utilities.computeGridArea(items.size(), lastRow, columnCount, rowCount - 1) - 1, areaW, areaH, lastRect, columnCount, rowCount - 1);
            Utilities.computeCellRectSpan(launcher, items.size(), lastRow, index - lastRow - 1, areaW, areaH, rect, columnCount, rowCount - 1);
            
            if (rect.top > lastRect.top) {
                rect.top = lastRect.top;
                rect.bottom = lastRect.bottom;
            }
            
            w = rect.width();
            h = rect.height();

            Bitmap bitmap = ((ShortcutInfo) items.get(index)).getIcon(iconCache);
            float scaleY = (float) h / bitmap.getHeight();
            float scaleX = (float) w / bitmap.getWidth();
            float scale = scaleY < scaleX ? scaleY : scaleX;
            
            final int bmW = (int) (bitmap.getWidth() * scale);
            final int bmH = (int) (bitmap.getHeight() * scale);
            final int bmX = cellX + rect.left + (w - bmW) / 2;
            final int bmY = cellY + rect.top + (h - bmH) / 2;
            
            x = bmX;
            y = bmY;

            int s = w < h ? w : h;
            w = s;
            h = s;
        }
        
        if (pos != null) {
            pos[0] += x - mScrollX;
            pos[1] += y - mScrollY;
        }
        
        if (size != null) {
            size[0] = w;
            size[1] = h;
        }
    }
    
    /**
     * Grid-mode location, like the stack version but with the overflow area centered in the last
     * cell. Indices below lastVisibleIndex, or any index while nothing overflows, report their
     * full cell.
     */
    public void getGridItemLocation(int index, int[] pos, int[] size) {
        if (index < 0 || index > items.size()-1 || (index == placeholderIndex && columnCount*rowCount < items.size())) {
            index = items.size() - 1;
        }
        
        getLocationOnScreen(pos);
        
        final int cellW = cellWidth;
        final int cellH = cellHeight;
        
        final Resources resources = getResources();
        final int areaH = resources.getDimensionPixelSize(R.dimen.expandable_folder_last_row_height);
        final int areaW = resources.getDimensionPixelSize(R.dimen.expandable_folder_last_cell_width);
        
        // Same origin arithmetic as drawGrid, so the reported position matches where the item is
        // drawn.
        final int lastCellX = placeholderIndex % columnCount * cellWidth + mPaddingLeft + (int) ((cellW - areaW) / 2.0f);
        final int lastCellY = placeholderIndex / columnCount * cellHeight + (int) ((cellH - areaH) / 2.0f);
        
        int x;
        int y;
        int w;
        int h;
        
        if (columnCount * rowCount >= items.size() || index <= lastVisibleIndex - 1) {
            x = mPaddingLeft;
            y = (index / columnCount) * cellHeight;
            w = cellW;
            h = cellH;
            x += index % columnCount * cellW;
        }
        else {
            final Rect rect = Utilities.srcRect;
            final Rect lastRect = Utilities.boundsRect;
            int cellX = lastCellX;
            int cellY = lastCellY;
            
            // As in the other modes, a slot past the last fitting overflow slot is pulled up to
            // that row.
            Utilities.computeCellRect(launcher, items.size(), lastVisibleIndex, Utilities.computeGridArea(items.size(), lastVisibleIndex) - 1, areaW, areaH, lastRect);
            Utilities.computeCellRect(launcher, items.size(), lastVisibleIndex, index - lastVisibleIndex, areaW, areaH, rect);
            
            if (rect.top > lastRect.top) {
                rect.top = lastRect.top;
                rect.bottom = lastRect.bottom;
            }
            
            w = rect.width();
            h = rect.height();

            Bitmap bitmap = ((ShortcutInfo) items.get(index)).getIcon(iconCache);
            float scaleY = (float) h / bitmap.getHeight();
            float scaleX = (float) w / bitmap.getWidth();
            float scale = scaleY < scaleX ? scaleY : scaleX;
            
            final int bmW = (int) (bitmap.getWidth() * scale);
            final int bmH = (int) (bitmap.getHeight() * scale);
            final int bmX = cellX + rect.left + (w - bmW) / 2;
            final int bmY = cellY + rect.top + (h - bmH) / 2;
            
            x = bmX;
            y = bmY;

            int s = w < h ? w : h;
            w = s;
            h = s;
        }
        
        pos[0] += x - mScrollX;
        pos[1] += y - mScrollY;
        
        if (size != null) {
            size[0] = w;
            size[1] = h;
        }
    }
    
    /**
     * Records where each item is now as the start of a new layout animation. Callers run it before
     * reordering items, so the draw methods animate each moved item from its old slot.
     */
    public void relayoutItems() {
        int mode = getLayoutMode();
        if (mode == 0) {
            layoutGridItems();
        }
        else if (mode == 1) {
            layoutListItems();
        }
        else if (mode == 2) {
            layoutStackItems();
        }
        return;
    }
    
    /**
     * Scrolls the overflow area of the current mode toward the slot where an appended item would
     * land.
     */
    private void autoScrollForDrag() {
        
        final int mode = getLayoutMode();
        
        if (mode == 0) {
            autoScrollGrid();
        }
        else if (mode == 1) {
            autoScrollList();
        }
        else if (mode == 2) {
            autoScrollStack();
        }
    }
    
    /**
     * dropIndex counts the items below the first row. When it exceeds the number of slots
     * computeGridArea allows, scrollEnd becomes the vertical distance from the last fitting slot
     * to the drop slot.
     */
    private void autoScrollStack() {
        final ExpandableFolderIcon view = (ExpandableFolderIcon) getParent();
        final UserFolderInfo folderInfo = view.folderInfo;

        final int lastRow = columnCount - 1;
        
        final int lastIndex = Utilities.computeGridArea(items.size(), lastRow, columnCount, rowCount - 1);
        int dropIndex = folderInfo.getItems().size() - columnCount;
        
        // With no items below the first row there is nothing to scroll.
        if (dropIndex <= 0) {
            return;
        }
        
        Rect rect;
        Rect lastRect;
        
        final int areaH = getHeight() - cellHeight;
        final int areaW = getWidth();
        
        rect = Utilities.srcRect;
        lastRect = Utilities.boundsRect;
        
        Utilities.computeCellRectSpan(launcher, items.size(), lastRow, lastIndex - 1, areaW, areaH, rect, columnCount, rowCount - 1);
        Utilities.computeCellRectSpan(launcher, items.size(), lastRow, dropIndex - 1, areaW, areaH, lastRect, columnCount, rowCount - 1);
        
        int delta = lastRect.top - rect.top;
        
        // Otherwise the offset is reset to 0 at once, and the animator runs from 0 to 0.
        if (dropIndex > lastIndex) {
            scrollStart = scrollOffset;
            scrollEnd = delta;
        }
        else {
            scrollOffset = 0;
            scrollStart = scrollOffset;
            scrollEnd = scrollOffset;
        }
        // Removes any pending reset from an earlier drop, so it cannot scroll back over this
        // scroll.
        removeCallbacks(resetScrollRunnable);
        scrollAnimator.start();
        
        return ;
    }
    
    /**
     * List-mode version, where dropIndex is the folder's full item count.
     */
    private void autoScrollList() {
        final ExpandableFolderIcon view = (ExpandableFolderIcon) getParent();
        final UserFolderInfo folderInfo = view.folderInfo;
        
        final int lastCellIndex = Utilities.computeGridArea(items.size(), 0, columnCount, rowCount);
        final int dropIndex = folderInfo.getItems().size();
        
        if (dropIndex <= 0) {
            return;
        }
        
        Rect rect;
        Rect lastRect;
        
        final int areaH = getHeight();
        final int areaW = getWidth();
        
        rect = Utilities.srcRect;
        lastRect = Utilities.boundsRect;
        
        Utilities.computeCellRectSpan(launcher, items.size(), 0, lastCellIndex - 1, areaW, areaH, rect, columnCount, rowCount);
        Utilities.computeCellRectSpan(launcher, items.size(), 0, dropIndex - 1, areaW, areaH, lastRect, columnCount, rowCount);
        
        final int delta = lastRect.top - rect.top;
        
        // autoScrollList is reached on every list-mode drag move, so a running scroll is stopped
        // before it is given the new target.
        if (!scrollAnimator.isPaused()) {
            scrollAnimator.stop();
        }
        
        if (dropIndex > lastCellIndex) {
            scrollStart = scrollOffset;
            scrollEnd = delta;
        }
        else {
            scrollOffset = 0;
            scrollStart = scrollOffset;
            scrollEnd = scrollOffset;
        }
        removeCallbacks(resetScrollRunnable);
        scrollAnimator.start();
        
        return ;
    }
    
    /**
     * dropIndex is the number of overflow items: with a 2x2 grid and 6 folder items it is 6 - 3 =
     * 3, so the drop slot is local slot 2. If computeGridArea reported 2 fitting slots, scrollEnd
     * would be the distance from slot 1's top to slot 2's top.
     */
    private void autoScrollGrid() {
        final ExpandableFolderIcon view = (ExpandableFolderIcon) getParent();
        final UserFolderInfo folderInfo = view.folderInfo;
        
        int lastCellIndex = Utilities.computeGridArea(items.size(), lastVisibleIndex);
        int dropIndex = folderInfo.getItems().size() - (columnCount * rowCount - 1);

        
        // Nothing to scroll until the folder holds more items than the cells before the
        // placeholder; a 2x2 grid with 3 items gives 0.
        if (dropIndex <= 0) {
            return;
        }
        
        Rect rect;
        Rect lastRect;
        
        final Resources resources = getResources();
        final int areaH = resources.getDimensionPixelSize(R.dimen.expandable_folder_last_row_height);
        final int areaW = resources.getDimensionPixelSize(R.dimen.expandable_folder_last_cell_width);
        
        rect = Utilities.srcRect;
        lastRect = Utilities.boundsRect;
        
        Utilities.computeCellRect(launcher, items.size(), lastVisibleIndex, lastCellIndex - 1, areaW, areaH, rect);
        Utilities.computeCellRect(launcher, items.size(), lastVisibleIndex, dropIndex - 1, areaW, areaH, lastRect);
        
        int delta = lastRect.top - rect.top;
        
        if (dropIndex > lastCellIndex) {
            scrollStart = scrollOffset;
            scrollEnd = delta;
        }
        else {
            scrollOffset = 0;
            scrollStart = scrollOffset;
            scrollEnd = scrollOffset;
        }
        removeCallbacks(resetScrollRunnable);
        scrollAnimator.start();
        
        return ;
    }
    
    
    /**
     * While no animation runs, drawInfo is cleared, so every item's rectangles restart at its slot
     * for the current order. During an animation the animator is finished but the rectangles are
     * kept, so items restart from where they were last drawn.
     */
    public void layoutGridItems() {
        final LauncherCommonAnimator animator = layoutAnimator;
        boolean isAnimating = !animator.isFinished();
        
        final LauncherCommonDrawInfo info = drawInfo;
        
        final int cellW = cellWidth;
        final int cellH = cellHeight;
        
        final Resources resources = getResources();
        final int lastRowH = resources.getDimensionPixelSize(R.dimen.expandable_folder_last_row_height);
        final int lastCellW = resources.getDimensionPixelSize(R.dimen.expandable_folder_last_cell_width);
        
        final int lastCellX = placeholderIndex % columnCount * cellWidth + mPaddingLeft + (int) ((cellW - lastCellW) / 2.0f);
        final int lastCellY = placeholderIndex / columnCount * cellHeight + (int) ((cellH - lastRowH) / 2.0f);
        
        if (isAnimating) {
            animator.finish();
        }
        else {
            info.clear();
        }
        
        animator.startWithDuration(STACK_FOLDING_ANIM_DURATION);
        
        int x;
        int y;
        int w;
        int h;
        
        int n = items.size();
        
        for (int index = 0; index < n; index++) {
            Rect from;
            Rect to;
            
            Object o = items.get(index);
            
            // Mirrors the slot choice in drawGrid: a full cell, unless the item belongs to the
            // overflow area.
            if (columnCount * rowCount >= n || index <= lastVisibleIndex - 1) {
                x = mPaddingLeft + (index % columnCount) * cellWidth;
                y = (index / columnCount) * cellHeight;
                w = cellW;
                h = cellH;
            }
            else {
                final Rect lastRect = Utilities.srcRect;
                // The overflow slot is computed relative to the area and then offset by the area's
                // origin.
                Utilities.computeCellRect(launcher, items.size(), lastVisibleIndex, index - lastVisibleIndex, lastCellW, lastRowH, lastRect);
                
                x = lastCellX + lastRect.left;
                y = lastCellY + lastRect.top;
                w = lastRect.width();
                h = lastRect.height();
            }
            from = info.getSecondRect(o);
            to = info.getRect(o);
            
            if (from == null) {
                from = new Rect();
                info.setSecondRect(o, from);
            }
            
            // A rectangle recorded by an earlier draw is kept; only items without one get their
            // current slot.
            if (to == null) {
                to = new Rect();
                info.setRect(o, to);
                to.set(x, y, x + w, y + h);
            }
            // The start rectangle becomes the recorded one, so the next draw animates from there
            // to wherever the item's slot then is.
            from.set(to);
        }
        
        invalidate();
        
        return;
    }

    /**
     * Stack-mode counterpart of layoutGridItems, using the same clear-or-keep rule for drawInfo.
     */
    public void layoutStackItems() {
        final LauncherCommonAnimator animator = layoutAnimator;
        boolean isAnimating = !animator.isFinished();
        
        final LauncherCommonDrawInfo info = drawInfo;
        
        final int lastRow = columnCount - 1;
        
        final int cellW = cellWidth;
        final int cellH = cellHeight;
        
        final int areaH = getHeight() - cellHeight;
        final int areaW = getWidth();
        
        if (isAnimating) {
            animator.finish();
        }
        else {
            info.clear();
        }
        
        animator.startWithDuration(STACK_FOLDING_ANIM_DURATION);
        
        int x;
        int y;
        int w;
        int h;
        
        int n = items.size();
        
        for (int index = 0; index < n; index++) {
            Rect from;
            Rect to;
            
            Object o = items.get(index);
            
            // First-row items use full cells; every later item uses its lower-area slot, shifted
            // down one cellHeight.
            if (columnCount >= n || index <= lastRow) {
                x = mPaddingLeft + (index % columnCount) * cellWidth;
                y = (index / columnCount) * cellHeight;
                w = cellW;
                h = cellH;
            }
            else {
                final Rect rect = Utilities.srcRect;
                Utilities.computeCellRectSpan(launcher, n, lastRow, index - lastRow - 1, areaW, areaH, rect, columnCount, rowCount - 1);
                
                x = rect.left;
                y = cellH + rect.top;
                w = rect.width();
                h = rect.height();
            }
            from = info.getSecondRect(o);
            to = info.getRect(o);
            
            if (from == null) {
                from = new Rect();
                info.setSecondRect(o, from);
            }
            
            if (to == null) {
                to = new Rect();
                info.setRect(o, to);
                to.set(x, y, x + w, y + h);
            }
            from.set(to);
        }
        
        invalidate();
        
        return;
    }
    
    /**
     * List-mode counterpart of layoutGridItems; every slot comes from computeCellRectSpan.
     */
    public void layoutListItems() {
        final LauncherCommonAnimator animator = layoutAnimator;
        boolean isAnimating = !animator.isFinished();
        
        final LauncherCommonDrawInfo info = drawInfo;
        
        final int areaH = getHeight();
        final int areaW = getWidth();
        
        if (isAnimating) {
            animator.finish();
        }
        else {
            info.clear();
        }
        
        animator.startWithDuration(STACK_FOLDING_ANIM_DURATION);
        
        int n = items.size();
        
        for (int index = 0; index < n; index++) {
            Object o = items.get(index);
            
            Rect rect = Utilities.srcRect;
            Utilities.computeCellRectSpan(launcher, n, 0, index, areaW, areaH, rect, columnCount, rowCount);

            int x = rect.left;
            int y = rect.top;
            int w = rect.width();
            int h = rect.height();

            Rect from = info.getSecondRect(o);
            Rect to = info.getRect(o);
            
            if (from == null) {
                from = new Rect();
                info.setSecondRect(o, from);
            }
            
            if (to == null) {
                to = new Rect();
                info.setRect(o, to);
                to.set(x, y, x + w, y + h);
            }
            from.set(to);
        }
        
        invalidate();

        return;
    }
    
    public void setDragController(DragController dragger) {
        this.dragController = dragger;
    }
    
    /**
     * Accepts applications and shortcuts, whatever the position or how full the folder is.
     */
    @Override
    public boolean acceptDrop(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo) {
        if (dragInfo instanceof ApplicationInfo || dragInfo instanceof ShortcutInfo) {
            return true;
        }
        return false;
    }

    /**
     * Returns the rectangle of the slot under the point, in screen coordinates plus workspace
     * scroll, sized by getItemLocation. When the blueprint sits in a CellLayout, that page's
     * workspace also repositions the drag view, and its scroll offsets are added.
     */
    public Rect getDropRect(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo, Rect dragRect, ShortcutIcon blueprint) {
        if (dragRect == null) {
            dragRect = new Rect();
        }
        
        int position = indexAt(x, y);
        
        // Both arrays are static Utilities scratch space; their values are copied into dragRect
        // before this method returns.
        int[] pos = Utilities.tempCoords;
        int[] size = Utilities.tempPosition;

        getItemLocation(position, pos, size);
        
        if (blueprint != null && blueprint.getParent() instanceof CellLayout) {
            CellLayout cellLayout = (CellLayout) blueprint.getParent();
            
            if (cellLayout != null) {
                // The CellLayout's parent is cast to the Workspace.
                Workspace workspace = (Workspace) cellLayout.getParent();
                workspace.layoutDragViewOverCell(dragView, cellLayout);
                
                pos[0] += workspace.getScrollOffsetX(cellLayout);
                pos[1] += workspace.getScrollOffsetY(cellLayout);
            }
        }
        
        dragRect.set(pos[0], pos[1], pos[0]+size[0], pos[1]+size[1]);
        
        return dragRect;
    }

    
    /**
     * Same as the overload above, but takes the page from the folder's screen number instead of a
     * blueprint view.
     */
    public Rect getDropRect(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo, Rect dragRect) {
        if (dragRect == null) {
            dragRect = new Rect();
        }
        
        int position = indexAt(x, y);
        
        int[] pos = Utilities.tempCoords;
        int[] size = Utilities.tempPosition;

        getItemLocation(position, pos, size);
        
        ExpandableFolderIcon folderIcon = (ExpandableFolderIcon) getParent();
        if (folderIcon != null) {
            UserFolderInfo folderInfo = folderIcon.folderInfo;
            
            CellLayout cellLayout = (CellLayout) launcher.getWorkspace().getChildAt(folderInfo.screen);
            
            if (cellLayout != null) {
                Workspace workspace = (Workspace) cellLayout.getParent();
                workspace.layoutDragViewOverCell(dragView, cellLayout);
                
                pos[0] += workspace.getScrollOffsetX(cellLayout);
                pos[1] += workspace.getScrollOffsetY(cellLayout);
            }
        }
        
        dragRect.set(pos[0], pos[1], pos[0]+size[0], pos[1]+size[1]);
        
        return dragRect;
    }
    
    /**
     * The ghost for the slot under the point, sized like that slot.
     */
    public Bitmap createDragBitmap(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo) {
        // Uses the shared dstRect as scratch; only its width and height are passed on.
        Rect r = getDropRect(source, x, y, xOffset, yOffset, dragView, dragInfo, Utilities.dstRect);
        return r == null ? null : createDragBitmap(source, x, y, xOffset, yOffset, dragView, dragInfo, r.width(), r.height());
    }

    /**
     * Returns a new bitmap owned by the caller, or null before the cells are measured. When w
     * equals cellWidth it renders a full cell with any lock badge; otherwise it scales the raw
     * icon, unfiltered, to w × h.
     */
    public Bitmap createDragBitmap(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo, int w, int h) {

        Bitmap bitmap = null;
        
        if (cellHeight > 0 && cellWidth > 0) {
            ShortcutInfo info = null;
            if (dragInfo instanceof ApplicationInfo) {
                // Applications are converted to a ShortcutInfo, so both kinds render the same way.
                info = ((ApplicationInfo) dragInfo).toShortcutInfo();
            }
            else {
                info = (ShortcutInfo) dragInfo;
            }
            
            if (w == cellWidth) {
                Paint p = paint;
                
                bitmap = Bitmap.createBitmap(cellWidth,
                        cellHeight,
                        Launcher.useLowQualityBitmaps
                        ? Bitmap.Config.ARGB_4444
                                : Bitmap.Config.ARGB_8888);
                
                Canvas c = new Canvas(bitmap);

                boolean showLocked = ((LauncherApplication) launcher.getApplication()).lockSettings.isLocked(info.intent.getComponent());
                drawIconInCell(c, info, 0, 0, cellWidth, cellHeight, p, false, showLocked);
            }
            else {
                Bitmap bm = info.getIcon(iconCache);
                bitmap = Bitmap.createScaledBitmap(bm, w, h, false);
            }
        }
        
        return bitmap;
    }

    /**
     * Same as createDragBitmap, except that the size comes from the CellLayout.LayoutParams stored
     * as the drag view's drag info. onDragExit sets that info just before calling this.
     */
    public Bitmap getDragBitmap(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo) {
        Bitmap bitmap = null;
        
        if (cellHeight > 0 && cellWidth > 0) {
            ShortcutInfo info = null;
            if (dragInfo instanceof ApplicationInfo) {
                info = ((ApplicationInfo) dragInfo).toShortcutInfo();
            }
            else {
                info = (ShortcutInfo) dragInfo;
            }
            
            CellLayout.LayoutParams lp = (CellLayout.LayoutParams) dragView.getDragInfo();
            int w = lp.width;
            int h = lp.height;
            
            if (w == cellWidth) {
                Paint p = paint;
                
                bitmap = Bitmap.createBitmap(cellWidth,
                        cellHeight,
                        Launcher.useLowQualityBitmaps
                        ? Bitmap.Config.ARGB_4444
                                : Bitmap.Config.ARGB_8888);
                
                Canvas c = new Canvas(bitmap);
                
                boolean showLocked = ((LauncherApplication) launcher.getApplication()).lockSettings.isLocked(info.intent.getComponent());
                drawIconInCell(c, info, 0, 0, cellWidth, cellHeight, p, false, showLocked);
            }
            else {
                Bitmap bm = info.getIcon(iconCache);
                bitmap = Bitmap.createScaledBitmap(bm, w, h, false);
            }
        }
        
        return bitmap;
    }

    /**
     * Aligns the drag view with the slot stored in its drag info. Returns a new empty View, or
     * null when there is no drag info.
     */
    @Override
    public View findDropView(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo) {

        View view = null;
        
        Object lp = dragView.getDragInfo();
        if (lp != null) {
            CellLayout.LayoutParams cellLp = (CellLayout.LayoutParams) lp;
            
            float scale = 1;
            
            // The workspace scale applies only when the folder icon sits on a CellLayout.
            if (launcher != null && getParent().getParent() instanceof CellLayout) {
                scale = launcher.getWorkspaceScale();
            }
            
            
            int l = cellLp.pixelX;
            int t = cellLp.pixelY;
            int[] p = Utilities.tempCoords;
            
            p[0] = l;
            p[1] = t;
            
            // mapPoint converts the slot's corner, in place, into the drag view's coordinate
            // space.
            dragView.mapPoint(p);
            
            int newX = p[0];
            int newY = p[1];
            
            // Centers the scaled drag image over the slot: a 100-pixel-wide image over a 60-pixel
            // slot at scale 1 gives (100 - 60) / 2 + 0.5 = 20.5, truncated to 20, so offX is newX
            // - 20.
            int offX = newX - (int) ((dragView.getScaledWidth() - cellLp.width * scale) / 2 + 0.5f);
            int offY = newY - (int) ((dragView.getScaledHeight() - cellLp.height * scale) / 2 + 0.5f);
            
            dragView.setTouchOffset(offX, offY);
            
            dragView.setEndScale(scale);
            
            Context context = getContext();
            view = new View(context);
        }
        
        return view;
    }
    
    /**
     * Adopts the dragged item and places it in items when none is tracked yet. It then scrolls by
     * mode, records the slot under the point in the drag info, and shows a ghost bitmap sized to
     * that slot.
     */
    @Override
    public void onDragExit(DragSource source, int x, int y, int xOffset,
            int yOffset, DragView dragView, Object dragInfo) {
        
        // Records the current positions before items changes, so moved items animate from their
        // previous slots.
        relayoutItems();
        
        final ShortcutInfo info = toShortcutInfo(dragInfo);
        
        if (draggedItem == null) {
            if (info == null) {
                return;
            }
            draggedItem = info;
            dragPosition = indexAt(x, y);
            // Example with a 2x2 grid and 5 items: a point over slot 1 inserts the item at 1,
            // while the placeholder slot 3 appends it, since columnCount 2 is not greater than 5.
            if (dragPosition != NONE
                    && (dragPosition != placeholderIndex || columnCount > items.size())) {
                insertItem(dragPosition, info);
            }
            else {
                addItem(info);
            }
        }
        
        final int position = indexAt(x, y);
        final int lastPosition = dragPosition;
        
        final int mode = getLayoutMode();
        
        if (mode == 0) {
            // In grid mode, the placeholder or empty space scrolls the overflow area toward its
            // end, and moving to a different ordinary slot scrolls it back to 0.
            if (position == placeholderIndex || position == NONE) {
                autoScrollForDrag();
            }
            
            if (position != lastPosition && position != placeholderIndex) {
                scrollAnimator.start();
                scrollStart = scrollOffset;
                scrollEnd = 0;
            }
        }
        else if (mode == 1) {
            autoScrollForDrag();
        }
        else if (mode == 2) {
            // Stack mode scrolls back for first-row slots and forward for lower slots or empty
            // space.
            if (position != lastPosition && position <= columnCount - 1) {
                scrollAnimator.start();
                scrollStart = scrollOffset;
                scrollEnd = 0;
            }
            
            if ((position != lastPosition && columnCount - 1 < position)
                    || position == NONE) {
                autoScrollForDrag();
            }
        }
        
        final Rect r = getDropRect(source, x, y, xOffset, yOffset, dragView, dragInfo, Utilities.dstRect);
        
        if (r == null) {
            dragView.setGhostBitmap(null, false);
            dragView.setDragInfo(null);
        }
        else {
            final int cellX = r.left;
            final int cellY = r.top;
            final int cellW = r.width();
            final int cellH = r.height();
            
            // The drag info must be set before getDragBitmap, which reads its width and height.
            CellLayout.LayoutParams lp = new CellLayout.LayoutParams(dragView.getLayoutParams());
            lp.pixelX = cellX;
            lp.pixelY = cellY;
            lp.width = cellW;
            lp.height = cellH;
            dragView.setDragInfo(lp);
            
            // Create new bitmap
            Bitmap b = getDragBitmap(source, x, y, xOffset, yOffset, dragView, dragInfo);
            if (b == null) {
                dragView.setGhostBitmap(null, false);
                dragView.setDragInfo(null);
            }
            else {
                dragView.setGhostBitmap(b, false);
                
                ExpandableFolderIcon folderIcon = (ExpandableFolderIcon) getParent();
                if (folderIcon != null) {
                    UserFolderInfo folderInfo = folderIcon.folderInfo;
                    int screen = folderInfo.screen;
                    if (screen >= 0) {
                        CellLayout mdragTargetLayout = (CellLayout) launcher.getWorkspace().getChildAt(screen);
                        
                        if (mdragTargetLayout != null ) {
                            Workspace workspace = (Workspace) mdragTargetLayout.getParent();
                            workspace.layoutDragViewOverCell(dragView, mdragTargetLayout);
                        }
                    }
                }
                // The ghost appears at the slot's top-left corner.
                dragView.showGhost(cellX, cellY, true);
                
                if (b != null) {
                    dragView.setDragBitmap(b);
                    b.recycle();
                }
                
                // Records whether the item ended up in the placeholder slot.
                pendingDrop = (dragPosition == placeholderIndex);
            }
        }
    }
    
    /**
     * Releases the dragged item from this view: it is removed from items and drawInfo and kept in
     * lastDraggedItem for onDropCompleted, and a scroll back to 0 is scheduled.
     */
    @Override
    public void onDrop(DragSource source, int x, int y, int xOffset,
            int yOffset, DragView dragView, Object dragInfo) {

        // Records positions before the item leaves the list, so the rest animate into the gap.
        relayoutItems();
        
        if (draggedItem != null) {
            final ShortcutInfo info = toShortcutInfo(draggedItem);
            
            items.remove(info);
            drawInfo.removeSecondRect(info);
            drawInfo.removeRect(info);
            
            dragPosition = NONE;
            
            lastDraggedItem = draggedItem;
            draggedItem = null;
            
            // The scroll back to 0 runs 300 ms later; the auto-scroll helpers remove it if a new
            // drag scroll starts in the meantime.
            postDelayed(resetScrollRunnable, 300);
            
            dragView.setGhostBitmap(null, true);
            
            invalidate();
            
            pendingDrop = false;
        }
    }
    
    /**
     * Animates scrollOffset from wherever it is back to 0.
     */
    Runnable resetScrollRunnable = new Runnable() {
        @Override
        public void run() {
            scrollAnimator.start();
            scrollStart = scrollOffset;
            scrollEnd = 0;
        }
    };
    
    /**
     * Runs on each drag move while an item is tracked. When the slot under the point changes, it
     * moves the item there in items; it then updates scrolling, rebuilds the ghost for a new slot
     * and moves the ghost to the slot's corner.
     */
    @Override
    public void onDragOver(DragSource source, int x, int y, int xOffset,
            int yOffset, DragView dragView, Object dragInfo) {

        if (draggedItem != null) {
            final ShortcutInfo item = (ShortcutInfo) draggedItem;
            
            final int position = indexAt(x, y);
            final int lastPosition = dragPosition;
            
            hoverPosition = position;
            
            // Read before dragPosition changes, so it reflects where the item sat on the previous
            // move. The ghost animates its move only if that was not the placeholder.
            boolean isPendingDrop = dragPosition == placeholderIndex;
            if (position != lastPosition) {
                // Records the positions first: the layout methods store slots for the current
                // order, so after the reorder below each shifted item animates from its old place.
                relayoutItems();
                
                items.remove(item);
                // Example with a 2x2 grid and 6 items: after the removal 5 remain. Position 1
                // inserts at 1, while position 3 is the placeholder and 4 > 5 fails, so the item
                // is appended to the overflow area.
                if (position < items.size() && position >= 0 && (position != placeholderIndex || rowCount * columnCount > items.size())) {
                    insertItem(position, item);
                }
                else {
                    addItem(item);
                }

                dragPosition = position;
                
                invalidate();
            }
            
            Rect r = getDropRect(source, x, y, xOffset, yOffset, dragView, dragInfo, Utilities.dstRect);
            
            if (r == null) {
                dragView.setGhostBitmap(null, false);
                dragView.setDragInfo(null);
            }
            else {
                final int cellX = r.left;
                final int cellY = r.top;
                final int cellW = r.width();
                final int cellH = r.height();
                
                final int mode = getLayoutMode();
                if (mode == 0) {
                    if (position == placeholderIndex || position == NONE) {
                        // Auto-scroll starts only from a paused animator, so repeated moves over
                        // the placeholder do not restart a scroll already running.
                        if (scrollAnimator.isPaused()) {
                            autoScrollForDrag();
                        }
                    }
                    
                    if (position != lastPosition && position != placeholderIndex) {
                        scrollAnimator.start();
                        scrollStart = scrollOffset;
                        scrollEnd = 0;
                    }
                }
                else if (mode == 1) {
                    autoScrollForDrag();
                }
                else if (mode == 2) {
                    if (position != lastPosition && position <= columnCount - 1) {
                        scrollAnimator.start();
                        scrollStart = scrollOffset;
                        scrollEnd = 0;
                    }
                    
                    if (((position != lastPosition && columnCount - 1 < position)
                            || position == NONE) && scrollAnimator.isPaused()) {
                        autoScrollForDrag();
                    }
                }
                
                // A new ghost bitmap, sized to the slot, is built only when the slot has changed.
                if (position != lastPosition) {
                    Bitmap b = createDragBitmap(source, x, y, xOffset, yOffset, dragView, dragInfo, cellW, cellH);
                    if (b == null) {
                        dragView.setGhostBitmap(null, false);
                        dragView.setDragInfo(null);
                        // Without a bitmap, the ghost and drag info are cleared and the rest of
                        // the move is skipped.
                        return;
                    }
                    
                    dragView.setGhostBitmap(b, false);
                    
                    dragView.showGhost(cellX, cellY, true);
                    
                    if (b != null) {
                        dragView.setDragBitmap(b);
                        b.recycle();
                    }
                }
                
                // Records the slot for findDropView and getDragBitmap.
                CellLayout.LayoutParams lp = new CellLayout.LayoutParams(dragView.getLayoutParams());
                lp.pixelX = cellX;
                lp.pixelY = cellY;
                lp.width = cellW;
                lp.height = cellH;
                dragView.setDragInfo(lp);
                
                ExpandableFolderIcon folderIcon = (ExpandableFolderIcon) getParent();
                if (folderIcon != null) {
                    UserFolderInfo folderInfo = folderIcon.folderInfo;
                    int screen = folderInfo.screen;
                    if (screen >= 0) {
                        CellLayout mdragTargetLayout = (CellLayout) launcher.getWorkspace().getChildAt(screen);
                        
                        if (mdragTargetLayout != null ) {
                            Workspace workspace = (Workspace) mdragTargetLayout.getParent();
                            workspace.layoutDragViewOverCell(dragView, mdragTargetLayout);
                        }
                    }
                }
                
                dragView.moveGhostTo(cellX, cellY, !isPendingDrop);
                
                invalidate();
                
                pendingDrop = isPendingDrop;
            }
        }
    }

    /**
     * Takes the entering item as the dragged item and places it at the slot under the point. The
     * folder's membership and order are written to the database right away, before any drop.
     */
    @Override
    public void onDragEnter(DragSource source, int x, int y, int xOffset,
            int yOffset, DragView dragView, Object dragInfo) {
        // draggedItem first holds the raw payload; just below, it is replaced by the ShortcutInfo
        // form.
        draggedItem = dragInfo;
        
        final int position = indexAt(x, y);
        
        ShortcutInfo info;
        if (dragInfo instanceof ApplicationInfo) {
            info = ((ApplicationInfo) dragInfo).toShortcutInfo();
        }
        else {
            info = (ShortcutInfo) dragInfo;
        }
        draggedItem = info;
        
        // Removing first keeps the item from appearing twice; the insert condition matches the one
        // in onDragOver.
        items.remove(draggedItem);
        if (position < items.size() && position >= 0 && (position != placeholderIndex || rowCount * columnCount > items.size())) {
            insertItem(position, info);
        }
        else {
            addItem(info);
        }
        
        final UserFolderInfo folderInfo = ((ExpandableFolderIcon) getParent()).folderInfo;
        // A shortcut coming from outside ExpandableFolderGridView only changes container.
        // Applications, and items from ExpandableFolderGridView, go through
        // addOrMoveItem with the folder id as container.
        if (!(dragInfo instanceof ApplicationInfo) && !(source instanceof ExpandableFolderGridView)) {
            info.container = folderInfo.itemId;
            launcher.updateItemInDatabase((ItemInfo) info);
        }
        else {
            LauncherModel.addOrMoveItem(launcher, info, folderInfo.itemId, 0, 0, 0);
        }
        // Called after the insert, so the folder and LauncherModel both see the new order.
        folderInfo.reindexItems();
        LauncherModel.reassignFolderItems(launcher, folderInfo);
        
        // When the drag view is removed, this callback clears draggedItem.
        dragView.setRemoveCallback(removeCallback);
    }

    @Override
    public void onDragEnd() {
        // Do nothing.
    }
    
    /**
     * Called on this view as the drag source after a drop. A failed drop stops the controller from
     * accepting and restores the item; a successful drop elsewhere removes the item from this
     * folder and stores that change.
     */
    @Override
    public void onDropCompleted(View target, DragView dragView, boolean success) {
        if (!success) {
            dragController.setAccepting(false);
            
            final ExpandableFolderIcon folderIcon = (ExpandableFolderIcon) getParent();
            
            // put the item back where it was taken from
            if (lastDraggedItem != null && !items.contains(lastDraggedItem)) {
                ShortcutInfo si = (ShortcutInfo) lastDraggedItem; 
                
                // insertItem appends when the saved position is out of range.
                insertItem(si.position, si);
                
                UserFolderInfo folderInfo = folderIcon.folderInfo;
                folderInfo.reindexItems();
            }
            folderIcon.onExpandedChanged(true);
            lastDraggedItem = null;
            draggedItem = null;
            dragPosition = NONE;
            
            postInvalidate();
        }
        else {
            // A drop onto the folder icon itself leaves items as they are. With any other target,
            // a still-tracked item is removed, and the folder is reindexed and reassigned.
            if (draggedItem != null && target != getParent()) {
                final ExpandableFolderIcon folderIcon = (ExpandableFolderIcon) getParent();
                final UserFolderInfo folderInfo = folderIcon.folderInfo;
                
                items.remove(draggedItem);
                folderInfo.reindexItems();
                LauncherModel.reassignFolderItems(launcher, folderInfo);
            }
            
            // The item's animation rectangles are dropped on every successful drop, wherever it
            // landed.
            drawInfo.removeSecondRect(draggedItem);
            drawInfo.removeRect(draggedItem);
            
            dragPosition = NONE;
            
            invalidate();
        }
    }
    
    public void setLauncher(Launcher launcher) {
        this.launcher = launcher;
    }

    /**
     * Takes rows first. The last cell becomes both lastVisibleIndex and placeholderIndex: 2 rows
     * and 3 columns give 5.
     */
    public void setGridSize(int rowCount, int columnCount) {
        this.columnCount = columnCount;
        this.rowCount = rowCount;
        
        lastVisibleIndex = this.columnCount * this.rowCount - 1;
        placeholderIndex = lastVisibleIndex;
    }

    @Override
    public void cancelLongPress() {
        super.cancelLongPress();

        cancelLongPressCheck();
    }
    
    /**
     * Converts applications with toShortcutInfo and passes shortcuts through; anything else gives
     * null.
     */
    private ShortcutInfo toShortcutInfo(Object obj) {
        if (obj instanceof ApplicationInfo) {
            return ((ApplicationInfo) obj).toShortcutInfo();
        } else if (obj instanceof ShortcutInfo) {
            return (ShortcutInfo) obj;
        } else {
            return null;
        }
    }

    // 0: grid, 1: list, 2: stack, -1 when not attached to a folder icon
    private int getLayoutMode() {
        ExpandableFolderIcon icon = (ExpandableFolderIcon) getParent();
        return icon != null ? icon.folderInfo.folderMode : -1;
    }
    
    /**
     * Appends, since insertItem treats -1 as out of range.
     */
    public void addItem(ShortcutInfo info) {
        insertItem(-1, info);
    }

    /**
     * Appends when position is negative or past the end; otherwise inserts and shifts later items.
     * With 3 items, position 3 adds at the end through add(3, info) and position 4 appends. A null
     * list is left untouched.
     */
    public void insertItem(int position, ShortcutInfo info) {
        if (items != null) {
            int count = items.size();
            if (position < 0 || position > count) {
                items.add(info);
            } else {
                items.add(position, info);
            }
        }
    }

    /**
     * Maps the animation ratio linearly: scrollStart 0, scrollEnd 120 and ratio 0.25 give a
     * scrollOffset of 30. At the end it snaps to scrollEnd exactly.
     */
    private SimpleAnimator.AnimatorListener animatorListener = new SimpleAnimator.AnimatorListener() {
        
        @Override
        public void onAnimationUpdate(float ratio) {
            scrollOffset = scrollStart + (int) ((scrollEnd - scrollStart) * ratio);
            
            invalidate();
        }
        
        @Override
        public void onAnimationStart() {
        }
        
        @Override
        public void onAnimationEnd() {
            scrollOffset = scrollEnd;
            
            invalidate();
        }
    };
    
    /**
     * Also invalidates the workspace while its scale is below 1, so changes show on the
     * scaled-down workspace too.
     */
    @Override
    public void invalidate() {
        super.invalidate();
        
        if (launcher != null && launcher.getWorkspaceScale() < 1) {
            Workspace workspace = launcher.getWorkspace();
            workspace.invalidate();
        }
    }

    DragView$RemoveCallback removeCallback = new DragView$RemoveCallback() {
        @Override
        public void onRemoved() {
            draggedItem = null;
        }
    };

    /**
     * Sets the bounds to the full view size; updateCellSize replaces them with the content size on
     * the next measure or layout.
     */
    public void setFolderBackground(Drawable folderBackground) {
        this.folderBackground = folderBackground;
        this.folderBackground.setBounds(0, 0, getWidth(), getHeight());
    }

    public void setDrawingEnabled(boolean drawingEnabled) {
        this.drawingEnabled = drawingEnabled;
    }
}
