package com.prinedex.launcher;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.accessibility.AccessibilityEvent;

import com.prinedex.tiffany.widget.FlingScroller;
import com.prinedex.tiffany.widget.TFPositionMarker;
import com.prinedex.tiffany.widget.TransformHelper;
import com.prinedex.tiffany.widget.TransformState;
import com.prinedex.tiffany.widget.Transformable;
import com.prinedex.tiffany.widget.WordComposer;

import java.util.ArrayList;

/**
 * Besides drawing the grid, the view takes text input through its superclass: onTextChanged
 * forwards the typed text to allApps as a search query, and Transformable calls go to
 * transformHelper.
 */
public class AllAppsMenu extends WordComposer implements TextWatcher, Transformable {
    static boolean enableDebug = false;
    static boolean switcherEnabled = false;
    static boolean editableInPages = true;
    static boolean verboseLogging = false;
    static boolean wrapPages = false;
    static boolean fastScrollAllowed = true;
    static boolean showEditFrame = false;
    static int defaultGridSize = 4;
    static boolean legacyRendering = false;
    /**
     * When true, lifting the finger (ACTION_UP or ACTION_CANCEL) runs the fade that matches
     * fadeMode in handleTouchAction; when false, lifting starts no fade.
     */
    static boolean pendingSnap = false;
    static boolean disableFade = false;
    static boolean experimentalFlag = false;
    static int menuPageCount = 2;
    static int switcherSteps = 4;
    static int baseAlpha = 90;
    static long oneDayMillis = 24 * 60 * 60 * 1000; // 1 day.
    /**
     * (4 switcherSteps + 1) days, so with the values shown this is 5 * 86,400,000 = 432,000,000
     * ms.
     */
    static long maxRetentionMillis = (switcherSteps + 1) * oneDayMillis;
    static long defaultRetentionMillis = oneDayMillis;
    /**
     * Integer division on longs: (255 - 90) / 4 = 165 / 4 = 41, with the remainder dropped.
     */
    static long alphaStep = (255 - baseAlpha) / switcherSteps;
    static int animationDuration = 300;
    /**
     * Chooses which fade animator handleTouchAction and computeScroll run: 3 starts the top fade
     * on touch and the bottom fade when scrolling ends, 4 does the reverse, and any other value
     * falls back to startFadeInOut on release when pendingSnap is set.
     */
    static int fadeMode = 3;
    /**
     * With fadeMode 3, this picks the moment the top fade starts. At 0 it starts on touch down, at
     * 65536 longPressFadeRunnable is posted after the long-press timeout, and at 131072 it starts
     * once a drag or pinch begins.
     */
    static int touchState = 0;
    /**
     * At 0, initialize builds a zero-saturation ColorMatrix filter into colorFilter; other values
     * leave colorFilter null.
     */
    static int colorMode = 1;

    /**
     * pageWidth and pageHeight take the view size in computeLayout for layouts 2 and 3; they stay
     * 0 until the first layout, so page arithmetic before then uses only pageGap as the stride.
     */
    private int pageWidth;
    private int pageHeight;
    /**
     * rows * columns, kept in step by initialize and setGridSize; it converts between global item
     * indexes and page-local slots.
     */
    private int itemsPerPage;
    /**
     * Horizontal gap in pixels between neighbouring pages; every page stride in this class is
     * width + pageGap.
     */
    private int pageGap;
    private Paint paint;
    private boolean drawEnabled;
    boolean cacheEnabled;
    private boolean animationsEnabled;
    private ColorMatrixColorFilter colorFilter;
    private int downX;
    private int downY;
    private int touchSlop;
    private int maxFlingVelocity;
    private int minFlingVelocity;
    private VelocityTracker velocityTracker;
    private Drawable highlightDrawable;
    private LauncherCommonAnimator itemAnimator;
    private AlphaAnimator currentAlphaAnimator;
    private AlphaAnimator fadeInOutAnimator;
    private AlphaAnimator bottomFadeAnimator;
    AlphaAnimator topFadeAnimator;
    private int bottomPadding;
    private int defaultBottomPadding;
    /**
     * The same interpolator is given to scroller, so animateToPage can set its duration by page
     * distance, and setMenuType resets it when leaving paged mode.
     */
    private ScrollHelper$ScrollInterpolator scrollInterpolator;
    private FastScroller fastScroller;
    private boolean fastScrollEnabled;
    ScrollHelper scrollHelper;
    /**
     * scrollOffsetX/Y hold the raw requested scroll position before damping. mScrollX/Y may differ
     * while overscrolled, so scrollBy, flings and page snaps start from these fields rather than
     * from mScrollX/Y.
     */
    private int scrollOffsetX;
    private int scrollOffsetY;
    /**
     * Extra space above the first row and below the last row in vertical mode; zero in every other
     * layout.
     */
    private int topOffset;
    private int bottomOffset;
    /**
     * Set when a touch starts a fade and cleared when the matching fade back is started, so each
     * touch triggers the pair at most once.
     */
    boolean pendingFade;
    private boolean touchReleased;
    private int currentPage;
    FlingScroller scroller;
    private int savedScrollY;
    /**
     * Global index of the item under the finger, or -1; performItemClick and performItemLongClick
     * read it and reset it after a listener handles it.
     */
    int pressedItem;
    private boolean onItemHit;
    /**
     * True between a touch down that could be a tap and the moment it moves past touchSlop, is
     * cancelled, or lands on a running fling.
     */
    boolean tapPending;
    private AllAppsMenu$CheckForLongPress longPressChecker;
    private AllAppsMenu$OnItemClickListener itemClickListener;
    private AllAppsMenu$OnItemLongClickListener itemLongClickListener;
    /**
     * Page under the finger at touch down in paged mode, wrapped into range when looping; a fast
     * fling moves exactly one page from it.
     */
    private int pressedPage;
    /**
     * Per-item rectangles used by the item animation: getSecondRect is the start position and
     * getRect the position last drawn on the current page.
     */
    private LauncherCommonDrawInfo drawInfo;
    /**
     * This item is skipped by drawPageItemsWithSelection.
     */
    private ApplicationInfo selectedApp;
    /**
     * True while the switcher or a paged item animation is still drawing frames; onTouchEvent
     * ignores touches (other than release and pointer-up) while it is set.
     */
    private boolean drawingSwitcher;
    /**
     * Set when a second pointer goes down; afterwards onTouchEvent ignores the rest of the gesture
     * until release.
     */
    private boolean multiTouch;
    private AllAppsMenu$MenuSwitcher menuSwitcher;
    /**
     * Set true when the fingers are farther apart than pinchDistance, false when closer.
     */
    private boolean pinchInward;
    private float pinchStartScale;
    /**
     * Change in finger distance that turns a two-finger touch into an active pinch: the diagonal
     * of a slop square, e.g. slop 8 gives (int) 11.31 = 11.
     */
    private int pinchThreshold;
    /**
     * Switcher level when the pinch began or last re-based; finishPinch steps one level only if
     * the level is still this one.
     */
    private int pinchStartPage;
    TFPositionMarker positionMarker;
    private Drawable indicatorDrawable;
    private boolean selectionEnabled;
    private boolean bubbleVisible;
    private IconCache iconCache;
    private boolean needsRelayout;
    private boolean needsRefresh;
    private int lastScrollY;
    /**
     * 0 vertical grid, 1 horizontal grid, 2 paged grid, 3 switcher; set only through setMenuType.
     */
    private int menuType;
    private ArrayList items = null;
    private Page pages = null;
    AllApps2D allApps = null;
    private int rows = 4;
    private int columns = 4;
    /**
     * -1 until computeLayout runs; horizontal drawing treats 0 as "take the width from the item's
     * bitmaps".
     */
    private int cellWidth = -1;
    private int cellHeight = -1;
    private TransformHelper transformHelper = new TransformHelper(this);
    /**
     * 2 marks pressedItem as pressed so it is drawn highlighted; 0 means nothing is pressed.
     */
    private int pressState = 0;
    /**
     * 0 means no drag, 1 means the finger has moved past touchSlop and the content follows it.
     */
    private int dragState = 0;
    /**
     * While true, onDraw draws items only when the list is non-empty; while false, it draws
     * whatever the layout holds.
     */
    private boolean drawWhenEmpty = true;
    float[] tempPoints = new float[2];
    private Rect cellRect = new Rect();
    private int[] tempLocation = new int[2];
    private int pinchDistance = 0;
    /**
     * 0 means no pinch, 1 means two fingers are down but the distance has not changed by
     * pinchThreshold, 2 means the pinch is scaling.
     */
    private int pinchState = 0;
    private Drawable topEdgeDrawable = null;
    private Drawable bottomEdgeDrawable = null;
    private Drawable centerEdgeDrawable = null;
    private boolean editing = false;
    private boolean touchEnabled = true;
    private boolean fastScrollerAlwaysShow = true;
    /**
     * Integer.MAX_VALUE means no item is highlighted.
     */
    private int highlightedIndex = Integer.MAX_VALUE;
    private Runnable scrollEndRunnable = new AllAppsMenu$ScrollEndRunnable(this);
    private Runnable longPressFadeRunnable = new AllAppsMenu$LongPressFadeRunnable(this);

    /**
     * Both constructors funnel into initialize, so views inflated from XML get the same setup.
     */
    public AllAppsMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    public AllAppsMenu(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initialize() {
        setClickable(true);
        // The popup helper from the superclass is set up in its closed state before anything else.
        ensurePopup(false);
        columns = 4;
        rows = 4;
        scrollInterpolator = new ScrollHelper$ScrollInterpolator();
        scroller = new FlingScroller(getContext(), scrollInterpolator);
        paint = new Paint();
        paint.setColor(Color.WHITE);
        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        touchSlop = configuration.getScaledTouchSlop();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        indicatorDrawable = getResources().getDrawable(R.drawable.drawer_delete);
        highlightDrawable = getResources().getDrawable(R.drawable.appdefault_thumbnail_press);
        loadEdgeDrawables();
        drawEnabled = true;
        cacheEnabled = false;
        // With the 4 x 4 grid set just above, this gives 16 slots per page.
        itemsPerPage = rows * columns;
        drawInfo = new LauncherCommonDrawInfo();
        itemAnimator = new LauncherCommonAnimator();
        fadeInOutAnimator = new AlphaAnimator.IncreaseDecreaseAlphaAnimator();
        fadeInOutAnimator.setListener(new AllAppsMenu$FadeInOutListener(this));
        topFadeAnimator = new AlphaAnimator.TopDecreaseAlphaAnimator();
        topFadeAnimator.setListener(new AllAppsMenu$TopFadeListener(this));
        bottomFadeAnimator = new AlphaAnimator.BottomIncreaseAnimator();
        bottomFadeAnimator.setListener(new AllAppsMenu$BottomFadeListener(this));
        setFadingEdgeLength(configuration.getScaledFadingEdgeLength());
        // setMenuType runs resetFadeState, so the three fade animators must exist before this
        // call. Case 2 does not touch menuSwitcher, which is why it can be created afterwards.
        setMenuType(2);
        menuSwitcher = new AllAppsMenu$MenuSwitcher(getContext());
        menuSwitcher.setMenu(this);
        // Math.hypot gives the diagonal length, so a pinch needs the same distance change whatever
        // its direction.
        pinchThreshold = (int) Math.hypot(touchSlop, touchSlop);
        defaultBottomPadding = getResources().getDimensionPixelSize(R.dimen.allappsmenu_default_bottom_padding);
        // 30 dp in pixels, truncated; for example, a density of 2.0 gives 60 px and a density of
        // 1.5 gives 45 px.
        pageGap = (int) (30.0F * getResources().getDisplayMetrics().density);
        // The filter is built once here, so changing colorMode later does not affect a view that
        // already exists.
        if (colorMode == 0) {
            ColorMatrix matrix = new ColorMatrix();
            matrix.setSaturation(0.0F);
            colorFilter = new ColorMatrixColorFilter(matrix);
        }
        scrollHelper = new ScrollHelper();
        iconCache = ((LauncherApplication) getContext().getApplicationContext()).getIconCache();
        animationsEnabled = true;
    }

    /**
     * Derives cell sizes and offsets from the measured size for the current layout. It also tells
     * scrollHelper the view's extent along the scroll axis and, when a cell size changes, flags
     * needsRelayout so the next onDraw rebinds folders.
     */
    private void computeLayout() {
        int oldCellHeight = this.cellHeight;
        int oldCellWidth = this.cellWidth;
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        int maxScroll = height;
        int menuType = this.menuType;
        bubbleVisible = false;
        // Vertical grid: cells split the width evenly, and cell height comes from a dimension
        // resource unless the rows fit with room to spare.
        if (menuType == 0) {
            this.cellWidth = width / columns;
            this.cellHeight = getResources().getDimensionPixelSize(R.dimen.allappsmenu_vertical_cell_height);
            // For example, height 1600 with 4 rows gives 400; if the resource is 300 px, 400 - 300
            // > 0, so cells stretch to 400 and the offsets drop to 0.
            int fitHeight = height / rows;
            if (fitHeight - this.cellHeight > 0) {
                this.cellHeight = fitHeight;
                this.topOffset = 0;
                this.bottomOffset = 0;
            } else {
                this.topOffset = getResources().getDimensionPixelSize(R.dimen.allappsmenu_grid_top_offset);
                this.bottomOffset = this.topOffset;
            }
        } else if (menuType == 1) {
            this.cellWidth = width / columns;
            this.cellHeight = height / rows;
            this.topOffset = 0;
            this.bottomOffset = 0;
            maxScroll = width;
        } else {
            // Paged and switcher layouts both split the page into rows x columns; only paged mode
            // scrolls horizontally, and the switcher keeps the height as maxScroll.
            this.cellWidth = width / columns;
            this.cellHeight = height / rows;
            this.pageWidth = width;
            this.pageHeight = height;
            this.topOffset = 0;
            this.bottomOffset = 0;
            if (menuType != 3) {
                maxScroll = width;
            }
            // requiredHeight is the icon plus the default padding plus the title bubble. spaceUse
            // is how far that overflows a cell, and the next steps trade padding for room.
            int iconHeight = this.iconCache.getPlaceholderIcon().getHeight();
            int bubbleHeight = Utilities$BubbleText.getInstance(getContext()).getBitmapHeight();
            int requiredHeight = iconHeight + this.defaultBottomPadding + bubbleHeight;
            int spaceUse = requiredHeight - this.cellHeight;
            this.bottomPadding = this.defaultBottomPadding;
            // For example, icon 96, padding 12, bubble 40 gives 148. In a 140 px cell, spaceUse 8
            // <= 12 only drops the padding. In a 130 px cell, spaceUse 18 sets bubbleVisible, and
            // 148 - 20 = 128 is not above 130, so the padding stays. In a 120 px cell, 128 > 120
            // drops it too.
            if (spaceUse > 0) {
                if (spaceUse <= this.defaultBottomPadding) {
                    this.bottomPadding = 0;
                } else {
                    this.bubbleVisible = true;
                    if (requiredHeight - bubbleHeight / 2 > this.cellHeight) {
                        this.bottomPadding = 0;
                    }
                }
            }
            // Recomputes mScrollX from the new page stride, so the current page stays aligned
            // after a size change.
            if (menuType == 2) {
                setCurrentPage(currentPage);
            }
        }
        // scrollHelper receives the view's extent along the scroll axis: the height in vertical
        // and switcher modes, the width otherwise.
        this.scrollHelper.setSize(maxScroll);
        // needsRelayout is read and cleared in onDraw, which calls allApps.bindFolders once before
        // drawing.
        if (oldCellHeight != this.cellHeight) {
            this.needsRelayout = true;
        }
        if (oldCellWidth != this.cellWidth) {
            this.needsRelayout = true;
        }
        // Cached item rectangles were measured with the old cell size, so they are dropped.
        this.drawInfo.clear();
    }

    Launcher getLauncher() {
        return allApps.getLauncher();
    }

    public int getCellHeight() {
        return this.cellHeight;
    }

    public int getCellWidth() {
        return this.cellWidth;
    }

    public boolean isBubbleVisible() {
        return this.bubbleVisible;
    }

    public int getBottomPadding() {
        return this.bottomPadding;
    }

    Paint getItemPaint() {
        return this.paint;
    }

    Drawable getTopEdgeDrawable() {
        return topEdgeDrawable;
    }

    Drawable getBottomEdgeDrawable() {
        return bottomEdgeDrawable;
    }

    Drawable getCenterEdgeDrawable() {
        return centerEdgeDrawable;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Runs only once a fast scroller exists; setFastScrollEnabled sets its bounds itself when
        // it creates one.
        if (this.fastScroller != null) {
            this.fastScroller.setBounds(w, 0, w, h);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        computeLayout();
    }

    /**
     * The fast scroller is drawn after the normal view drawing, so it sits on top of items and
     * edge effects.
     */
    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (this.fastScroller != null) {
            // Translating by the current vertical scroll cancels the scroll offset of the canvas,
            // so the fast scroller stays in place on screen while the list scrolls under it.
            int scrollYNow = this.mScrollY;
            if (scrollYNow != 0) {
                int save = canvas.save();
                canvas.translate(0.0F, scrollYNow);
                this.fastScroller.draw(canvas);
                canvas.restoreToCount(save);
            } else {
                this.fastScroller.draw(canvas);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        boolean drawing = false;
        // Rebind items
        if (this.needsRelayout || this.needsRefresh) {
            // Reached after a cell size change or requestRefresh; both flags are cleared together,
            // so one rebind serves both.
            this.allApps.bindFolders();
            this.needsRelayout = false;
            this.needsRefresh = false;
        }
        super.onDraw(canvas);
        // Items are drawn when drawWhenEmpty is false, or when the list holds at least one item.
        if (!this.drawWhenEmpty || this.items != null && this.items.size() != 0) {
            if (this.menuType == 0) {
                this.drawVerticalItems(canvas);
            } else if (this.menuType == 1) {
                this.drawHorizontalItems(canvas);
            } else if (this.menuType == 2) {
                this.drawPagedItems(canvas);
            } else if (this.menuType == 3) {
                // The switcher returns whether it is still animating. Once it stops, is not being
                // pinched, and its scale has grown back to maxScale, the view returns to paged
                // mode.
                drawing = this.menuSwitcher.draw(canvas);
                if (!drawing && this.menuSwitcher.getPinchState() == 0
                        && this.menuSwitcher.getScale() >= AllAppsMenu$MenuSwitcher.maxScale) {
                    setMenuType(2);
                }
                this.drawingSwitcher = drawing;
            }
            // Keeps frames coming while the switcher animates, since nothing else invalidates the
            // view during that time.
            if (drawing) {
                this.postInvalidate();
            }
        }
    }

    /**
     * Runs the combined fade only when animations are enabled and neither the fade-in-out nor the
     * top fade is running, so a running fade is never restarted. With animationDuration 300, it
     * lasts 600 ms.
     */
    public void startFadeInOut() {
        if (this.animationsEnabled && this.fadeInOutAnimator.isFinished() && this.topFadeAnimator.isFinished()) {
            this.currentAlphaAnimator = this.fadeInOutAnimator;
            this.currentAlphaAnimator.start(AllAppsMenu.animationDuration * 2);
            this.invalidate();
        }
    }

    public void startBottomFade() {
        if (this.animationsEnabled) {
            // Drawing is disabled even when the bottom fade is already running and no new
            // animation starts.
            this.setDrawEnabled(false);
            if (this.bottomFadeAnimator.isFinished()) {
                // Starts partway in to match what the top fade still has left: if the top fade has
                // reached progress 0.3, the offset is 0.7. Values outside 0..1 are clamped.
                float delta = Math.max(0.0f, Math.min(1.0f, 1.0f - this.topFadeAnimator.getProgress()));
                this.currentAlphaAnimator = this.bottomFadeAnimator;
                this.currentAlphaAnimator.startWithOffset(AllAppsMenu.animationDuration, delta);
                this.invalidate();
            }
        }
    }

    public void startTopFade() {
        if (this.animationsEnabled && this.topFadeAnimator.isFinished()) {
            // Mirror of startBottomFade: the offset is 1 minus the bottom fade's progress, clamped
            // to 0..1.
            float f = Math.max(0.0f, Math.min(1.0f, 1.0f - this.bottomFadeAnimator.getProgress()));
            this.currentAlphaAnimator = this.topFadeAnimator;
            this.currentAlphaAnimator.startWithOffset(AllAppsMenu.animationDuration, f);
            this.invalidate();
        }
    }

    private void drawVerticalItems(Canvas canvas) {
        ArrayList items = this.items;
        if (items == null || items.size() == 0) {
            return;
        }

        int w = this.cellWidth;
        int h = this.cellHeight;
        int topy = this.topOffset;
        Paint paint = this.paint;
        // Only rows that intersect the viewport are drawn. For example, mScrollY 500, topOffset 0,
        // h 200, 4 columns and height 1000 give firstIndex 500 / 200 * 4 = 8 and lastIndex (1500 /
        // 200 + 1) * 4 - 1 = 31, so rows 2 through 7 are drawn.
        int size = items.size();
        int lastIndex = size - 1;
        int firstIndex;
        if (h > 0) {
            firstIndex = (this.mScrollY - topy) / h * columns;
            // An overscroll above the top makes the row negative, so the start index is clamped to
            // 0.
            if (firstIndex < 0) firstIndex = 0;
            lastIndex = ((this.mScrollY - topy + getHeight()) / h + 1) * columns - 1;
        } else {
            firstIndex = 0;
        }
        // The pressed item is highlighted only while pressState is 2; -1 matches no index.
        int selected = this.pressState == 2 ? this.pressedItem : -1;
        boolean editing = this.editing;
        Rect cellRect = this.cellRect;
        for (; firstIndex < size && firstIndex <= lastIndex; firstIndex++) {
            int x = firstIndex % columns * w;
            int y = firstIndex / columns * h + topy;
            ApplicationInfo info = (ApplicationInfo) items.get(firstIndex);
            // Each cell is clipped to its own rectangle, so a scaled or shifted item cannot paint
            // over its neighbours.
            canvas.save();
            canvas.clipRect(x, y, x + w, y + h);
            boolean frameSaved = false;
            if (editing) {
                // The extra save is balanced by the restore guarded by frameSaved, so the edit
                // transform is undone before the cell clip is popped.
                if (showEditFrame) {
                    canvas.save();
                    frameSaved = true;
                }
                // Each item's edit animator starts on first draw with the item's index, then
                // transforms the canvas inside the cell.
                AllAppsMenu$MenuEditAnimator anim = info.editAnimator;
                if (anim.isStopped()) {
                    anim.start(firstIndex);
                }
                cellRect.set(x, y, x + w, y + h);
                anim.applyToCanvas(canvas, cellRect);
            }
            info.draw(this, canvas, x, y, paint, firstIndex == selected);
            if (frameSaved) {
                canvas.restore();
            }
            canvas.restore();
        }
        // Editing animations have no end of their own, so every frame in edit mode requests the
        // next one.
        if (editing) {
            this.postInvalidate();
        }
    }

    private void drawHorizontalItems(Canvas canvas) {
        ArrayList items = this.items;
        if (items == null || items.size() == 0) {
            return;
        }

        int w = this.cellWidth;
        int h = this.cellHeight;
        Paint paint = this.paint;
        int size = items.size();
        int lastIndex = size - 1;
        int firstIndex;
        // Column-major order: each screen column holds `rows` items, so the first visible index is
        // the first visible column times rows.
        if (w > 0) {
            firstIndex = this.mScrollX / w * rows;
            if (firstIndex < 0) firstIndex = 0;
            lastIndex = ((this.mScrollX + getWidth()) / w + 1) * rows - 1;
        } else {
            firstIndex = 0;
        }
        int selected = this.pressState == 2 ? this.pressedItem : -1;
        boolean editing = this.editing;
        Rect cellRect = this.cellRect;
        for (; firstIndex < size && firstIndex <= lastIndex; firstIndex++) {
            ApplicationInfo info = (ApplicationInfo) items.get(firstIndex);
            Bitmap bitmap = info.iconBitmap;
            Bitmap titleBitmap = info.titleBitmap;
            Bitmap shadowBitmap = info.shadowBitmap;
            // Items missing any of the icon, title or shadow bitmap are skipped and take no space.
            if (bitmap != null && titleBitmap != null && shadowBitmap != null) {
                int shadowWidth = shadowBitmap.getWidth();
                int itemWidth = titleBitmap.getWidth();
                // When no cell width is known, the width comes from the wider of the title and
                // shadow bitmaps and is stored in cellWidth for later calls.
                if (w == 0) {
                    if (itemWidth <= shadowWidth) {
                        itemWidth = shadowWidth;
                    }
                    this.cellWidth = itemWidth;
                } else {
                    itemWidth = w;
                }
                // For example, with 4 rows, index 9 sits in column 9 / 4 = 2 and row 9 % 4 = 1.
                int x = firstIndex / rows * itemWidth;
                int y = firstIndex % rows * h;
                canvas.save();
                canvas.clipRect(x, y, x + itemWidth, y + h);
                boolean frameSaved = false;
                if (editing) {
                    if (showEditFrame) {
                        canvas.save();
                        frameSaved = true;
                    }
                    AllAppsMenu$MenuEditAnimator anim = info.editAnimator;
                    if (anim.isStopped()) {
                        anim.start(firstIndex);
                    }
                    cellRect.set(x, y, x + itemWidth, y + h);
                    anim.applyToCanvas(canvas, cellRect);
                }
                info.draw(this, canvas, x, y, paint, firstIndex == selected);
                if (frameSaved) {
                    canvas.restore();
                }
                canvas.restore();
                // Later items in this pass use the width just resolved instead of 0.
                w = itemWidth;
            }
        }
        if (editing) {
            this.postInvalidate();
        }
    }

    /**
     * Draws the paged grid. Unscaled, it draws the page under mScrollX and the one after it; while
     * the transform is zoomed out, it draws pages on either side. It returns nothing, but keeps
     * invalidating while item animations or editing run.
     */
    private void drawPagedItems(Canvas canvas) {
        Page pages = this.pages;
        if (pages == null || pages.getPageCount() == 0) {
            return;
        }
        int w = this.getWidth();
        // Page stride. For example, width 1000 and gap 60 give 1060.
        int step = w + this.pageGap;
        if (w <= 0) return;
        boolean isLooping = isLooping();
        int firstPage;
        int lastPage;
        // At scale 1, mScrollX 1500 gives firstPage 1500 / 1060 = 1 and lastPage 2. lastPage falls
        // back to 1 when page 2 does not exist.
        if (this.getTransformScale() == 1.0F) {
            firstPage = this.mScrollX / step;
            lastPage = firstPage + 1;
            if (lastPage >= pages.getPageCount()) {
                lastPage = firstPage;
            }
            // lastScroll is the left edge of the last page; with 3 pages it is 3 * 1060 - 1000 =
            // 2180.
            int lastScroll = this.pages.getPageCount() * step - w;
            // While looping, scrolling left of page 0 draws page -1 (the last page) beside page 0.
            // Scrolling past the last page draws page `count`, which wraps to page 0.
            if (isLooping) {
                if (this.mScrollX < 0) {
                    firstPage = -1;
                    lastPage = 0;
                } else if (this.mScrollX > lastScroll) {
                    lastPage = this.pages.getPageCount();
                }
            } else if (this.mScrollX < 0) {
                lastPage = 0;
            } else if (this.mScrollX > lastScroll) {
                lastPage = this.pages.getPageCount() - 1;
            }
        } else {
            // While zoomed, the centre page is the rounded scroll position, and one page is drawn
            // on each side. For example, mScrollX 1060 gives 1.5, so pages floor(0.5) = 0 through
            // floor(2.5) = 2 are drawn.
            float pageFraction = (this.mScrollX + step / 2.0F) / step;
            firstPage = (int) Math.floor(pageFraction - 1.0F);
            lastPage = (int) Math.floor(pageFraction + 1.0F);
            if (!isLooping) {
                firstPage = Math.max(0, firstPage);
                lastPage = Math.min(this.pages.getPageCount() - 1, lastPage);
            }
        }

        boolean drawing = false;
        for (int page = firstPage; page <= lastPage; page++) {
            int highlighted = this.highlightedIndex;
            int offset = 0;
            int currentPage;
            // Virtual pages are drawn as real ones at a shifted position. With 3 pages, page -1
            // becomes page 2 at offset -3180, so pageLeft = -3180 + 2 * 1060 = -1060, one stride
            // left of page 0.
            if (isLooping) {
                if (page < 0) {
                    currentPage = this.pages.getPageCount() + page;
                    offset = -this.pages.getPageCount() * step;
                } else if (page >= this.pages.getPageCount()) {
                    currentPage = page - this.pages.getPageCount();
                    offset = this.pages.getPageCount() * step;
                } else {
                    currentPage = page;
                }
                if (highlighted < 0) {
                    highlighted += this.pages.getPageCount();
                } else if (highlighted >= this.pages.getPageCount()) {
                    highlighted -= this.pages.getPageCount();
                }
            } else {
                currentPage = page;
            }
            int pageLeft = offset + currentPage * step;

            // Pages beside the centre one are shifted inwards while zoomed out
            int wt = this.getWidth();
            int height = this.getHeight();
            // Worked example: scale 0.8 and width 1000 give (int)(0.2 * 1250 + 0.5) = 250. A page
            // one stride right of the scroll (1060 / 1000 = 1.06) gets shift (int)(265 + 0.5) =
            // 265, so the page moves 265 px left.
            int shift = (int) ((int) ((1.0F - this.getTransformScale()) * (wt * 1.25F) + 0.5F)
                    * ((float) (pageLeft - this.mScrollX) / wt) + 0.5F);
            // In landscape (wider than tall), the inward shift is reduced to 80 %, e.g. 265
            // becomes 212.
            if (wt > height && shift != 0) {
                shift = (int) (shift * 0.8);
            }
            // The pivot is the page's own centre, so the transform scales each page about its
            // centre rather than about the view centre.
            int xOfMiddlePtOfThePage = (int) (this.getWidth() / 2.0F + 0.5F) + pageLeft;
            int yOfMiddlePtOfThePage = (int) (this.getHeight() / 2.0F + 0.5F);
            canvas.save();
            canvas.translate(-shift, 0.0F);
            if (transformHelper != null) {
                paint.setFilterBitmap(true);
                setTransformPivotX((float) xOfMiddlePtOfThePage);
                setTransformPivotY((float) yOfMiddlePtOfThePage);
                this.applyTransform(canvas);
            }
            // The return value reports whether the item animator is still running.
            boolean animating = drawPageItems(canvas, currentPage, pageLeft, 0, true);
            canvas.restore();
            drawing = animating ? true : drawing;
        }
        // One more frame is requested while any page is animating or edit mode is on.
        if (drawing || this.editing) {
            this.postInvalidate();
        }
        // While item animations run, this stays true, so onTouchEvent ignores new touches.
        this.drawingSwitcher = drawing;
    }

    /**
     * The usual entry point, which always shows the pressed-item highlight.
     */
    boolean drawPageItems(Canvas canvas, int page, int x, int y, boolean animate) {
        return drawPageItemsWithSelection(canvas, page, x, y, animate, true);
    }

    boolean drawPageItemsWithSelection(Canvas canvas, int page, int x, int y, boolean animate, boolean showSelection) {
        Page pageInfo = this.pages;
        Paint paint = this.paint;
        int w = this.cellWidth;
        int h = this.cellHeight;
        LauncherCommonDrawInfo drawInfo = this.drawInfo;
        int currentPage = this.currentPage;
        Rect cellRect = this.cellRect;
        ApplicationInfo selectedItem = this.selectedApp;
        int itemsPerPage = this.itemsPerPage;
        int columns = this.columns;
        // The highlight applies only when the pressed item belongs to this page. For example, with
        // 16 per page, pressedItem 21 is on page 1, local slot 5.
        int selectedId = showSelection && this.pressState == 2 && page == this.pressedItem / itemsPerPage
                ? this.pressedItem % itemsPerPage : -1;
        LauncherCommonAnimator itemAnimator = this.itemAnimator;
        // Read once per call, so every item on the page uses the same animation state.
        boolean itemsAnimated = !itemAnimator.isFinished();
        boolean editing = this.editing;
        Page$PageInfo pageDetails = pageInfo.getPage(page);
        int appCount = pageDetails.getCount();
        int lastIndex = appCount - 1;
        int firstIndex;
        // Limits drawing to rows inside the vertical viewport. For example, mScrollY 0, topOffset
        // 0, height 1000, h 250 and 4 columns give lastIndex 1000 / 250 * 4 - 1 = 15.
        if (h > 0) {
            firstIndex = (this.mScrollY - this.topOffset) / h * this.columns;
            if (firstIndex < 0) firstIndex = 0;
            lastIndex = (this.mScrollY - this.topOffset + this.getHeight()) / h * this.columns - 1;
        } else {
            firstIndex = 0;
        }
        for (; firstIndex < appCount && firstIndex <= lastIndex; firstIndex++) {
            int left = x + firstIndex % columns * w;
            int top = y + firstIndex / columns * h;
            ApplicationInfo info = pageDetails.getApplication(firstIndex);
            if (info != selectedItem) {
                // Only the current page animates. Pages beside it draw at their cells.
                if (animate && page == currentPage) {
                    cellRect.set(left, top, left + w, top + h);
                    // The start rect is where the item was when startItemAnimation ran; the
                    // current rect records where it was last drawn.
                    Rect startRect = drawInfo.getSecondRect(info);
                    Rect currentRect = drawInfo.getRect(info);
                    if (startRect != null) {
                        // Move the item from its previous place towards its cell
                        if (info != selectedItem && itemsAnimated && !startRect.equals(cellRect)) {
                            // The interpolated rect replaces the target cell, and left and top
                            // follow it, so the clip below moves with the item.
                            cellRect.set(itemAnimator.interpolate(startRect, cellRect));
                            left = cellRect.left;
                            top = cellRect.top;
                        }
                        // Saving the drawn position lets a new startItemAnimation begin from where
                        // the item is on screen, even mid-animation.
                        if (currentRect != null) {
                            currentRect.set(cellRect);
                        }
                    }
                }
                canvas.save();
                canvas.clipRect(left, top, left + w, top + h);
                boolean frameSaved = false;
                if (editing) {
                    if (showEditFrame) {
                        canvas.save();
                        frameSaved = true;
                    }
                    AllAppsMenu$MenuEditAnimator anim = info.editAnimator;
                    if (anim.isStopped()) {
                        anim.start(firstIndex);
                    }
                    cellRect.set(left, top, left + w, top + h);
                    anim.applyToCanvas(canvas, cellRect);
                }
                info.draw(this, canvas, left, top, paint, firstIndex == selectedId);
                if (frameSaved) {
                    canvas.restore();
                }
                canvas.restore();
            }
        }
        // Returns true while the item animator runs, so drawPagedItems keeps invalidating.
        return itemsAnimated;
    }

    @Override
    public void computeScroll() {
        // The scroller is still moving: apply its position and, near the end, start the fade that
        // ends the touch's fade.
        if (this.scroller.computeScrollOffset()) {
            // When a fast scroller exists, a running scroll counts as unfinished only while the
            // fast scroller is active.
            boolean finished = this.scroller.isFinished();
            if (this.fastScroller != null) {
                if (!this.scroller.isFinished() && this.fastScroller.isActive()) {
                    finished = false;
                } else {
                    finished = true;
                }
            }
            // The closing fade starts when the scroll counts as finished, or, outside paged mode,
            // when it is within 5 px of its final Y. It needs a pending fade and both directional
            // fades idle.
            if ((finished || this.menuType != 2 && !finished && Math.abs(this.scroller.getFinalY() - this.mScrollY) < 5)
                    && this.pendingFade && this.topFadeAnimator.isFinished() && this.bottomFadeAnimator.isFinished()) {
                if (AllAppsMenu.fadeMode == 3) {
                    // A still-queued long-press fade would start a second fade, so it is removed
                    // first.
                    if (AllAppsMenu.touchState == 65536) {
                        this.removeCallbacks(this.longPressFadeRunnable);
                    }
                    this.pendingFade = false;
                    this.setDrawEnabled(false);
                    this.startBottomFade();
                } else if (AllAppsMenu.fadeMode == 4) {
                    this.pendingFade = false;
                    this.setDrawEnabled(false);
                    this.startTopFade();
                }
            }
            // Goes through the overridden scrollTo, so damping, the fast scroller and the position
            // marker follow the animation.
            this.scrollTo(this.scroller.getCurrX(), this.scroller.getCurrY());
            this.postInvalidate();
        } else {
            // The scroller has stopped: reset its mode and settle the page state.
            if (this.scroller.getMode() != 0) {
                this.scroller.setMode(0);
            }
            if (this.menuType == 2) {
                if (this.isLooping()) {
                    int pageNumber = this.pages.getPageCount();
                    int step = this.getWidth() + this.pageGap;
                    if (pageNumber > 0) {
                        // Jump back into range after scrolling past either end
                        int interval = step * pageNumber;
                        float n = this.getPageScrollPosition();
                        if (n <= -0.5F) {
                            this.scrollOffsetX += interval;
                        } else if (n >= pageNumber - 0.5F) {
                            this.scrollOffsetX -= interval;
                        }
                        this.scrollTo(this.scrollOffsetX, 0);
                    }
                }
                // currentPage is updated only when the layout and items exist, since a zero stride
                // or empty list has no pages.
                if (this.pageWidth != 0 && this.items != null && this.items.size() > 0) {
                    this.currentPage = Math.round(this.getPageScrollPosition());
                }
            }
            // After a switcher animation ends with the finger up, the pending fade is completed
            // the same way as after a scroll.
            if (this.menuSwitcher.animator.isFinished() && this.drawingSwitcher && this.touchReleased) {
                if (this.pendingFade && this.topFadeAnimator.isFinished() && this.bottomFadeAnimator.isFinished()) {
                    if (AllAppsMenu.touchState == 65536) {
                        this.removeCallbacks(this.longPressFadeRunnable);
                    }
                    if (AllAppsMenu.fadeMode == 3) {
                        this.pendingFade = false;
                        this.setDrawEnabled(false);
                        this.startBottomFade();
                    } else if (AllAppsMenu.fadeMode == 4) {
                        this.pendingFade = false;
                        this.setDrawEnabled(false);
                        this.startTopFade();
                    }
                }
            } else if (this.touchReleased && this.pendingFade && AllAppsMenu.fadeMode == 3
                    && AllAppsMenu.touchState == 65536) {
                this.removeCallbacks(this.longPressFadeRunnable);
                this.pendingFade = false;
                this.setDrawEnabled(false);
                this.startBottomFade();
            }
            // While a popup shows, scrollEndRunnable runs 1 s after scrolling stops. Removing it
            // first leaves only one queued, so a later scroll pushes the deadline back.
            if (allApps.isPopupShowing()) {
                this.removeCallbacks(this.scrollEndRunnable);
                this.postDelayed(this.scrollEndRunnable, 1000L);
            }
        }

        // The fast scroller fades on its own timing, so frames are requested while it is active.
        if (this.fastScroller != null && this.fastScroller.isActive()) {
            this.postInvalidate();
        }

        // Works out the page to show in the position marker, wrapping virtual pages like the block
        // above. In switcher mode, the switcher's selected page is used instead.
        int currentPage = -1;
        if (this.menuType == 2) {
            float n = this.getPageScrollPosition();
            if (this.isLooping()) {
                int pageNumber = this.pages.getPageCount();
                if (pageNumber > 0) {
                    float n2 = this.getPageScrollPosition();
                    if (n2 <= -0.5F) {
                        n += (float) pageNumber;
                    } else if (n2 >= pageNumber - 0.5F) {
                        n -= (float) pageNumber;
                    }
                }
            }
            currentPage = Math.round(n);
        } else if (this.menuType == 3) {
            currentPage = this.menuSwitcher.getSelectedPage();
        }
        // The marker update is posted, not applied here, and only when the page differs from what
        // the marker shows.
        if (currentPage != -1 && this.positionMarker.getCurrentPage() != currentPage) {
            this.post(new AllAppsMenu$MarkerPositionRunnable(this, currentPage));
        }
        // The last list scroll is remembered only outside search mode and with items present, so
        // search results do not overwrite it.
        if (!allApps.isSearchMode() && this.items != null && this.items.size() != 0) {
            lastScrollY = this.mScrollY;
        }
    }

    /**
     * Runs after every touch event to start or finish the fades tied to a touch. Which fade runs
     * is chosen by the static fadeMode, touchState and pendingSnap; pendingFade keeps each start
     * paired with one finish.
     */
    void handleTouchAction(int action) {
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                this.touchReleased = false;
                // With fadeMode 3, a down starts the top fade right away (touchState 0) or posts
                // the long-press fade (touchState 65536). computeScroll removes that post when the
                // scroll ends.
                if (AllAppsMenu.fadeMode == 3) {
                    if (AllAppsMenu.touchState == 0) {
                        if (!this.pendingFade && this.topFadeAnimator.isFinished()) {
                            this.pendingFade = true;
                            this.startTopFade();
                        }
                    } else if (AllAppsMenu.touchState == 65536) {
                        this.postDelayed(longPressFadeRunnable, ViewConfiguration.getLongPressTimeout());
                    }
                } else if (AllAppsMenu.fadeMode == 4 && !this.pendingFade && this.bottomFadeAnimator.isFinished()) {
                    this.pendingFade = true;
                    this.startBottomFade();
                }
                break;
            // On release, fades finish here only when pendingSnap is set and no scroll animation
            // is running; otherwise computeScroll finishes them when the scroll settles.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                this.touchReleased = true;
                if (AllAppsMenu.pendingSnap) {
                    if (AllAppsMenu.fadeMode == 3) {
                        if (this.scroller.isFinished() && this.pendingFade && this.bottomFadeAnimator.isFinished()) {
                            this.pendingFade = false;
                            this.setDrawEnabled(false);
                            this.startBottomFade();
                        }
                    } else if (AllAppsMenu.fadeMode == 4) {
                        if (this.scroller.isFinished() && this.pendingFade && this.topFadeAnimator.isFinished()) {
                            this.pendingFade = false;
                            this.setDrawEnabled(true);
                            this.startTopFade();
                        }
                    } else {
                        startFadeInOut();
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // With touchState 131072, the top fade waits until the touch becomes a drag or an
                // active pinch.
                if (AllAppsMenu.fadeMode == 3 && AllAppsMenu.touchState == 131072
                        && (this.dragState == 1 || this.pinchState == 2)
                        && !this.pendingFade && this.topFadeAnimator.isFinished()) {
                    this.pendingFade = true;
                    this.startTopFade();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Utilities.tempPoint is a shared static buffer, so this mapping assumes UI-thread use
        // only.
        Utilities.tempPoint[0] = ev.getX();
        Utilities.tempPoint[1] = ev.getY();
        // While the view is zoomed, the inverse transform turns screen coordinates into content
        // coordinates, so all hit testing below works in unscaled grid space.
        mapViewToContent(Utilities.tempPoint);
        // Coordinates are rounded to the nearest pixel before the event is passed on.
        ev.setLocation((int) (Utilities.tempPoint[0] + 0.5f), (int) (Utilities.tempPoint[1] + 0.5f));
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // An empty list or a running switcher or item animation makes the view ignore the gesture
        // and only clean up on release or pointer-up.
        if (items != null && items.size() != 0 && !drawingSwitcher) {
            trackVelocity(event);
            // Pinch handling comes first, in paged and switcher modes when not already dragging.
            // It claims the event while pinchState is non-zero.
            if (this.touchEnabled && this.dragState == 0 && (this.menuType == 2 || this.menuType == 3)
                    && this.handlePinchEvent(event)) {
                handleTouchAction(action);
            } else if (this.multiTouch) {
                // After a second finger went down, the rest of the gesture is ignored until
                // release, which resets the state.
                switch (action & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        handleTouchAction(action);
                        resetTouch();
                        break;
                    default:
                        break;
                }
            } else if (fastScroller != null && fastScroller.onTouchEvent(event)) {
                handleTouchAction(action);
            } else {
                // Coordinates are rounded to whole pixels for slop and cell arithmetic.
                int x = (int) (event.getX() + 0.5F);
                int y = (int) (event.getY() + 0.5F);
                switch (action & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_POINTER_DOWN:
                        downX = x;
                        downY = y;
                        // Remembers which page the touch started on, so a fling moves one page
                        // from there. When looping, page count wraps to 0 and -1 wraps to the last
                        // page.
                        if (this.menuType == 2) {
                            this.pressedPage = Math.round(this.getPageScrollPosition());
                            if (this.isLooping()) {
                                if (this.pressedPage >= this.pages.getPageCount()) {
                                    this.pressedPage = 0;
                                } else if (this.pressedPage <= -1.0F) {
                                    this.pressedPage = this.pages.getPageCount() - 1;
                                }
                            }
                        }
                        // A touch that lands on a running scroll stops it. dragState is cleared so
                        // the following move must pass slop again.
                        if (!scroller.isFinished()) {
                            scroller.abortAnimation();
                            dragState = 0;
                            // A touch that stops a fast fling or a page between pages is no tap
                            if (this.menuType != 2 && scroller.getCurrVelocity() >= this.minFlingVelocity * 2
                                    || this.menuType == 2 && this.mScrollX % (this.getWidth() + pageGap) != 0) {
                                tapPending = false;
                                // This break leaves the switch only; handleTouchAction still runs
                                // for the down.
                                break;
                            }
                        }
                        if (dragState == 0) {
                            tapPending = true;
                            // The check is posted for the long-press timeout minus the tap
                            // timeout, e.g. 500 - 100 gives 400 ms after touch down.
                            postLongPressCheck(ViewConfiguration.getTapTimeout());
                            // A hit sets pressState 2 and redraws with the item highlighted; a
                            // miss leaves no highlight.
                            pressedItem = findItemAt(x, y);
                            if (pressedItem != -1) {
                                pressState = 2;
                                invalidate();
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        if (dragState == 1) {
                            VelocityTracker velocityTracker = this.velocityTracker;
                            // Velocity in pixels per second, capped at the platform's maximum
                            // fling speed.
                            velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                            // The damped overscroll allowance for flings comes from scrollHelper's
                            // max scroll.
                            int overScroll = scrollHelper.getMaxScroll();
                            if (menuType == 0) {
                                int yVelocity = (int) velocityTracker.getYVelocity();
                                int bottom = computeVerticalScrollRange() - getHeight();
                                // Above the minimum fling speed, the list flings with overscroll.
                                // Otherwise, if the drag left it past either end, it springs back
                                // into 0..bottom.
                                if (Math.abs(yVelocity) > minFlingVelocity) {
                                    scroller.setMode(1);
                                    scroller.flingWithOverScroll(0, scrollOffsetY, 0, -yVelocity, 0, 0, 0, bottom, 0, overScroll);
                                    invalidate();
                                } else if (scrollOffsetY < 0 || scrollOffsetY > bottom) {
                                    scroller.setMode(1);
                                    scroller.springBack(0, scrollOffsetY, 0, 0, 0, bottom);
                                    invalidate();
                                }
                            } else if (menuType == 1) {
                                int xVelocity = (int) velocityTracker.getXVelocity();
                                int right = computeHorizontalScrollRange() - getWidth();
                                if (Math.abs(xVelocity) > minFlingVelocity) {
                                    scroller.setMode(1);
                                    scroller.flingWithOverScroll(scrollOffsetX, 0, -xVelocity, 0, 0, right, 0, 0, overScroll, 0);
                                    invalidate();
                                } else if (scrollOffsetX < 0 || scrollOffsetX > right) {
                                    scroller.setMode(1);
                                    scroller.springBack(scrollOffsetX, 0, 0, right, 0, 0);
                                    invalidate();
                                }
                            } else if (menuType == 2) {
                                int xVelocity = (int) velocityTracker.getXVelocity();
                                // Above 600 px/s, the view moves one page from the page touched. A
                                // negative velocity (finger moving left) goes to the next page, a
                                // positive one to the previous page. Slower releases snap to the
                                // nearest page.
                                if (Math.abs(xVelocity) > 600) {
                                    animateToPage(xVelocity < 0 ? pressedPage + 1 : pressedPage - 1, xVelocity);
                                } else {
                                    snapToPage(Math.round(getPageScrollPosition()));
                                }
                            } else if (menuType == 3) {
                                // The switcher scrolls vertically from its target scroll, within
                                // 0..getMaxScrollY.
                                int yVelocity = (int) velocityTracker.getYVelocity();
                                int bottom = menuSwitcher.getMaxScrollY();
                                if (Math.abs(yVelocity) > minFlingVelocity) {
                                    scroller.setMode(1);
                                    scroller.fling(0, menuSwitcher.targetScrollY, 0, -yVelocity, 0, 0, 0, bottom);
                                    invalidate();
                                } else {
                                    int scrollY = menuSwitcher.targetScrollY;
                                    if (scrollY < 0 || scrollY > bottom) {
                                        scroller.setMode(1);
                                        scroller.springBack(0, scrollY, 0, 0, 0, bottom);
                                        invalidate();
                                    }
                                }
                                // Marks the finger as lifted, so computeScroll can finish the fade
                                // once the switcher settles.
                                touchReleased = true;
                            }
                        } else if (dragState == 0) {
                            // A release still counted as a tap cancels the long-press check and
                            // clicks the pressed item, if there is one.
                            if (tapPending) {
                                cancelLongPressCheck();
                                if (pressedItem != -1) {
                                    performItemClick();
                                }
                            }
                            if (menuType == 3) {
                                menuSwitcher.setPressedPage(-1);
                            }
                            // Snaps back to a whole page, because a down may have stopped a page
                            // animation midway.
                            if (menuType == 2) {
                                snapToPage(Math.round(getPageScrollPosition()));
                            }
                        }
                        // Clears drag, tap, press and pinch state and recycles the velocity
                        // tracker after every release.
                        resetTouch();
                        break;
                    case MotionEvent.ACTION_MOVE: {
                        // Deltas run from the finger toward the last anchor, so moving the finger
                        // left or up increases the scroll.
                        int deltaX = downX - x;
                        int deltaY = downY - y;
                        if (dragState == 0) {
                            // Horizontal layouts (1 and 2) start dragging on X movement and close
                            // an open popup. Vertical layouts (0 and 3) start on Y movement.
                            if (menuType != 0 && menuType != 3) {
                                if (Math.abs(deltaX) > touchSlop) {
                                    this.dragState = 1;
                                    if (this.allApps != null && allApps.isPopupShowing()) {
                                        allApps.closePopup(true);
                                    }
                                }
                            } else if (Math.abs(deltaY) > touchSlop) {
                                this.dragState = 1;
                            }
                            // Movement past slop on either axis ends any chance of a tap or long
                            // press, even if it did not start a drag on this axis.
                            if (Math.abs(deltaX) > touchSlop || Math.abs(deltaY) > touchSlop) {
                                cancelLongPressCheck();
                                tapPending = false;
                                resetPressState();
                                allApps.onScrollStarted();
                            }
                        }
                        if (dragState == 1) {
                            scrollBy(deltaX, deltaY);
                            // The anchor moves with each step, so later deltas are relative to the
                            // last move, not to the first down.
                            downX = x;
                            downY = y;
                            invalidate();
                        }
                        break;
                    }
                    case MotionEvent.ACTION_CANCEL:
                        // A cancelled gesture in paged mode always returns to a whole page.
                        if ((dragState == 0 || dragState == 1) && menuType == 2) {
                            snapToPage(Math.round(getPageScrollPosition()));
                        }
                        resetTouch();
                        break;
                    default:
                        break;
                }
                // Runs for every event that reaches the plain tap/drag path, after its state has
                // been updated.
                handleTouchAction(action);
            }
        } else {
            switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    handleTouchAction(action);
                    resetTouch();
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    finishPinch(event);
                    break;
                default:
                    break;
            }
        }
        // Every event is consumed, so parents never receive these touches.
        return true;
    }

    void updateFastScroller() {
        int firstIndex = 0;
        awakenScrollBars();
        if (this.fastScroller != null) {
            int h = this.cellHeight;
            int count;
            if (this.items == null) {
                count = 0;
            } else {
                count = this.items.size();
            }
            // Reports the visible index range to the fast scroller, but only when items and a cell
            // height exist.
            if (count > 0 && h > 0) {
                int first = this.mScrollY / h * this.columns;
                if (first >= 0) {
                    firstIndex = first;
                }
                // For example, mScrollY 500, h 200, 4 columns, height 1000 and 30 items give first
                // 8, last min(31, 29) = 29, and a visible count of 22.
                int lastIndex = ((this.mScrollY + getHeight()) / h + 1) * columns - 1;
                int lastVisible = lastIndex >= count ? count - 1 : lastIndex;
                this.fastScroller.onScroll(this, firstIndex, lastVisible - firstIndex + 1, count);
            }
        }
    }

    /**
     * The tracker is obtained lazily on the first tracked event; recycleVelocityTracker returns it
     * and clears the field.
     */
    private void trackVelocity(MotionEvent event) {
        if (this.velocityTracker == null) {
            this.velocityTracker = VelocityTracker.obtain();
        }
        this.velocityTracker.addMovement(event);
    }

    private void recycleVelocityTracker() {
        if (this.velocityTracker != null) {
            this.velocityTracker.recycle();
            this.velocityTracker = null;
        }
    }

    /**
     * Puts the touch state back to idle, ready for a new gesture.
     */
    void resetTouch() {
        this.dragState = 0;
        this.tapPending = false;
        this.pressedItem = -1;
        resetPressState();
        recycleVelocityTracker();
        this.multiTouch = false;
    }

    private void finishPinch(MotionEvent event) {
        // The count still includes the finger being lifted, so this runs when one of two fingers
        // leaves during an active pinch.
        if (event.getPointerCount() <= 2 && this.pinchState != 0) {
            VelocityTracker tracker = this.velocityTracker;
            // Uses the first pointer's velocity in pixels per second.
            tracker.computeCurrentVelocity(1000, this.maxFlingVelocity);
            int xVelocity = (int) tracker.getXVelocity(0);
            int yVelocity = (int) tracker.getYVelocity(0);
            int nextLevel = this.menuSwitcher.getMode();
            // A fast pinch that has not changed the level yet moves one level on
            if ((Math.abs(xVelocity) > this.minFlingVelocity || Math.abs(yVelocity) > this.minFlingVelocity)
                    && this.pinchStartPage == nextLevel) {
                float x = event.getX(0);
                float y = event.getY(0);
                // Compares the current finger distance to pinchDistance. A wider spread lowers the
                // level by one, and a narrower one raises it by one.
                if ((int) Math.hypot(event.getX(1) - x, event.getY(1) - y) > this.pinchDistance) {
                    this.pinchInward = true;
                } else {
                    this.pinchInward = false;
                }
                if (this.pinchInward) {
                    nextLevel--;
                } else {
                    nextLevel++;
                }
            }
            // The level is applied with animation even when unchanged, so the switcher settles to
            // that level's scale.
            this.menuSwitcher.setMode(nextLevel, true);
            this.pinchState = 0;
            this.menuSwitcher.setPinchState(0);
            this.invalidate();
            this.touchReleased = true;
        }
    }

    /**
     * Drives pinch-to-zoom between paged mode and the switcher levels. Pointer-down records the
     * starting distance, move re-bases once past pinchThreshold and then scales, and pointer-up
     * hands off to finishPinch. It returns true while a pinch is tracked.
     */
    private boolean handlePinchEvent(MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            // A full release or cancel ends any pinch without changing level.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                this.pinchState = 0;
                this.menuSwitcher.setPinchState(0);
                this.invalidate();
                break;
            case MotionEvent.ACTION_MOVE: {
                // Moves matter only once a second finger has started a pinch.
                if (this.pinchState != 1 && this.pinchState != 2) {
                    break;
                }
                float x = event.getX(0);
                float y = event.getY(0);
                int distance = (int) Math.hypot(event.getX(1) - x, event.getY(1) - y);
                // On the first move past the threshold, the current distance, scale and level
                // become the new baseline, so scaling starts smoothly from there.
                if (this.pinchState == 1 && Math.abs(this.pinchDistance - distance) > this.pinchThreshold) {
                    this.pinchState = 2;
                    this.pinchDistance = distance;
                    this.pinchStartScale = this.menuSwitcher.getScale();
                    this.pinchStartPage = this.menuSwitcher.getMode();
                }
                if (this.pinchState == 2) {
                    if (distance > this.pinchDistance) {
                        this.pinchInward = true;
                    } else {
                        this.pinchInward = false;
                    }
                    float newScale = AllAppsMenu$MenuSwitcher.maxScale;
                    // Scale is proportional to how far the fingers have spread relative to the
                    // baseline. For example, a baseline of 400 px and a distance of 300 px give
                    // 0.75 times maxScale.
                    float scale = (float) distance / this.pinchDistance * newScale;
                    AllAppsMenu$MenuSwitcher switcher = this.menuSwitcher;
                    // In paged mode, pinching in below maxScale switches to the switcher at that
                    // scale. Spreading does nothing here.
                    if (this.menuType == 2) {
                        if (scale < newScale) {
                            this.setMenuType(3);
                            switcher.setScale(scale);
                            switcher.setPinchState(2);
                            this.pinchStartScale = scale;
                            this.invalidate();
                        }
                        break;
                    }
                    if (this.menuType == 3) {
                        // Scales relative to the scale at pinch start and stops at maxScale: if
                        // the adjusted value is at or above maxScale, newScale stays maxScale.
                        float adjusted = scale * (this.pinchStartScale / newScale);
                        if (!(adjusted >= newScale)) {
                            newScale = adjusted;
                        }
                        switcher.setPinchState(2);
                        int level = switcher.getMode();
                        float levelScale = switcher.getScaleForMode(level);
                        // Hysteresis around each level's scale: 0.2 at level 0, 0.1 at level 1,
                        // 0.0667 at level 2.
                        float margin = 1.0F / (level + 1) * 0.2F;
                        // Pinching in below (1 - margin) of the level's scale moves to the next
                        // level, up to level 2. pinchState returns to 1 so the next move past the
                        // threshold re-bases.
                        if (!this.pinchInward && level < 2 && newScale < (1.0F - margin) * levelScale) {
                            switcher.setMode(level + 1, true);
                            this.pinchState = 1;
                            this.invalidate();
                            break;
                        }
                        // Spreading above (1 + margin) of the level's scale moves back one level,
                        // down to level 0.
                        if (this.pinchInward && level > 0 && newScale > levelScale * (margin + 1.0F)) {
                            switcher.setMode(level - 1, true);
                            this.pinchState = 1;
                            this.invalidate();
                            break;
                        }
                        // The switcher is re-scaled and redrawn only when the scale actually
                        // changes.
                        if (switcher.getScale() != newScale) {
                            switcher.setScale(newScale);
                            this.invalidate();
                        }
                    }
                }
                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN: {
                float x = event.getX(0);
                float y = event.getY(0);
                float px = event.getX(1);
                float py = event.getY(1);
                float dx = px - x;
                float dy = py - y;
                // Only the first pointer-down of a pinch sets the baseline; a third finger leaves
                // it alone.
                if (this.pinchState == 0) {
                    this.pinchDistance = (int) Math.hypot(dx, dy);
                    this.pinchState = 1;
                    this.pinchStartPage = this.menuSwitcher.getMode();
                }
                // Any second finger cancels the pending tap, long press and highlight.
                this.multiTouch = true;
                this.tapPending = false;
                this.cancelLongPressCheck();
                this.resetPressState();
                break;
            }
            case MotionEvent.ACTION_POINTER_UP:
                finishPinch(event);
                break;
            default:
                break;
        }
        // A non-zero state tells onTouchEvent that the pinch owns this event.
        return this.pinchState != 0;
    }

    public void abortScroll() {
        this.scroller.abortAnimation();
    }

    @Override
    public void scrollBy(int x, int y) {
        // Starts from the raw requested offset, not from the damped mScrollX/Y, so dragging
        // further into overscroll keeps adding the finger's full distance.
        int startX = this.scrollOffsetX;
        int startY = this.scrollOffsetY;
        // The switcher scrolls on its own vertical axis, starting from its target scroll.
        if (this.menuType == 3) {
            startX = 0;
            startY = this.menuSwitcher.targetScrollY;
        }
        this.scrollTo(startX + x, startY + y);
    }

    @Override
    public void scrollTo(int x, int y) {
        // All scroll changes, including those from computeScroll, pass through setScrollPosition
        // with overscroll allowed, where it is damped.
        this.setScrollPosition(x, y, true);
    }

    /**
     * Animates the vertical grid so the item's row is at the top, stopping at the maximum scroll.
     * For example, 4 columns and item 13 give row 3, target 600 with cellHeight 200. Other layouts
     * are unaffected.
     */
    public void scrollToItem(int selectedItem) {
        if (this.menuType == 0) {
            int currentRow = selectedItem / this.columns;
            int targetY = this.cellHeight * currentRow;
            int maxScroll = this.getMaxScroll();
            int target = maxScroll >= targetY ? targetY : maxScroll;
            this.scroller.startScroll(this.scrollOffsetX, this.scrollOffsetY, 0, target - this.scrollOffsetY);
        }
    }

    public void setScrollPosition(int x, int y, boolean allowOverScroll) {
        int menuType = this.menuType;
        // Locks the unused axis: the horizontal and paged layouts drop Y, the vertical grid drops
        // X, and the switcher keeps both.
        if (menuType != 1 && menuType != 2) {
            if (menuType != 3) {
                x = 0;
            }
        } else {
            y = 0;
        }
        // The switcher keeps its own scroll, so the menu's raw offsets are left unchanged in that
        // mode.
        if (menuType != 3) {
            this.scrollOffsetX = x;
            this.scrollOffsetY = y;
        }
        int maxScroll = this.getMaxScroll();
        // With overscroll, the raw request is kept and only the shown position is damped. When
        // clamped, the raw offsets are reset to the clamped position, so later drags start from
        // it.
        if (allowOverScroll) {
            this.applyDampedScroll(x, y, 0, maxScroll);
        } else {
            this.applyClampedScroll(x, y, 0, maxScroll);
            if (menuType != 3) {
                this.scrollOffsetX = this.mScrollX;
                this.scrollOffsetY = this.mScrollY;
            }
        }
        // Paged mode has no fast scroller to update.
        if (menuType != 2) {
            this.updateFastScroller();
        }
        // The marker receives the fractional page position on every scroll.
        if (this.positionMarker != null) {
            this.positionMarker.setScrollPosition(this.getPageScrollPosition());
        }
    }

    // Scrolls beyond the range are shown damped
    private void applyDampedScroll(int x, int y, int min, int maxScroll) {
        // The view is first scrolled to the boundary through View.scrollTo. The field is then
        // overwritten with scrollHelper's damped offset: computeScroll(y) for y below 0, or
        // maxScroll + computeScroll(y - maxScroll) past the end.
        int menuType = this.menuType;
        if (menuType == 0) {
            if (y < min) {
                super.scrollTo(x, min);
                this.mScrollY = this.scrollHelper.computeScroll(y);
            } else if (y > maxScroll) {
                super.scrollTo(x, maxScroll);
                this.mScrollY = this.scrollHelper.computeScroll(y - maxScroll) + maxScroll;
            } else {
                super.scrollTo(x, y);
            }
        } else if (menuType == 1) {
            if (x < min) {
                super.scrollTo(min, y);
                this.mScrollX = this.scrollHelper.computeScroll(x);
            } else if (x > maxScroll) {
                super.scrollTo(maxScroll, y);
                this.mScrollX = this.scrollHelper.computeScroll(x - maxScroll) + maxScroll;
            } else {
                super.scrollTo(x, y);
            }
        } else if (menuType == 2) {
            // Looping pages have no ends, so any x is applied as is.
            if (!this.isLooping()) {
                if (x < min) {
                    super.scrollTo(min, y);
                    this.mScrollX = this.scrollHelper.computeScroll(x);
                } else if (x > maxScroll) {
                    super.scrollTo(maxScroll, y);
                    this.mScrollX = this.scrollHelper.computeScroll(x - maxScroll) + maxScroll;
                } else {
                    super.scrollTo(x, y);
                }
            } else {
                super.scrollTo(x, y);
            }
        } else if (menuType == 3) {
            // The switcher clamps or damps its own scroll; the flag asks for overscroll.
            menuSwitcher.setScroll(0, y, true);
        }
    }

    /**
     * Hard-limits the scroll to 0..maxScroll on the layout's axis; the switcher is told to clamp
     * its own scroll.
     */
    private void applyClampedScroll(int x, int y, int min, int maxScroll) {
        int menuType = this.menuType;
        if (menuType == 0) {
            if (y < min) {
                super.scrollTo(x, min);
            } else if (y > maxScroll) {
                super.scrollTo(x, maxScroll);
            } else {
                super.scrollTo(x, y);
            }
        } else if (menuType != 1 && menuType != 2) {
            if (menuType == 3) {
                menuSwitcher.setScroll(0, y, false);
            }
        } else if (x < min) {
            super.scrollTo(min, y);
        } else if (x > maxScroll) {
            super.scrollTo(maxScroll, y);
        } else {
            super.scrollTo(x, y);
        }
    }

    /**
     * Largest valid scroll on the layout's axis; 0 when there is nothing to scroll.
     */
    int getMaxScroll() {
        int maxScroll = 0;
        int menuType = this.menuType;
        if (menuType == 0) {
            maxScroll = this.computeVerticalScrollRange() - this.getHeight();
        } else if (menuType == 1) {
            maxScroll = this.computeHorizontalScrollRange() - this.getWidth();
        } else if (menuType == 2) {
            if (this.pages != null) {
                int pageNumber = this.pages.getPageCount();
                if (pageNumber > 0) {
                    // The left edge of the last page. For example, 3 pages, width 1000 and gap 60
                    // give 1060 * 3 - 1000 = 2180.
                    maxScroll = (this.getWidth() + this.pageGap) * pageNumber - this.getWidth();
                }
            }
        } else if (menuType == 3) {
            maxScroll = this.menuSwitcher.getMaxScrollY();
        }
        return maxScroll;
    }

    /**
     * Converts a touch point to the item a tap would hit, or -1. In paged mode it also records
     * whether the point is on the item's indicator. In switcher mode it updates the switcher's
     * pressed page as a side effect.
     */
    public int findItemAt(int x, int y) {
        int result = -1;
        int index = this.getItemIndexAt(x, y);
        if (index != -1) {
            // A slot past the last application of a partial page is treated as a miss.
            if (this.menuType == 2) {
                if (this.pages.getApplicationByIndex(index) == null) {
                    index = -1;
                }
                if (this.isOnIndicator(index, x, y)) {
                    this.onItemHit = true;
                } else {
                    this.onItemHit = false;
                }
            } else if (this.menuType == 3) {
                if (this.pages.getPage(index) == null) {
                    index = -1;
                }
            } else if (this.menuType == 0) {
                if (this.isOnIndicator(index, x, y)) {
                    this.onItemHit = true;
                } else {
                    this.onItemHit = false;
                }
            }
        }
        // Switcher mode maps the point to a page first; a miss marks the nearest page pressed but
        // returns -1.
        if (this.menuType == 3) {
            this.menuSwitcher.setPressedPage(index);
            if (index == -1) {
                int target = this.menuSwitcher.getNearestPage(x, y);
                result = index;
                index = target;
            } else if (this.isSwitcherItemMode()) {
                // In item mode, the point is converted into the page rectangle and split into its
                // grid. For example, a 400 x 400 page with 4 x 4 cells and local point (250, 120)
                // is column 2, row 1, giving item index * 16 + 4 + 2.
                Rect bounds = this.cellRect;
                this.menuSwitcher.getPageRect(index, bounds);
                int localX = this.menuSwitcher.getScrollX() + x - bounds.left;
                int localY = this.menuSwitcher.getScrollY() + y - bounds.top;
                int itemWidth = bounds.width() / this.columns;
                int itemHeight = bounds.height() / this.rows;
                int column = localX / itemWidth;
                int row = localY / itemHeight;
                int item;
                if (row < this.rows) {
                    int pageOffset = this.itemsPerPage * index;
                    item = row * this.columns + pageOffset + column % this.columns;
                    if (item < 0 || item >= this.pages.getPageCount() * this.itemsPerPage) {
                        item = index;
                    }
                } else {
                    item = index;
                }
                if (this.pages.getApplicationByIndex(item) != null) {
                    result = item;
                }
            } else {
                result = index;
            }
            this.menuSwitcher.setPressedPage(index);
            this.invalidate();
        } else {
            result = index;
        }
        return result;
    }

    /**
     * Pure geometry: returns the index of the cell under the point for the current layout, without
     * checking that an application exists there, or -1.
     */
    public int getItemIndexAt(int x, int y) {
        int result = -1;
        if (this.items != null) {
            int itemIndex;
            // For example, vertical mode with mScrollY 500, topOffset 0, y 150, cellHeight 200
            // gives row 3; x 300 with cellWidth 250 gives column 1, so the index is 1 + 3 * 4 =
            // 13. The horizontal layout uses column * rows + row instead.
            if (this.menuType == 0 || this.menuType == 1) {
                int column = (this.mScrollX + x) / this.cellWidth;
                int row = (this.mScrollY - this.topOffset + y) / this.cellHeight;
                if (this.menuType == 0) {
                    itemIndex = column + row * columns;
                } else if (this.menuType == 1) {
                    itemIndex = column * rows + row;
                } else {
                    itemIndex = -1;
                }
                if (itemIndex < 0 || itemIndex >= this.items.size()) {
                    itemIndex = -1;
                }
            } else {
                itemIndex = -1;
            }
            // Paged points outside the page box return -1. Inside it, the page is taken from
            // mScrollX alone, since x and y are already view-relative.
            if (this.menuType == 2) {
                int pageWidth = this.getWidth() + this.pageGap;
                int height = this.pageHeight;
                int width = this.getWidth();
                if (x < 0 || width < x || y < 0 || height < y) {
                    return result;
                }
                int page = this.mScrollX / pageWidth;
                int column = x / this.cellWidth;
                int row = y / this.cellHeight;
                // Points below the last row return the earlier index, which is -1 in this layout.
                if (row >= this.rows) {
                    return itemIndex;
                }
                // For example, page 1, row 2, column 3 with 16 per page and 4 columns gives 16 + 8
                // + 3 = 27.
                int item = page * this.itemsPerPage + row * this.columns + column % this.columns;
                if (item >= 0 && item < this.pages.getPageCount() * this.itemsPerPage) {
                    itemIndex = item;
                }
            } else if (this.menuType == 3) {
                // In the switcher, the index is a page number from the switcher.
                itemIndex = this.menuSwitcher.getPageAt(x, y);
            }
            result = itemIndex;
        }
        return result;
    }

    /**
     * In paged mode, returns 1 for an x past the view's width, 0 for an x inside it, and -1 for a
     * negative x or any other layout.
     */
    public int getPageSideAt(int x, int y) {
        int itemIndex = -1;
        if (this.menuType == 2) {
            int pageWidth = this.getWidth() + this.pageGap;
            int height = this.pageHeight;
            int width = this.getWidth();
            if (x >= 0) {
                itemIndex = width < x ? 1 : 0;
            }
        }
        return itemIndex;
    }

    public float getPageCenterPosition() {
        float scrollPosition;
        if (this.menuType != 0 && this.menuType != 1) {
            float step = this.pageWidth + this.pageGap;
            // Adding half a stride lets truncation pick the nearest page. For example, mScrollX
            // 1500 and stride 1060 give 2030 / 1060 = 1.92, which truncates to page 1.
            scrollPosition = (this.mScrollX + step / 2.0F) / step;
        } else {
            scrollPosition = 0.0F;
        }
        return scrollPosition;
    }

    /**
     * Switches layout, updating fading edges, scroll bars and the fast scroller, then reapplies
     * the scroll clamped to the new range and notifies allApps. Values outside 0..3 are ignored.
     * Switching to 0 creates the fast scroller, which needs allApps to be set.
     */
    public void setMenuType(int newMenuType) {
        boolean fromSwitcher = true;
        if (newMenuType >= 0 && newMenuType < 4) {
            switch (newMenuType) {
                case 0:
                    this.resetFadeState();
                    this.setVerticalFadingEdgeEnabled(true);
                    this.setVerticalScrollBarEnabled(true);
                    this.setHorizontalFadingEdgeEnabled(false);
                    this.setHorizontalScrollBarEnabled(false);
                    this.setFastScrollEnabled(true);
                    awakenScrollBars();
                    break;
                case 1:
                    this.resetFadeState();
                    this.setVerticalFadingEdgeEnabled(false);
                    this.setVerticalScrollBarEnabled(false);
                    this.setHorizontalFadingEdgeEnabled(true);
                    this.setHorizontalScrollBarEnabled(true);
                    this.setFastScrollEnabled(false);
                    awakenScrollBars();
                    break;
                case 2:
                    this.resetFadeState();
                    this.setVerticalFadingEdgeEnabled(false);
                    this.setVerticalScrollBarEnabled(false);
                    this.setHorizontalFadingEdgeEnabled(false);
                    this.setHorizontalScrollBarEnabled(false);
                    this.setFastScrollEnabled(false);
                    break;
                // Entering the switcher keeps the current fade state and selects the current page
                // in it.
                case 3:
                    this.setVerticalFadingEdgeEnabled(true);
                    this.setVerticalScrollBarEnabled(true);
                    this.setHorizontalFadingEdgeEnabled(false);
                    this.setHorizontalScrollBarEnabled(false);
                    this.setFastScrollEnabled(false);
                    menuSwitcher.setSelected(currentPage);
                    break;
                default:
                    break;
            }
            // Leaving paged mode resets the page interpolator.
            if (newMenuType != 2) {
                scrollInterpolator.reset();
            }
            // Returning from the switcher opens the page it selected and resets it to level 0
            // without animation. Every other change starts at horizontal scroll 0, and
            // fromSwitcher becomes false.
            if (this.menuType == 3 && newMenuType == 2) {
                setCurrentPage(menuSwitcher.getSelectedPage());
                menuSwitcher.setMode(0, false);
            } else {
                this.mScrollX = 0;
                fromSwitcher = false;
            }
            this.menuType = newMenuType;
            // Reapplies the scroll with clamping, since the new layout has a different axis and
            // range.
            this.setScrollPosition(this.mScrollX, this.mScrollY, false);
            this.requestLayout();
            this.invalidate();
            if (this.allApps != null) {
                this.allApps.notifyModeChanged();
            }
            if (this.allApps != null) {
                this.allApps.onMenuTypeChanged(fromSwitcher);
            }
        }
    }

    public int getMenuType() {
        return this.menuType;
    }

    public void setAllApps(AllApps2D allapps) {
        this.allApps = allapps;
    }

    /**
     * Replaces the item list and page model; cached item rectangles are cleared because they
     * belong to the old items.
     */
    public void setItems(ArrayList list, Page pageInfo) {
        this.items = list;
        this.pages = pageInfo;
        this.drawInfo.clear();
        this.menuSwitcher.setMenu(this);
        // In paged mode, a running scroll is stopped and the current page is re-aligned for the
        // new page model.
        if (this.menuType == 2) {
            if (!this.scroller.isFinished()) {
                this.scroller.abortAnimation();
            }
            if (list != null && pageInfo != null) {
                this.setCurrentPage(this.currentPage);
            }
        }
        // With both models present, the scroll is clamped to the new content's range.
        if (list != null && pageInfo != null) {
            this.setScrollPosition(this.mScrollX, this.mScrollY, false);
        }
        this.invalidate();
    }

    public void setOnItemClickListener(AllAppsMenu$OnItemClickListener menuClickListener) {
        this.itemClickListener = menuClickListener;
    }

    public void setOnItemLongClickListener(AllAppsMenu$OnItemLongClickListener menuLongClickListener) {
        itemLongClickListener = menuLongClickListener;
    }

    /**
     * A switcher in page mode treats the click as choosing a page. Otherwise the listener receives
     * the pressed index. With no listener, it returns false and keeps pressedItem.
     */
    public boolean performItemClick() {
        boolean handled = true;
        this.resetFadeState();
        this.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_CLICKED);
        if (this.menuType == 3 && !this.isSwitcherItemMode()) {
            this.playSoundEffect(SoundEffectConstants.CLICK);
            this.menuSwitcher.selectPageAnimated(this.pressedItem);
            this.pressedItem = -1;
        } else if (this.itemClickListener != null) {
            this.playSoundEffect(SoundEffectConstants.CLICK);
            this.itemClickListener.onItemClick(this, -1, this.pressedItem);
            this.pressedItem = -1;
        } else {
            handled = false;
        }
        return handled;
    }

    /**
     * Reports the long press to the listener at the touch-down point, with haptic feedback only if
     * the listener handled it.
     */
    public boolean performItemLongClick() {
        this.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_LONG_CLICKED);
        this.resetFadeState();
        boolean handled;
        if (this.itemLongClickListener != null) {
            int pressedItem = this.pressedItem;
            // In switcher item mode, the listener gets the page index. For example, pressedItem 21
            // with 16 per page gives 1.
            int position = this.isSwitcherItemMode() ? pressedItem / itemsPerPage : pressedItem;
            handled = this.itemLongClickListener.onItemLongClick(this, this.downX, this.downY, -1, position);
            this.pressedItem = -1;
        } else {
            handled = false;
        }
        if (handled) {
            performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        }
        return handled;
    }

    /**
     * The checker is created on first use and reused afterwards. Passing the tap timeout makes it
     * fire that much before the full long-press timeout.
     */
    private void postLongPressCheck(int delay) {
        if (this.longPressChecker == null) {
            this.longPressChecker = new AllAppsMenu$CheckForLongPress(this);
        }
        this.postDelayed(this.longPressChecker, ViewConfiguration.getLongPressTimeout() - delay);
    }

    private void cancelLongPressCheck() {
        if (this.longPressChecker != null) {
            this.removeCallbacks(this.longPressChecker);
        }
    }

    /**
     * Redraws only if something was highlighted; in the switcher, the pressed page is cleared too.
     */
    final void resetPressState() {
        if (this.pressState != 0) {
            this.invalidate();
        }
        this.pressState = 0;
        if (this.menuType == 3) {
            this.menuSwitcher.setPressedPage(-1);
        }
    }

    public int getCurrentPage() {
        return this.currentPage;
    }

    /**
     * Fractional page under the left edge of the view. For example, mScrollX 1590 with stride 1060
     * gives 1.5. The grid layouts report 0.
     */
    public float getPageScrollPosition() {
        return this.menuType != 0 && this.menuType != 1 ? (float) this.mScrollX / (pageWidth + pageGap) : 0.0F;
    }

    /**
     * Jumps to the page without animation. The scroll is aligned to the page stride and then
     * clamped, so in non-looping mode a page out of range ends at the nearest end.
     */
    public void setCurrentPage(int page) {
        this.currentPage = page;
        this.mScrollX = (this.pageWidth + this.pageGap) * page;
        this.setScrollPosition(this.mScrollX, 0, false);
    }

    /**
     * A snap is a page animation with no fling velocity.
     */
    public void snapToPage(int page) {
        this.animateToPage(page, 0);
    }

    /**
     * Animates to a page in paged mode only. The target is clamped to the real pages, or, when
     * looping, allowed one virtual page past either end so the wrap animates in the right
     * direction.
     */
    public void animateToPage(int page, int velocity) {
        int minDuration = 350;
        if (this.menuType == 2) {
            if (!this.scroller.isFinished()) {
                this.scroller.abortAnimation();
            }
            // Assumes pages is set; this runs only in paged mode after items are bound.
            int lastPage = this.pages.getPageCount() - 1;
            if (this.isLooping()) {
                if (page < 0) {
                    page = -1;
                } else if (page > lastPage) {
                    page = lastPage + 1;
                }
                // Flips the virtual target to the near real page when the scroll is already past
                // the opposite end. For example, scrolled left of page 0, a target of count
                // becomes 0.
                if (page == lastPage + 1 && this.scrollOffsetX < 0) {
                    page = 0;
                } else if (page == -1 && this.scrollOffsetX > (this.pageWidth + this.pageGap) * lastPage) {
                    page = lastPage;
                }
            } else if (page < 0) {
                page = 0;
            } else if (page > lastPage) {
                page = lastPage;
            }
            // At least one page of distance is counted, so even a snap back to the same page gets
            // a duration.
            int offsetPageNum = Math.max(1, Math.abs(page - Math.round(this.getPageScrollPosition())));
            int deltaX = (this.pageWidth + this.pageGap) * page - this.scrollOffsetX;
            int baseDuration = (offsetPageNum + 2) * 100;
            this.scrollInterpolator.setDuration(offsetPageNum);
            int currVelocity = Math.abs(velocity);
            int duration;
            if (currVelocity > 0) {
                // Faster flings shorten the extra time. For 1 page, base 300: 2500 px/s gives 300
                // + 300 * 0.4 = 420 ms, 5000 px/s gives 360 ms, and no velocity gives 400 ms.
                duration = (int) (baseDuration / (currVelocity / 2500.0F) * 0.4F + baseDuration);
            } else {
                duration = baseDuration + 100;
            }
            // Limits the duration to 350..500 ms. For example, 800 px/s gives 300 / 0.32 * 0.4 +
            // 300 = 675, which becomes 500.
            int clampedDuration = duration >= 350 ? duration > 500 ? 500 : duration : minDuration;
            this.scroller.startScrollWithDuration(this.scrollOffsetX, 0, deltaX, 0, clampedDuration);
            this.invalidate();
            // Only a move to another spot closes the popup; the snap of a lifted long press stays.
            if (deltaX != 0 && this.allApps != null && this.allApps.isPopupShowing()) {
                this.allApps.closePopup(true);
            }
        }
    }

    /**
     * Truncation means a position of 1.6 counts as page 1, so the previous page is 0. When
     * looping, page 0 steps to virtual page -1, which animateToPage wraps.
     */
    public void scrollToPreviousPage() {
        int n = (int) this.getPageScrollPosition();
        if (this.isLooping()) {
            n--;
            snapToPage(n);
        } else if (n > 0) {
            n--;
            snapToPage(n);
        }
    }

    /**
     * Without looping, the last page stays put; with looping, stepping past it animates to the
     * virtual page after it.
     */
    public void scrollToNextPage() {
        int n = (int) this.getPageScrollPosition();
        if (this.isLooping()) {
            n++;
            snapToPage(n);
        } else if (n < this.pages.getPageCount() - 1) {
            n++;
            snapToPage(n);
        }
    }

    /**
     * Moves the switcher up by half the view height; the switcher handles its own limits.
     */
    public void scrollSwitcherUp() {
        if (this.menuType == 3) {
            this.menuSwitcher.scrollTo(0, this.menuSwitcher.scrollY - this.getHeight() / 2);
        }
    }

    public void scrollSwitcherDown() {
        if (this.menuType == 3) {
            this.menuSwitcher.scrollTo(0, this.menuSwitcher.scrollY + this.getHeight() / 2);
        }
    }

    /**
     * The standard vertical scroll bar is hidden while the fast scroller is both active and
     * scrollable, so only one indicator shows.
     */
    @Override
    protected boolean isVerticalScrollBarHidden() {
        return this.fastScroller != null && this.fastScroller.isActive() && this.fastScroller.isScrollable();
    }

    public void setFastScrollEnabled(boolean enabled) {
        this.fastScrollEnabled = enabled;
        // The scroller is created once, on first enable, and needs allApps and its launcher.
        // Disabling it, or the static fastScrollAllowed being false, hides it and drops it.
        if (fastScrollAllowed && enabled) {
            if (this.fastScroller == null) {
                this.fastScroller = new FastScroller(this.getContext(), this,
                        (LauncherApplication) allApps.getLauncher().getApplication());
                this.fastScroller.setBounds(this.getWidth(), 0, this.getWidth(), this.getHeight());
                this.fastScroller.setAlwaysShow(this.fastScrollerAlwaysShow);
            }
        } else if (this.fastScroller != null) {
            this.fastScroller.hide();
            this.fastScroller = null;
        }
    }

    public void setFastScrollerAlwaysShow(boolean alwaysVisible) {
        this.fastScrollerAlwaysShow = alwaysVisible;
        if (this.fastScroller != null) {
            this.fastScroller.setAlwaysShow(alwaysVisible);
        }
    }

    public void stopFastScroller() {
        if (this.fastScroller != null) {
            this.fastScroller.hide();
        }
    }

    public int getItemsPerPage() {
        return this.itemsPerPage;
    }

    public boolean isScrolling() {
        return !this.scroller.isFinished();
    }

    public int getPageWidth() {
        return this.pageWidth;
    }

    public int getPageHeight() {
        return this.pageHeight;
    }

    public int getPageCount() {
        return this.pages == null ? 0 : this.pages.getPageCount();
    }

    /**
     * The argument must be an ApplicationInfo or null; anything else fails the cast.
     */
    public void setSelectedItem(Object item) {
        this.selectedApp = (ApplicationInfo) item;
    }

    /**
     * Writes the item's top-left corner, relative to the view's scrolled content, into
     * offsetsArray.
     */
    public void getItemLocation(int itemId, int[] offsetsArray) {
        int absX = this.cellWidth;
        int absY = this.cellHeight;
        if (this.menuType == 0) {
            offsetsArray[0] = absX * (itemId % this.columns);
            offsetsArray[1] = itemId / this.columns * absY + this.topOffset;
        } else if (this.menuType == 1) {
            offsetsArray[0] = absX * (itemId / this.rows);
            offsetsArray[1] = itemId % this.rows * absY;
        } else {
            // toCell gives the page in [0] and the slot in [1]. For example, page 1, slot 6, 4
            // columns, 250 x 300 cells and stride 1060 give x 500 + 1060 = 1560, y 300.
            int[] position = this.tempLocation;
            this.pages.toCell(itemId, position);
            offsetsArray[0] = absX * (position[1] % this.columns) + position[0] * (this.getWidth() + this.pageGap);
            offsetsArray[1] = position[1] / this.columns * absY;
        }
        // Subtracting the scroll makes the result relative to what is on screen.
        offsetsArray[0] += -this.mScrollX;
        offsetsArray[1] += -this.mScrollY;
    }

    /**
     * Screen position of the item's icon: the view's screen origin plus the item cell, plus the
     * icon offset inside it, mapped through the zoom transform. Outside paged mode, id must be a
     * valid index in items.
     */
    public void getItemLocationOnScreen(int id, int[] result) {
        ApplicationInfo info;
        if (this.menuType == 2) {
            info = this.pages.getApplicationByIndex(id);
        } else {
            info = (ApplicationInfo) this.items.get(id);
        }
        getLocationOnScreen(result);
        int vx = result[0];
        int vy = result[1];
        this.getItemLocation(id, result);
        int itemX = result[0];
        int itemY = result[1];
        int offsetX;
        int offsetY;
        if (info != null) {
            int[] offset = new int[2];
            info.computeIconBounds(this, offset);
            offsetX = offset[0];
            offsetY = offset[1];
        } else {
            offsetY = 0;
            offsetX = 0;
        }
        Utilities.tempPoint[0] = offsetX + itemX;
        Utilities.tempPoint[1] = offsetY + itemY;
        // Only the content-relative point is transformed; the view's screen origin is added
        // afterwards, untransformed.
        mapContentToView(Utilities.tempPoint);
        int ax = (int) (Utilities.tempPoint[0] + 0.5f);
        int ay = (int) (Utilities.tempPoint[1] + 0.5f);
        result[0] = ax + vx;
        result[1] = vy + ay;
    }

    /**
     * Screen rectangle of one child inside a folder's icon. tempLocation and cellRect are used as
     * scratch space, so their previous contents are lost.
     */
    public void getFolderItemRect(MenuFolderInfo folder, ApplicationInfo child, Rect itRect) {
        getLocationOnScreen(tempLocation);
        int vx = tempLocation[0];
        int vy = tempLocation[1];
        this.getItemLocation(folder.appIndex, tempLocation);
        int itemX = tempLocation[0];
        int itemY = tempLocation[1];
        int offsetX;
        int offsetY;
        if (folder != null) {
            int[] position = new int[2];
            folder.computeIconBounds(this, position);
            offsetX = position[0];
            offsetY = position[1];
        } else {
            offsetY = 0;
            offsetX = 0;
        }
        int ax = offsetX + itemX;
        int ay = offsetY + itemY;
        if (folder != null) {
            // The child's rect inside the folder icon is added to the icon origin. Only the
            // top-left corner goes through mapContentToView; width and height are kept unchanged.
            folder.computeItemRect(child, this, cellRect);
        }
        ax += cellRect.left;
        ay += cellRect.top;
        int width = cellRect.width();
        int height = cellRect.height();
        Utilities.tempPoint[0] = ax;
        Utilities.tempPoint[1] = ay;
        mapContentToView(Utilities.tempPoint);
        ax = (int) (Utilities.tempPoint[0] + 0.5f);
        ay = (int) (Utilities.tempPoint[1] + 0.5f);
        cellRect.set(ax, ay, width + ax, height + ay);
        cellRect.offset(vx, vy);
        itRect.set(cellRect);
    }

    /**
     * Same as getFolderItemRect, but the child is chosen by its slot position inside the folder.
     */
    public void getFolderItemRectAt(MenuFolderInfo folder, int position, Rect itRect) {
        getLocationOnScreen(tempLocation);
        int vx = tempLocation[0];
        int vy = tempLocation[1];
        this.getItemLocation(folder.appIndex, tempLocation);
        int itemX = tempLocation[0];
        int itemY = tempLocation[1];
        int offsetX;
        int offsetY;
        if (folder != null) {
            int[] position2 = new int[2];
            folder.computeIconBounds(this, position2);
            offsetX = position2[0];
            offsetY = position2[1];
        } else {
            offsetY = 0;
            offsetX = 0;
        }
        int ax = offsetX + itemX;
        int ay = offsetY + itemY;
        if (folder != null) {
            folder.computeItemRectAt(position, this, cellRect);
        }
        ax += cellRect.left;
        ay += cellRect.top;
        int width = cellRect.width();
        int height = cellRect.height();
        Utilities.tempPoint[0] = ax;
        Utilities.tempPoint[1] = ay;
        mapContentToView(Utilities.tempPoint);
        ax = (int) (Utilities.tempPoint[0] + 0.5f);
        ay = (int) (Utilities.tempPoint[1] + 0.5f);
        cellRect.set(ax, ay, width + ax, height + ay);
        cellRect.offset(vx, vy);
        itRect.set(cellRect);
    }

    // Whether the point lies on the item's indicator icon
    private boolean isOnIndicator(int id, int relOffsetX, int relOffsetY) {
        // Hit test for the small indicator drawn at an item's count position. It is false unless
        // selection is enabled, and only paged and vertical layouts have one.
        ApplicationInfo appinfo;
        if (this.menuType == 2) {
            appinfo = this.pages.getApplicationByIndex(id);
        } else {
            if (this.menuType != 0) {
                return false;
            }
            appinfo = (ApplicationInfo) this.items.get(id);
        }
        boolean retval;
        if (appinfo == null) {
            retval = false;
        } else if (!selectionEnabled) {
            retval = false;
        } else {
            // The box starts at the item's count bounds and takes the indicator drawable's
            // intrinsic size. It is built in the shared Utilities.srcRect.
            Drawable indicator = this.indicatorDrawable;
            this.getItemLocation(id, this.tempLocation);
            int itemX = this.tempLocation[0];
            int itemY = this.tempLocation[1];
            appinfo.computeCountBounds(this, this.tempLocation);
            int minx = this.tempLocation[0] + itemX;
            int miny = this.tempLocation[1] + itemY;
            Rect indicatorBox = Utilities.srcRect;
            indicatorBox.set(minx, miny, indicator.getIntrinsicWidth() + minx, indicator.getIntrinsicHeight() + miny);
            retval = indicatorBox.contains(relOffsetX, relOffsetY);
        }
        return retval;
    }

    /**
     * Wrapping needs paged mode, the static wrapPages switch, and at least two pages.
     */
    public boolean isLooping() {
        return this.menuType == 2 && wrapPages && this.pages != null && pages.getPageCount() > 1;
    }

    public AllAppsMenu$MenuSwitcher getMenuSwitcher() {
        return this.menuSwitcher;
    }

    void setPositionMarker(TFPositionMarker marker) {
        this.positionMarker = marker;
    }

    public void setSelectionEnabled(boolean select) {
        this.selectionEnabled = select;
    }

    public boolean isSelectionEnabled() {
        return this.selectionEnabled;
    }

    @Override
    protected int computeHorizontalScrollRange() {
        int width;
        if (this.menuType == 1 && this.items != null) {
            // Column-major width: ceil(size / rows) columns. For example, 30 items in 4 rows give
            // (29 / 4 + 1) = 8 columns, times the cell width, and never less than the view width.
            width = ((this.items.size() - 1) / this.rows + 1) * this.cellWidth;
            if (width < this.getWidth()) {
                width = this.getWidth();
            }
        } else {
            width = super.computeHorizontalScrollRange();
        }
        return width;
    }

    @Override
    protected int computeVerticalScrollRange() {
        int height;
        if (this.menuType == 0 && this.items != null) {
            // For example, 30 items in 4 columns give 8 rows, times cellHeight, plus both offsets,
            // and never less than the view height.
            height = ((this.items.size() - 1) / this.columns + 1) * this.cellHeight + this.topOffset + this.bottomOffset;
            if (height < this.getHeight()) {
                height = this.getHeight();
            }
        } else if (this.menuType == 3 && this.menuSwitcher.getScale() <= 0.45F) {
            // Once the switcher is zoomed out to 0.45 or less, the scroll bar spans its content
            // height.
            height = this.menuSwitcher.getContentHeight();
        } else {
            height = super.computeVerticalScrollRange();
        }
        return height;
    }

    /**
     * Left overscroll reports offset 0, so the scroll bar does not move past its start.
     */
    @Override
    protected int computeHorizontalScrollOffset() {
        return this.mScrollX < 0 ? 0 : super.computeHorizontalScrollOffset();
    }

    /**
     * In the switcher, the scroll bar follows the switcher's own scroll; a negative scroll reports
     * as 0.
     */
    @Override
    protected int computeVerticalScrollOffset() {
        int scrollY = this.mScrollY;
        if (this.menuType == 3) {
            scrollY = this.menuSwitcher.scrollY;
        }
        return scrollY < 0 ? 0 : scrollY;
    }

    public Page getPages() {
        return this.pages;
    }

    /**
     * Starts a 200 ms move of the current page's items from where they are drawn now to their
     * cells. drawPageItemsWithSelection interpolates each frame from the start rects set here.
     */
    public void startItemAnimation() {
        if (this.pages != null) {
            LauncherCommonAnimator itemAnimator = this.itemAnimator;
            boolean itemsAnimated = !itemAnimator.isFinished();
            LauncherCommonDrawInfo drawInfo = this.drawInfo;
            // A running animation is finished first, so current rects hold end positions.
            // Otherwise old rects are cleared and every item starts from its own cell.
            if (itemsAnimated) {
                itemAnimator.finish();
            } else {
                drawInfo.clear();
            }
            itemAnimator.startWithDuration(200);
            int currentPage = this.currentPage;
            Page$PageInfo pageDetails = this.pages.getPage(currentPage);
            if (pageDetails != null) {
                int count = pageDetails.getCount();
                for (int i = 0; i < count; i++) {
                    ApplicationInfo info = pageDetails.getApplication(i);
                    // Cell position of item i on the current page in content space; it is used as
                    // the starting rect for items seen for the first time.
                    int left = (this.pageWidth + this.pageGap) * currentPage + i % this.columns * this.cellWidth;
                    int top = i / this.columns * this.cellHeight;
                    Rect startRect = drawInfo.getSecondRect(info);
                    if (startRect == null) {
                        startRect = new Rect();
                        drawInfo.setSecondRect(info, startRect);
                    }
                    Rect currentRect = drawInfo.getRect(info);
                    if (currentRect == null) {
                        currentRect = new Rect();
                        drawInfo.setRect(info, currentRect);
                        currentRect.set(left, top, this.cellWidth + left, this.cellHeight + top);
                    }
                    // The start rect copies where the item is drawn now, so later layout changes
                    // animate from there.
                    startRect.set(currentRect);
                }
                this.invalidate();
                return;
            }
            // Reached only when the current page is missing from the page model; no animation
            // targets are set.
            Log.e("AllAppsMenu", "error : current menu page is a null(currentPage=" + currentPage + ", pagecount=" + this.pages.getPageCount() + ")");
        }
    }

    /**
     * Turns per-item edit animations on or off. Paged mode refuses editing when editableInPages is
     * false. Turning editing off stops each item's animator, which requires items to hold
     * ApplicationInfo.
     */
    public void setEditing(boolean startEdit) {
        if (menuType == 2 && !editableInPages) {
            startEdit = false;
        }
        if (this.editing && !startEdit && this.items != null) {
            for (ApplicationInfo appInfo : (ArrayList<ApplicationInfo>) items) {
                appInfo.editAnimator.stop();
            }
        }
        this.editing = startEdit;
    }

    public void setTouchEnabled(boolean enabled) {
        this.touchEnabled = enabled;
    }

    // The switcher reads View's protected state sets and scroll bars through these.
    static final int[] SW_EMPTY_STATE_SET = EMPTY_STATE_SET, SW_PRESSED_STATE_SET = PRESSED_STATE_SET, SW_SELECTED_STATE_SET = SELECTED_STATE_SET;

    void awakenScrollBarsNow() {
        awakenScrollBars();
    }

    /**
     * Item mode needs the static switcherEnabled switch and switcher level 1.
     */
    public boolean isSwitcherItemMode() {
        return switcherEnabled && this.menuSwitcher.getMode() == 1;
    }

    public void setAnimationsEnabled(boolean enabled) {
        this.animationsEnabled = enabled;
    }

    boolean isAnimationsEnabled() {
        return this.animationsEnabled;
    }

    void setDrawEnabled(boolean enabled) {
        this.drawEnabled = enabled;
    }

    boolean isDrawEnabled() {
        return this.drawEnabled;
    }

    void clearPendingFade() {
        this.pendingFade = false;
    }

    /**
     * Marks all three fades done without drawing their end, so the fade starters above may run
     * again.
     */
    void stopFadeAnimators() {
        this.topFadeAnimator.markFinished();
        this.bottomFadeAnimator.markFinished();
        this.fadeInOutAnimator.markFinished();
    }

    void setCacheEnabled(boolean enabled) {
        this.cacheEnabled = enabled;
    }

    boolean isCacheEnabled() {
        return this.cacheEnabled;
    }

    ColorMatrixColorFilter getColorFilter() {
        return this.colorFilter;
    }

    AlphaAnimator getCurrentAlphaAnimator() {
        return this.currentAlphaAnimator;
    }

    /**
     * Clears fades and re-enables drawing, except when fadeMode is 3 or fading is disabled; then
     * both drawing and the cache are turned off. In the other case the cache is left as it was.
     */
    void restoreFadeState() {
        stopFadeAnimators();
        clearPendingFade();
        if (AllAppsMenu.fadeMode != 3 && !AllAppsMenu.disableFade) {
            setDrawEnabled(true);
        } else {
            setDrawEnabled(false);
            setCacheEnabled(false);
        }
    }

    /**
     * Unlike restoreFadeState, this sets both drawing and cache: off for fadeMode 3, on otherwise.
     */
    void resetFadeState() {
        stopFadeAnimators();
        clearPendingFade();
        if (AllAppsMenu.fadeMode == 3) {
            setDrawEnabled(false);
            setCacheEnabled(false);
        } else {
            setDrawEnabled(true);
            setCacheEnabled(true);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * Each change of the typed text is sent as the new search query.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        allApps.onSearchText(s.toString());
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        boolean ret;
        // Back with no search text (whitespace only) closes search and consumes the key before the
        // input method sees it.
        if (keyCode == KeyEvent.KEYCODE_BACK && allApps.isSearchMode() && getText().trim().equals("")) {
            allApps.closeSearch();
            ret = true;
        } else {
            ret = super.onKeyPreIme(keyCode, event);
        }
        return ret;
    }

    /**
     * The new grid takes effect for cell sizes at the next layout pass, since computeLayout
     * divides by rows and columns there.
     */
    public void setGridSize(int columns, int rows) {
        this.columns = columns;
        this.rows = rows;
        this.itemsPerPage = this.rows * this.columns;
    }

    int getPressedPage() {
        return this.pressedPage;
    }

    public void stopScroll() {
        if (this.scroller != null && !this.scroller.isFinished()) {
            this.scroller.abortAnimation();
        }
    }

    /**
     * Pairs with restoreScrollY, which writes the field back directly without View.scrollTo
     * callbacks, clamping, or a redraw.
     */
    public void saveScrollY() {
        this.savedScrollY = this.mScrollY;
    }

    public void restoreScrollY() {
        this.mScrollY = this.savedScrollY;
    }

    public int getLastScrollY() {
        return this.lastScrollY;
    }

    public void setLastScrollY(int scroll) {
        this.lastScrollY = scroll;
    }

    /**
     * Writes the field directly, so scrollOffsetY, the fast scroller and the marker are not
     * updated.
     */
    @Override
    public void setScrollY(int y) {
        this.mScrollY = y;
    }

    /**
     * The next onDraw rebinds folders through allApps.
     */
    void requestRefresh() {
        this.needsRefresh = true;
    }

    boolean isIndicatorHit() {
        return this.onItemHit;
    }

    /**
     * Applies the helper's zoom matrix to the canvas; drawPagedItems sets the pivot first.
     */
    public boolean applyTransform(Canvas canvas) {
        return transformHelper.applyTransform(canvas);
    }

    @Override
    public float getTransformScale() {
        return transformHelper.getTransformScale();
    }

    @Override
    public Matrix getTransformMatrix() {
        return transformHelper.getTransformMatrix();
    }

    @Override
    public Matrix getInverseTransformMatrix() {
        return transformHelper.getInverseTransformMatrix();
    }

    @Override
    public void setTransformScaleX(float value) {
        transformHelper.setTransformScaleX(value);
    }

    @Override
    public void setTransformScaleY(float value) {
        transformHelper.setTransformScaleY(value);
    }

    @Override
    public void setTransformScale(float value) {
        transformHelper.setTransformScale(value);
    }

    @Override
    public void setTransformProgress(float value) {
        transformHelper.setTransformProgress(value);
    }

    @Override
    public TransformState getTransformState() {
        return transformHelper.getTransformState();
    }

    void mapContentToView(float[] points) {
        // The pivot goes back to the view centre, because drawPagedItems moves it to each page's
        // centre while drawing. For example, width 1081 gives (int)(540.5 + 0.5) = 541.
        this.setTransformPivotX((float) (int) (this.getWidth() / 2.0F + 0.5F));
        this.setTransformPivotY((float) (int) (this.getHeight() / 2.0F + 0.5F));
        Matrix matrix = getTransformMatrix();
        if (matrix != null) {
            float[] temp = this.tempPoints;
            temp[0] = points[0];
            temp[1] = points[1];
            matrix.mapPoints(temp);
            points[0] = temp[0];
            points[1] = temp[1];
        }
    }

    /**
     * Inverse of mapContentToView, used by dispatchTouchEvent; with no inverse matrix, the points
     * pass through unchanged.
     */
    void mapViewToContent(float[] points) {
        this.setTransformPivotX((float) (int) (this.getWidth() / 2.0F + 0.5F));
        this.setTransformPivotY((float) (int) (this.getHeight() / 2.0F + 0.5F));
        Matrix matrix = getInverseTransformMatrix();
        if (matrix != null) {
            float[] temp = this.tempPoints;
            temp[0] = points[0];
            temp[1] = points[1];
            matrix.mapPoints(temp);
            points[0] = temp[0];
            points[1] = temp[1];
        }
    }

    public void setTransformPivotX(float x) {
        transformHelper.setTransformPivotX(x);
    }

    public void setTransformPivotY(float y) {
        transformHelper.setTransformPivotY(y);
    }

    /**
     * Redraws only when the index actually changes.
     */
    public void setHighlightedIndex(int index) {
        if (this.highlightedIndex != index) {
            this.highlightedIndex = index;
            this.invalidate();
        }
    }

    /**
     * Loads the top, bottom and centre edge drawables, which the getters return.
     */
    public void loadEdgeDrawables() {
        topEdgeDrawable = this.getResources().getDrawable(R.drawable.allappsedgedrawable);
        bottomEdgeDrawable = this.getResources().getDrawable(R.drawable.allappsbottomedgedrawable);
        centerEdgeDrawable = this.getResources().getDrawable(R.drawable.allappscenteredgedrawable);
    }
}
