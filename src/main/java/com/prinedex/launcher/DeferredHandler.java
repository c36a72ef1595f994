package com.prinedex.launcher;

import android.os.Looper;
import android.os.MessageQueue;

import java.util.LinkedList;

/**
 * Runs posted jobs one at a time, in order, on the looper of the thread that created this object.
 */
public class DeferredHandler {
    LinkedList pending = new LinkedList();
    /**
     * Must be constructed on a thread that has a Looper.
     */
    private MessageQueue messageQueue = Looper.myQueue();
    private DeferredHandler$Impl handler = new DeferredHandler$Impl(this);

    public void post(Runnable runnable) {
        synchronized (pending) {
            // add job
            pending.add(runnable);
            // Start up the handler for the new job if this is the only job.
            // Otherwise, the handler will schedule it when appropriate.
            if (pending.size() == 1) {
                scheduleNext();
            }
        }
    }
    /**
     * Queued in order with normal posts. It waits for an idle queue only once it reaches the head.
     */
    public void postIdle(Runnable runnable) {
        post(new DeferredHandler$IdleRunnable(this, runnable));
    }

    /**
     * Callers hold the pending lock. Only the head job decides, so an idle job at the head delays
     * every job behind it.
     */
    void scheduleNext() {
        if (pending.size() > 0) {
            if (((Runnable) pending.getFirst()) instanceof DeferredHandler$IdleRunnable) {
                messageQueue.addIdleHandler(handler);
            } else {
                handler.sendEmptyMessage(1);
            }
        }
    }
}
