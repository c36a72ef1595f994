package com.prinedex.launcher;

import android.graphics.Rect;

/**
 * Shifts the switcher's pages while one is dragged over them. restart() starts the move from the
 * rects as drawn; start() then only names the layout to reach and the rects each frame is written
 * into, so calling it every frame does not restart the timing.
 */
class Workspace$DragRectsAnimator extends Workspace$PagePanelShiftAnimator {
    private Rect[] output;

    void restart(Rect[] current) {
        super.start(current, current);
    }

    @Override
    void start(Rect[] target, Rect[] out) {
        toRects = copy(target, toRects);
        output = out;
    }

    @Override
    void update() {
        super.update();
        if (output != null) apply(output);
    }
}
