/*
 * Flips the page about its vertical center like a card. The old page shows for the first half-turn
 * and the new page, mirrored back, for the second. Both are drawn over a black backdrop that
 * carries the caller's alpha.
 */
package com.prinedex.theme.sskin.transition;

import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

class RotateTransition extends Transition {
    private Matrix matrix;
    private Camera camera;
    private Paint backgroundPaint;

    public RotateTransition() {
        matrix = new Matrix();
        camera = new Camera();
        backgroundPaint = new Paint();

        duration = 1000;
        backgroundPaint.setColor(0xff000000);
    }

    @Override
    public void draw(Canvas canvas, TransitionPage page, boolean next, Paint paint) {
        if (canvas == null) {
            return;
        }
        updateSize(page);
        if (progress != 1) {
            int left = page.getLeft();
            int top = page.getTop();
            int width = this.width;
            int height = this.height;

            int alpha = 255;
            if (paint != null) {
                alpha = paint.getAlpha();
            }
            backgroundPaint.setAlpha(alpha);
            canvas.drawRect(left, top, left + width, top + height, backgroundPaint);

            matrix.reset();
            camera.save();
            canvas.save();

            camera.translate(left, -top, 0);

            float rotateAngle;
            // Going next turns by a negative angle and going back by a positive one, so the two
            // directions spin opposite ways; progress 0.5 gives 90 degrees, the edge-on point.
            if (next) {
                rotateAngle = -180f * progress;
            } else {
                rotateAngle = 180f * progress;
            }
            camera.rotateY(rotateAngle);
            camera.getMatrix(matrix);

            // Past 90 degrees the page faces away and would appear mirrored, so flipping x before
            // the rotation makes the new page read normally.
            if (Math.abs(rotateAngle) > 90) {
                matrix.preScale(-1, 1);
            }

            // Shifting by half the width before the rotation and back after makes the turn pivot
            // on the page's center line rather than its left edge; width 400 pivots at x 200.
            matrix.preTranslate(-(width >> 1), 0);
            matrix.postTranslate(width >> 1, 0);
            canvas.setMatrix(matrix);

            // The old page is drawn up to the edge-on point and the new page after it.
            if (Math.abs(rotateAngle) <= 90) {
                page.drawOldPage(canvas, paint);
            } else {
                page.drawNewPage(canvas, paint);
            }
            canvas.restore();
            camera.restore();
        } else {
            page.drawNewPage(canvas, paint);
        }
    }
}
