/*
 * Refits the held frame to its child at once, without animation.
 */
package com.prinedex.launcher;

class ResetFrameRunnable implements Runnable {
    ItemResizeFrame frame;

    public void run() {
        frame.layoutFrame(false);
    }
}
