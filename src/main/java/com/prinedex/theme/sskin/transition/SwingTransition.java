/*
 * Swings each page about a vertical edge: the old page turns away by up to 90 degrees while the
 * new page turns in from 90 degrees. Both are drawn over a black backdrop with the caller's alpha
 * and clipped to the page size. Camera and canvas are saved and restored around each page, so the
 * second page starts from a clean transform.
 */
package com.prinedex.theme.sskin.transition;

import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

class SwingTransition extends Transition {
    private Matrix matrix;
    private Camera camera;
    private Paint backgroundPaint;

    public SwingTransition() {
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

            canvas.save();
            canvas.clipRect(new Rect(0, 0, width, height));

            // old
            camera.save();
            canvas.save();

            // Progress 0.5 gives 45 degrees; going back negates the angle so the swing mirrors.
            float rotation = 90 * progress;
            if (!next) {
                rotation = -rotation;
            }

            camera.translate(left, -top, 0);
            camera.rotateY(rotation);

            matrix.reset();
            camera.getMatrix(matrix);
            // Going back, shifting by width before and after the rotation pivots the old page on
            // its right edge. Going next, it pivots on x 0, its left edge.
            if (!next) {
                matrix.preTranslate(-width, 0);
                matrix.postTranslate(width, 0);
            }

            canvas.setMatrix(matrix);

            page.drawOldPage(canvas, paint);

            canvas.restore();
            camera.restore();

            // new
            camera.save();
            canvas.save();

            // The new page trails the old one by 90 degrees: going next at progress 0.5 it sits at
            // -45 and reaches 0 at progress 1.
            if (next) {
                rotation = rotation - 90;
            } else {
                rotation = rotation + 90;
            }

            camera.translate(left, -top, 0);
            camera.rotateY(rotation);

            matrix.reset();
            camera.getMatrix(matrix);
            // The new page pivots on the edge opposite the old page's pivot.
            if (next) {
                matrix.preTranslate(-width, 0);
                matrix.postTranslate(width, 0);
            }

            canvas.setMatrix(matrix);

            page.drawNewPage(canvas, paint);

            canvas.restore();
            camera.restore();
            canvas.restore();
        } else {
            page.drawNewPage(canvas, paint);
        }
    }
}
