/*
 * Wraps a job so the scheduler runs it when the message queue goes idle.
 */
package com.prinedex.launcher;

class DeferredHandler$IdleRunnable implements Runnable {
    final DeferredHandler handler;
    Runnable runnable;
     DeferredHandler$IdleRunnable(DeferredHandler h, Runnable r) {
        handler = h;
        runnable = r;
    }

     public void run() {
        runnable.run();
    }
}
