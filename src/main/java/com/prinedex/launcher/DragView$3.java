package com.prinedex.launcher;

/**
 * Fades the ghost alpha from its value at the start down to 0 when fadingOut, otherwise up to 136.
 */
class DragView$3
        implements SimpleAnimator.AnimatorListener
{

       DragView$3(DragView dragview)
        {
            this.dragView = dragview;
        }

        @Override
        public void onAnimationStart()
        {
                // Captured at the start so that an interrupted fade continues from the current
                // alpha.
                savedAlpha = dragView.ghostPaint.getAlpha();
        }

        @Override
        public void onAnimationUpdate(float f)
        {
                int i;
                if(dragView.fadingOut)
                        i = (int)(0.5F + f * (float)(0 - savedAlpha)) + savedAlpha;
                else
                        i = savedAlpha + (int)(0.5F + f * (float)(136 - savedAlpha));
                dragView.ghostPaint.setAlpha(i);
                dragView.invalidate();
        }

        @Override
        public void onAnimationEnd()
        {
                // A finished fade-out releases the ghost bitmap and resets the sentinel position
                // so that onDraw skips the ghost.
                if(dragView.fadingOut)
                {
                	dragView.ghostPaint.setAlpha(0);
                        if(dragView.ghostBitmap != null)
                        	dragView.ghostBitmap.recycle();
                        dragView.ghostBitmap = null;
                        dragView.drawX = 0x80000000;
                        dragView.drawY = 0x80000000;
                } else
                {
                	dragView.ghostPaint.setAlpha(136);
                }
                dragView.invalidate();
        }

        private int savedAlpha;
        
		final DragView dragView;

}
