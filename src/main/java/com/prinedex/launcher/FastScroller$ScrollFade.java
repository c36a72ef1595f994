/*
 * Runnable that fades out the fast-scroll thumb over 200 ms. A run outside the exit state calls
 * start, which records the time and enters that state. Later runs repaint the view while getAlpha
 * is positive, then set the scroller to none.
 */
package com.prinedex.launcher;

import android.os.SystemClock;

public class FastScroller$ScrollFade implements Runnable {
    long startTime;
    long duration;

    final FastScroller scroller;

    public FastScroller$ScrollFade(FastScroller scroller) {
        this.scroller = scroller;
    }

    void start() {
        duration = 200;
        startTime = SystemClock.uptimeMillis();
        scroller.setState(FastScroller.STATE_EXIT);
    }

    int getAlpha() {
        if (scroller.getState() != FastScroller.STATE_EXIT) {
            return 208;
        }
        long now = SystemClock.uptimeMillis();
        if (now > startTime + duration) {
            return 0;
        }
        // The alpha falls linearly from 208 to 0; 100 ms in, 208 - 208*100/200 = 104.
        int alpha = (int) (208 - 208 * (now - startTime) / duration);
        return alpha;
    }

    @Override
    public void run() {
        if (scroller.getState() != FastScroller.STATE_EXIT) {
            start();
            return;
        }

        if (getAlpha() > 0) {
            scroller.view.invalidate();
        } else {
            scroller.setState(FastScroller.STATE_NONE);
        }
    }
}
