/*
 * Shrinks and fades out the old page while the new page grows and fades in from the opposite side,
 * both centered vertically over a black backdrop with the caller's alpha. The pages are drawn with
 * this class's own paint, which only has its alpha set.
 */
package com.prinedex.theme.sskin.transition;

import android.graphics.Canvas;
import android.graphics.Paint;

class ZoomTransition extends Transition {
    private Paint alphaPaint;
    private Paint backgroundPaint;

    public ZoomTransition() {
        alphaPaint = new Paint();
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

            int alpha = 0xff;
            if (paint != null) {
                alpha = paint.getAlpha();
            }
            backgroundPaint.setAlpha(alpha);
            canvas.drawRect(left, top, left + width, top + height, backgroundPaint);

            canvas.save();

            float restProgress = width * progress;
            float restProgressY = height * progress;

            // With width 400, height 300 and progress 0.25, the old page is 300 by 225 and sits 37
            // pixels down. Going next it keeps its left edge; otherwise its right edge stays at x
            // 400.
            int restWidth = (int) (width - restProgress);
            int restHeight = (int) (height - restProgressY);
            canvas.translate(next ? 0 : width - restWidth, (height - restHeight) >> 1);
            canvas.clipRect(0, 0, restWidth, restHeight);

            float scale = (float) restWidth / width;
            float scaleY = (float) restHeight / height;
            canvas.scale(scale, scaleY);

            // The old page's alpha falls as the new page's rises, so caller alpha 255 at progress
            // 0.25 gives 191 and 63.
            float fadeAlpha = alpha * progress;
            alphaPaint.setAlpha((int) (alpha - fadeAlpha));
            page.drawOldPage(canvas, alphaPaint);
            canvas.restore();

            canvas.save();
            int progressWidth = (int) restProgress;
            int progressHeight = (int) restProgressY;
            canvas.translate(next ? width - progressWidth : 0, (height - progressHeight) >> 1);
            canvas.clipRect(0, 0, progressWidth, progressHeight);

            // The new page's scale is the complement of the old one's, so the two widths add up to
            // the page width; at 0.25 the new page is 100 by 75.
            scale = 1 - scale;
            scaleY = 1 - scaleY;
            canvas.scale(scale, scaleY);
            alphaPaint.setAlpha((int) fadeAlpha);
            page.drawNewPage(canvas, alphaPaint);     
            canvas.restore();
        } else {
            page.drawNewPage(canvas, paint);
        }
    }
}
