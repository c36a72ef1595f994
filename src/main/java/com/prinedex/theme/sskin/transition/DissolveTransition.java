/*
 * Cross-fades from the old page to the new one by giving each a share of the caller's alpha, which
 * counts as fully opaque when no paint is given.
 */
package com.prinedex.theme.sskin.transition;

import android.graphics.Canvas;
import android.graphics.Paint;

class DissolveTransition extends Transition {
    private static Paint fadePaint = new Paint();

    public DissolveTransition() {
        duration = 1000;
    }

    @Override
    public void draw(Canvas canvas, TransitionPage page, boolean next, Paint paint) {
        if (canvas == null) {
            return;
        }
        int alpha = 255;
        if (paint != null) {
            alpha = paint.getAlpha();
        }
        // With caller alpha 200 and progress 0.25, the old page gets 150 and the new page 50. At
        // exactly 1, the caller's paint is used unchanged.
        if (progress != 1) {
            fadePaint.setAlpha((int) (alpha * (1 - progress)));
            page.drawOldPage(canvas, fadePaint);

            fadePaint.setAlpha((int) (alpha * progress));
            page.drawNewPage(canvas, fadePaint);                 
        } else {
            page.drawNewPage(canvas, paint);
        }
    }
}
