/*
 * Keeps the old page in place and narrows its visible area while the new page slides in over the
 * uncovered strip, from the right when next is true and from the left otherwise.
 */
package com.prinedex.theme.sskin.transition;

import android.graphics.Canvas;
import android.graphics.Paint;

class WipeTransition extends Transition {
    public WipeTransition() {
        duration = 1000;
    }

    @Override
    public void draw(Canvas canvas, TransitionPage page, boolean next, Paint paint) {
        if (canvas == null) {
            return;
        }
        super.updateSize(page);

        if (progress != 1) {
            int width = this.width;
            int height = this.height;

            canvas.save();
            canvas.clipRect(0, 0, width, height);

            canvas.save();
            float offset = width * progress;
            // With width 400 and progress 0.25 the offset is 100, so going next the old page shows
            // x 0 to 300 and the new page starts at x 300.
            canvas.clipRect(next ? 0 : offset, 0, next ? width - offset : width, height);
            page.drawOldPage(canvas, paint);
            canvas.restore();          

            canvas.save();
            canvas.translate(next ? width - offset : -width + offset, 0);
            canvas.clipRect(0, 0, width, height);
            page.drawNewPage(canvas, paint);
            canvas.restore();

            canvas.restore();
        } else {
            page.drawNewPage(canvas, paint);
        }
    }
}
