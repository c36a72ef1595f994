/*
 * Switches pages without animation over a 100 ms duration: the old page is drawn while progress is
 * at most 0.5, and the new page after that.
 */
package com.prinedex.theme.sskin.transition;

import android.graphics.Canvas;
import android.graphics.Paint;

class NoneTransition extends Transition {
    public NoneTransition() {
        duration = 100;
    }

    @Override
    public void draw(Canvas canvas, TransitionPage page, boolean next, Paint paint) {
        if (canvas == null) {
            return;
        }
        if (progress <= 0.5f) {
            page.drawOldPage(canvas, paint);
        } else {
            page.drawNewPage(canvas, paint);
        }
    } 
}
