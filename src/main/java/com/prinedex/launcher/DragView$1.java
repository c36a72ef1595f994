package com.prinedex.launcher;

/**
 * Tween callback for the smoothed drag move. It puts the image at fraction f of the way from
 * (fromX, fromY) to (toX, toY), and ignores updates once the drag ends or positionAnimated is
 * cleared.
 */
class DragView$1
        implements TweenCallback
{

       DragView$1(DragView dragview)
        {
            this.dragView  = dragview;
        }

        @Override
        public void onStart()
        {
        }

        @Override
        public void onUpdate(float f, float f1)
        {
                if(dragView.dragging && dragView.positionAnimated)
                {
                        dragView.positionX = dragView.fromX + (int)((float)(dragView.toX - dragView.fromX) * f);
                        dragView.positionY = dragView.fromY + (int)((float)(dragView.toY - dragView.fromY) * f);
                        dragView.invalidate();
                }
        }

        @Override
        public void onEnd()
        {
        }

		final DragView dragView;
}
