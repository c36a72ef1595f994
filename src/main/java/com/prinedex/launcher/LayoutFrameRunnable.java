/*
 * Animated frame refit, posted by finishResize to run after the child's pending relayout.
 */
package com.prinedex.launcher;

class LayoutFrameRunnable implements Runnable {
    ItemResizeFrame frame;

    LayoutFrameRunnable(ItemResizeFrame frame) {
        this.frame = frame;
    }

    public void run() {
        frame.layoutFrame(true);
    }
}
