package com.prinedex.launcher;

import android.graphics.Rect;
import android.os.SystemClock;

import com.prinedex.tiffany.widget.RectInterpolator;

/**
 * Moves the page switcher's rects from one layout to another over 300 ms. The switcher calls
 * update() once a frame and then apply() to read the rects of that frame. The other switcher
 * animators are this one over a single rect, or with a target that moves.
 */
class Workspace$PagePanelShiftAnimator {
    private static final int DURATION = 300;

    private final RectInterpolator interpolator = new RectInterpolator();
    Rect[] fromRects = new Rect[0];
    Rect[] toRects = new Rect[0];
    Rect[] currentRects = new Rect[0];
    private long startTime;
    private boolean finished = true;

    /**
     * The rects are copied, so the caller may reuse its arrays.
     */
    void start(Rect[] from, Rect[] to) {
        fromRects = copy(from, fromRects);
        toRects = copy(to, toRects);
        currentRects = copy(from, currentRects);
        startTime = SystemClock.uptimeMillis();
        finished = false;
    }

    void start(Rect from, Rect to) {
        start(new Rect[] {from}, new Rect[] {to});
    }

    void update() {
        if (finished) return;
        float progress = (SystemClock.uptimeMillis() - startTime) / (float) DURATION;
        if (progress >= 1) {
            progress = 1;
            finished = true;
        }
        interpolator.interpolateRects(fromRects, toRects, currentRects, progress);
    }

    boolean isFinished() {
        return finished;
    }

    void apply(Rect[] rects) {
        for (int i = 0; i < rects.length && i < currentRects.length; i++) {
            rects[i].set(currentRects[i]);
        }
    }

    void apply(Rect rect) {
        rect.set(currentRects[0]);
    }

    static Rect[] copy(Rect[] src, Rect[] dst) {
        if (dst.length != src.length) {
            dst = new Rect[src.length];
            for (int i = 0; i < dst.length; i++) dst[i] = new Rect();
        }
        for (int i = 0; i < src.length; i++) dst[i].set(src[i]);
        return dst;
    }
}
