/*
 * Animates a resize frame from its old bounds and handle alphas to the refit computed in
 * layoutFrame. Each update moves the frame's layout params linearly from start to target by the
 * given fraction, fades every handle toward 255 and requests layout. The end callback writes the
 * exact targets, since the int casts truncate along the way.
 */
package com.prinedex.launcher;

class ResizeAnimatorListener implements SimpleAnimator.AnimatorListener {

    private final int targetWidth;

    private final int targetHeight;

    private final int targetX;

    private final int targetY;

    private final int startWidth;

    private final int startHeight;

    private final int startX;

    private final int startY;

    private final int startAlphaLeft;

    private final int startAlphaRight;

    private final int startAlphaTop;

    private final int startAlphaBottom;

    final ItemResizeFrame frame;

    private final CellLayout.LayoutParams layoutParams;

    /**
     * layoutFrame captures the start values from the current params and handle alphas before the
     * animator starts.
     */
    ResizeAnimatorListener(ItemResizeFrame frame, CellLayout.LayoutParams lp,
            int targetW, int targetH, int targetX, int targetY,
            int startW, int startH, int startX, int startY,
            int startL, int startR, int startT, int startB) {
        super();
        this.frame = frame;
        this.layoutParams = lp;
        this.targetWidth = targetW;
        this.targetHeight = targetH;
        this.targetX = targetX;
        this.targetY = targetY;
        this.startWidth = startW;
        this.startHeight = startH;
        this.startX = startX;
        this.startY = startY;
        this.startAlphaLeft = startL;
        this.startAlphaRight = startR;
        this.startAlphaTop = startT;
        this.startAlphaBottom = startB;

    }

    @Override
    public void onAnimationStart() {
    }

    @Override
    public void onAnimationEnd() {
        layoutParams.width = targetWidth;
        layoutParams.height = targetHeight;
        layoutParams.pixelX = targetX;
        layoutParams.pixelY = targetY;
        frame.leftHandle.setAlpha(255);
        frame.rightHandle.setAlpha(255);
        frame.topHandle.setAlpha(255);
        frame.bottomHandle.setAlpha(255);
        frame.requestLayout();
    }

    @Override
    public void onAnimationUpdate(float percent) {
        // Example: percent 0.5, startWidth 300 and targetWidth 368 give 334; a handle starting at
        // 0 reaches 127.
        layoutParams.width = startWidth + (int)(percent * (targetWidth - startWidth));
        layoutParams.height = startHeight + (int)(percent * (targetHeight - startHeight));
        layoutParams.pixelX = startX + (int)(percent * (targetX - startX));
        layoutParams.pixelY = startY + (int)(percent * (targetY - startY));

        frame.leftHandle.setAlpha(startAlphaLeft
                + (int)(percent * (255 - startAlphaLeft)));
        frame.rightHandle.setAlpha(startAlphaRight
                + (int)(percent * (255 - startAlphaRight)));
        frame.topHandle.setAlpha(startAlphaTop
                + (int)(percent * (255 - startAlphaTop)));
        frame.bottomHandle.setAlpha(startAlphaBottom
                + (int)(percent * (255 - startAlphaBottom)));

        frame.requestLayout();
    }
}
