/*
 * Interpolated action whose target must be an IntActionTarget: apply is called when the animation
 * starts and restore when it finishes, and the started check makes sure restore only follows a
 * start.
 */
package com.prinedex.theme.sskin.action;

import android.os.Handler;

import java.util.Iterator;

public abstract class SceneAnimation extends InterpolatedAction {

    protected IntActionTarget scene;

    public SceneAnimation(ActionTarget target, Action action, Iterator iter,
            Handler handler) {
        super(target, action, iter, handler);
        this.scene = (IntActionTarget) target;
    }

    @Override
    protected void onStart() {
        super.onStart();
        scene.apply();
    }

    @Override
    protected void onFinish() {
        if (started) {
            super.onFinish();
            scene.restore();
        }
    }

}
