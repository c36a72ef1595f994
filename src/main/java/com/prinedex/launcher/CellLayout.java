/*
 * Lays out launcher items on a fixed grid of countX by countY cells and turns cell positions and
 * spans into pixels from the measured gaps and padding. A boolean occupancy grid indexed [x][y] is
 * updated as children are added, removed, moved or resized, and is rebuilt from the children when
 * a search needs fresh data. A touch down records the touched child or empty cell as the view's
 * tag, and the vacant rectangles around it are computed only when that tag is read. While
 * dragging, occupied and vacant regions are built and drawn as an overlay, and resize frames plus
 * candidate spans drive item resizing. Moves are animated in onLayout through each child's
 * CellAnimator and the shared drop indicator, and a scale transform is applied when drawing and
 * undone on touch coordinates.
 */
package com.prinedex.launcher;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.RegionIterator;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.ContextMenu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import com.prinedex.tiffany.widget.TransformHelper;
import com.prinedex.tiffany.widget.TransformState;
import com.prinedex.tiffany.widget.Transformable;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.TreeSet;

import mobi.intuitit.android.widget.WidgetCellLayout;

/**
 * Implements Transformable by delegating every call to zoomHelper. The grid size is copied from
 * Launcher.cellCountX and cellCountY once, in the constructor, so this layout keeps that size for
 * its lifetime.
 */
public class CellLayout extends WidgetCellLayout implements Transformable {

    /**
     * Read only by onDraw: the highlight drawable is painted only when this equals 2, so the
     * default of 1 paints nothing even while highlighted.
     */
    static int debugDrawMode = 1;
    /**
     * Static, so it switches the drag overlay for every CellLayout at once; it gates both the
     * region building in computeDropRegions and the overlay drawing in onDraw.
     */
    static boolean occupancyOverlayEnabled = true;
    /**
     * Length in milliseconds of the fade-in of the resize guides drawn by onDraw. The move
     * animation in onLayout uses its own 500 ms.
     */
    private static int animationDuration = 300;

    /**
     * Scratch rectangle shared by onInterceptTouchEvent and onLayout for child hit rects, and by
     * markExpandableSpans as a running interval. Its contents are not meaningful between calls.
     */
    private final Rect hitRect = new Rect();
    /**
     * The one CellInfo reused for every touch. It is filled on ACTION_DOWN and reset on ACTION_UP,
     * then set as the view tag, so any reference handed out through getTag changes with the next
     * touch.
     */
    private final CellInfo touchCellInfo = new CellInfo();
    /**
     * Holds the x, y pair that dispatchTouchEvent maps through the inverse transform.
     */
    float[] touchPoint = new float[2];
    /**
     * Shared integer pair used by pixelToCell callers, findNearestVacantCell, the screen location
     * lookup in onLayout and resizeTo. Each use overwrites the last.
     */
    int[] tempCell = new int[2];
    private RectF tempRectF = new RectF();

    private RectF dropRect = new RectF();
    /**
     * Set in onMeasure when the height is greater than the width. When true, the top and left
     * padding values swap roles, and so do bottom and right, in every pixel conversion.
     */
    private boolean landscape;
    /**
     * Horizontal and vertical space between cells. onMeasure derives these by spreading the
     * leftover size over count + 1 gaps.
     */
    private int widthGap;
    private int heightGap;
    /**
     * True after a touch down landed on an empty cell. It tells getCellInfo that the vacant cell
     * list still has to be computed for that cell.
     */
    private boolean vacantDirty;
    /**
     * Whether the last touch down hit an auto-sized child. It is reported by isTouchOnChild.
     */
    private boolean touchOnChild = false;

    private boolean highlighted = false;
    /**
     * True between computeDropRegions and clearDropRegions or placeView. onDraw draws the
     * occupancy overlay and highlight only while it is set.
     */
    private boolean dragActive = false;
    /**
     * Union of pixel rectangles of occupied and of vacant cells, built by computeDropRegions. Both
     * are only added to there and are emptied by clearDropRegions.
     */
    private Region occupiedRegion = new Region();
    private Region vacantRegion = new Region();
    private Rect scratchRect = new Rect();

    private Rect highlightRect;
    private View activeView;
    /**
     * Union of the pixel bounds of every candidate in resizeCells. While it is non-empty, onDraw
     * paints the resize guides and isInResizeRegion can report hits.
     */
    private Region resizeRegion = new Region();
    /**
     * Output buffer for computeExpansion, holding the free extent to the left, up, right and down,
     * in that order.
     */
    private int[] expandability = new int[4];
    /**
     * ResizeCellInfo candidates gathered by updateResizeCells. Calls with directions add to this
     * list without clearing it, so several directions can be combined.
     */
    private ArrayList resizeCells = new ArrayList();
    /**
     * View whose candidates were last computed. resizeTo changes this view's LayoutParams.
     */
    private View resizeView;
    /**
     * Start time of the resize guide fade. 0 means start it on the next draw, a positive value
     * means fading, and -1 means the fade has finished.
     */
    private long animStartTime = 0;
    /**
     * Drag source set through setDragInfo. Its view is left out of occupancy and its spans size
     * the drop test in computeDropRegions.
     */
    private CellInfo dragInfo;
    /**
     * Set when ACTION_DOWN lands on a resize frame handle. After onInterceptTouchEvent returns
     * true, the rest of the gesture goes straight to onTouchEvent, so the flag set on down stays
     * valid for it.
     */
    private boolean resizeTouched;

    private TransformHelper zoomHelper = new TransformHelper(this);

    private Drawable highlightDrawable = getResources().getDrawable(
            R.drawable.desktop_cell);
    private Paint shadowPaint = new Paint();
    /**
     * Fill colour for occupied cell rectangles in the drag overlay.
     */
    private Paint occupiedPaint;

    // [Folder]
    private Paint outlinePaint;
    /**
     * Pixel stroke width of the vacant outline. computeDropRegions uses half of it to pull vacant
     * cell edges inside the view so the stroke is not clipped.
     */
    private int strokeWidth;
    /**
     * Boundary path of vacantRegion, rebuilt in computeDropRegions and stroked in onDraw.
     */
    private Path outlinePath;

    /**
     * Boundary path of resizeRegion, filled in onDraw with the handle paint.
     */
    private Path resizePath;
    private int cellWidth;
    private int cellHeight;
    private int paddingLeft;
    private int paddingRight;
    private int paddingTop;
    private int paddingBottom;
    private int countX;
    private int countY;
    /**
     * Occupancy indexed [x][y]. Most paths maintain it cell by cell through fillCells, but
     * computeOccupancy and computeVacantCells overwrite the whole array.
     */
    boolean occupied[][];
    /**
     * Separate scratch grid for drop and resize computations, so they can mark extra cells or
     * leave a view out without disturbing occupied.
     */
    boolean occupiedForResize[][];
    /**
     * Receives the drop command that onLayout sends after a view is placed.
     */
    private final WallpaperManager wallpaperManager;
    ItemResizer itemResizer;
    /**
     * One translucent rectangle shared by all children. Its bounds follow a moving child during
     * the animation, and drawChild clips and offsets the child to those bounds.
     */
    Drawable dropIndicator; // [AR]
    private Paint handlePaint; // [AR]
    private Paint resizeBorderPaint; // [AR]

    /**
     * Returns getCellInfo rather than the stored tag, so anyone reading the tag gets the vacant
     * cells filled in when the last touch hit an empty cell.
     */
    @Override
    public Object getTag() {
        return getCellInfo();
    }

    /**
     * Cell size and padding come from the styled attributes, and each falls back to 10 pixels when
     * absent. The occupancy arrays are sized here from Launcher's grid counts.
     */
    public CellLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        shadowPaint.setAlpha(64);

        occupiedPaint = new Paint();
        occupiedPaint.setColor(0x80202020);

        outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        outlinePaint.setStyle(Paint.Style.STROKE);
        strokeWidth = getResources().getDimensionPixelSize(
                R.dimen.folder_cell_stroke_width);
        outlinePaint.setStrokeWidth(strokeWidth);
        outlinePaint.setPathEffect(new CornerPathEffect(5f));
        outlinePath = new Path();
        resizePath = new Path();

        // Needed because a ViewGroup skips onDraw by default, and the drag and resize overlays are
        // drawn there.
        setWillNotDraw(false);

        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.multiAttrIdsSecond, defStyle, 0);

        cellWidth = a.getDimensionPixelSize(
                R.styleable.CellLayout_cellWidth, 10);
        cellHeight = a.getDimensionPixelSize(
                R.styleable.CellLayout_cellHeight, 10);

        paddingLeft = a.getDimensionPixelSize(
                R.styleable.CellLayout_paddingLeft, 10);
        paddingRight = a
                .getDimensionPixelSize(R.styleable.CellLayout_paddingRight, 10);
        paddingTop = a.getDimensionPixelSize(R.styleable.CellLayout_paddingTop,
                10);
        paddingBottom = a.getDimensionPixelSize(
                R.styleable.CellLayout_paddingBottom, 10);

        a.recycle();
        setAlwaysDrawnWithCacheEnabled(false);

        // The counts are copied once, so a later change to Launcher's counts does not resize this
        // grid or its arrays.
        countX = Launcher.cellCountX;
        countY = Launcher.cellCountY;

        if (this.occupied == null) {
            occupied = new boolean[countX][countY];
            occupiedForResize = new boolean[countX][countY];
        }

        wallpaperManager = WallpaperManager.getInstance(getContext());

        itemResizer = new ItemResizer();

        // [AR]
        dropIndicator = new PaintDrawable(0x80ffffff);
        handlePaint = new Paint();
        handlePaint.setColor(0xffffffff);
        resizeBorderPaint = new Paint();
        resizeBorderPaint.setStyle(Paint.Style.STROKE);
        resizeBorderPaint.setStrokeWidth(2);
        resizeBorderPaint.setColor(0xffffffff);
    }

    public CellLayout(Context context) {
        this(context, null);
    }

    public CellLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Does nothing below API level 14. Otherwise it switches every current child between a
     * hardware layer and no layer; children added later are not touched.
     */
    public void enableHardwareLayers(boolean hwlayer) {
        if (Build.VERSION.SDK_INT < 14)
            return;
        int children = this.getChildCount();
        for (int i = 0; i < children; ++i) {
            View c = this.getChildAt(i);
            // Switch each child between a hardware layer and no layer
            c.setLayerType(hwlayer ? View.LAYER_TYPE_HARDWARE
                    : View.LAYER_TYPE_NONE, null);
        }

    }

    /**
     * Maps touch coordinates through the inverse of the zoom transform before dispatch. Child hit
     * tests, cell lookups and resize handling then work in untransformed layout space. The event
     * itself is changed in place.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        Matrix m = getInverseTransformMatrix();
        if (m != null) {
            float[] p = touchPoint;
            p[0] = ev.getX();
            p[1] = ev.getY();
            m.mapPoints(p);
            ev.setLocation(p[0], p[1]);
        }

        return super.dispatchTouchEvent(ev);
    }

    /**
     * The transform is applied to the canvas before anything is drawn, so onDraw overlays and
     * children are scaled together.
     */
    @Override
    public void draw(Canvas canvas) {
        if (zoomHelper != null) {
            zoomHelper.applyTransform(canvas);
        }
        super.draw(canvas);
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    public void cancelLongPress() {
        super.cancelLongPress();

        // Cancel long press for all children
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            child.cancelLongPress();
        }
    }

    int getCountX() {
        return countX;
    }

    int getCountY() {
        return countY;
    }

    /**
     * Flags the child for a cell-based id in the next onMeasure. Cells are claimed only after
     * super.addView, because occupyCells ignores views whose parent is not this layout. Folder,
     * dim-layer and menu-folder overlays do not claim cells.
     */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        ((LayoutParams) params).needsIdAssign = true;
        super.addView(child, index, params);
        if (!(child instanceof Folder) && !(child instanceof FolderDimLayer)
                && !(child instanceof MenuFolder)) {
            occupyCells(child);
        }
    }

    @Override
    public void requestChildFocus(View child, View focused) {
        super.requestChildFocus(child, focused);
        if (child != null) {
            // Utilities.srcRect is a shared scratch rectangle, so its value is only valid right
            // after getDrawingRect.
            Rect r = Utilities.srcRect;
            child.getDrawingRect(r);
            requestRectangleOnScreen(r);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Records this layout's index in its parent. computeVacantCells later copies it into each
        // CellInfo it returns.
        touchCellInfo.childIndex = ((ViewGroup) getParent())
                .indexOfChild(CellLayout.this);
    }

    /**
     * On ACTION_DOWN, records in touchCellInfo either the topmost auto-sized child under the
     * finger or the empty cell there. On ACTION_UP it resets it, and either way sets it as the
     * tag. It intercepts the gesture only when the down event starts a resize on a frame.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        CellInfo lastTouchCell = touchCellInfo;

        // Cleared on every event, so only a down that starts a resize leaves it set.
        resizeTouched = false;
        if (action == MotionEvent.ACTION_DOWN) {
            Rect frame = hitRect;
            // Adds the scroll offset so the point is in the same content coordinates as the
            // children's hit rects.
            final int x = (int) ev.getX() + mScrollX;
            final int y = (int) ev.getY() + mScrollY;
            final int count = getChildCount();
            boolean found = false;
            // Walks children from last to first, so the child drawn on top wins when hit rects
            // overlap.
            for (int i = count - 1; i >= 0; i--) {
                final View child = getChildAt(i);
                LayoutParams lp = (LayoutParams) child.getLayoutParams();
                // A child that is running an animation counts as touchable even when not visible.
                boolean visible = child.getVisibility() == View.VISIBLE
                        || child.getAnimation() != null;

                // Views with autoSize false, such as resize frames, are skipped, so they never
                // become the touched cell.
                if (visible && lp.autoSize) {
                    child.getHitRect(frame);

                    if (frame.contains(x, y)) {
                        lastTouchCell.view = child;
                        lastTouchCell.cellX = lp.cellX;
                        lastTouchCell.cellY = lp.cellY;
                        lastTouchCell.spanX = lp.spanX;
                        lastTouchCell.spanY = lp.spanY;
                        lastTouchCell.valid = true;
                        vacantDirty = false;

                        found = true;

                        break;
                    }
                }
            }
            touchOnChild = found;

            // Nothing was hit. pixelToCell clamps the point onto the grid, the occupancy is
            // refreshed from the children, and the result is a single cell that is valid only when
            // it is free.
            if (!found) {
                int cellXY[] = tempCell;
                pixelToCell(x, y, cellXY);

                final int cX = getCountX();
                final int cY = getCountY();
                final boolean[][] cTaken = this.occupied;
                computeOccupancy(cX, cY, cTaken, null);

                lastTouchCell.view = null;
                lastTouchCell.cellX = cellXY[0];
                lastTouchCell.cellY = cellXY[1];
                lastTouchCell.spanX = 1;
                lastTouchCell.spanY = 1;
                lastTouchCell.valid = cellXY[0] >= 0
                        && cellXY[1] >= 0
                        && cellXY[0] < cX
                        && cellXY[1] < cY
                        && !cTaken[cellXY[0]][cellXY[1]];

                // Defers the vacant rectangle search until getCellInfo is called, because most
                // touches never read it.
                vacantDirty = true;
            }

            setTag(lastTouchCell);
        } else if (action == MotionEvent.ACTION_UP) {
            // On release the cell info becomes an invalid placeholder at (-1, -1) with zero span.
            lastTouchCell.view = null;
            lastTouchCell.cellX = -1;
            lastTouchCell.cellY = -1;
            lastTouchCell.spanX = 0;
            lastTouchCell.spanY = 0;
            lastTouchCell.valid = false;
            vacantDirty = false;

            setTag(lastTouchCell);
        }

        // Checked for every action, but only ACTION_DOWN can start a resize.
        if (itemResizer.isResizeStart(ev)) {
            requestDisallowInterceptTouchEvent(true);
            resizeTouched = true;
            return true;
        }

        return false;
    }

    /**
     * While a resize gesture is active, each event goes to the resizer first. Events it does not
     * consume fall through to normal view handling.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (resizeTouched) {
            if (itemResizer.handleResizeTouch(ev)) {
                return true;
            }
        }
        return super.onTouchEvent(ev);
    }

    /**
     * When the last touch hit a free cell and the list is still stale, it rebuilds occupancy from
     * the children and fills the vacant cells around the touched cell. Clearing the flag makes
     * repeated calls reuse that result.
     */
    public CellInfo getCellInfo() {
        CellInfo info = (CellInfo) super.getTag();

        if (vacantDirty && info.valid) {
            final int cX = getCountX();
            final int cY = getCountY();
            final boolean[][] cTaken = this.occupied;
            computeOccupancy(cX, cY, cTaken, null);

            findVacantCells(info, info.cellX, info.cellY, cX, cY, cTaken);
            vacantDirty = false;
        }

        return info;
    }

    public CellInfo getTouchCellInfo() {
        return touchCellInfo;
    }

    /**
     * Resets the span maxima to Integer.MIN_VALUE, which means none found, and returns the old
     * vacant cells to the pool. If the start cell is taken, the set stays empty. Otherwise it
     * searches from that single cell and logs how long it took.
     */
    static void findVacantCells(CellInfo info, int x, int y, int countX,
            int countY, boolean occupied[][]) {
        long t1 = System.currentTimeMillis();
        info.maxSpanX = Integer.MIN_VALUE;
        info.spanYForMaxX = Integer.MIN_VALUE;
        info.maxSpanY = Integer.MIN_VALUE;
        info.spanXForMaxY = Integer.MIN_VALUE;

        info.clearVacantCells();

        if (occupied[x][y])
            return;
        info.searchRect.set(x, y, x, y);
        collectVacantCellsFrom(info.searchRect, countX, countY, occupied, info);

        long t2 = System.currentTimeMillis();
        Log.d("CellLayout", "CellLayout : find VacantCells : "
                + (t2 - t1) + " ms");
    }

    /**
     * Lists every free rectangle on the grid. For each free top-left cell (x, y), the scan grows
     * the rectangle column by column to the right. maxY shrinks to the first occupied row met, so
     * later columns cannot reach below it. In an empty 2x2 grid, origin (0,0) yields 1x1, 1x2, 2x1
     * and 2x2. right and bottom hold inclusive cell indices here.
     */
    private static void collectVacantCells(int countX, int countY,
            boolean[][] occupied, CellInfo info) {
        int x = 0;
        int y = 0;
        Rect current = new Rect(x, y, x + 1, y + 1);

        for (x = 0; x < countX; x++) {
            current.left = x;
            for (y = 0; y < countY; y++) {
                if (occupied[x][y])
                    continue;
                current.top = y;
                int maxY = countY;
                for (int x1 = x; x1 < countX; x1++) {
                    for (int y1 = y; y1 < maxY; y1++) {
                        if (occupied[x1][y1]) {
                            // Lowering the limit ends this column and caps every later column,
                            // keeping each added rectangle free of occupied cells.
                            maxY = y1;
                        } else {
                            current.right = x1;
                            current.bottom = y1;
                            addVacantCell(current, info);
                        }
                    }
                }
            }
        }
    }

    /**
     * Same scan as collectVacantCells, but from each origin nothing is added until the inner scan
     * reaches searchRect's top-left cell. Every free rectangle whose bottom-right corner comes at
     * or after that cell in column order is then added. In an empty 3x3 grid with the touch at
     * (1,1), origin (0,0) gives 2x2, 2x3, 3x1, 3x2 and 3x3.
     */
    private static void collectVacantCellsFrom(Rect searchRect, int countX,
            int countY, boolean[][] occupied, CellInfo info) {
        int x = 0;
        int y = 0;
        Rect current = new Rect(x, y, x + 1, y + 1);

        for (x = 0; x < countX; x++) {
            current.left = x;
            for (y = 0; y < countY; y++) {
                if (occupied[x][y])
                    continue;
                current.top = y;
                boolean searchRectFound = false;
                int maxY = countY;
                for (int x1 = x; x1 < countX; x1++) {
                    for (int y1 = y; y1 < maxY; y1++) {
                        if (occupied[x1][y1]) {
                            maxY = y1;
                        } else if (searchRectFound) {
                            current.right = x1;
                            current.bottom = y1;
                            addVacantCell(current, info);
                        } else if (searchRect.left == x1 && searchRect.top == y1) {
                            current.right = x1;
                            current.bottom = y1;
                            addVacantCell(current, info);
                            searchRectFound = true;
                        }
                    }
                }
            }
        }
    }

    /**
     * Turns the inclusive corners into spans, so left 1 and right 2 give spanX 2. It also updates
     * the maxima; the strict comparison keeps the first rectangle found at each maximum.
     */
    private static void addVacantCell(Rect current, CellInfo info) {
        // Pooled objects keep old field values, so all four fields are overwritten below.
        CellInfo.VacantCell cell = CellInfo.VacantCell.obtain();
        cell.cellX = current.left;
        cell.cellY = current.top;
        cell.spanX = current.right - current.left + 1;
        cell.spanY = current.bottom - current.top + 1;
        if (cell.spanX > info.maxSpanX) {
            info.maxSpanX = cell.spanX;
            info.spanYForMaxX = cell.spanY;
        }
        if (cell.spanY > info.maxSpanY) {
            info.maxSpanY = cell.spanY;
            info.spanXForMaxY = cell.spanX;
        }
        info.vacantCells.add(cell);
    }

    /**
     * Checks the inclusive range top through bottom in column x. An empty range, where top is
     * greater than bottom, counts as vacant.
     */
    private static boolean isColumnVacant(int x, int top, int bottom,
            boolean[][] occupied) {
        boolean isVacant = true;
        for (int y = top; y <= bottom; y++) {
            if (occupied[x][y]) {
                isVacant = false;
                break;
            }
        }
        return isVacant;
    }

    /**
     * Row version of isColumnVacant, checking inclusive left through right in row y.
     */
    private static boolean isRowVacant(int y, int left, int right,
            boolean[][] occupied) {
        boolean isVacant = true;
        for (int x = left; x <= right; x++) {
            if (occupied[x][y]) {
                isVacant = false;
                break;
            }
        }
        return isVacant;
    }

    /**
     * Builds a CellInfo listing every free rectangle on the grid. Occupancy comes either from the
     * flat row-major array passed in or from the children, minus ignoreView. In both cases
     * this.occupied is overwritten.
     */
    CellInfo computeVacantCells(boolean[] occupied, View ignoreView) {
        final int cX = getCountX();
        final int cY = getCountY();
        final boolean[][] cTaken = this.occupied;
        if (occupied != null) {
            // use pass occupied data to compute vacant cells
            for (int y = 0; y < cY; y++) {
                for (int x = 0; x < cX; x++) {
                    // The flat layout is row-major, so with 4 columns the cell (1,2) is read from
                    // index 2*4+1 = 9.
                    cTaken[x][y] = occupied[y * cX + x];
                }
            }
        } else {
            // occupancy is not passed, compute it now
            computeOccupancy(cX, cY, cTaken, ignoreView);
        }

        CellInfo info = new CellInfo();
        // The comparator measures distance from this CellInfo's own cell. Setting it to (-1, -1)
        // before collecting sorts the results by distance from just outside the top-left corner.
        info.cellX = -1;
        info.cellY = -1;
        info.spanY = 0;
        info.spanX = 0;
        info.maxSpanX = Integer.MIN_VALUE;
        info.spanYForMaxX = Integer.MIN_VALUE;
        info.maxSpanY = Integer.MIN_VALUE;
        info.spanXForMaxY = Integer.MIN_VALUE;
        info.childIndex = touchCellInfo.childIndex;

        Rect searchRect = info.searchRect;

        long t1 = System.currentTimeMillis();
        collectVacantCells(cX, cY, cTaken, info);
        long t2 = System.currentTimeMillis();
        Log.d("CellLayout", "CellLayout : find VacantCells : "
                + (t2 - t1) + " ms");

        // The result is usable only if at least one free rectangle exists.
        info.valid = info.vacantCells.size() > 0;

        return info;
    }

    /**
     * Maps a pixel to the cell whose slot contains it, clamped onto the grid, so points outside
     * the grid give the nearest edge cell. With left padding 10, gap 8 and cell width 80, x = 100
     * gives (100-10-4)/88 = 0 and x = 110 gives 96/88 = 1.
     */
    void pixelToCell(int x, int y, int[] cellXY) {
        final boolean isLandscape = this.landscape;

        // In landscape the stored top padding acts as the left padding and the left padding as the
        // top.
        final int paddingLeft = isLandscape ? this.paddingTop : this.paddingLeft;
        final int paddingTop = isLandscape ? this.paddingLeft : this.paddingTop;

        cellXY[0] = (x - paddingLeft - this.widthGap / 2)
                / (cellWidth + this.widthGap);
        cellXY[1] = (y - paddingTop - this.heightGap / 2)
                / (cellHeight + this.heightGap);

        int countX = getCountX();
        int countY = getCountY();

        if (cellXY[0] < 0)
            cellXY[0] = 0;
        if (cellXY[0] >= countX)
            cellXY[0] = countX - 1;
        if (cellXY[1] < 0)
            cellXY[1] = 0;
        if (cellXY[1] >= countY)
            cellXY[1] = countY - 1;
    }

    /**
     * Gives the top-left pixel of a cell's slot, which starts half a gap into the spacing. With
     * padding 10, cell 80 and gap 8, column 2 is at 10 + 88*2 + 4 = 190. Passing cell + span gives
     * the far edge, which cellSpanToRect relies on.
     */
    void cellToPixel(int cellX, int cellY, int[] p) {
        final boolean isLandscape = this.landscape;
        final int paddingLeft = isLandscape ? this.paddingTop : this.paddingLeft;
        final int paddingTop = isLandscape ? this.paddingLeft : this.paddingTop;
        p[0] = paddingLeft + (cellWidth + widthGap) * cellX + widthGap / 2;
        p[1] = paddingTop + (cellHeight + heightGap) * cellY + heightGap / 2;
    }

    int getCellWidth() {
        return cellWidth;
    }

    int getCellHeight() {
        return cellHeight;
    }

    public int getWidthGap() {
        return widthGap;
    }

    public int getHeightGap() {
        return heightGap;
    }

    /**
     * These four getters rotate the paddings for landscape: left comes from top, top from left,
     * right from bottom and bottom from right.
     */
    int getLeftPadding() {
        return landscape ? paddingTop : paddingLeft;
    }

    int getTopPadding() {
        return landscape ? paddingLeft : paddingTop;
    }

    int getRightPadding() {
        return landscape ? paddingBottom : paddingRight;
    }

    int getBottomPadding() {
        return landscape ? paddingRight : paddingBottom;
    }

    /**
     * Uses the full size offered, throws if either dimension is UNSPECIFIED, and shares the
     * leftover space equally among count + 1 gaps. Every child is then measured to the exact size
     * its LayoutParams give.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

        if (widthSpecMode == MeasureSpec.UNSPECIFIED
                || heightSpecMode == MeasureSpec.UNSPECIFIED) {
            throw new RuntimeException(
                    "CellLayout cannot have UNSPECIFIED dimensions");
        }

        final int countX = getCountX();
        final int countY = getCountY();
        final int paddingLeft = this.paddingLeft;
        final int paddingRight = this.paddingRight;
        final int paddingTop = this.paddingTop;
        final int paddingBottom = this.paddingBottom;

        final int cellWidth = this.cellWidth;
        final int cellHeight = this.cellHeight;

        // Note the test: this layout treats taller-than-wide as landscape and swaps the padding
        // axes to match.
        landscape = heightSpecSize > widthSpecSize;

        int numWidthGap = countX + 1;
        int numHeightGap = countY + 1;

        if (landscape) {
            heightGap = (heightSpecSize - paddingLeft - paddingRight - countY
                    * cellHeight)
                    / (numHeightGap);
            int drawableWidth = (widthSpecSize - paddingTop - paddingBottom - (countX * cellWidth));
            widthGap = numWidthGap > 0 ? drawableWidth / numWidthGap : 0;
        } else {
            // Example: width 480, padding 10 on each side, 4 columns of 100 gives (480 - 20 - 400)
            // / 5 = 12. The gap becomes negative when the cells and padding are wider than the
            // view.
            widthGap = (widthSpecSize - paddingLeft - paddingRight - countX
                    * cellWidth)
                    / (numWidthGap);
            int drawableHeight = (heightSpecSize - paddingTop - paddingBottom - (cellHeight * countY));
            heightGap = numHeightGap > 0 ? drawableHeight / numHeightGap : 0;
        }

        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();

            // Update the size and position of our children now so we can bail
            // out of this method early.
            if (landscape) {
                lp.updateSizeAndPosition(cellWidth, cellHeight, widthGap,
                        heightGap, paddingTop, paddingLeft);
            } else {
                lp.updateSizeAndPosition(cellWidth, cellHeight, widthGap,
                        heightGap, paddingLeft, paddingTop);
            }

            if (lp.needsIdAssign) {
                // Packs the low 8 bits of this layout's id, cellX and cellY into one id. Layout 3,
                // cell (2,1) gives 0x030201. The flag is cleared, so the id stays the same if the
                // view later moves.
                int id = (getId() & 0xFF) << 16;
                id |= (lp.cellX & 0xFF) << 8;
                id |= (lp.cellY & 0xFF) << 0;
                child.setId(id);
                lp.needsIdAssign = false;
            }

            int childWidthSpec = MeasureSpec.makeMeasureSpec(lp.width,
                    MeasureSpec.EXACTLY);
            int childHeightSpec = MeasureSpec.makeMeasureSpec(lp.height,
                    MeasureSpec.EXACTLY);
            child.measure(childWidthSpec, childHeightSpec);
        }

        setMeasuredDimension(widthSpecSize, heightSpecSize);
    }

    /**
     * Children are placed here only through the move animation path or when their animator is
     * paused. When animateMove is set and the child already has a hit rect, a change of target
     * starts or retargets the CellAnimator. Each child's pending drop command is sent once.
     */
    @Override
    protected void onLayout(boolean changed, int offsetLeft, int offsetTop,
            int offsetRight, int offsetBottom) {
        final int count = getChildCount();
        final Rect rect = hitRect;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == View.GONE)
                continue;

            final LayoutParams lp = (LayoutParams) child.getLayoutParams();
            final int pixelX = lp.pixelX;
            final int pixelY = lp.pixelY;
            final CellAnimator animator = lp.animator;

            // The current hit rect is the child's on-screen position before this layout, used as
            // the animation start and for the size comparison.
            child.getHitRect(rect);

            if (lp.animateMove && !rect.isEmpty()) {
                final Rect startRect = animator.getFromRect();
                final Rect endRect = animator.getToRect();
                final Rect targetRect = new Rect(pixelX, pixelY, pixelX
                        + lp.width, pixelY + lp.height);

                boolean anim = false;
                boolean skipAnimation = false;
                // Acts only when the target differs from where the child is now, or from the end
                // of an animation still pending.
                if (!targetRect.equals(rect)
                        || (!endRect.isEmpty() && !targetRect.equals(endRect))) {
                    if (endRect.isEmpty()
                            || (!endRect.isEmpty() && !targetRect
                                    .equals(endRect))) {
                        if (!animator.isPaused()) {
                            animator.stop();
                        }

                        // When an animation is interrupted, the new start is the point it had
                        // reached. At progress 0.5 from left 0 to 100, the start becomes 50, so
                        // the indicator does not jump.
                        float t = animator.getProgress();

                        if (startRect.isEmpty()) {
                            startRect.set(rect);
                        } else {
                            startRect.left += (int) ((endRect.left - startRect.left) * t);
                            startRect.top += (int) ((endRect.top - startRect.top) * t);
                            startRect.right += (int) ((endRect.right - startRect.right) * t);
                            startRect.bottom += (int) ((endRect.bottom - startRect.bottom) * t);
                        }

                        endRect.set(targetRect);

                        // If the child keeps or grows both its width and height, it is laid out at
                        // the target at once and the final layout is skipped. If one dimension
                        // grows while the other shrinks, it is laid out now and again at the end.
                        // If it shrinks, for example width 0 and height -50, layout waits until
                        // the animation ends.
                        int widthGain = targetRect.width() - rect.width();
                        int heightGain = targetRect.height() - rect.height();
                        if (widthGain >= 0 && heightGain >= 0) {
                            child.layout(pixelX, pixelY, pixelX + lp.width,
                                    pixelY + lp.height);
                            skipAnimation = true;
                        } else if ((widthGain > 0 && heightGain < 0)
                                || (widthGain < 0 && heightGain > 0)) {
                            child.layout(pixelX, pixelY, pixelX + lp.width,
                                    pixelY + lp.height);
                        }

                        anim = true;
                    } else if (!endRect.isEmpty()
                            && (endRect.isEmpty() || targetRect
                                    .equals(endRect))) {
                        // The target is unchanged. A stopped animator with the child already at
                        // the target only needs the child laid out again.
                        if (animator.isPaused() && targetRect.equals(rect)) {
                            child.layout(pixelX, pixelY, pixelX + lp.width,
                                    pixelY + lp.height);
                        }
                    }
                }

                if (anim) {
                    final View childView = child;
                    final boolean layoutChild = !skipAnimation;
                    // The listener moves the shared drop indicator from startRect to endRect.
                    // drawChild clips and offsets the child to those bounds, so the child appears
                    // to slide.
                    animator
                            .setAnimatorListener(new SimpleAnimator.AnimatorListener() {

                                public void onAnimationStart() {
                                    dropIndicator.setBounds(startRect);
                                    invalidate();
                                }

                                public void onAnimationUpdate(float t) {
                                    dropIndicator.setBounds(
                                            startRect.left
                                                    + (int) ((endRect.left - startRect.left) * t),
                                            startRect.top
                                                    + (int) ((endRect.top - startRect.top) * t),
                                            startRect.right
                                                    + (int) ((endRect.right - startRect.right) * t),
                                            startRect.bottom
                                                    + (int) ((endRect.bottom - startRect.bottom) * t));
                                    invalidate();
                                }

                                public void onAnimationEnd() {
                                    if (layoutChild) {
                                        childView.layout(targetRect.left,
                                                targetRect.top,
                                                targetRect.right,
                                                targetRect.bottom);
                                    }
                                    dropIndicator.setBounds(endRect.left,
                                            endRect.top, endRect.right,
                                            endRect.bottom);
                                    invalidate();

                                    // Emptying both rectangles marks the animator idle, so the
                                    // next move starts from the child's real position instead of
                                    // interpolating.
                                    lp.animator.getFromRect().setEmpty();
                                    lp.animator.getToRect().setEmpty();

                                    // Resize frames are refocused only after the layout pass has
                                    // finished, hence the post, and only when the move flag has
                                    // been cleared by then.
                                    if (!lp.animateMove) {
                                        post(new Runnable() {
                                            @Override
                                            public void run() {
                                                itemResizer
                                                        .setFramesFocused(true);
                                            }
                                        });
                                    }
                                }
                            });
                    animator.setDuration(500);
                    animator.start();
                }
            } else if (animator.isPaused()) {
                child.layout(pixelX, pixelY, pixelX + lp.width, pixelY
                        + lp.height);
            }

            // placeView sets this flag. The wallpaper receives the drop command with the child's
            // centre in screen pixels once, on the first layout after the drop.
            if (lp.dropPending) {
                lp.dropPending = false;
                int[] xy = tempCell;
                getLocationOnScreen(xy);
                int x = xy[0] + pixelX + (lp.width / 2);
                int y = xy[1] + pixelY + (lp.height / 2);
                wallpaperManager.sendWallpaperCommand(getWindowToken(),
                        "android.home.drop", x, y, 0, null);
            }
        }
    }

    /**
     * Builds each child's cache right away instead of waiting for the next draw.
     */
    @Override
    protected void setChildrenDrawingCacheEnabled(boolean enabled) {
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final View view = getChildAt(i);
            view.setDrawingCacheEnabled(enabled);

            // Update the drawing caches
            view.buildDrawingCache(true);
        }
    }

    @Override
    protected void setChildrenDrawnWithCacheEnabled(boolean enabled) {
        super.setChildrenDrawnWithCacheEnabled(enabled);
    }

    public void destroyChildDrawingCaches() {
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View view = getChildAt(i);
            view.destroyDrawingCache();
        }
    }

    public void invalidateChildren() {
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View view = getChildAt(i);
            view.invalidate();
        }
    }

    /**
     * Among the vacant cells in dragInfo with exactly spanX by spanY, picks the one nearest to the
     * pixel point, measured from each candidate's top-left slot pixel as given by cellToPixel.
     * Because of the <=, a later candidate in set order wins a tie. Returns null when dragInfo is
     * invalid or no span matches.
     */
    int[] findNearestVacantCell(int pixelX, int pixelY, int spanX, int spanY,
            CellInfo dragInfo, int[] result) {
        if (result == null) {
            result = new int[2];
        }

        double bestDistance = Double.MAX_VALUE;

        // This is used to compute the visual center of each vacant cell
        int[] cellXY = tempCell;

        boolean valid = dragInfo.valid;
        if (valid) {
            int index = 0;
            final TreeSet vacantCells = dragInfo.vacantCells;
            for (Object o : vacantCells) {
                index++;
                CellInfo.VacantCell current = (CellInfo.VacantCell) o;
                if (current.spanX == spanX && current.spanY == spanY) {
                    cellToPixel(current.cellX, current.cellY, cellXY);
                    double distance = Math.sqrt(Math
                            .pow(cellXY[0] - pixelX, 2)
                            + Math.pow(cellXY[1] - pixelY, 2));
                    if (distance <= bestDistance) {
                        bestDistance = distance;
                        result[0] = current.cellX;
                        result[1] = current.cellY;
                    }
                }
            }
        } else {
            result = null;
        }

        // bestDistance changes only when a candidate matches, so an untouched maximum means
        // nothing was found.
        if (!(bestDistance < Double.MAX_VALUE)) {
            result = null;
        }

        return result;
    }

    /**
     * Called to snap a view to a new cell.
     * 
     * @param view
     *            The moving view
     * @param xy
     *            The new position
     */
    void placeView(View view, int[] xy) {
        // Moves the view's LayoutParams to the new cell and marks a drop as pending for the next
        // onLayout. It also ends the highlight and overlay. The occupancy grid is not changed
        // here.
        if (view == null)
            return;

        LayoutParams lp = (LayoutParams) view.getLayoutParams();
        lp.cellX = xy[0];
        lp.cellY = xy[1];
        lp.dragging = false;
        lp.dropPending = true;
        dropRect.setEmpty();

        view.requestLayout();
        setHighlighted(false);

        occupiedRegion.setEmpty();
        dragActive = false;
        invalidate();
    }

    /**
     * Computes the view's size and pixel position for the new cell right away and measures it to
     * that size. The view is laid out at the origin; the computed position stays in lp.pixelX and
     * lp.pixelY.
     */
    void applyViewPosition(View view, int[] xy) {
        if (view == null)
            return;

        LayoutParams lp = (LayoutParams) view.getLayoutParams();
        lp.cellX = xy[0];
        lp.cellY = xy[1];

        if (landscape) {
            lp.updateSizeAndPosition(cellWidth, cellHeight, widthGap,
                    heightGap, paddingTop, paddingLeft);
        } else {
            lp.updateSizeAndPosition(cellWidth, cellHeight, widthGap,
                    heightGap, paddingLeft, paddingTop);
        }

        view.measure(
                MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    /**
     * Clears the dragging flag if a view is given. The drop rectangle is reset even when the view
     * is null.
     */
    void stopDragging(View view) {
        if (view != null) {
            LayoutParams lp = (LayoutParams) view.getLayoutParams();
            lp.dragging = false;
            invalidate();
        }

        dropRect.setEmpty();
    }

    void startDragging(View view) {
        LayoutParams lp = (LayoutParams) view.getLayoutParams();
        lp.dragging = true;
        dropRect.setEmpty();
    }

    /**
     * Fills the rectangle passed in (the parameter hides the field of the same name) with the
     * span's pixel area. The width includes one gap per cell and starts half a gap in. With
     * padding 10, cell 80 and gap 8, cellX 1 with spanX 2 gives left 102 and right 278.
     */
    public void cellToRectF(int cellX, int cellY, int spanX, int spanY,
            RectF dropRect) {
        final boolean isLandscape = this.landscape;
        int cellWidth = this.cellWidth;
        int cellHeight = this.cellHeight;
        final int widthGap = this.widthGap;
        final int heightGap = this.heightGap;

        final int paddingLeft = isLandscape ? this.paddingTop : this.paddingLeft;
        final int paddingTop = isLandscape ? this.paddingLeft : this.paddingTop;

        int width = spanX * (cellWidth + widthGap);
        int height = spanY * (cellHeight + heightGap);
        int left = paddingLeft + cellX * (cellWidth + widthGap) + widthGap / 2;
        int top = paddingTop + cellY * (cellHeight + heightGap) + heightGap / 2;
        dropRect.set(left, top, left + width, top + height);
    }

    public void cellToRect(int cellX, int cellY, int spanX, int spanY, Rect rect) {
        // Uses tempRectF as scratch and truncates the float edges to whole pixels.
        RectF rectF = tempRectF;
        cellToRectF(cellX, cellY, spanX, spanY, rectF);
        rect.set((int) rectF.left, (int) rectF.top, (int) rectF.right,
                (int) rectF.bottom);
    }

    /**
     * Converts a pixel size to spans using the smaller of the two widget cell paddings as the
     * unit. The result is size / unit + 1, capped at the grid counts. With unit 20, a width of 70
     * gives (70 + 20) / 20 = 4.
     */
    public int[] pixelSizeToSpan(int pixelWidth, int pixelHeight) {
        Resources res = getResources();
        int cellPadding = Math.min(
                res.getDimensionPixelSize(R.dimen.widget_cell_padding_horizontal),
                res.getDimensionPixelSize(R.dimen.widget_cell_padding_vertical));

        int spanX = (pixelWidth + cellPadding) / cellPadding;
        int spanY = (pixelHeight + cellPadding) / cellPadding;

        spanX = (spanX > Launcher.cellCountX ? Launcher.cellCountX : spanX);
        spanY = (spanY > Launcher.cellCountY ? Launcher.cellCountY : spanY);

        return new int[] { spanX, spanY };
    }

    /**
     * Returns the first top-left cell, scanning column by column, where a spanX by spanY block
     * fits entirely inside the grid on free cells. cellXY is written only on success. For example,
     * spanX 2 cannot start in the last column.
     */
    static boolean findFreeSpot(int[] cellXY, int spanX, int spanY,
            int countX, int countY, boolean occupied[][]) {
        boolean found = true;
        for (int x = 0; x < countX; x++) {
            for (int y = 0; y < countY; y++) {
                boolean available = !occupied[x][y];
                X: for (int i = x; i < x + spanX; i++) {
                    for (int j = y; j < y + spanY; j++) {
                        // Once available turns false, the labelled break leaves both inner loops
                        // at once.
                        available = available && i < countX && j < countY
                                && !occupied[i][j];
                        if (!available)
                            break X;
                    }
                }
                if (available) {
                    cellXY[0] = x;
                    cellXY[1] = y;
                    return found;
                }
            }
        }
        return false;
    }

    /**
     * Rebuilds occupancy from the children, then flattens it row-major at index y * countX + x,
     * the layout that computeVacantCells and CellInfo.recomputeVacancy read back.
     */
    boolean[] getOccupancyFlat() {
        final int cX = getCountX();
        final int cY = getCountY();
        final boolean[][] cTaken = this.occupied;
        computeOccupancy(cX, cY, cTaken, null);

        boolean[] occupiedFlat = new boolean[cX * cY];
        for (int y = 0; y < cY; y++) {
            for (int x = 0; x < cX; x++) {
                occupiedFlat[y * cX + x] = cTaken[x][y];
            }
        }
        return occupiedFlat;
    }

    /**
     * Clears the grid, then marks each child's span. Folders and ignoreView are skipped, and dim
     * layers are skipped when UserFolder.layoutMode is non-zero. Spans are clipped at the right
     * and bottom edges, and a span of zero or less marks nothing.
     */
    private void computeOccupancy(int countX, int countY, boolean occupied[][],
            View ignoreView) {
        for (int x = 0; x < countX; x++) {
            for (int y = 0; y < countY; y++) {
                occupied[x][y] = false;
            }
        }

        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (!(child instanceof Folder) && !child.equals(ignoreView)) {
                if (UserFolder.layoutMode != 0
                        && child instanceof FolderDimLayer) {
                    continue;
                }

                LayoutParams lp = (LayoutParams) child.getLayoutParams();

                // A negative cell is clamped to 0 and written back into the child's LayoutParams,
                // so this call can move such a child to the first row or column.
                if (lp.cellX < 0)
                    lp.cellX = 0;
                if (lp.cellY < 0)
                    lp.cellY = 0;

                for (int x = lp.cellX; x < lp.cellX + lp.spanX && x < countX; x++) {
                    for (int y = lp.cellY; y < lp.cellY + lp.spanY && y < countY; y++) {
                        occupied[x][y] = true;
                    }
                }
            }
        }
    }

    // [Folder] When acceptStartFolder is true, folders, folder icons and
    // shortcuts are left out of the occupancy; live folder icons are counted.
    private void computeOccupancyFiltered(int countX, int countY,
            boolean occupied[][], View ignoreView, boolean acceptStartFolder) {
        // With acceptStartFolder true, Folder views are not counted either. With it false, every
        // child except ignoreView counts, including Folder views.
        for (int x = 0; x < countX; x++) {
            for (int y = 0; y < countY; y++) {
                occupied[x][y] = false;
            }
        }

        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            boolean checkChild = true;
            if (acceptStartFolder) {
                // Since && binds tighter than ||, a LiveFolderIcon child is counted in this mode
                // whatever the other tests say, even when it is ignoreView.
                checkChild = (!(child instanceof Folder)
                        && !child.equals(ignoreView)
                        && !(child instanceof FolderIcon)
                        && !(child instanceof BubbleTextView)
                        && !(child instanceof ExpandableFolderIcon) || child instanceof LiveFolderIcon);
            } else {
                checkChild = !child.equals(ignoreView);
            }

            if (checkChild) {
                if (UserFolder.layoutMode != 0
                        && child instanceof FolderDimLayer) {
                    continue;
                }

                LayoutParams lp = (LayoutParams) child.getLayoutParams();

                if (lp.cellX < 0)
                    lp.cellX = 0;
                if (lp.cellY < 0)
                    lp.cellY = 0;

                for (int x = lp.cellX; x < lp.cellX + lp.spanX && x < countX; x++) {
                    for (int y = lp.cellY; y < lp.cellY + lp.spanY && y < countY; y++) {
                        occupied[x][y] = true;
                    }
                }
            }
        }
    }

    /**
     * Clears only the occupancy grid; the children are not touched.
     */
    void clearOccupancy() {
        for (int x = 0; x < getCountX(); x++) {
            for (int y = 0; y < getCountY(); y++) {
                this.occupied[x][y] = false;
            }
        }
    }

    /**
     * Removes a view from its parent.
     * 
     * @param child
     *            The view to remove from its parent.
     */
    public void detachView(View child) {
        // Removes the child without releasing its cells, so the grid still marks them as taken.
        super.removeView(child);
    }

    /**
     * Every child goes, so clearing the whole grid matches releasing each child's cells.
     */
    public void removeAllViews() {
        clearOccupancy();
        super.removeAllViews();
    }

    public void removeAllViewsInLayout() {
        clearOccupancy();
        super.removeAllViewsInLayout();
    }

    /**
     * Same as detachView: the child's cells stay marked.
     */
    public void detachViewRaw(View child) {
        super.removeView(child);
    }

    public void removeView(View child) {
        // Cells are released before super.removeView, because releaseCells ignores views that
        // already have no parent.
        if (!(child instanceof Folder) && !(child instanceof FolderDimLayer)
                && !(child instanceof MenuFolder)) {
            releaseCells(child);
        }
        super.removeView(child);
    }

    public void removeViewAt(int index) {
        // Unlike removeView, this releases cells for every kind of child.
        releaseCells(getChildAt(index));
        super.removeViewAt(index);
    }

    public void removeViewInLayout(View child) {
        releaseCells(child);
        super.removeViewInLayout(child);
    }

    public void removeViews(int start, int count) {
        // Each child's cells are released while it is still attached, for the same reason as in
        // removeView.
        for (int i = start; i < start + count; i++) {
            releaseCells(getChildAt(i));
        }
        super.removeViews(start, count);
    }

    public void removeViewsInLayout(int start, int count) {
        for (int i = start; i < start + count; i++) {
            releaseCells(getChildAt(i));
        }
        super.removeViewsInLayout(start, count);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new CellLayout.LayoutParams(getContext(), attrs);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof CellLayout.LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(
            ViewGroup.LayoutParams p) {
        return new CellLayout.LayoutParams(p);
    }

    public boolean isTouchOnChild() {
        return touchOnChild;
    }

    /**
     * While a child's CellAnimator is running, the drop indicator is drawn, the canvas is clipped
     * to its bounds, and the child is shifted so its top-left lines up with the indicator. The
     * child seems to move without a new layout each frame, and the saved canvas state is restored
     * afterwards.
     */
    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean rtn;
        int count = 0;
        
        {
            // [AR]
            if (!((LayoutParams) child.getLayoutParams()).animator
                    .isPaused()) {
                count = canvas.save();
                canvas.clipRect(dropIndicator.getBounds());
                dropIndicator.draw(canvas);
                int dx = dropIndicator.getBounds().left
                        - child.getLeft();
                int dy = dropIndicator.getBounds().top
                        - child.getTop();
                if (dx != 0 || dy != 0) {
                    canvas.translate(dx, dy);
                }
            }

            rtn = super.drawChild(canvas, child, drawingTime);
            if (count > 0)
                canvas.restoreToCount(count);
        }

        return rtn;
    }

    /**
     * Draws the occupancy overlay and the vacant outline while dragging, the highlight drawable in
     * debug mode 2, and the resize guides when a resize region exists.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (dragActive && occupancyOverlayEnabled) {
            if (!occupiedRegion.isEmpty()) {
                RegionIterator i = new RegionIterator(occupiedRegion);
                Rect r = scratchRect;
                Paint occupiedPaint = this.occupiedPaint;
                while (i.next(r)) {
                    canvas.drawRect(r, occupiedPaint);
                }
            }

            canvas.drawPath(outlinePath, outlinePaint);
        }

        if (dragActive && highlighted) {
            if ((highlightRect != null) && (debugDrawMode >= 1)) {
                if (debugDrawMode == 2) {
                    highlightDrawable.setBounds(highlightRect);
                    Drawable drawable = highlightDrawable;
                    drawable.draw(canvas);
                }
            }
        }

        if (!resizeRegion.isEmpty()) {
            // The resize guides fade in over animationDuration. At 150 ms of 300 the ratio is 0.5,
            // giving alphas 64 and 127. After the fade, the -1 marker stops further invalidation,
            // and full alphas of 128 and 255 are used.
            if (animStartTime == 0) {
                animStartTime = SystemClock.uptimeMillis();
            }
            int animAlpha = 128;
            int animAlpha2 = 0xff;
            if (animStartTime > 0) {
                long dur = SystemClock.uptimeMillis() - animStartTime;
                if (dur < animationDuration) {
                    float ratio = (float) dur / animationDuration;
                    animAlpha = (int) (128 * ratio);
                    animAlpha2 = (int) (0xff * ratio);
                } else {
                    animStartTime = -1;
                }
                // Requests another frame while the fade runs, and one more on the frame that
                // finishes it.
                postInvalidate();
            }

            // Draw resize guides
            handlePaint.setAlpha(animAlpha);
            canvas.drawPath(resizePath, handlePaint);
            Paint bp = resizeBorderPaint;
            bp.setAlpha(animAlpha2);
            for (ResizeCellInfo ci : (ArrayList<ResizeCellInfo>) resizeCells) {
                canvas.drawRect(ci.bounds, bp);
            }

            handlePaint.setAlpha(animAlpha2);
            for (ResizeCellInfo ci : (ArrayList<ResizeCellInfo>) resizeCells) {
                Rect b = ci.bounds;
                // Draws a handle of radius 6 at each corner of every candidate rectangle.
                canvas.drawCircle(b.left, b.top, 6, handlePaint);
                canvas.drawCircle(b.left, b.bottom, 6, handlePaint);
                canvas.drawCircle(b.right, b.top, 6, handlePaint);
                canvas.drawCircle(b.right, b.bottom, 6, handlePaint);
            }
        }
    }

    /**
     * Invalidates only when the value changes.
     */
    public void setHighlighted(boolean newHighlighted) {
        if (highlighted != newHighlighted) {
            highlighted = newHighlighted;
            invalidate();
        }
    }

    void clearActiveView() {
        activeView = null;
        setHighlighted(false);
    }

    /**
     * Records the view and turns on the highlight; the cell arguments are not used.
     */
    void activateView(View view, int cellX, int cellY) {
        activeView = view;
        setHighlighted(true);
    }

    // Marks the cells where a span of dragSpanX x dragSpanY cannot start
    private void markExpandableSpans(int countX, int countY, int dragSpanX,
            int dragSpanY, boolean occupied[][], View ignoreView,
            boolean acceptStartFolder) {
        // Starts from the filtered occupancy. In each row, every free cell that cannot begin a run
        // of dragSpanX free cells is marked occupied, unless it lies inside the covered interval.
        // That interval runs from the start of the first good run in the row to the end of the
        // latest one. Columns are then treated the same way with dragSpanY, using the rows'
        // result.
        computeOccupancyFiltered(countX, countY, occupied, ignoreView,
                acceptStartFolder);
        Rect current = hitRect;

        for (int y = 0; y < countY; y++) {
            int startX = -1;
            current.set(-1, -1, -1, -1);
            for (int x = 0; x < countX; x++) {
                if (occupied[x][y])
                    continue;

                int endX = x + dragSpanX - 1;

                // The edge test uses Launcher.cellCountX rather than countX. Example: a free row
                // of 4 with span 2 covers 0..3, so x = 3, which cannot start a run, stays free
                // because it lies inside the interval.
                if (endX >= Launcher.cellCountX) {
                    // CellSpan 이 화면 밖으로 나가는 경우.
                    if (current.left > x || current.right < x)
                        occupied[x][y] = true;
                    continue;
                }

                if (isRowVacant(y, x, endX, occupied)) {
                    if (current.left == -1) {
                        startX = x;
                    }
                    current.left = startX;
                    current.right = endX;
                } else {
                    // Example: in a row where only column 2 is free and span is 2, the run 2..3
                    // fails and no interval exists yet, so column 2 is marked occupied.
                    if (current.left > x || current.right < x)
                        occupied[x][y] = true;
                }
            }
        }

        // now we do the same for the vertical strips
        for (int x = 0; x < countX; x++) {
            int startY = -1;
            current.set(-1, -1, -1, -1);
            for (int y = 0; y < countY; y++) {
                if (occupied[x][y])
                    continue;

                int endY = y + dragSpanY - 1;

                if (endY >= Launcher.cellCountY) {
                    // CellSpan 이 화면 밖으로 나가는 경우.
                    if (current.top > y || current.bottom < y)
                        occupied[x][y] = true;
                    continue;
                }

                if (isColumnVacant(x, y, endY, occupied)) {
                    if (current.top == -1) {
                        startY = y;
                    }
                    current.top = startY;
                    current.bottom = endY;
                } else {
                    if (current.top > y || current.bottom < y)
                        occupied[x][y] = true;
                }
            }
        }
    }

    /**
     * Computes the occupied and vacant regions of the grid, which are drawn
     * as an overlay while dragging.
     * 
     * @param acceptStartFolder
     *            - When true, cells of items that can take a folder are seen
     *            as vacant.
     */
    public void computeDropRegions(boolean acceptStartFolder, Object dragInfo) {
        // The ignored view and spans come from the dragInfo field set through setDragInfo. The
        // dragInfo argument supplies spans only when that field is null and the argument is an
        // ItemInfo. Each cell's pixel rectangle is then added to the occupied or vacant region.
        if (occupancyOverlayEnabled) {
            final int cX = getCountX();
            final int cY = getCountY();
            final boolean[][] occupied = this.occupiedForResize;

            View ignoreView = null;
            if (this.dragInfo != null)
                ignoreView = this.dragInfo.view;
            // When folders are accepted, only the filtered occupancy is used. Otherwise cells
            // where the dragged span cannot start are also marked occupied.
            if (acceptStartFolder) {
                computeOccupancyFiltered(cX, cY, occupied, ignoreView,
                        acceptStartFolder);
            } else {
                int spanX = 1;
                int spanY = 1;
                ItemInfo itemInfo;
                if (this.dragInfo == null) {
                    if (dragInfo != null && dragInfo instanceof ItemInfo) {
                        itemInfo = (ItemInfo) dragInfo;
                        spanX = itemInfo.spanX;
                        spanY = itemInfo.spanY;
                    }
                } else {
                    spanX = this.dragInfo.spanX;
                    spanY = this.dragInfo.spanY;
                }

                markExpandableSpans(cX, cY, spanX, spanY, occupied,
                        ignoreView, acceptStartFolder);
            }

            // Half the stroke width, rounded: a width of 3 gives 3 / 2 = 1, plus 0.5, truncated to
            // 1. Vacant edges are kept that far inside the view so the outline stroke is not cut
            // off.
            int strokeHalf = (int) (strokeWidth / 2 + 0.5f);

            Rect padded = new Rect();
            Rect cellRect = new Rect();
            padded.set(getLeftPadding(), getTopPadding(), getWidth()
                    - getRightPadding(), getHeight() - getBottomPadding());

            for (int x = 0; x < cX; x++) {
                for (int y = 0; y < cY; y++) {
                    Region r = (occupied[x][y] ? occupiedRegion : vacantRegion);
                    cellSpanToRect(x, y, 1, 1, cellRect);
                    if (!occupied[x][y]) {
                        if (cellRect.left < strokeHalf)
                            cellRect.left = strokeHalf;
                        if (cellRect.right > getWidth() - strokeHalf)
                            cellRect.right = padded.right - strokeHalf;
                        if (cellRect.top < strokeHalf)
                            cellRect.top = strokeHalf;
                        if (cellRect.bottom > getHeight() - strokeHalf)
                            cellRect.bottom = padded.bottom - strokeHalf;
                    }
                    // Regions are only added to here, so they build up across calls until
                    // clearDropRegions empties them.
                    r.op(cellRect, Region.Op.UNION);
                }
            }

            outlinePath.reset();
            outlinePath.addPath(vacantRegion.getBoundaryPath());
            outlinePaint.setColor(0xffbaff1c);
        }
        // Set even when the overlay is disabled, so highlight drawing still follows the drag.
        dragActive = true;
        invalidate();
    }

    /**
     * Clears the drag regions
     */
    public void clearDropRegions() {
        // Also forgets the drag source, so the next computeDropRegions uses its own argument for
        // spans.
        dragActive = false;
        occupiedRegion.setEmpty();
        vacantRegion.setEmpty();
        dragInfo = null;
        invalidate();
    }

    public void setHighlightRect(Rect r) {
        highlightRect = r;
    }

    public void setDragInfo(CellInfo dragInfo) {
        this.dragInfo = dragInfo;
    }

    public void computeExpandability(View view, int[] values) {
        // Uses the live occupancy, which includes the view's own cells. The results count free
        // columns and rows just outside its span.
        LayoutParams lp = (LayoutParams) view.getLayoutParams();
        computeExpansion(lp.cellX, lp.cellY, lp.spanX, lp.spanY,
                occupied, values);
    }

    public void computeExpansion(int x, int y, int spanH, int spanV,
            boolean[][] area, int[] values) {
        // Counts whole free columns to the left of the span, stopping at the first column with any
        // occupied cell in rows y..y+spanV-1, or at the grid edge. Example: an item in column 2
        // with columns 0 and 1 free gives 2. The same is done up, right and down. The span's rows
        // and columns must lie inside the grid, or the array access throws.
        values[0] = 0;
        for (int xx = x - 1; xx >= 0; xx--) {
            boolean stop = false;
            for (int yy = y; yy < y + spanV; yy++) {
                if (area[xx][yy]) {
                    stop = true;
                }
            }

            if (stop)
                break;
            values[0]++;
        }

        values[1] = 0;
        for (int yy = y - 1; yy >= 0; yy--) {
            boolean stop = false;
            for (int xx = x; xx < x + spanH; xx++) {
                if (area[xx][yy]) {
                    stop = true;
                }
            }

            if (stop)
                break;
            values[1]++;
        }

        values[2] = 0;
        for (int xx = x + spanH; xx < getCountX(); xx++) {
            boolean stop = false;
            for (int yy = y; yy < y + spanV; yy++) {
                if (area[xx][yy]) {
                    stop = true;
                }
            }

            if (stop)
                break;
            values[2]++;
        }

        values[3] = 0;
        for (int yy = y + spanV; yy < getCountY(); yy++) {
            boolean stop = false;
            for (int xx = x; xx < x + spanH; xx++) {
                if (area[xx][yy]) {
                    stop = true;
                }
            }

            if (stop)
                break;
            values[3]++;
        }
    }

    /**
     * Move and reserve the region for an item.
     * 
     * @param view
     *            item to move.
     * @param x
     *            new start column
     * @param y
     *            new start row
     */
    public void relocateView(View view, int x, int y) {
        // Releases the cells at the view's current LayoutParams position and claims the same span
        // at (x, y). The LayoutParams themselves are not changed here.
        LayoutParams lp = (LayoutParams) view.getLayoutParams();
        releaseCells(view);
        fillCells(x, y, lp.spanX, lp.spanY, true);
    }

    /**
     * Reserve a region for an item.
     * 
     * @param view
     *            item to occupy.
     */
    public void occupyCells(View view) {
        // Views that are not children of this layout are ignored. Spans crossing the right or
        // bottom edge are clipped by fillCells.
        if (view == null || view.getParent() != this)
            return;
        LayoutParams lp = (LayoutParams) view.getLayoutParams();
        fillCells(lp.cellX, lp.cellY, lp.spanX, lp.spanY, true);
    }

    /**
     * Free the region of an item.
     * 
     * @param view
     *            item to release.
     */
    public void releaseCells(View view) {
        // The same parent check as occupyCells. The cells are freed from the LayoutParams as they
        // are now, so it must run before the LayoutParams change.
        if (view == null || view.getParent() != this)
            return;
        LayoutParams lp = (LayoutParams) view.getLayoutParams();
        fillCells(lp.cellX, lp.cellY, lp.spanX, lp.spanY, false);
    }

    private void fillCells(int x, int y, int sH, int sV, boolean occ) {
        // Cells past the right or bottom edge are skipped.
        for (int xx = x; xx < x + sH && xx < getCountX(); xx++) {
            for (int yy = y; yy < y + sV && yy < getCountY(); yy++) {
                this.occupied[xx][yy] = occ;
            }
        }
    }

    public void showResizeFrame(ItemInfo item, View target) {
        // The frame gets cell and span -1 with autoSize false. onMeasure does not position it, the
        // touch hit search skips it, and its empty span claims no cells when addView calls
        // occupyCells.
        ItemResizeFrame resizeFrame = new ItemResizeFrame(getContext(), item,
                target, this);
        CellLayout.LayoutParams cellLp = new CellLayout.LayoutParams(-1, -1,
                -1, -1);
        cellLp.autoSize = false;
        cellLp.needsIdAssign = false;
        addView(resizeFrame, cellLp);

        itemResizer.addFrame(resizeFrame);
        resizeFrame.layoutFrame(false);
    }

    public void hideResizeFrames() {
        // removeView releases the frames' empty spans, so the grid is unchanged. The candidates
        // and resize region are then cleared through setResizeTarget.
        for (ItemResizeFrame frame : (ArrayList<ItemResizeFrame>) itemResizer
                .getFrames()) {
            removeView(frame);
        }
        itemResizer.clearFrames();
        setResizeTarget(null);
        resizeView = null;
    }

    public boolean hasResizeFrames() {
        return itemResizer.hasFrames();
    }

    public boolean isResizing() {
        return itemResizer.isResizing();
    }

    public ItemResizer getItemResizer() {
        return itemResizer;
    }

    private void logChildren() {
        int count = this.getChildCount();
        Log.e("CellLayout", "CellLayout=" + this.getId());
        for (int i = 0; i < count; i++) {
            View view = getChildAt(i);
            LayoutParams lp = (LayoutParams) view.getLayoutParams();
            Log.e("CellLayout", "-- child=" + view + " id=" + view.getId()
                    + " x=" + lp.cellX + " y=" + lp.cellY);
        }
    }

    /**
     * A restore that throws IllegalArgumentException or ClassCastException is logged with each
     * child's id and cell instead of crashing. The restore stops where the exception was thrown.
     */
    @Override
    protected void dispatchRestoreInstanceState(SparseArray container) {
        try {
            super.dispatchRestoreInstanceState(container);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            logChildren();
        } catch (ClassCastException e) {
            e.printStackTrace();
            logChildren();
        }
    }

    @Override
    protected void dispatchSaveInstanceState(SparseArray container) {
        super.dispatchSaveInstanceState(container);
    }

    /**
     * Passes null directions, so this empties the resize region and candidate list whatever target
     * is given.
     */
    public void setResizeTarget(View target) {
        updateResizeCells(target, null, false);
    }

    public void setResizeDirections(View target, boolean[] directions) {
        updateResizeCells(target, directions, false);
    }

    // Adds the cells the view can be resized to in the given directions to
    // the resize region.
    public void updateResizeCells(View view, boolean[] directions,
            boolean buttonMode) {
        // Without directions, everything is cleared. With directions, candidates are added to the
        // existing list and region, so callers such as prepareResizeDirections can combine several
        // directions. The index order is left, up, right, down.
        Region resizeRegion = this.resizeRegion;
        resizePath.reset();

        if (view == null || directions == null) {
            resizeRegion.setEmpty();
            resizeCells.clear();
            invalidate();
            return;
        }

        resizeView = view;
        ItemInfo parentInfo = (ItemInfo) view.getTag();

        final int itemX = parentInfo.cellX;
        final int itemY = parentInfo.cellY;
        final int itemSpanX = parentInfo.spanX;
        final int itemSpanY = parentInfo.spanY;
        final int itemMaxCells = parentInfo.maxCells;

        // Occupancy is computed without the resized view, so its own cells count as free room.
        final boolean[][] occupied = this.occupiedForResize;
        final int countX = getCountX();
        final int countY = getCountY();

        this.computeOccupancy(countX, countY, occupied, view);

        int spanH = itemSpanX;
        int spanV = itemSpanY;
        int spanHmin = 1;
        int spanVmin = 1;
        // In button mode the anchor is the item's top-left cell, because x and y below are
        // computed from the reduced spans.
        if (buttonMode) {
            spanV = spanVmin;
            spanH = spanHmin;
        }
        int x = itemX;
        int xEnd = itemX + spanH - 1;
        int y = itemY;
        int yEnd = itemY + spanV - 1;
        boolean isVertical = false;
        boolean isHorizontal = false;

        // Growing left anchors on the item's rightmost column, and growing up (index 1) on its
        // bottom row. Growing right or down keeps the top-left anchor.
        if (directions[0]) {
            isHorizontal = true;
            x = itemX + spanH - 1;
        } else if (directions[2]) {
            isHorizontal = true;
        }

        if (directions[1]) {
            isVertical = true;
            y = itemY + spanV - 1;
        } else if (directions[3]) {
            isVertical = true;
        }

        // The span tested for expansion is cut to one cell along each axis of growth, so
        // computeExpansion measures the free strip next to that edge.
        if (!buttonMode) {
            if (isHorizontal && !isVertical) // 수평만
                spanH = spanHmin;
            else if (!isHorizontal && isVertical) // 수직만
                spanV = spanVmin;
            else {
                spanH = spanHmin; // 대각선
                spanV = spanVmin;
            }
        } else {
            spanH = spanHmin;
            spanV = spanVmin;
        }

        final int values[] = expandability;
        try {
            // An anchor or span outside the grid makes computeExpansion throw. That is caught, and
            // the resize state is cleared instead.
            computeExpansion(x, y, spanH, spanV, occupied, values);
        } catch (ArrayIndexOutOfBoundsException e) {
            Log.e("CellLayout", "getExpandabilityArrayForSpan: x=" + x + " y="
                    + y + " sH=" + spanH + " sV=" + spanV);
            resizeRegion.setEmpty();
            resizeCells.clear();
            invalidate();
            return;
        }

        int left;
        int right;
        int top;
        int bottom;
        // Builds the box of reachable cells. Example: a 1x1 folder at (1,1) growing right on a
        // free 4-column grid gets values[2] = 2, so the columns run from 1 to 3 and the rows from
        // 1 to 1.
        if (directions[0]) {
            left = x - values[0];
            right = x;
        } else if (directions[2]) {
            right = itemX + values[2];
            left = itemX;
        } else {
            right = xEnd;
            left = itemX;
        }

        if (directions[1]) {
            top = y - values[1];
            bottom = y;
        } else if (directions[3]) {
            bottom = values[3] + itemY;
            top = itemY;
        } else {
            bottom = yEnd;
            top = itemY;
        }

        // 0 일 때, 최대 크기를 구함.
        int maxSpan = itemMaxCells == 0 ? countX * countY : itemMaxCells;

        // Only user folders get candidates. For other items the region stays empty apart from what
        // earlier calls added.
        final boolean onlyFolder = view.getTag() instanceof UserFolderInfo;
        for (int xx = left; xx <= right; xx++) {
            int cellSpanX;
            // The span is measured from the anchored side, so growing left from column 3 gives
            // widths 3, 2, 1 as xx runs from 1 to 3.
            if (directions[0])
                cellSpanX = (right - xx) + 1;
            else
                cellSpanX = (xx - left) + 1;
            if (cellSpanX >= spanH) {
                for (int yy = top; yy <= bottom; yy++) {
                    int cellSpanY;
                    if (directions[1])
                        cellSpanY = (bottom - yy) + 1;
                    else
                        cellSpanY = (yy - top) + 1;
                    if (cellSpanY >= spanV) {
                        int area = cellSpanX * cellSpanY;
                        // Allowed shapes are one cell wide, one cell tall, or exactly 2x2, within
                        // maxCells cells. In the example above this gives 1x1, 2x1 and 3x1 at
                        // (1,1).
                        if (area <= maxSpan && onlyFolder
                                && (cellSpanX == 1 || cellSpanY == 1 || (cellSpanX == 2 && cellSpanY == 2))) {
                            // check whether targeted cells are available
                            boolean available = true;
                            // When growing left or up, the candidate starts at xx or yy. Otherwise
                            // it starts at the item's cell.
                            final int scanX = directions[0] ? xx : itemX;
                            final int scanY = directions[1] ? yy : itemY;

                            // Candidates are cut at the box edges. Any occupied cell inside
                            // rejects the candidate.
                            X: for (int i = scanX; i < scanX + cellSpanX
                                    && i <= right; i++) {
                                for (int j = scanY; j < scanY + cellSpanY
                                        && j <= bottom; j++) {
                                    if (occupied[i][j]) {
                                        available = false;
                                        break X;
                                    }
                                }
                            }

                            if (available) {
                                ResizeCellInfo ci = new ResizeCellInfo();
                                ci.cellX = scanX;
                                ci.cellY = scanY;
                                ci.spanX = cellSpanX;
                                ci.spanY = cellSpanY;
                                cellSpanToRect(scanX, scanY, cellSpanX,
                                        cellSpanY, ci.bounds);
                                resizeCells.add(ci);
                                resizeRegion.op(ci.bounds, Region.Op.UNION);
                            }
                        }
                    }
                }
            }
        }

        resizePath.addPath(resizeRegion.getBoundaryPath());

        // Resets the fade so the new guides fade in on the next draw.
        animStartTime = 0;
        invalidate();
    }

    /**
     * Gives the pixel rectangle from the slot start of (x, y) to the slot start of (x + spanX, y +
     * spanY), kept inside the padded area. With padding 10, cell 80 and gap 8, x = 1 with span 2
     * runs from 102 to 278. Utilities.tempCoords is shared scratch.
     */
    public void cellSpanToRect(int x, int y, int spanX, int spanY, Rect bounds) {
        final int[] p = Utilities.tempCoords;
        cellToPixel(x, y, p);
        bounds.left = p[0];
        bounds.top = p[1];
        cellToPixel(x + spanX, y + spanY, p);
        bounds.right = p[0];
        bounds.bottom = p[1];

        if (bounds.left < getLeftPadding())
            bounds.left = getLeftPadding();
        if (bounds.right > getWidth() - getRightPadding())
            bounds.right = getWidth() - getRightPadding();
        if (bounds.top < getTopPadding())
            bounds.top = getTopPadding();
        if (bounds.bottom > getHeight() - getBottomPadding())
            bounds.bottom = getHeight() - getBottomPadding();
    }

    public boolean hasResizeRegion() {
        return !resizeRegion.isEmpty();
    }

    public boolean isInResizeRegion(MotionEvent ev) {
        // Uses the event's coordinates as they are; for touches passed through dispatchTouchEvent
        // they are already untransformed.
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        return resizeRegion.contains(x, y);
    }

    /**
     * Resizes resizeView toward the cell under the pixel. It stores the new cells, updates the
     * model through LauncherModel.resizeItem, and rebuilds the resize candidates. The view's old
     * cells are released first and the new ones claimed afterwards, so the grid matches the new
     * LayoutParams.
     */
    public void resizeTo(int x, int y) {
        int[] coords = tempCell;
        pixelToCell(x, y, coords);
        LayoutParams lp = (LayoutParams) resizeView.getLayoutParams();
        int cellX = lp.cellX;
        int cellY = lp.cellY;
        releaseCells(resizeView);
        // In the same column the item becomes one cell wide. A lower target extends it down; a
        // higher one moves the top up and keeps the bottom. For example, a cell at row 3 with
        // spanY 1 and target row 1 becomes rows 1 to 3.
        if (cellX == coords[0]) {
            lp.spanX = 1;
            if (cellY < coords[1])
                lp.spanY = coords[1] - cellY + 1;
            else {
                lp.spanY = lp.spanY + cellY - coords[1];
                lp.cellY = coords[1];
            }
        } else if (cellY == coords[1]) {
            lp.spanY = 1;
            if (cellX < coords[0])
                lp.spanX = coords[0] - cellX + 1;
            else {
                lp.spanX = lp.spanX + cellX - coords[0];
                lp.cellX = coords[0];
            }
        } else {
            // For a diagonal target, picks the candidate containing the target cell whose spans
            // are both larger than the best found so far. If none contains it, the LayoutParams
            // stay as they were.
            int bestSpanX = 0;
            int bestSpanY = 0;
            ResizeCellInfo bestCell = null;
            for (ResizeCellInfo ci : (ArrayList<ResizeCellInfo>) resizeCells) {
                for (int x1 = ci.cellX; x1 < ci.cellX + ci.spanX; x1++) {
                    for (int y1 = ci.cellY; y1 < ci.cellY + ci.spanY; y1++) {
                        if (x1 == coords[0] && y1 == coords[1]) {
                            if (bestSpanX < ci.spanX && bestSpanY < ci.spanY) {
                                bestSpanX = ci.spanX;
                                bestSpanY = ci.spanY;
                                bestCell = ci;
                            }
                        }
                    }
                }
            }

            if (bestCell != null) {
                lp.cellX = bestCell.cellX;
                lp.cellY = bestCell.cellY;
                lp.spanX = bestCell.spanX;
                lp.spanY = bestCell.spanY;
            }
        }

        occupyCells(resizeView);
        ItemInfo item = (ItemInfo) resizeView.getTag();

        LauncherModel.resizeItem(getContext(), item, lp.cellX, lp.cellY,
                lp.spanX, lp.spanY);
        getItemResizer().refreshFrames();

        resizeView.requestLayout();
        // The next onLayout animates the change. setResizeTarget(null) then empties the old
        // candidates before prepareResizeDirections adds new ones.
        lp.animateMove = true;

        setResizeTarget(null); // To release the resize region.
        post(new Runnable() {
            @Override
            public void run() {
                getItemResizer().setFramesFocused(true);
            }
        });

        prepareResizeDirections(resizeView);
    }

    /**
     * Gathers candidates from the item's top-left cell toward left, right, up, down and right-down
     * in button mode. Utilities.tempFlags is shared scratch with at least four entries.
     */
    public void prepareResizeDirections(View child) {
        boolean[] directions;

        // Horizontal resize
        directions = Utilities.tempFlags;
        directions[0] = true;
        directions[2] = false;
        directions[1] = false;
        directions[3] = false;
        updateResizeCells(child, directions, true);

        directions[0] = false;
        directions[2] = true;
        directions[1] = false;
        directions[3] = false;
        updateResizeCells(child, directions, true);

        // Vertical resize
        directions[0] = false;
        directions[2] = false;
        directions[1] = true;
        directions[3] = false;
        updateResizeCells(child, directions, true);

        directions[0] = false;
        directions[2] = false;
        directions[1] = false;
        directions[3] = true;
        updateResizeCells(child, directions, true);

        // Diagonal resize
        directions[0] = false;
        directions[2] = true;
        directions[1] = false;
        directions[3] = true;
        updateResizeCells(child, directions, true);

        // The remaining diagonals are only added while no cell of at least
        // 2x2 has been found
        for (ResizeCellInfo ci : (ArrayList<ResizeCellInfo>) resizeCells) {
            if (ci.spanX >= 2 && ci.spanY >= 2) {
                return;
            }
        }

        directions[0] = false;
        directions[2] = true;
        directions[1] = true;
        directions[3] = false;
        updateResizeCells(child, directions, false);

        for (ResizeCellInfo ci : (ArrayList<ResizeCellInfo>) resizeCells) {
            if (ci.spanX >= 2 && ci.spanY >= 2) {
                return;
            }
        }

        directions[0] = true;
        directions[2] = false;
        directions[1] = true;
        directions[3] = false;
        updateResizeCells(child, directions, false);

        for (ResizeCellInfo ci : (ArrayList<ResizeCellInfo>) resizeCells) {
            if (ci.spanX >= 2 && ci.spanY >= 2) {
                return;
            }
        }

        directions[0] = true;
        directions[2] = false;
        directions[1] = false;
        directions[3] = true;
        updateResizeCells(child, directions, false);
    }

    @Override
    public float getTransformScale() {
        // Reports only the horizontal scale.
        return zoomHelper.getTransformScaleX();
    }

    @Override
    public Matrix getTransformMatrix() {
        return zoomHelper.getTransformMatrix();
    }

    @Override
    public Matrix getInverseTransformMatrix() {
        return zoomHelper.getInverseTransformMatrix();
    }

    @Override
    public void setTransformScaleX(float scale) {
        zoomHelper.setTransformScaleX(scale);
    }

    @Override
    public void setTransformScaleY(float scale) {
        zoomHelper.setTransformScaleY(scale);
    }

    @Override
    public TransformState getTransformState() {
        return zoomHelper.getTransformState();
    }

    /**
     * Simple animator which can interpolate between two rectangles.
     */
    static class CellAnimator extends SimpleAnimator {
        /**
         * Both rectangles are changed in place by onLayout and its listener. Both empty means no
         * animation is pending for the child.
         */
        private Rect fromRect = new Rect();
        private Rect toRect = new Rect();

        public CellAnimator() {
            super(new DecelerateInterpolator());
        }

        public Rect getFromRect() {
            return fromRect;
        }

        public Rect getToRect() {
            return toRect;
        }
    }

    /**
     * Per-child metadata for laying out items in a {@link CellLayout}. All
     * positions and spans are specified in integer cell units.
     */
    public static class LayoutParams extends ViewGroup.MarginLayoutParams {
        /**
         * Whether this view is currently being dragged
         */
        public boolean dragging;

        /**
         * Whether a drop wallpaper command is pending for this view; it is
         * sent on the next layout.
         */
        boolean dropPending;

        /**
         * Whether the next move of this view is animated.
         */
        boolean animateMove;

        /**
         * X coordinate of the view in the layout.
         */
        public int cellX;

        /**
         * Y coordinate of the view in the layout.
         */
        public int cellY;

        /**
         * Horizontal span of the view in the layout.
         */
        public int spanX;

        /**
         * Vertical span of the view in the layout.
         */
        public int spanY;

        /**
         * Horizontal pixel position of the view, computed from the cell
         * position and gaps.
         */
        int pixelX;

        /**
         * Vertical pixel position of the view, computed from the cell
         * position and gaps.
         */
        int pixelY;

        /**
         * If true, the size and position are computed from the cell values.
         */
        public boolean autoSize = true;

        /**
         * Set by addView and cleared by onMeasure after it assigns the cell-based id. Values set
         * before addView are overwritten there.
         */
        boolean needsIdAssign;

        /**
         * Each LayoutParams gets its own animator, including those made by the copy constructor.
         */
        CellAnimator animator = new CellAnimator();

        /**
         * Constructs a new CellLayout.LayoutParams with specific values for
         * cellX, cellY, spanX, and spanY.
         * 
         * Width and height are set to MATCH_PARENT.
         * 
         * @param cellX
         *            The X coordinate of the cell that contains this view
         * @param cellY
         *            The Y coordinate of the cell that contains this view
         * @param spanX
         *            The number of cells that this view occupies horizontally
         * @param spanY
         *            The number of cells that this view occupies vertically
         */
        public LayoutParams(int cellX, int cellY, int spanX, int spanY) {
            // Width and height start as MATCH_PARENT. updateSizeAndPosition replaces them only
            // when autoSize is true.
            super(MATCH_PARENT, MATCH_PARENT);
            this.cellX = cellX;
            this.cellY = cellY;
            this.spanX = spanX;
            this.spanY = spanY;
        }

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
            // Inflated or converted params start as a 1x1 item at cell (0, 0).
            spanX = 1;
            spanY = 1;
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
            spanX = 1;
            spanY = 1;
        }

        /**
         * Copy constructor.
         */
        public LayoutParams(LayoutParams source) {
            // Copies only the pixel and cell fields. Flags such as autoSize, dragging and
            // animateMove take their defaults.
            super(source);
            this.pixelX = source.pixelX;
            this.pixelY = source.pixelY;
            this.cellX = source.cellX;
            this.cellY = source.cellY;
            this.spanX = source.spanX;
            this.spanY = source.spanY;
        }

        /**
         * Computes the size and pixel position of the view from its cells,
         * the cell gaps and the start paddings.
         */
        public void updateSizeAndPosition(int cellWidth, int cellHeight,
                int cellGapX, int cellGapY, int hStartPadding, int vStartPadding) {
            // Does nothing when autoSize is false. Otherwise the size is spans times cell plus
            // gap, minus one gap and the margins: spanX 2, cell 80, gap 8 gives 168. The start is
            // one full gap into the slot: cellX 1 with padding 10 gives 10 + 88 + 8 = 106, while
            // cellToPixel puts the slot half a gap in.
            if (autoSize) {
                int hSpan = spanX;
                int vSpan = spanY;
                final int childCellX = cellX;
                final int childCellY = cellY;

                width = hSpan * (cellWidth + cellGapX) - leftMargin
                        - rightMargin - cellGapX;
                height = vSpan * (cellHeight + cellGapY) - topMargin
                        - bottomMargin - cellGapY;
                pixelX = hStartPadding + childCellX * (cellWidth + cellGapX)
                        + cellGapX + leftMargin;
                pixelY = vStartPadding + childCellY * (cellHeight + cellGapY)
                        + cellGapY + topMargin;
            }
        }
    }

    /**
     * Describes a touched cell area and the vacant cells around it; this is
     * what {@link CellLayout#getTag()} returns.
     */
    static final class CellInfo implements ContextMenu.ContextMenuInfo {
        /**
         * The touched child, or null for an empty cell.
         */
        View view;

        int cellX;
        int cellY;

        int spanX;
        int spanY;

        /**
         * Index of the CellLayout in its parent at the time of the touch.
         */
        int childIndex;
        boolean valid;
        /**
         * The widest vacant rectangle found and its height, and the tallest and its width.
         * Integer.MIN_VALUE means nothing was found.
         */
        int maxSpanX;
        int spanYForMaxX;
        int maxSpanY;
        int spanXForMaxY;

        /**
         * Set of vacant cells
         */
        final TreeSet vacantCells;

        /**
         * Sort comparator
         */
        public final Comparator comparator = new Comparator() {
            @Override
            public int compare(Object object1, Object object2) {
                return compareVacantCells((VacantCell) object1,
                        (VacantCell) object2);
            }

            // Orders vacant cells by the squared distance from their centre cell to this
            // CellInfo's cellX and cellY; for an even span the centre rounds toward the top-left.
            // Touching (1,1), a 1x1 at (0,0) scores 2 and a 1x2 at (1,0) scores 1, so the 1x2
            // sorts first. Ties fall back to offsets, centres, then spans. The order depends on
            // cellX and cellY, so they must stay fixed while the set is non-empty.
            public final int compareVacantCells(VacantCell a, VacantCell b) {
                int ax = a.cellX + (a.spanX - 1) / 2;
                int dx = ax - cellX;
                int ay = a.cellY + (a.spanY - 1) / 2;
                int dy = ay - cellY;

                int bx = b.cellX + (b.spanX - 1) / 2;
                int dx2 = bx - cellX;
                int by = b.cellY + (b.spanY - 1) / 2;
                int dy2 = by - cellY;

                int a_L = dx * dx + dy * dy;
                int b_L = dx2 * dx2 + dy2 * dy2;

                return (a_L == b_L) ? (dx != dx2) ? (dx - dx2)
                        : (dy != dy2) ? (dy - dy2) : (ax != bx) ? (ax - bx)
                                : (ay != by) ? (ay - by) : (a.spanX != b.spanX) ? (a.spanX - b.spanX)
                                        : (a.spanY - b.spanY) : (a_L - b_L);
            }
        };

        /**
         * Only its left and top are read, as the cell that collectVacantCellsFrom waits for.
         */
        final Rect searchRect;

        CellInfo() {
            vacantCells = new TreeSet(comparator);
            searchRect = new Rect();
        }

        /**
         * Returns every cell to the shared pool before clearing, so references to them must not be
         * used afterwards.
         */
        void clearVacantCells() {
            final TreeSet v = vacantCells;
            for (Object o : v) {
                VacantCell cell = (VacantCell) o;
                cell.recycle();
            }
            v.clear();
        }

        /**
         * Out-of-range cells leave the info with no vacant cells. Otherwise the row-major flat
         * array is unpacked into [x][y] and the search runs from this info's cell.
         */
        void recomputeVacancy(boolean[] occupied, int countX, int countY) {
            if (cellX < 0 || cellY < 0 || cellX >= countX || cellY >= countY) {
                maxSpanX = spanYForMaxX = maxSpanY = spanXForMaxY = Integer.MIN_VALUE;
                clearVacantCells();
                return;
            }

            final boolean[][] nOccupied = new boolean[countX][countY];
            for (int y = 0; y < countY; y++) {
                for (int x = 0; x < countX; x++) {
                    nOccupied[x][y] = occupied[y * countX + x];
                }
            }

            CellLayout.findVacantCells(this, cellX, cellY, countX, countY,
                    nOccupied);
        }

        boolean findVacantCell(int[] cellXY, int w, int h) {
            return findVacantCellAndMaybeClear(cellXY, w, h, true);
        }

        /**
         * Each stage writes cellXY, so the last one that matches decides. The result is the first
         * vacant cell in sorted order that is at least w by h, if any. Otherwise it is this info's
         * own cell when its span already covers w by h. The set is cleared afterwards when clear
         * is true.
         */
        boolean findVacantCellAndMaybeClear(int[] cellXY, int w, int h,
                boolean clear) {
            boolean foundCell = false;
            final TreeSet vacantCells = this.vacantCells;

            // If the desired mSpan is the same as the current mSpan
            // don't search for a new cell
            if (spanX >= w && spanY >= h) {
                cellXY[0] = cellX;
                cellXY[1] = cellY;
                foundCell = true;
            }

            // find the first match
            for (Object o : vacantCells) {
                VacantCell cell = (VacantCell) o;
                if (w == cell.spanX && h == cell.spanY) {
                    cellXY[0] = cell.cellX;
                    cellXY[1] = cell.cellY;
                    foundCell = true;
                    break;
                }
            }

            // then take the first cell that is large enough
            for (Object o : vacantCells) {
                VacantCell cell = (VacantCell) o;
                if (cell.spanX >= w && cell.spanY >= h) {
                    cellXY[0] = cell.cellX;
                    cellXY[1] = cell.cellY;
                    foundCell = true;
                    break;
                }
            }

            if (clear)
                clearVacantCells();
            return foundCell;
        }

        boolean claimVacantCell(int[] cellXY, int spanX, int spanY) {
            return claimVacantCellOrFind(cellXY, spanX, spanY, true);
        }

        /**
         * Keeps the requested position only if a vacant cell with exactly that position and span
         * exists. Otherwise it falls back to the nearest fitting cell.
         */
        boolean claimVacantCellOrFind(int[] cellXY, int spanX, int spanY,
                boolean clear) {
            final TreeSet vacantCells = this.vacantCells;
            boolean foundCell = false;

            // Find the specified vacant cell if it exists
            int i = 0;
            for (Object o : vacantCells) {
                i++;
                VacantCell cell = (VacantCell) o;
                if (cell.spanX == spanX && cell.spanY == spanY) {
                    if (cell.cellX == cellXY[0] && cell.cellY == cellXY[1]) {
                        cellXY[0] = cell.cellX;
                        cellXY[1] = cell.cellY;
                        foundCell = true;
                        if (clear)
                            clearVacantCells();
                        return foundCell;
                    }
                }
            }

            return findVacantCellAndMaybeClear(cellXY, spanX, spanY, clear);
        }

        @Override
        public String toString() {
            return "Cell[view=" + (view == null ? "null" : view.getClass())
                    + ", x=" + cellX + ", y=" + cellY + "]";
        }

        /**
         * Vacant cells come from a free list shared by all layouts and guarded by sPoolLock. It
         * holds at most 100 entries; extras are left to the garbage collector.
         */
        static final class VacantCell {
            int cellX;
            int cellY;
            int spanX;
            int spanY;

            private VacantCell nextInPool;

            private static VacantCell sPool;
            private static int sPoolSize;
            private static final Object sPoolLock = new Object();
            private static final int MAX_POOL_SIZE = 100;

            /**
             * A pooled cell comes back with its old coordinates and spans, so callers must set all
             * four.
             */
            static VacantCell obtain() {
                synchronized (sPoolLock) {
                    if (sPool == null) {
                        return new VacantCell();
                    }
                    VacantCell result = sPool;
                    sPool = sPool.nextInPool;
                    sPoolSize--;
                    return result;
                }
            }

            void recycle() {
                synchronized (sPoolLock) {
                    if (sPoolSize < MAX_POOL_SIZE) {
                        sPoolSize++;
                        nextInPool = sPool;
                        sPool = this;
                    }
                }
            }

            @Override
            public String toString() {
                return "VacantCell[x=" + cellX + ", y=" + cellY + ", spanX="
                        + spanX + ", spanY=" + spanY + "]";
            }
        }
    }

    /**
     * A resize candidate in cells, plus its clamped pixel bounds from cellSpanToRect, used for
     * drawing and for union into resizeRegion.
     */
    static class ResizeCellInfo {
        int cellX;
        int cellY;
        int spanX;
        int spanY;
        Rect bounds;

        public ResizeCellInfo() {
            bounds = new Rect();
        }
    }

    /**
     * Tracks the resize frames shown on this layout. activeFrame is non-null only between a down
     * on a frame handle and the matching up or cancel. downX and downY are the reference point for
     * resize deltas.
     */
    static class ItemResizer {
        private final ArrayList frames;
        private int downX;
        private int downY;
        ItemResizeFrame activeFrame;

        public ItemResizer() {
            frames = new ArrayList();
        }

        public ArrayList getFrames() {
            return frames;
        }

        public void clearFrames() {
            frames.clear();
        }

        public void addFrame(ItemResizeFrame frame) {
            frames.add(frame);
        }

        public boolean hasFrames() {
            return frames.size() > 0;
        }

        public boolean isResizing() {
            return activeFrame != null;
        }

        /**
         * Asks each frame to lay itself out again in the focused or unfocused state.
         */
        public void setFramesFocused(boolean focused) {
            for (ItemResizeFrame resizeFrame : (ArrayList<ItemResizeFrame>) frames) {
                resizeFrame.layoutFrame(focused);
            }
        }

        /**
         * Notifies each frame that has a listener that its item was resized.
         */
        public void refreshFrames() {
            for (ItemResizeFrame frame : (ArrayList<ItemResizeFrame>) frames) {
                if (frame.getResizeListener() != null) {
                    frame.getResizeListener().onResized();
                }
            }
        }

        /**
         * The first frame, in the order added, whose hit rect contains the point and whose own
         * hitTest accepts the frame-local point becomes active. The touch point is kept for later
         * deltas. Utilities.srcRect is shared scratch.
         */
        private boolean tryStartResize(MotionEvent ev) {
            Rect temp = Utilities.srcRect;
            int x = (int) ev.getX();
            int y = (int) ev.getY();
            for (ItemResizeFrame frame : (ArrayList<ItemResizeFrame>) frames) {
                frame.getHitRect(temp);

                if (temp.contains(x, y)) {
                    if (frame
                            .hitTest(x - frame.getLeft(), y - frame.getTop())) {
                        activeFrame = frame;
                        downX = x;
                        downY = y;
                        return true;
                    }
                }
            }

            return false;
        }

        /**
         * Only ACTION_DOWN can start a resize; every other action returns false.
         */
        public boolean isResizeStart(MotionEvent ev) {
            int action = ev.getAction();
            switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (tryStartResize(ev)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * A down on a handle starts or restarts a resize. Moves apply the offset from the down
         * point, and up or cancel finish the resize with that offset and clear the active frame.
         * Every event is consumed while a frame is active, and none is consumed without one.
         */
        public boolean handleResizeTouch(MotionEvent ev) {
            int action = ev.getAction();
            int x = (int) ev.getX();
            int y = (int) ev.getY();

            if (action == MotionEvent.ACTION_DOWN && tryStartResize(ev)) {
                return true;
            }

            if (activeFrame == null) {
                return false;
            }

            switch (action) {
            case MotionEvent.ACTION_MOVE:
                activeFrame.applyResize(x - downX, y - downY);
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                activeFrame.finishResize(x - downX, y - downY);
                activeFrame = null;
                break;
            }

            return true;
        }
    }
}
