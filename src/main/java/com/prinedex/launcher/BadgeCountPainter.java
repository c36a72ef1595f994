/*
 * Paints a numeric badge: the drawable is centered on a given point at its intrinsic size, and the
 * count is drawn over it in white, centered both ways. Counts are capped at 999, and three-digit
 * values switch to largeTextSize. Each draw call resets the drawable's bounds and the paint's text
 * size, so one instance can serve any number of icons.
 */
package com.prinedex.launcher;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

/**
 * This is for badge count.
 */
public class BadgeCountPainter {
    private final Drawable badgeDrawable;
    private final int badgeWidth;
    private final int badgeHeight;
    private final Paint textPaint;
    private final int smallTextSize;
    private final int largeTextSize;

    /**
     * Fails fast on a null drawable; the intrinsic size read here is used for every later draw.
     */
    public BadgeCountPainter(Drawable badgeDrawable, int smallTextSize, int largeTextSize) {
        if (badgeDrawable == null) {
            throw new NullPointerException("badgeDrawable is null");
        }
        this.badgeDrawable = badgeDrawable;
        this.badgeWidth = this.badgeDrawable.getIntrinsicWidth();
        this.badgeHeight = this.badgeDrawable.getIntrinsicHeight();
        this.textPaint = new Paint();
        this.textPaint.setAntiAlias(true);
        this.textPaint.setARGB(0xFF, 0xFF, 0xFF, 0xFF);
        this.textPaint.setTextAlign(Paint.Align.CENTER);
        this.smallTextSize = smallTextSize;
        this.largeTextSize = largeTextSize;
    }

    public void draw(Canvas canvas, int badgeCount, int badgeCenterX, int badgeCenterY) {
        // Zero or negative counts draw nothing.
        if (badgeCount > 0) {
            badgeCount = Math.min(badgeCount, 999);
            final int iconLeft = badgeCenterX - this.badgeWidth / 2;
            final int iconTop = badgeCenterY - this.badgeHeight / 2;
            this.badgeDrawable.setBounds(iconLeft, iconTop, iconLeft + this.badgeWidth, iconTop
                    + this.badgeHeight);
            this.badgeDrawable.draw(canvas);

            if (badgeCount >= 100) {
                this.textPaint.setTextSize(this.largeTextSize);
            } else {
                this.textPaint.setTextSize(this.smallTextSize);
            }
            // ascent is negative and descent positive, so subtracting half their sum moves the
            // baseline down to center the glyphs; ascent -20 and descent 5 put it 7.5 px below the
            // badge center.
            float yPos = iconTop + this.badgeHeight / 2 - (this.textPaint.ascent() + this.textPaint.descent()) / 2.0f;
            // Both text coordinates are nudged one pixel left and up.
            canvas.drawText(badgeCount + "", iconLeft + this.badgeWidth / 2 - 1, yPos-1, this.textPaint);
        }
    }
}
