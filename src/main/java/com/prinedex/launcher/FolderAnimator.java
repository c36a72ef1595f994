package com.prinedex.launcher;

import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;

/**
 * Open and close animation of a drawer folder: the folder grows out of its icon's cell and
 * shrinks back into it.
 */
class FolderAnimator {
    static final int DURATION = 250;

    /**
     * iconX/iconY is the icon's cell, cellX/cellY the folder's first cell, spanX by rows its size
     * in cells; the scale is pivoted on the centre of the icon's cell.
     */
    static Animation createAnimation(boolean opening, int iconX, int iconY, int cellX, int cellY, int spanX, int rows) {
        float pivotX = (iconX - cellX + 0.5f) / Math.max(1, spanX);
        float pivotY = (iconY - cellY + 0.5f) / Math.max(1, rows);
        float from = opening ? 0.0f : 1.0f;
        float to = opening ? 1.0f : 0.0f;
        Animation anim = new ScaleAnimation(from, to, from, to,
                Animation.RELATIVE_TO_SELF, pivotX, Animation.RELATIVE_TO_SELF, pivotY);
        anim.setDuration(DURATION);
        anim.setInterpolator(new DecelerateInterpolator());
        return anim;
    }
}
