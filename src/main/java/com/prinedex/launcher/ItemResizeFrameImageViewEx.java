/*
 * Handle image that remembers the last alpha passed to setAlpha(int), so frame animations can
 * start from that value.
 */
package com.prinedex.launcher;

import android.content.Context;
import android.widget.ImageView;

class ItemResizeFrameImageViewEx extends ImageView {

    private int alpha;

    public ItemResizeFrameImageViewEx(Context ctx) {
        super(ctx);
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        super.setAlpha(alpha);
    }

    public int getCurrentAlpha() {
        return this.alpha;
    }

}
