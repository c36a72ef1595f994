/*
 * Draws and drives a zoomed-out grid of up to nine workspace pages on the workspace's own canvas,
 * where the user can pick, add, remove and reorder pages and move the default-screen mark.
 * animateIn and animateOut run a Scroller between 0 and 1000. On each frame draw reads that
 * progress: while it moves, pages are blended between full-size bgRects and grid pageRects; once
 * it stops, the grid is drawn with touch feedback and the add and panel buttons. onTouchEvent acts
 * only at full progress; it tracks a press on a page, a page's top-right side zone or a button,
 * posts the matching action on release, and starts a drag through startDrag on long press.
 * onDragOver and onDrop then reorder pages or set the default screen, and every step shares
 * pageRects, the animation rect arrays and touchMode, with computeLayout needing a loaded preset
 * first.
 */
package com.prinedex.launcher;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import com.prinedex.tiffany.widget.RectInterpolator;

import java.util.ArrayList;

/**
 * The page switcher drawn inside the workspace. It is handed to the workspace's DragController as
 * the drag source and also answers onDragOver and onDrop for the pages it drags.
 */
class Workspace$WorkspaceSwitcher implements DragSource {
        /**
         * The grid has three columns and three rows, so computeLayout's fallback grid and every
         * rect array are sized to this count, and addPage refuses to add past it.
         */
        private static final int MAX_PAGE_COUNT = 9;

        /**
         * In mode PREVIEW_MODE_WALLPAPER, computeLayout uses the alt insets. Only
         * PREVIEW_MODE_NORMAL draws the add and panel buttons and delete icons and allows
         * side-zone presses. startDrag checks for mode 1 separately.
         */
        private static final int PREVIEW_MODE_NORMAL = 0;
        private static final int PREVIEW_MODE_WALLPAPER = 2;

        /**
         * PRESSED means a finger rests on a page, side zone or button. DRAG means a page is being
         * dragged to reorder it. DROP means the default-screen hover mark is being dragged to
         * another page.
         */
        private static final int TOUCH_MODE_IDLE = 0;
        private static final int TOUCH_MODE_PRESSED = 1;
        private static final int TOUCH_MODE_DRAG = 2;
        private static final int TOUCH_MODE_DROP = 3;

        /**
         * The host view. It supplies the pages as children, its size and scroll offset,
         * invalidation, the drag controller and the launcher.
         */
        final Workspace ws;

        /**
         * True while the scroller heads toward 1000 (zooming out to the grid) and false while it
         * heads toward 0. animateIn and animateOut read it so they leave a running animation in
         * the same direction alone.
         */
        private boolean forward;
        /**
         * Set when a page is chosen by tap or by the play menu item, cleared by animateIn, and
         * reported by isPending.
         */
        boolean pendingScroll;
        /**
         * draw uses it to blend each page between its bgRects and pageRects position by the
         * scroller's progress.
         */
        private RectInterpolator interpolator;

        /***** DRAW ******/
        private Workspace$WorkspaceSwitcherLayoutPreset layoutPreset;
        // page frame's padding info
        private Rect padding;
        /**
         * The frame drawn behind every page. Its padding, read once in the constructor, is the gap
         * between a page rect and the scaled page content, and it also widens bgRects.
         */
        private Drawable pageFrame;
        /**
         * These are stored by setInsets and read by computeLayout, which takes the alt set in
         * wallpaper mode. insetBottom also places the buttons when the dock is horizontal. Until
         * setInsets runs, all of them are 0.
         */
        private int insetLeft,insetTop,insetRight,insetBottom,altInsetLeft,altInsetTop,altInsetRight,altInsetBottom;

        private Drawable deleteDrawable;
        private Drawable addDrawable;
        private Drawable panelDrawable;
        /**
         * The touch and layout box for both buttons. Each button's drawable is centered inside it
         * at its intrinsic size.
         */
        private int buttonWidth;
        private int buttonHeight;
        
        /**
         * Used only by createPageBitmap, so building a drag bitmap does not disturb tempRect.
         */
        private final Rect dragRect;
        /**
         * A shared scratch rect used by draw, drawPage, drawDelete, the button hit tests and
         * onDrop. Every use fills it before reading it, so nothing should expect it to keep a
         * value across calls.
         */
        private final Rect tempRect;

        /**
         * createPageBitmap binds this canvas to scratchBitmap to render the drag image.
         */
        private final Canvas offscreenCanvas;
        /**
         * Marks the default screen at the bottom-right of its page. In DROP mode this mark is what
         * the user drags.
         */
        private Drawable hoverDrawable;
        /**
         * A half-transparent red. The SRC_ATOP filter tints only the pixels the page frame already
         * paints, and only while that page's side zone is pressed.
         */
        private final int tintColor;
        private final ColorFilter tintFilter;
        /* value between [0, 1000], where 0 means scrolled out and 1000 means scrolled in. */
        int scrollProgress;
        // a Scroller object to simulate time based animation
        private Scroller scroller;
        /* maxScreenCount x Rect : a Rect for each screen */
        private Rect[] pageRects;
        /**
         * Each page's rect when zoomed in to full size. The current page fills the view plus frame
         * padding, and the others lie around it by their grid position. These rects are one end of
         * the scale animation.
         */
        private Rect[] bgRects;
        /**
         * A scratch array with three uses: the interpolated rects during the scale animation, the
         * reorder target during a drag, and the old positions captured before a panel shift.
         */
        private Rect[] animStartRects;
        /**
         * The rects pages are drawn at when no scale animation runs. prepareRects and the static
         * branch of draw copy pageRects here, and the drag branch writes the reordered slots here.
         */
        private Rect[] animEndRects;

        /**
         * Set by animateIn. It chooses the inset set in computeLayout and which extras draw and
         * onTouchEvent handle.
         */
        int mode;

        /*****  TOUCH  ******/
        private int downX,downY;
        /**
         * One of the TOUCH_MODE values. startDrag, onDrop and the touch handlers move it between
         * states.
         */
        int touchMode;
        /**
         * The page under ACTION_DOWN, or -1 for none. It feeds both the long-press drag and the
         * tap that selects a page.
         */
        int pressedIndex;
        // Remember last pressed index while moving.
        private int lastPressedIndex;
        private int sideIndex;        // Index of the side map under touch point.
        private int lastSideIndex;  // Remember last side map index while touch move.
        private boolean addDown;  // True if add button is on pressed state.
        private boolean addHover;  // True if my finger touch point is on add button.
        private boolean panelDown; // True if panel button is on pressed state.
        private boolean panelHover; // True if my finger touch point is on panel button.
        private int dropIndex;  // Remember index of potential drop page while dragging. or destinated drop page if dragging is finished.
        /**
         * The page that startDrag picked up. draw skips it in DRAG mode because the drag
         * controller shows its bitmap instead.
         */
        private int dragSourceIndex;
        /**
         * Posted on ACTION_DOWN over a page. It is removed by cancelLongPress and by a move past
         * touchSlop, so it only fires on a long, still press.
         */
        private Runnable longPressRunnable;
        /**
         * The system scaled touch slop. A move farther than this from the down point is no longer
         * a long press.
         */
        private int touchSlop;

        /**
         * Animates the other pages into their reordered slots while a page is dragged. onDragOver
         * restarts it whenever the drop index changes.
         */
        private Workspace$DragRectsAnimator dragRectsAnimator;
        /**
         * Slides the add button when adding or inserting a page changes where the button sits.
         */
        private Workspace$AddBtnMoveAnimator addBtnMoveAnimator;
        /**
         * Moves every page from its old slot to its new one after a page is added, inserted or
         * removed.
         */
        private Workspace$PagePanelShiftAnimator panelShiftAnimator;
        /**
         * Moves the dropped page from where the drag ended into its slot in pageRects.
         */
        private Workspace$DropSettleDownAnimator settleAnimator;
        
        /**
         * The drag image buffer. It is kept across drags and replaced only when a page needs more
         * room than it has.
         */
        private Bitmap scratchBitmap;

        /**
         * The preset must be loaded before prepareRects runs, because computeLayout throws without
         * it. All the rect arrays must also exist by then.
         */
        Workspace$WorkspaceSwitcher(Workspace workspace, Context context) {
                ws = workspace;
                forward = true;
                mode = PREVIEW_MODE_NORMAL;
                pendingScroll = false;
                interpolator = new RectInterpolator();
                layoutPreset = null;

                padding = new Rect();
                dragRect = new Rect();
                tempRect = new Rect();
                offscreenCanvas = new Canvas();

                // The switcher starts idle with nothing pressed, and every index starts at -1.
                touchMode = 0;    // IDLE
                pressedIndex = -1;
                lastPressedIndex = -1;
                sideIndex = -1;
                lastSideIndex = -1;
                addDown = false;
                addHover = false;
                panelDown = false;
                panelHover = false;
                dropIndex = -1;
                dragSourceIndex = -1;

                dragRectsAnimator = new Workspace$DragRectsAnimator();
                addBtnMoveAnimator = new Workspace$AddBtnMoveAnimator();
                panelShiftAnimator = new Workspace$PagePanelShiftAnimator();
                settleAnimator = new Workspace$DropSettleDownAnimator();
                // Fires after the long-press timeout if nothing cancels it, and turns the press
                // into a drag.
                longPressRunnable = new Runnable() {
                        @Override
                        public void run() {
                                startDrag();
                        }
                };

                addDrawable = workspace.getResources().getDrawable(R.drawable.ic_add);
                panelDrawable = workspace.getResources().getDrawable(R.drawable.switcher_panel);
                buttonWidth = workspace.getResources().getDimensionPixelSize(R.dimen.switcher_button_width);
                buttonHeight = workspace.getResources().getDimensionPixelSize(R.dimen.switcher_button_height);

                hoverDrawable = workspace.getResources().getDrawable(R.drawable.filmstrip_hover_indication);
                // Alpha 128 out of 255 lets the frame show through the red tint.
                tintColor = Color.argb(128, 255, 0, 0);
                tintFilter = new PorterDuffColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);
                pageFrame = workspace.getResources().getDrawable(R.drawable.switcher_page);
                // This copies the frame drawable's padding into padding. drawPage, computeDropRect
                // and prepareRects all rely on that value.
                pageFrame.getPadding(padding);

                deleteDrawable = workspace.getResources().getDrawable(android.R.drawable.ic_delete);
                // Only the size set here matters. drawDelete recomputes the bounds for each page
                // it marks.
                deleteDrawable.setBounds(0, 0, deleteDrawable.getIntrinsicWidth(), deleteDrawable.getIntrinsicHeight());

                // Only the scroller's x value is used, as the progress from 0 to 1000.
                // DecelerateInterpolator slows it near the end.
                scroller = new Scroller(context, new DecelerateInterpolator());

                // There is one rect per grid slot in every array, allocated once. Later code only
                // calls set on them, so the references never change.
                pageRects = new Rect[MAX_PAGE_COUNT];
                bgRects = new Rect[MAX_PAGE_COUNT];
                animStartRects = new Rect[MAX_PAGE_COUNT];
                animEndRects = new Rect[MAX_PAGE_COUNT];
                for (int i = 0; i < MAX_PAGE_COUNT; i++) {
                        pageRects[i] = new Rect();
                        bgRects[i] = new Rect();
                        animStartRects[i] = new Rect();
                        animEndRects[i] = new Rect();
                }

                // touchSlop is taken from the workspace's context so it matches the device
                // density.
                touchSlop = ViewConfiguration.get(ws.getContext()).getScaledTouchSlop();

                // Loads the preset and then builds the first rects with page 0 as the current
                // page. prepareRects checks that index against the array size.
                loadLayoutPreset();
                prepareRects(true, 0);
        }

        /**
         * Reads the page-count presets from a layout resource. computeLayout uses them to place
         * pages for each count.
         */
        void loadLayoutPreset() {
                layoutPreset = Workspace$WorkspaceSwitcherLayoutPreset.load(ws.getContext(), R.layout.workspace_switcher_preview_presets);
        }

        /**
         * Only stores the values. They take effect at the next computeLayout call, which runs from
         * prepareRects, addPage, insertPageAt and onScreenRemoved.
         */
        void setInsets(int left, int top, int right, int bottom, int alt_left, int alt_top, int alt_right, int alt_bottom) {
                insetLeft = left;
                insetTop = top;
                insetRight = right;
                insetBottom = bottom;
                altInsetLeft = alt_left;
                altInsetTop = alt_top;
                altInsetRight = alt_right;
                altInsetBottom = alt_bottom;
        }

        /**
         * Starts the zoom to the grid, or jumps there when animate is false. Mode and
         * pendingScroll are reset on every call, even when the switcher is already fully shown.
         */
        void animateIn(boolean animate, int mode) {
                pendingScroll = false;
                this.mode = mode;
                ws.invalidate();
        
                // The switcher is already fully in, so nothing needs to start. The invalidate
                // above still redraws for a new mode.
                if (scrollProgress == 1000) return;
                
                // ready for scale animation
                ws.enableChildrenCache(ws.mCurrentScreen - 1, ws.mCurrentScreen + 1);

                // The scroller restarts only when the switcher is hidden or zooming out. A zoom-in
                // already under way keeps its timing.
                if (animate) {
                        if (scrollProgress <= 0 || !forward) {
                                forward = true;
                                int newProgress = 1000;
                                // The duration scales with the distance left: from progress 250 it
                                // is 750 * 400 / 1000 = 300 ms, and from 0 it is 400 ms.
                                int duration = (newProgress - scrollProgress) * 400 / 1000;
                                scroller.abortAnimation();
                                scroller.startScroll(scrollProgress, 0, newProgress - scrollProgress, 0, duration);
                                // Rects are rebuilt around the current screen only when starting
                                // from hidden. Progress is then moved off 0, so a repeated call
                                // before the next draw sees forward and a non-zero progress and
                                // does not restart.
                                if (scrollProgress == 0) {
                                        prepareRects(true, ws.getCurrentScreen());
                                        scrollProgress = 1;
                                }
                        }

                } else {
                        // Without animation, the scroller stops and the grid shows at once. The
                        // next draw reads the aborted scroller's position as the progress.
                        scroller.abortAnimation();
                        scrollProgress = 1000;
                }
        }

        /**
         * Starts the zoom back to full size, or ends at once when animate is false. Any pressed
         * page or button is released first, so draw shows no stale feedback.
         */
        void animateOut(boolean animate) {
                pressedIndex = -1;
                addDown = false;
                panelDown = false;
                
                // Already hidden, so there is nothing to animate.
                if (scrollProgress == 0) return;

                if (animate) {
                        // ready for scale animation
                        if (scrollProgress < 1000 && !forward) return;
                        
                        // Only the current screen keeps its drawing cache for the zoom back,
                        // instead of the neighbor range animateIn enabled.
                        ws.disableChildrenCache();
                        ws.enableChildrenCache(ws.mCurrentScreen, ws.mCurrentScreen);
                        forward = false;
                        int newProgress = 0;
                        // The duration scales with the current progress: from 1000 it is 400 ms,
                        // and from 500 it is 200 ms.
                        int duration = scrollProgress * 400 / 1000;
                        scroller.abortAnimation();
                        scroller.startScroll(scrollProgress, 0, newProgress - scrollProgress, 0, duration);
                        // The rects are rebuilt only from the fully shown state. The value 999
                        // makes onTouchEvent stop taking touches at once and keeps the early
                        // return above from firing.
                        if (scrollProgress == 1000) {
                                prepareRects(false, ws.getCurrentScreen());
                                scrollProgress = 999;
                        }
                } else {
                        scroller.abortAnimation();
                        scrollProgress = 0;
                }
                ws.invalidate();
        }

        boolean isPending() {
                return pendingScroll;
        }

        /**
         * Called during the workspace's draw. It advances the scroller, then draws one of three
         * states: moving, fully shown, or hidden.
         */
        void draw(Canvas canvas) {
                // Moves the origin to the visible area so all rects can be in view coordinates.
                // The matching translate at the end undoes it.
                canvas.translate(ws.getScrollX(), ws.getScrollY());

                int oldProgress = scrollProgress;

                // The scroller's current x becomes the new progress, so progress changes only
                // here, while drawing.
                scroller.computeScrollOffset();
                scrollProgress = scroller.getCurrX();
                boolean animating = !scroller.isFinished();

                if (animating) {
                        // Frames fade in with the progress, for example at alpha 0.5 halfway,
                        // unless the launcher turns the fade off.
                        float progress = (float) scrollProgress / 1000.0f;
                        float alpha = progress;
                       
                        if (Launcher.sDisableSwitcherFade) alpha = 1.0f;

                        // animStartRects receives the blended page positions, and all of them are
                        // drawn with no touch feedback.
                        interpolator.interpolateRects(bgRects, pageRects, animStartRects, progress);
                        for (int i = 0; i < MAX_PAGE_COUNT && i < getPageCount(); i++) {
                                drawPage(canvas, i, animStartRects[i], false, false, alpha);
                        }
                        // Requests the next frame until the scroller finishes.
                        ws.invalidate();
                } else if (scrollProgress != 0) {
                        // Pages beyond nine are never drawn, even if the workspace holds more
                        // children.
                        int pageCount = Math.min(MAX_PAGE_COUNT, getPageCount());
                        Rect[] rects;

                        // While dragging, the pages other than the source move toward the slots
                        // fillRects computes from the source and drop indices.
                        if (touchMode == TOUCH_MODE_DRAG) {
                                dragRectsAnimator.update();
                                if (dragRectsAnimator.isFinished()) {
                                        fillRects(dragSourceIndex, dropIndex, animEndRects, pageCount);
                                        rects = animEndRects;
                                } else {
                                        fillRects(dragSourceIndex, dropIndex, animStartRects, pageCount);
                                        dragRectsAnimator.start(animStartRects, animEndRects);
                                        rects = animEndRects;
                                        ws.invalidate();
                                }
                        } else {
                                // With no drag, the pages sit exactly at their layout slots.
                                for (int i = 0; i < pageCount; i++) {
                                        animEndRects[i].set(pageRects[i]);
                                }
                                rects = animEndRects;
                        }
                        
                        // Each animator advances once per frame before the loop. Its isFinished
                        // result decides whether it is applied and whether another frame is
                        // requested.
                        addBtnMoveAnimator.update();
                        panelShiftAnimator.update();
                        settleAnimator.update();
                        boolean addBtnAnimating = addBtnMoveAnimator.isFinished() ? false : true;
                        boolean shiftAnimating = panelShiftAnimator.isFinished() ? false : true;
                        boolean settleAnimating = settleAnimator.isFinished() ? false : true;
                        
                        for (int i = 0; i < pageCount; i++) {
                                Rect r = rects[i];
                                // The dragged page is left out because the drag controller draws
                                // its bitmap under the finger.
                                if (touchMode == TOUCH_MODE_DRAG && i == dragSourceIndex) continue;
                                
                                boolean pressed = false;
                                boolean sideTouched = false;
                                // A side zone shows as pressed only while the finger is still
                                // inside the same zone it went down on.
                                if (touchMode == TOUCH_MODE_PRESSED && i == sideIndex && sideIndex == lastSideIndex) {
                                        sideTouched = true;
                                }
                                // A page shows as pressed only while the finger stays on the page
                                // it went down on. Leaving it clears the look without canceling
                                // the press.
                                if (sideTouched || (touchMode == TOUCH_MODE_PRESSED && i == pressedIndex && lastPressedIndex == pressedIndex)) {
                                        pressed = true;
                                }
                                // The shift animator works on the whole rect array and keeps
                                // frames coming until it finishes.
                                if (shiftAnimating) {
                                        panelShiftAnimator.apply(rects);
                                        ws.invalidate();
                                }
                                // Only the page that was just dropped is moved by the settle
                                // animation.
                                if (settleAnimating) {
                                        if (i == dropIndex) {
                                                settleAnimator.apply(r);
                                                ws.invalidate();
                                        }
                                }

                                drawPage(canvas, i, r, pressed, sideTouched, 1.0f);

                                // Delete marks appear only in normal mode while reordering is on,
                                // when more than one page exists, and never on the default screen.
                                if (mode == PREVIEW_MODE_NORMAL && Workspace.sReordering && getPageCount()>1 && i != Launcher.getDefaultScreen()) {
                                        if (touchMode == TOUCH_MODE_IDLE || touchMode == TOUCH_MODE_PRESSED)
                                                drawDelete(canvas, r, false);
                                }
                                
                                // The default screen carries the hover mark, except in DROP mode,
                                // where that mark is being dragged.
                                if (touchMode != TOUCH_MODE_DROP && i == Launcher.getDefaultScreen()) {
                                        drawHover(canvas, r);
                                }
                        }

                        // The add and panel buttons are drawn only in normal mode. Both use
                        // tempRect as their box.
                        if (mode == PREVIEW_MODE_NORMAL) {
                                // draw add button
                                computeAddButtonRect(tempRect);
                                if (addBtnAnimating) {
                                        addBtnMoveAnimator.apply(tempRect);
                                        ws.invalidate();
                                }                                  
                                Drawable d = addDrawable;
                                // Centers the drawable's intrinsic size inside the button box and
                                // writes the result back into tempRect.
                                Gravity.apply(Gravity.CENTER, d.getIntrinsicWidth(), d.getIntrinsicHeight(), tempRect, tempRect);
                                d.setBounds(tempRect);
                                // The add button looks enabled only while fewer than nine pages
                                // exist, and pressed only while the finger that went down on it is
                                // still over it.
                                if (getPageCount()  < MAX_PAGE_COUNT) {
                                        d.setState((addDown && addHover) ? Workspace.PRESSED_STATE_SET : Workspace.ENABLED_STATE_SET);
                                } else {
                                        d.setState(Workspace.EMPTY_STATE_SET);
                                }
                                d.draw(canvas);
                                
                                // draw panel button
                                computePanelRect(tempRect);
                                d = panelDrawable;
                                Gravity.apply(Gravity.CENTER, d.getIntrinsicWidth(), d.getIntrinsicHeight(), tempRect, tempRect);
                                d.setBounds(tempRect);
                                // The panel button removes the last page, so it looks enabled only
                                // when more than one page exists.
                                if (getPageCount()  > 1) {
                                        d.setState((panelDown && panelHover) ? Workspace.PRESSED_STATE_SET : Workspace.ENABLED_STATE_SET);
                                } else {
                                        d.setState(Workspace.EMPTY_STATE_SET);
                                }
                                d.draw(canvas);
                        }
                } else {
                        // When hidden, only the current screen is drawn, at its full-size rect.
                        // Alpha 0 hides the frame while the page content still draws.
                        int screen = ws.getCurrentScreen();
                        drawPage(canvas, screen, bgRects[screen], false, false, 0);
                }

                // The frame that reaches 0 while zooming out asks for one more pass, so the
                // workspace redraws in its normal state.
                if (oldProgress != 0 && scrollProgress == 0 && !forward) {
                        ws.invalidate();
                }

                canvas.translate(-ws.getScrollX(), -ws.getScrollY());
        }

        /**
         * Writes, for each page, the slot it should occupy while page src is dragged over dst.
         * With src=1 and dst=3, page 2 takes slot 1 and page 3 takes slot 2, which frees slot 3.
         * With src=3 and dst=1, page 1 takes slot 2 and page 2 takes slot 3. When src equals dst,
         * nothing moves.
         */
        private void fillRects(int src, int dst, Rect[] rects, int pageCount) {
                for (int i = 0; i < pageCount; i++) {
                        int index;

                        if (i == src) {
                                index = i;
                                rects[index].set(pageRects[index]);
                        } else {
                                if (i >= Math.min(src, dst) && i <= Math.max(src, dst)) {
                                        if (src < dst) {
                                                index = i - 1;
                                        } else if (src > dst) {
                                                index = i + 1;
                                        } else {
                                                index = i;
                                        }
                                } else {
                                        index = i;
                                }
                                rects[i].set(pageRects[index]);
                        }
                }
        }

        /**
         * The page count is the workspace's child count, which can exceed the nine slots. Callers
         * cap it where they index the arrays.
         */
        private int getPageCount() {
                return ws.getChildCount();
        }

        // touch
        void onTouchEvent(MotionEvent event) {
                // Handles one touch event in grid coordinates and updates the press state. Page
                // and button actions are posted on ACTION_UP. A long press leads to startDrag
                // through the posted runnable.
                final int action = event.getAction();
                final float x = event.getX();
                final float y = event.getY();

                // touches are handled only while fully scrolled in
                if (scrollProgress != 1000) return;

                // The action mask strips the pointer index, so only the action type is switched
                // on.
                switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN: {
                        downX = (int) x;
                        downY = (int) y;
                        // hitTestPage returns -1 off every page. The range check keeps the index
                        // valid even if it returns more than the child count.
                        pressedIndex = hitTestPage((int) x, (int) y);
                        if (pressedIndex >= getPageCount()) {
                            pressedIndex = -1;
                        }
                        lastPressedIndex = pressedIndex;
                        sideIndex = -1;
                        // Side zones count only in normal mode while reordering, on a page other
                        // than the default one, when more than one page exists. A side hit
                        // replaces the page press.
                        if (mode == PREVIEW_MODE_NORMAL && Workspace.sReordering && (pressedIndex != -1 && pressedIndex != Launcher.getDefaultScreen())) {
                                if (getPageCount() > 1) {
                                        // The side zone is the top-right corner of a page: the
                                        // right half of its width and the top third of its height.
                                        // For a page at (0,0,300,600), the zone is
                                        // (150,0,300,200).
                                        sideIndex = hitTestCenter(pageRects, (int) x, (int) y);
                                        if (sideIndex != -1) {
                                                pressedIndex = -1;
                                                lastPressedIndex = -1;
                                        }
                                }
                        }
                        lastSideIndex = sideIndex;
                        // Buttons are hit-tested only in normal mode. Hover starts equal to down
                        // and is then tracked on move.
                        if (mode == PREVIEW_MODE_NORMAL) {
                                // check hit test on add button and panel button
                                computeAddButtonRect(tempRect);
                                addDown = tempRect.contains((int) x, (int) y);
                                addHover = addDown;
                                computePanelRect(tempRect);
                                panelDown = tempRect.contains((int) x, (int) y);
                                panelHover = panelDown;
                        }
                        // Only a plain page press can become a long press. Side-zone and button
                        // presses never start a drag.
                        if (pressedIndex != -1) {
                                ws.postDelayed(longPressRunnable, ViewConfiguration.getLongPressTimeout());
                        }
                        // If anything was hit, the state becomes PRESSED; otherwise the touch is
                        // ignored until the next down.
                        touchMode = (pressedIndex != -1 || sideIndex != -1 || addDown || panelDown) ? TOUCH_MODE_PRESSED : TOUCH_MODE_IDLE;
                         ws.invalidate();
                        break;
                }

                case MotionEvent.ACTION_MOVE:
                        // Moves matter only while something is pressed. During a drag, the drag
                        // controller handles position.
                        if (touchMode != TOUCH_MODE_PRESSED) break;
                        float dx = x - downX;
                        float dy = y - downY;
                        // The distances are compared as squares to avoid a square root. With a
                        // slop of 16, dx=10 and dy=13 give 269 > 256, which cancels the long
                        // press.
                        if (dx * dx + dy * dy > touchSlop * touchSlop) {
                                ws.removeCallbacks(longPressRunnable);
                        }
                        // Only the current target is updated, and the view redraws only when it
                        // changes, so the pressed look follows the finger on and off the page.
                        if (pressedIndex != -1) {
                                int oldIndex = lastPressedIndex;
                                lastPressedIndex = hitTestPage((int) x, (int) y);
                                if (lastPressedIndex != oldIndex) {
                                        ws.invalidate();
                                }
                        }
                        if (sideIndex != -1) {
                                int oldSideIndex = lastSideIndex;
                                lastSideIndex = hitTestCenter(pageRects, (int) x, (int) y);
                                if (lastSideIndex != oldSideIndex) {
                                    ws.invalidate();
                                }
                        }
                        // Hover is tracked only while the add button can still add. A full grid
                        // leaves addHover as it was set at down.
                        if (addDown && getPageCount() < MAX_PAGE_COUNT) {
                                computeAddButtonRect(tempRect);
                                final boolean addHovered = addHover;
                                addHover = tempRect.contains((int) x, (int) y);
                                if (addHovered != addHover) {
                                        ws.invalidate();
                                }
                        }
                        if (panelDown && getPageCount() > 1) {
                                computePanelRect(tempRect);
                                final boolean panelHovered = panelHover;
                                panelHover = tempRect.contains((int) x, (int) y);
                                if (panelHovered != panelHover) {
                                        ws.invalidate();
                                }
                        }
                        break;
                
                // A canceled gesture takes no action. It only stops the pending long press and
                // drops a plain press.
                case MotionEvent.ACTION_CANCEL:
                        cancelLongPress();
                        ws.postInvalidate();
                        if (touchMode == TOUCH_MODE_PRESSED) {
                                touchMode = TOUCH_MODE_IDLE;
                                pressedIndex = -1;
                        }
                        break;

                case MotionEvent.ACTION_UP:
                        // A lifted finger is no long press.
                        cancelLongPress();
                        ws.postInvalidate();
                        // Only a press that stayed in PRESSED mode can trigger a tap. A long press
                        // that became a drag has already changed touchMode.
                        if (touchMode == TOUCH_MODE_PRESSED) {
                                if (sideIndex != -1) {
                                        int index = hitTestCenter(pageRects, (int) x, (int) y);
                                        if (index == sideIndex) {
                                                final int toPage = sideIndex;
                                                // Each action fires only if the finger lifts over
                                                // the same target it went down on. The action is
                                                // posted, so the page change runs after this event
                                                // returns.
                                                ws.post(new Runnable() { @Override public void run() {
                                                        removeEmptyScreen(toPage);
                                                }});
                                        }
                                } else if (pressedIndex != -1) {
                                        if (hitTestPage((int) x, (int) y) == pressedIndex) {
                                                final int toPage = pressedIndex;
                                                ws.post(new Runnable() { @Override public void run() {
                                                        selectPage(toPage);
                                                }});
                                        }
                                } else if (addDown) {
                                        computeAddButtonRect(tempRect);
                                        if (tempRect.contains((int) x, (int) y)) {
                                                ws.post(new Runnable() { @Override public void run() {
                                                        addPage();
                                                }});
                                        }
                                } else if (panelDown) {
                                        computePanelRect(tempRect);
                                        if (tempRect.contains((int) x, (int) y)) {
                                                ws.post(new Runnable() { @Override public void run() {
                                                        removePage();
                                                }});
                                        }
                                }
                        }
                        // Every up clears all touch state, including after a drag, so the next
                        // gesture starts fresh.
                        touchMode = TOUCH_MODE_IDLE;
                        pressedIndex = -1;
                        lastPressedIndex = -1;
                        sideIndex = -1;
                        lastSideIndex = -1;
                        addDown = false;
                        addHover = false;
                        panelDown = false;
                        panelHover = false;
                        break;
                }
        }
        
        /**
         * With a horizontal dock, the add button sits at 28% of the width in the bottom inset
         * band, 17% of the inset below its top. Its offset is adjusted so the drawable, not the
         * box, lines up. With a vertical dock, it sits at the right edge as the upper half of a
         * vertically centered pair.
         */
        private void computeButtonRect(int index, Rect r) {
            final int left, top;
            if (ws.mDockBar.isHorizontal()) {
                left = (int) (ws.getWidth() * 0.28f) - (buttonWidth - addDrawable.getIntrinsicWidth()) / 2;
                top = ws.getHeight() - insetBottom + (int) (insetBottom * 0.17f) - (buttonHeight - addDrawable.getIntrinsicHeight()) / 2;
            } else {
                top = (ws.getHeight() - buttonHeight*2) / 2;
                left = ws.getWidth() - buttonWidth;
            }
            r.set(left, top, left + buttonWidth, top + buttonHeight);
        }

        private void computeAddButtonRect(Rect r) {
            computeButtonRect(getPageCount(), r);
        }

        /**
         * Mirrors the add button. With a horizontal dock, the panel button sits 28% of the width
         * in from the right. With a vertical dock, it sits one button height below the add button.
         */
        private void computePanelRect(Rect r) {
            final int left, top;
            if (ws.mDockBar.isHorizontal()) {
                left = ws.getWidth() - (int) (ws.getWidth() * 0.28f) - panelDrawable.getIntrinsicWidth() - (buttonWidth - panelDrawable.getIntrinsicWidth()) / 2;
                top = ws.getHeight() - insetBottom + (int) (insetBottom * 0.17f) - (buttonHeight - panelDrawable.getIntrinsicHeight()) / 2;
            } else {
                top = (ws.getHeight() - buttonHeight * 2) / 2 + buttonHeight;
                left = ws.getWidth() - buttonWidth;
            }
            r.set(left, top, left + buttonWidth, top + buttonHeight);
        }

        /**
         * Tests only the slots that hold pages, so touches on empty grid slots count as misses.
         */
        int hitTestPage(int x, int y) {
                return hitTest(pageRects, getPageCount(), x, y);
        }
        
        /**
         * Returns the first rect that contains the point, checking at most count entries, or -1 if
         * none does.
         */
        private int hitTest(Rect[] rects, int count, int x, int y) {
                if (rects == null) return -1;
                int len = Math.min(rects.length, count);
                for (int i = 0; i < len; i++) {
                        Rect r = rects[i];
                        if (r == null) continue;
                        if (r.contains(x, y)) {
                                return i;
                        }
                }
                return -1;
        }
        
        /**
         * All slots are tested, including empty ones, each reduced to its top-right side zone.
         * Because the scratch rect is shared, its content is meaningful only during this call.
         */
        private int hitTestCenter(Rect[] rects, int x, int y) {
            if (rects == null) return -1;
                final int len = rects.length;
                for (int i =0; i < len; i++) {
                        final Rect r = Utilities.sCenterHitRect;        // shared scratch rect
                        r.set(rects[i]);
                        // Keeps the right half of the rect and the top third of its height.
                        r.left = r.right - r.width() / 2;
                        r.bottom = r.top + r.height() / 3;
                        if (r != null && r.contains(x, y)) {
                                return i;
                        }
                }
                return -1;
        }

        /**
         * Adds one page, up to nine, and animates the grid into the new layout. The add button's
         * old position is captured before the page count changes.
         */
        final void addPage() {
                if (getPageCount() < MAX_PAGE_COUNT) {
                        Rect fromAddRect = new Rect();
                        computeAddButtonRect(fromAddRect);
                        ws.mLauncher.addScreen(true);

                        // Copies the old slots before computeLayout overwrites pageRects, so the
                        // shift can start from where the pages were.
                        for (int i = 0; i < getPageCount(); i++) {
                                animStartRects[i].set(pageRects[i]);
                        }
                        computeLayout();

                        // The new page starts as its final rect shrunk by a quarter on each side.
                        // A 400x600 slot starts as a centered 200x300 rect and grows to full size.
                        Rect newPage = animStartRects[getPageCount() - 1];        // reuse Rect object.
                        newPage.set(pageRects[getPageCount() - 1]);
                        newPage.inset(newPage.width() / 4, newPage.height() / 4);
                        panelShiftAnimator.start(animStartRects, pageRects);

                        // The add button moves only while it is still shown and only if its box
                        // actually changed.
                        if (getPageCount() < MAX_PAGE_COUNT) {
                                Rect toAddRect = new Rect();
                                computeAddButtonRect(toAddRect);
                                if (!toAddRect.equals(fromAddRect)) {
                                        addBtnMoveAnimator.start(fromAddRect, toAddRect);
                                }
                        }

                        ws.invalidate();

                        // The optional scroll listener is kept in step with the new page count.
                        if (ws.mScrollListener != null) {
                                ws.mScrollListener.setPageCount(getPageCount());

                        }
                }
        }

        /**
         * Removes the last page, but never the only page.
         */
        final void removePage() {
                if (1 < getPageCount()) {
                        final int index = getPageCount() - 1;
                        ws.mLauncher.removeScreen(index);
                        ws.invalidate();
                }
        }

        /**
         * Ignores indices outside the current pages. Otherwise it marks a pending scroll and moves
         * the workspace to the page over 400 ms, with the indicator and screens updated to match.
         */
        private void selectPage(int toScreen) {
                if (0 <= toScreen && toScreen < getPageCount()) {
                        pendingScroll = true;
                        Launcher.setScreen(toScreen);
                        ws.setCurrentScreen(toScreen, 400);
                        ws.mLauncher.getPageIndicator().setTargetPosition((float) toScreen);
                        ws.mLauncher.refreshScreens(true);
                }
        }

        /**
         * The workspace decides whether the page is empty. Only an empty page is removed.
         */
        final void removeEmptyScreen(final int index) {
                ws.removeScreenIfEmpty(index);
        }

        /**
         * Mirror of insertPageAt: the pages after the removed one shift back a slot.
         */
        void onScreenRemoved(int index) {
                for (int i = 0; i < getPageCount(); i++) {
                        animStartRects[i].set(i >= index ? pageRects[i + 1] : pageRects[i]);
                }
                // The pages have already been snapshotted at their old slots, so after the layout
                // is rebuilt, the shift animator carries each one back.
                computeLayout();
                panelShiftAnimator.start(animStartRects, pageRects);
                ws.invalidate();
        }

        /**
         * Shifts the pages around a new page at index. It snapshots the current slots, rebuilds
         * the layout, then animates both the pages and the add button into place.
         */
        void insertPageAt(int index) {
                for (int i = 0; i < getPageCount(); i++) {
                        animStartRects[i].set(i >= index ? pageRects[i + 1] : pageRects[i]);
                }
                
                Rect fromAddRect = new Rect();
                // The add button's starting box is computed before the layout changes. It is
                // compared with its new box below.
                computeButtonRect(getPageCount() + 1, fromAddRect);
                
                computeLayout();
                panelShiftAnimator.start(animStartRects, pageRects);
                
                // The add button moves only if room remains for another page after this one.
                if (getPageCount() < MAX_PAGE_COUNT - 1) {
                        Rect toAddRect = new Rect();
                        computeAddButtonRect(toAddRect);
                        if (!toAddRect.equals(fromAddRect)) {
                                addBtnMoveAnimator.start(fromAddRect, toAddRect);
                        }
                }
                
                ws.invalidate();
        }

        /****
         * =============== DRAW ===============
         ****/

        private void drawPage(Canvas canvas, int index, Rect r, boolean pressed, boolean sideTouched, float alpha) {
                // The pressed look wins over selected, and only the current screen looks selected.
                final int[] state = pressed ? Workspace.PRESSED_ENABLED_STATE_SET : (index == ws.getCurrentScreen() ? Workspace.SELECTED_STATE_SET : Workspace.EMPTY_STATE_SET);
                pageFrame.setState(state);
                pageFrame.setAlpha((int)(alpha * 255));
                pageFrame.setBounds(r);
                // The shared frame drawable is tinted only for this draw and cleared afterward, so
                // later pages do not inherit the tint.
                if (sideTouched) {
                        pageFrame.setColorFilter(tintFilter);
                }
                pageFrame.draw(canvas);
                if (sideTouched) {
                        pageFrame.clearColorFilter();
                }
                
                // The translate and scale that follow apply only to this page's content, and
                // restore undoes them.
                canvas.save();
                
                View page = ws.getChildAt(index);
                // determine scale factor (ASPECT_FIT)
                float scale_x = (float) (r.width() - padding.left - padding.right) / page.getWidth();
                float scale_y = (float) (r.height() - padding.top - padding.bottom) / page.getHeight();
                float scale = scale_y > scale_x ? scale_x : scale_y;
                
                tempRect.left = r.left + padding.left;
                tempRect.top = r.top + padding.top;
                tempRect.right = r.right - padding.right;
                tempRect.bottom = r.bottom - padding.bottom;
                // Centers the scaled page size inside the padded area. tempRect's top-left becomes
                // the drawing origin.
                Gravity.apply(Gravity.CENTER, (int)(page.getWidth() * scale), (int)(page.getHeight() * scale), tempRect, tempRect);
                canvas.translate(tempRect.left, tempRect.top);
                canvas.scale(scale, scale);
                
                page.draw(canvas);
                
                canvas.restore();
        }

        /**
         * Places the hover mark at its intrinsic size in the bottom-right corner of a page rect,
         * pulled inward by the frame padding. startDrag uses the same box to decide whether a
         * press grabbed the mark.
         */
        private void computeDropRect(Rect refRect, Rect outRect) {
                outRect.set(refRect);
                Gravity.apply(Gravity.RIGHT | Gravity.BOTTOM, hoverDrawable.getIntrinsicWidth(), hoverDrawable.getIntrinsicHeight(), outRect, outRect);
                outRect.offset(-padding.right, -padding.bottom);
        }

        /**
         * The shared scratch rect is filled fresh on every call.
         */
        private void drawHover(Canvas canvas, Rect pageRect) {
                final Rect r = Utilities.sHoverRect;        // shared scratch rect
                computeDropRect(pageRect, r);

                Drawable d = hoverDrawable;
                d.setBounds(r);
                d.draw(canvas);
        }

        /**
         * Puts the delete icon in the top-right corner of the page rect at its intrinsic size.
         */
        private void drawDelete(Canvas canvas, Rect r, boolean pressed) {
                Drawable d = deleteDrawable;
                tempRect.set(r);
                Gravity.apply(Gravity.TOP | Gravity.RIGHT, d.getIntrinsicWidth(), d.getIntrinsicHeight(), tempRect, tempRect);
                d.setBounds(tempRect);
                if (pressed) {
                        d.setState(Workspace.PRESSED_STATE_SET);
                } else {
                        d.setState(Workspace.EMPTY_STATE_SET);
                }
                d.draw(canvas);
        }

        /*
         * Layout
         */
        private void computeLayout() {
            // Requires loadLayoutPreset to have run, which the constructor does.
            if (layoutPreset == null) throw new IllegalArgumentException("loadLayoutPreset() should have been called before.");

            // Wallpaper mode uses the alternate insets. Every other mode uses the normal ones.
            int insetLt = (mode == PREVIEW_MODE_WALLPAPER) ? altInsetLeft : insetLeft;
            int insetTp = (mode == PREVIEW_MODE_WALLPAPER) ? altInsetTop : insetTop;
            int insetRt = (mode == PREVIEW_MODE_WALLPAPER) ? altInsetRight : insetRight;
            int insetBt = (mode == PREVIEW_MODE_WALLPAPER) ? altInsetBottom : insetBottom;
            
            int hostWidth = ws.getWidth() - insetLt - insetRt;
            int hostHeight = ws.getHeight() - insetTp - insetBt;

            // virtual layout
            int w = (int) (hostWidth / 3);
            int h = (int) (hostHeight / 3);
            // First, all nine slots get a plain three-by-three grid, so empty slots still have
            // rects for hit tests and fillRects.
            for (int i = 0; i < pageRects.length; i++) {
                int col = i % 3;
                int row = i / 3; 
                pageRects[i].set(col * hostWidth / 3, row * hostHeight / 3, col * hostWidth / 3 + w, row * hostHeight / 3 + h);
                pageRects[i].offset(insetLt, insetTp);
            }
            
            // fit to preset
            Workspace$WorkspaceSwitcherLayoutPreset$PageSet pageSet = layoutPreset.getPageSet(getPageCount());
            // Then the occupied slots are replaced by the preset for this page count, whose rects
            // are fractions of the host area.
            for (int i = 0; i < getPageCount(); i++) {
                RectF virtualRect = (RectF) pageSet.pages.get(i);
                // Fractions become pixels. For example, left 0.1 on a 1000 px host gives 100, plus
                // the left inset.
                pageRects[i].set((int) (virtualRect.left * hostWidth), (int) (virtualRect.top * hostHeight), (int) (virtualRect.right * hostWidth), (int) (virtualRect.bottom * hostHeight));
                pageRects[i].offset(insetLt, insetTp);
            }
        }

        /**
         * Rebuilds pageRects, then lays out bgRects around curPageIndex, and sets animEndRects to
         * the grid. An index outside the nine slots throws.
         */
        private void prepareRects(boolean forward, int curPageIndex) {
                if (curPageIndex < 0 || curPageIndex >= pageRects.length) {
                        throw new IllegalArgumentException("Invalid curPageIndex argument. curPageIndex : " + curPageIndex);
                }

                computeLayout();
                
                // Neighbors are spaced by the full view size plus frame padding, so their content
                // areas sit edge to edge.
                int col_gap = ws.getWidth() + padding.left + padding.right;
                int row_gap = ws.getHeight() + padding.top + padding.bottom;

                // The current page's frame extends past the view by its padding, so its content
                // fills the view exactly.
                bgRects[curPageIndex].set(-padding.left, -padding.top, ws.getWidth() + padding.right, ws.getHeight() + padding.bottom);
                for (int i = 0; i < bgRects.length; i++) {
                        int col = i % 3;
                        int row = i / 3; 
                        // Each other slot is offset by its grid distance from the current one.
                        // With the current page at 4, the center, page 0 moves one gap left and
                        // one gap up.
                        if (curPageIndex - i == 0) continue;
                        int dx = col - curPageIndex % 3;
                        int dy =  row - curPageIndex / 3;
                        bgRects[i].set(bgRects[curPageIndex]);
                        bgRects[i].offset(dx * col_gap, dy * row_gap);
                }

                // The static draw state starts at the grid layout.
                for (int i = 0; i < pageRects.length; i++) {
                        animEndRects[i].set(pageRects[i]);
                }
        }

        /**
         * Drops any press so the pressed look disappears once a drag begins.
         */
        public void onDragStart() {
                if (touchMode != TOUCH_MODE_IDLE) {
                        touchMode = TOUCH_MODE_IDLE;
                        ws.invalidate();
                }
        }

        @Override
        public void onDragEnd() {
                // Resets the drag controller's target mode, which startDrag set when the drag
                // began.
                ws.mDragController.setTargetMode(0);
        }

        @Override
        public void onDropCompleted(View target, DragView dragView, boolean success) {
                // On a failed drop, the touch state is reset here. A successful drop is handled by
                // onDrop.
                if (!success) {
                        ws.invalidate();
                        touchMode = TOUCH_MODE_IDLE;
                        pressedIndex = -1;
                }
        }

        /**
         * Finishes a drag from this switcher. Which action runs depends on whether the hover mark
         * or a page was dragged.
         */
        public void onDrop(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo) {
                // Dropping the hover mark on another page makes that page the default screen. The
                // workspace state is saved only when the default screen changes.
                if (touchMode == TOUCH_MODE_DROP) {
                        if (Launcher.getDefaultScreen() != dropIndex) {
                                Launcher.setDefaultScreen(dropIndex);
                                ws.mLauncher.saveWorkspaceState();
                        }
                } else if (touchMode == TOUCH_MODE_DRAG) {
                        // The workspace reorders only when the page actually moved.
                        if (dragSourceIndex != dropIndex) {
                                ws.reorderScreen(dragSourceIndex, dropIndex);
                        }
                        // The dragged image's top-left is the drop point minus the offset of the
                        // finger within it, and its size is taken from the first slot.
                        final int left = x - xOffset;
                        final int top = y - yOffset;
                        final int width = pageRects[0].width();
                        final int height = pageRects[0].height();
                        Rect from = tempRect;
                        from.set(left, top, left + width, top + height);
                        // The dropped page animates from where it was let go to its slot. After
                        // the reorder, that slot belongs to dropIndex.
                        settleAnimator.start(from, pageRects[dropIndex]);
                }
                ws.invalidate();
                touchMode = TOUCH_MODE_IDLE;
                pressedIndex = -1;
        }
        
        public void onDragEnter(DragSource source, int x, int y, int xOffset,
                        int yOffset, DragView dragView, Object dragInfo) {
        }

  /**
   * Renders the drag image into the reused buffer. In DRAG mode the image is the whole page; in
   * DROP mode it is just the hover mark. Any other mode throws.
   */
  private Bitmap createPageBitmap(int pageIndex, int touchMode) {
          final int w = pageRects[pageIndex].width();
          final int h = pageRects[pageIndex].height();
          // The buffer is replaced only when it is too small in either dimension. For example, a
          // 300x500 buffer is replaced for a 320x480 page because its width is too small.
          if (scratchBitmap != null)
                  if (scratchBitmap.getWidth() < w || scratchBitmap.getHeight() < h) {
                          scratchBitmap.recycle();
                          scratchBitmap = null;
                  }
          // A low-color bitmap config is used when the launcher asks for it.
          if (scratchBitmap == null) {
                  scratchBitmap = Bitmap.createBitmap(w, h, Launcher.sUseLowColorBitmaps ? Bitmap.Config.ARGB_4444 : Bitmap.Config.ARGB_8888);
          }
          
          // Clears the buffer to transparent, because a reused buffer may still hold the previous
          // image.
          scratchBitmap.eraseColor(0);
          Canvas canvas = offscreenCanvas;
          canvas.setBitmap(scratchBitmap);
          final Rect r = dragRect;
          // The page is drawn at the origin in the pressed look at 0.8 alpha. The default screen
          // also keeps its hover mark.
          if (touchMode == TOUCH_MODE_DRAG) {
                  r.set(pageRects[pageIndex]);
                  r.offsetTo(0, 0);
                  drawPage(canvas, pageIndex, r, true, false, 0.8f);
                  if (pageIndex == Launcher.getDefaultScreen())
                        drawHover(canvas, r);
          } else if (touchMode == TOUCH_MODE_DROP) {
                  // Only the hover mark is drawn, at its own size at the origin.
                  r.set(pageRects[pageIndex]);
                  computeDropRect(pageRects[pageIndex], r);
                  r.offsetTo(0, 0);
                  hoverDrawable.setBounds(r);
                  hoverDrawable.draw(canvas);
          } else {
                  throw new IllegalStateException();
          }

          return scratchBitmap;
        }
      
        /**
         * Reached from the long-press runnable, which is posted only when a page was pressed. It
         * turns that press into a drag of either the hover mark or the page.
         */
        final void startDrag() {
            // In mode 1 a long press shows the locked message (Launcher.showMessage) instead of starting a
            // drag.
            if (mode == 1) {
                Launcher.showMessage(ws.getContext(), 1);
                ws.invalidate();
                touchMode = TOUCH_MODE_IDLE;
                pressedIndex = -1;
                return;
            }
            // Haptic feedback is forced, even if the view's own setting turns it off.
            ws.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS, HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING);
            // The drop target starts at the source, so releasing without moving changes nothing.
            dropIndex = dragSourceIndex = pressedIndex;

            computeDropRect(pageRects[dragSourceIndex], tempRect);
            ws.mDragController.setTargetMode(5);
            // A long press on the default page's hover mark drags the mark, which moves the
            // default screen. A long press anywhere else on a page drags the page itself.
            if (dragSourceIndex == Launcher.getDefaultScreen() && tempRect.contains(downX, downY)) {
                touchMode = TOUCH_MODE_DROP;
                Bitmap b = createPageBitmap(dragSourceIndex, touchMode);
                ws.getLocationOnScreen(ws.mWindowLocation);
                // The mark's image is anchored at the touch point in screen coordinates and
                // carries no drag info.
                ws.mDragController.startDrag(b, downX + ws.mWindowLocation[0], downY + ws.mWindowLocation[1], 0, 0, hoverDrawable.getIntrinsicWidth(), hoverDrawable.getIntrinsicHeight(), this, null, DragController.DRAG_ACTION_MOVE, false);
            } else {
                // A page drag carries the source index as drag info, and its image starts exactly
                // over the page.
                touchMode = TOUCH_MODE_DRAG;
                Bitmap b = createPageBitmap(dragSourceIndex, touchMode);
                Rect r = pageRects[dragSourceIndex];
                ws.getLocationOnScreen(ws.mWindowLocation);
                ws.mDragController.startDrag(b, r.left + ws.mWindowLocation[0], r.top + ws.mWindowLocation[1], 0, 0, pageRects[dragSourceIndex].width(), pageRects[dragSourceIndex].height(), this, new Integer(dragSourceIndex), DragController.DRAG_ACTION_MOVE, false);
                ArrayList<BubbleMenuView.BubbleMenuItem> menuItems = new ArrayList<BubbleMenuView.BubbleMenuItem>(2);
                // The default page gets no remove item. The play item appears only when there is
                // another page to move between.
                if (dragSourceIndex != Launcher.getDefaultScreen()) {
                        BubbleMenuView.BubbleMenuItem menuItem = new BubbleMenuView.BubbleMenuItem();
                        menuItem.title = ws.getResources().getString(R.string.workspace_switcher_context_menu_remove);
                        menuItem.icon = ws.getResources().getDrawable(R.drawable.ic_action_discard);
                        menuItem.data = new Object[]{new Integer(dragSourceIndex)};
                        menuItem.clickListener = new BubbleMenuView.OnBubbleMenuItemClickListener(){
                                @Override public void onItemClick(BubbleMenuView.BubbleMenuItem item) {
                                        removeEmptyScreen((Integer)item.data[0]);
                                }
                        };
                        menuItems.add(menuItem);
                }
                if (getPageCount() > 1) {        
                        BubbleMenuView.BubbleMenuItem menuItem = new BubbleMenuView.BubbleMenuItem();
                        menuItem.title = ws.getResources().getString(R.string.workspace_switcher_play);
                        menuItem.icon = ws.getResources().getDrawable(R.drawable.ic_action_play);
                        menuItem.data = new Object[]{new Integer(dragSourceIndex)};
                        menuItem.clickListener = new BubbleMenuView.OnBubbleMenuItemClickListener(){
                                @Override public void onItemClick(BubbleMenuView.BubbleMenuItem item) {
                                        pendingScroll = true;
                                        Launcher.setScreen((Integer) item.data[0]);
                                        ws.setCurrentScreen((Integer) item.data[0], 400);
                                }
                        };
                        menuItems.add(menuItem);
                }
                // The menu is anchored to the page's rect in screen coordinates, and only if it
                // has at least one item.
                if (menuItems.size() > 0) {
                        ws.getLocationOnScreen(ws.mWindowLocation);
                        Rect r1 = new Rect();
                        r1.left = pageRects[dragSourceIndex].left + ws.mWindowLocation[0];
                        r1.top = pageRects[dragSourceIndex].top + ws.mWindowLocation[1];
                        r1.right = r1.left + pageRects[dragSourceIndex].width();
                        r1.bottom = r1.top + pageRects[dragSourceIndex].height();
                        ws.mDragController.showBubbleMenu(menuItems, r1, false);
                }
            }
            ws.invalidate();
    }

        /**
         * Removing the runnable stops a pending long press from starting a drag.
         */
        void cancelLongPress() {
            ws.removeCallbacks(longPressRunnable);
        }

        /**
         * Tracks the drop target under the finger. An unexpected touch mode throws.
         */
        public void onDragOver(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo) {
            if (touchMode == TOUCH_MODE_DRAG) {
                final int oldDropIndex = dropIndex;
                dropIndex = hitTestPage(x, y);
                // Outside every page, the drop target becomes the last page, so a page dragged
                // past the end moves to the end.
                if (dropIndex == -1 || dropIndex >= getPageCount()) {
                    dropIndex = getPageCount() - 1;
                }
                if (oldDropIndex != dropIndex) {
                    // The pages restart their move from where they are drawn now, toward the new
                    // order.
                    dragRectsAnimator.restart(animEndRects);
                }
            } else if (touchMode == TOUCH_MODE_DROP) {
                // Outside every page, the hover mark stays on its current page.
                dropIndex = hitTestPage(x, y);
                if (dropIndex == -1) {
                    dropIndex = dragSourceIndex;
                }
            } else {
                throw new IllegalStateException("Unexpected touch mode : " + touchMode);
            }

            ws.invalidate();
        }
        public void onDragBegin(DragSource source, Object dragInfo, int dropAction) {
        }
}
