/*
 * Overshoot easing: with t = input − 1 it returns t²·((tension + 1)·t + tension) + 1, mapping 0 to
 * 0 and 1 to 1 but rising above 1 in between (0.8 gives about 1.034).
 */
package com.prinedex.launcher;

import android.view.animation.Interpolator;

class ScrollHelper$LauncherOvershootInterpolator implements Interpolator {
    private float overshootTension = 1.3f;

    public ScrollHelper$LauncherOvershootInterpolator() {
    }

    @Override
    public float getInterpolation(float input) {
        input -= 1.0f;
        float f = (input * input * ((overshootTension + 1) * input + overshootTension) + 1.0f);
        return f;
    }
}
