/*
 * Runs queued jobs one at a time, per message or idle callback. handleMessage takes the head of
 * the owner's pending list under its lock, runs it outside the lock, then asks the owner to
 * schedule the next one. queueIdle returns false, so the idle handler is dropped after each use
 * and scheduleNext re-adds it when needed.
 */
package com.prinedex.launcher;

import android.os.Handler;
import android.os.Message;
import android.os.MessageQueue;

@SuppressWarnings("synthetic-access")
class DeferredHandler$Impl extends Handler implements MessageQueue.IdleHandler {
    final DeferredHandler owner;
    
    DeferredHandler$Impl(DeferredHandler deferredhandler) {
    	super();
        owner = deferredhandler;
    }
    
    public void handleMessage(Message msg) {
        Runnable runnable;
        synchronized (owner.pending) {
            // If we don't have any work, just return.
            if (owner.pending.size() == 0) {
                return;
            }
            runnable = (Runnable) owner.pending.removeFirst();
        }
        runnable.run();
        synchronized (owner.pending) {
            owner.scheduleNext();
        }
    }

    public boolean queueIdle() {
        handleMessage(null);
        return false;
    }
}
