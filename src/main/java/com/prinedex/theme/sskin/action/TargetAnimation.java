/*
 * Interpolated action bound to a StringActionTarget, kept in stringTarget with its narrower type
 * for subclasses; onStart and onFinish forward to InterpolatedAction, with onFinish forwarded only
 * while started.
 */
package com.prinedex.theme.sskin.action;

import android.os.Handler;

import java.util.Iterator;

/**
 * common class for actions which is bound to StringActionTarget
 */
public abstract class TargetAnimation extends InterpolatedAction {

    protected StringActionTarget stringTarget;

    public TargetAnimation(StringActionTarget target, Action action, Iterator iter,
            Handler handler) {
        super(target, action, iter, handler);
        this.stringTarget = target;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onFinish() {
        if (started) {
            super.onFinish();
        }
    }

}
