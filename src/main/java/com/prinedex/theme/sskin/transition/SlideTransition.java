/*
 * Slides both pages horizontally by the same offset, so the new page pushes the old one out:
 * leftward when next is true, rightward otherwise.
 */
package com.prinedex.theme.sskin.transition;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

class SlideTransition extends Transition {
	public SlideTransition() {
		duration = 1000;
	}

	@Override
	public void draw(Canvas canvas, TransitionPage sskin, boolean next, Paint paint) {
		if (canvas == null)
			return;

		super.updateSize(sskin);

		if (progress != 1) {
			float offset;
			int width = this.width;
			int height = this.height;

			canvas.save();
			canvas.clipRect(new Rect(0, 0, width, height));

			// With width 400 and progress 0.25 the offset is 100, so going next the old page sits
			// at x -100 and the new one at x 300.
			offset = width * progress;
			canvas.save();
			canvas.translate(next ? -offset : offset, 0);
			canvas.clipRect(0, 0, width, height);
			sskin.drawOldPage(canvas, paint);
			canvas.restore();

			canvas.save();
			canvas.translate(next ? width - offset : -width + offset, 0);
			canvas.clipRect(0, 0, width, height);
			sskin.drawNewPage(canvas, paint);
			canvas.restore();
			canvas.restore();
		} else {
			sskin.drawNewPage(canvas, paint);
		}
	}
}
