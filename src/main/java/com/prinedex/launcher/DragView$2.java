package com.prinedex.launcher;

/**
 * Moves the ghost from startX/startY towards targetX/targetY by the animation fraction.
 */
class DragView$2
        implements SimpleAnimator.AnimatorListener
{

       DragView$2(DragView dragview)
        {
            this.dragView = dragview;
        }

        @Override
        public void onAnimationStart()
        {
        }

        @Override
        public void onAnimationUpdate(float f)
        {
                dragView.drawX = dragView.startX + (int)(f * (float)(dragView.targetX - dragView.startX));
                dragView.drawY = dragView.startY + (int)(f * (float)(dragView.targetY - dragView.startY));
                dragView.invalidate();
        }

        @Override
        public void onAnimationEnd()
        {
                // Snaps to the exact target, because the int casts in the updates can fall a pixel
                // short.
                dragView.drawX = dragView.targetX;
                dragView.drawY = dragView.targetY;
                dragView.invalidate();
        }

		final DragView dragView;
}
