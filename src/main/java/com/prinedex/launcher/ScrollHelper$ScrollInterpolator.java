/*
 * Exponential ease used as an Interpolator: getInterpolation passes the input to getResponse,
 * whose output is multiplied by scale so that an input of 1 returns exactly 1.
 */
package com.prinedex.launcher;

import android.view.animation.Interpolator;

class ScrollHelper$ScrollInterpolator implements Interpolator {
        float scale;
        float steepness;

        public ScrollHelper$ScrollInterpolator() {
            setSteepness(4f);
        }

        public void setDuration(int i) {
        }

        public void reset() {
        }

        @Override
        public float getInterpolation(float f) {
            return getResponse(f);
        }

        public void setSteepness(float f) {
            steepness = f;
            scale = 1f;
            // scale is set to 1 first so this getResponse call is unscaled; its reciprocal then
            // makes getResponse(1) equal 1 (with steepness 4 the raw value is about 0.983, so
            // scale is about 1.017).
            scale = 1 / getResponse(1f);
        }

        public float getResponse(float f) {
            // The 0.15 shift means an input of 0 does not give 0: with steepness 4 it yields about
            // 0.058 after scaling.
            f = (0.15f + f) * steepness;
            double d = 1f - f;
            float f1 = 1.0f - (float)Math.exp(d);
            double d1 = -1d;
            // Maps 1 − e^(1−f) linearly so that a value of 0 lands at e^−1 and a value of 1 stays
            // 1.
            f1 = f1 * (1f - (float)Math.exp(d1)) + (float)Math.exp(d1);
            f = f1;
            return f * scale;
        }

        
}
