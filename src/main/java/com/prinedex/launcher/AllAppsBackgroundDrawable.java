package com.prinedex.launcher;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Background of the drawer: the owner's background bitmap (if any) stretched over the bounds,
 * then the owner's background colour (the brightness dim) over it. While cached, the result is
 * kept in a bitmap so panel animations redraw it cheaply.
 */
class AllAppsBackgroundDrawable extends Drawable {
    private final AllApps2D owner;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private boolean cached;
    private Bitmap cache;

    AllAppsBackgroundDrawable(AllApps2D owner) {
        this.owner = owner;
    }

    /**
     * The owner's bitmap or colour changed: the cache is redrawn on the next draw.
     */
    void update() {
        recycle();
        invalidateSelf();
    }

    void setCached(boolean cached) {
        this.cached = cached;
        if (!cached) recycle();
        invalidateSelf();
    }

    void recycle() {
        if (cache != null) {
            cache.recycle();
            cache = null;
        }
    }

    private void drawBackground(Canvas canvas, Rect bounds) {
        if (owner.backgroundBitmap != null && !owner.backgroundBitmap.isRecycled()) {
            canvas.drawBitmap(owner.backgroundBitmap, null, bounds, paint);
        }
        canvas.drawColor(owner.backgroundColor);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        if (!cached || bounds.isEmpty()) {
            drawBackground(canvas, bounds);
            return;
        }
        if (cache == null || cache.getWidth() != bounds.width() || cache.getHeight() != bounds.height()) {
            recycle();
            cache = Bitmap.createBitmap(bounds.width(), bounds.height(), Bitmap.Config.ARGB_8888);
            drawBackground(new Canvas(cache), new Rect(0, 0, bounds.width(), bounds.height()));
        }
        canvas.drawBitmap(cache, bounds.left, bounds.top, paint);
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
