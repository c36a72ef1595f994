/*
 * Draws a draggable thumb at the right edge of a host view and, while it is dragged, a bubble with
 * the current section title. onScroll places the thumb from the host's scroll, shows it and posts
 * the ScrollFade runnable. That runnable enters the exit state, and draw and ScrollFade then
 * narrow and dim the thumb until the state returns to none. onTouchEvent turns a drag on the thumb
 * into a fraction that scrollToFraction applies to an AllAppsMenu host, looking up the title in
 * the section starts that updateSections builds. The host must forward its scroll, touch and draw
 * calls here.
 */
package com.prinedex.launcher;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import java.util.Arrays;

class FastScroller {
    private int state;
    private Paint textPaint;
    /**
     * Starts at -1 so that the first onScroll with visible items computes scrollable.
     */
    private int lastItemCount = -1;
    View view;

    private boolean showBubble;
    private boolean scrollable;
    private boolean initialized;
    private boolean enabled;
    // Set while the thumb must stay shown: no fade-out is scheduled.
    private boolean alwaysShow;

    private Drawable thumbDrawable;
    private int thumbHeight;
    private int thumbWidth;
    /**
     * Top of the thumb in view pixels. The thumb bounds are kept at y 0, and draw translates the
     * canvas by this value.
     */
    private int thumbOffset;

    private Drawable bubbleDrawable;
    private RectF bubbleRect;
    private int bubbleWidth;
    private int bubbleHeight;

    private String sectionName;

    private FastScroller$ScrollFade scrollFade;
    /**
     * Stores the last first visible item, not a pixel offset; a change in it shows the thumb.
     */
    private int lastScrollY;
    /**
     * Start position of each section: counts 3, 5 and 2 give 0, 3 and 8, with itemCount 10.
     */
    private int [] sectionStarts;

    private int touchStartY;
    /**
     * Set when the fade has narrowed or dimmed the thumb, so that the next onScroll restores its
     * full bounds.
     */
    private boolean boundsDirty;
    private static int minSections = 3;

    private Handler handler = new Handler();
    private LauncherApplication app;
    private LauncherModel$AppSectionInfo[] sections;
    private int itemCount;

    static final int STATE_NONE = 0;
    static final int STATE_VISIBLE = 2;
    static final int STATE_DRAGGING = 3;
    static final int STATE_EXIT = 4;

    public FastScroller(Context context, View v, LauncherApplication app) {
        this.view = v;
        this.app = app;

        initialize(context);
    }

    public void setState(int state) {
        switch (state) {
        case STATE_NONE:
            handler.removeCallbacks(scrollFade);
            view.invalidate();
            break;
        case STATE_VISIBLE:
            if (this.state != STATE_VISIBLE) {
                // Entering VISIBLE from another state restores the full width and alpha that a
                // fade may have left.
                updateThumbBounds();
            }
        // VISIBLE falls through to here, so both VISIBLE and DRAGGING cancel a pending fade.
        case STATE_DRAGGING:
            handler.removeCallbacks(scrollFade);
            break;
        case STATE_EXIT:
            final int width = view.getWidth();
            int offset = thumbOffset;
            view.invalidate(width - thumbWidth, offset, width, offset
                    + thumbHeight);
            break;
        default:
            break;
        }

        // Assigned after the switch, so the cases above still see the previous state.
        this.state = state;
    }

    public int getState() {
        return state;
    }

    private void updateThumbBounds() {
        final int width = view.getWidth();
        thumbDrawable.setBounds(width - thumbWidth, 0, width, thumbHeight);
        thumbDrawable.setAlpha(208);
    }

    private void initThumb(Context context, Drawable thumbDrawable) {
        this.thumbDrawable = thumbDrawable;
        
        thumbWidth = context.getResources().getDimensionPixelSize(
                R.dimen.fast_scroller_thumb_width);
        thumbHeight = context.getResources().getDimensionPixelSize(
                R.dimen.fast_scroller_thumb_height);
        
        boundsDirty = true;
    }

    private void initialize(Context context) {
        final Resources res = context.getResources();
        initThumb(context, res.getDrawable(R.drawable.fast_scroller_thumb));
        bubbleDrawable = res.getDrawable(R.drawable.fast_scroller_bubble);
        initialized = true;

        updateSections();

        bubbleWidth = (int) context.getResources().getDimensionPixelSize(
                R.dimen.fast_scroller_bubble_width);
        bubbleHeight = (int) context.getResources().getDimensionPixelSize(
                R.dimen.fast_scroller_bubble_height);
        bubbleRect = new RectF();
        scrollFade = new FastScroller$ScrollFade(this);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint
                .setTextSize(context.getResources().getDimensionPixelSize(
                        R.dimen.fast_scroller_bubble_text_size));
        textPaint.setColor(0xffffffff);
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        state = STATE_NONE;
        enabled = true;
    }

    void hide() {
        setState(STATE_NONE);
    }

    void setAlwaysShow(boolean alwaysShow) {
        this.alwaysShow = alwaysShow;
        // Turning this off does not hide the thumb; the next scroll or release schedules the fade
        // again.
        if (alwaysShow) setState(STATE_VISIBLE);
    }

    boolean isActive() {
        return state != STATE_NONE;
    }

    boolean isScrollable() {
        return scrollable;
    }

    public void draw(Canvas canvas) {
        if (state == STATE_NONE || !scrollable) {
            return;
        }

        int y = thumbOffset;
        int viewWidth = view.getWidth();

        int alpha = -1;
        if (state == STATE_EXIT) {
            alpha = scrollFade.getAlpha();
            // For the first half of the fade the drawable keeps its alpha; below 104 it fades at
            // twice the rate. The left edge also slides right: with thumbWidth 40 and fade alpha
            // 52, the drawable alpha is 104 and left is viewWidth - 10.
            if (alpha < 8 * 13) {
                thumbDrawable.setAlpha(alpha * 2);
            }
            int left = viewWidth - thumbWidth * alpha / 208;
            thumbDrawable.setBounds(left, 0, viewWidth, thumbHeight);
            boundsDirty = true;
        }

        // The bounds start at y 0, so translating by thumbOffset draws the thumb in place; the
        // translation is undone afterwards.
        canvas.translate(0, y);
        thumbDrawable.draw(canvas);
        canvas.translate(0, -y);

        if (state == STATE_DRAGGING && enabled && showBubble) {
            canvas.translate(0, y);
            bubbleDrawable.draw(canvas);
            final Paint paint = textPaint;
            final RectF rect = bubbleRect;
            final float textX = (int) (rect.left + rect.right) / 2;
            // ascent is negative, so subtracting half of ascent plus descent moves the baseline
            // down and centres the glyphs vertically.
            final float textY = (int) (rect.top + rect.bottom) / 2
                    - (int) (paint.ascent() + paint.descent()) / 2;

            canvas.drawText(sectionName, textX, textY, paint);
            canvas.translate(0, -y);
        } else if (state == STATE_EXIT) {
            // A zero alpha ends the fade here. Otherwise the thumb strip is invalidated, so draw
            // runs again with a smaller alpha.
            if (alpha == 0) {
                setState(STATE_NONE);
            } else {
                view.invalidate(viewWidth - thumbWidth, y, viewWidth, y
                        + thumbHeight);
            }
        }
    }

    /**
     * Only l is used: the thumb sits just left of it, and the bubble sits left of the thumb,
     * overlapping it by 3 px. With l 480, thumbWidth 40 and bubbleWidth 100, the bubble spans 343
     * to 443.
     */
    void setBounds(int l, int t, int r, int b) {
        if (thumbDrawable != null) {
            thumbDrawable.setBounds(l - thumbWidth, 0, l, thumbHeight);
        }

        RectF rect = bubbleRect;
        final int strokePadding = 3;
        rect.left = l - thumbWidth - bubbleWidth + strokePadding;
        rect.right = rect.left + bubbleWidth;
        rect.top = 0;
        rect.bottom = rect.top + bubbleHeight;
        if (bubbleDrawable != null) {
            bubbleDrawable.setBounds((int) rect.left, (int) rect.top,
                    (int) rect.right, (int) rect.bottom);
        }
    }

    /**
     * The view parameter shadows the field. The AllAppsMenu branch reads the parameter, and the
     * list branch reads the field.
     */
    void onScroll(View view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
        if (lastItemCount != totalItemCount && visibleItemCount > 0) {
            lastItemCount = totalItemCount;
            // This uses integer division: 100 items with 20 visible give 5 screens and a
            // scrollable list, while 50 with 20 give 2 and no thumb.
            scrollable = (lastItemCount / visibleItemCount) >= minSections;
        }

        // While dragging, onTouchEvent owns thumbOffset, so scroll reports do not move the thumb.
        if ((totalItemCount - visibleItemCount > 0) && state != STATE_DRAGGING) {
		if (view instanceof AllAppsMenu) {
			AllAppsMenu allAppsMenu = (AllAppsMenu)view;

			float y = allAppsMenu.getScrollY();
			float maxY = allAppsMenu.getMaxScroll();
			// With scrollY 300 of 1200, a view 800 high and a 100 px thumb, r is 0.25 and
			// thumbOffset is 175.
			float r = y / maxY;
			if (r < 0) {
				r = 0;
			} else if (r > 1) {
				r = 1;
			}

			thumbOffset = (int)(r * (view.getHeight() - thumbHeight));
		} else {
			// With height 800, thumb 100, first item 40, 100 items and 20 visible: 700 * 40 / 80 =
			// 350.
			thumbOffset = ((this.view.getHeight() - thumbHeight) * firstVisibleItem)
				/ (totalItemCount - visibleItemCount);
		}
            if (boundsDirty) {
                updateThumbBounds();
                boundsDirty = false;
            }
        }

        // Re-enables scrollToFraction, which clears this flag, so a drag issues one scroll per
        // scroll report.
        initialized = true;
        if (firstVisibleItem != lastScrollY) {
            lastScrollY = firstVisibleItem;
            if (state != STATE_DRAGGING) {
                setState(STATE_VISIBLE);
                // setState(VISIBLE) has already removed any pending fade, so continued scrolling
                // keeps postponing it by 1.5 s.
                if (!alwaysShow) handler.postDelayed(scrollFade, 1500);
            }
        }
    }

    private void updateSections() {
        LauncherModel$AppSectionInfo[] sections = LauncherModel
                .getAppSections(view.getContext(), app);

        this.sections = sections;
        if (sections != null) {
            int length = sections.length;
            sectionStarts = new int[length];
            int sum = 0;
            for (int i = 0; i < length; i++) {
                if (sections[i].title == null) {
                    // Null titles become a single space, which scrollToFraction treats as no
                    // bubble.
                    sections[i].title = " ";
                } else {
                    sections[i].title = sections[i].title.trim();
                }
                sectionStarts[i] = sum;
                sum += sections[i].count;
            }
            itemCount = sum;
        }
    }

    int getSectionIndex(int position) {
        if (position < 0 || position >= itemCount) {
            return -1;
        }

        int index = Arrays.binarySearch(sectionStarts, position);

        // A miss returns -(insertion point) - 1, so -index - 2 is the section before the insertion
        // point. With starts 0, 3 and 8, position 5 gives -3 and then section 1.
        return index < 0 ? -index - 2 : index;
    }

    private void scrollToFraction(float fraction) {
        // Cleared until the next onScroll, so further drag moves only move the thumb.
        initialized = false;

        if (view instanceof AllAppsMenu) {
            AllAppsMenu allAppsMenu = (AllAppsMenu) view;
            LauncherModel$AppSectionInfo[] sections = this.sections;
            int position = -1;
            if (sections != null && sections.length > 1) {
                int approxItem = (int) (itemCount * fraction);

                // A fraction of 1 gives itemCount, one past the end, so for example 10 becomes 9.
                if (approxItem >= itemCount && (approxItem - 1) >= 0) {
                    approxItem -= 1;
                }
                
                position = getSectionIndex(approxItem);
            }

            float y = allAppsMenu.getMaxScroll() * fraction;
            allAppsMenu.setScrollPosition(0, (int) y, false);

            if (position >= 0) {
                sectionName = sections[position].title.toString();

                showBubble = !(sectionName.length() == 1 && sectionName
                        .charAt(0) == ' ')
                        && position < sections.length;
            } else {
                showBubble = false;
            }
        }
    }

    private void cancelTouch() {
        // A synthetic ACTION_CANCEL ends the host's own gesture handling before this scroller
        // takes over the drag. The cast below requires the host to be an AllAppsMenu.
        MotionEvent cancelEvent = MotionEvent.obtain(0, 0,
                                         MotionEvent.ACTION_CANCEL, 0f, 0f, 0);
        view.onTouchEvent(cancelEvent);
        cancelEvent.recycle();
        
        AllAppsMenu allAppsMenu = (AllAppsMenu) view;
        allAppsMenu.stopScroll();
    }

    boolean onTouchEvent(MotionEvent me) {
        if (state == STATE_NONE || !scrollable) {
            return false;
        }

        boolean result = false;

        int action = me.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            if (!hitTest(me.getX(), me.getY())) {
                return false;
            }
            touchStartY = (int) me.getY();
            // Sections are reloaded at each drag start so that the titles match the current menu.
            updateSections();
            showBubble = false;

            // Cancel the view's own touch handling and stop its scrolling
            cancelTouch();
            setState(STATE_DRAGGING);

            result = true;
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (state == STATE_DRAGGING) {
                setState(STATE_VISIBLE);
                Handler handler = this.handler;
                handler.removeCallbacks(scrollFade);
                if (!alwaysShow) handler.postDelayed(scrollFade, 1000);

                result = true;
            }
        } else if (action == MotionEvent.ACTION_MOVE) {
            if (state == STATE_DRAGGING) {
                final int viewHeight = view.getHeight();
                // Moves the thumb by the finger's travel since the last applied move, clamped
                // inside the view.
                int top = thumbOffset + ((int) me.getY() - (int) touchStartY);
                if (top < 0) {
                    top = 0;
                } else if (top + thumbHeight > viewHeight) {
                    top = viewHeight - thumbHeight;
                }

                // Moves under 2 px are ignored without updating touchStartY, so small steps add up
                // until they pass the threshold.
                if (Math.abs(thumbOffset - top) < 2) {
                    result = true;
                } else {
                    thumbOffset = top;

                    if (initialized) {
                        // An offset of 350 in an 800 px view with a 100 px thumb scrolls to
                        // fraction 0.5.
                        scrollToFraction(thumbOffset
                                / (float) (viewHeight - thumbHeight));
                    }

                    touchStartY = (int) me.getY();
                    result = true;
                }
            }
        }

        return result;
    }

    boolean hitTest(float x, float y) {
        final int viewWidth = view.getWidth();
        // x must be strictly right of the thumb's left edge; y is inclusive at both ends.
        return x > viewWidth - thumbWidth && y >= thumbOffset
                && y <= thumbOffset + thumbHeight;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
