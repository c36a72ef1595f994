package com.prinedex.tiffany.widget;

/**
 * Responsible for fling behavior. Use {@link #fling(int)} to
 * initiate a fling. Each frame of the fling is handled in {@link #run()}. A
 * GalleryFlingRunnable will keep re-posting itself until the fling is done.
 * 
 */
class GalleryFlingRunnable implements Runnable {

    private int lastPosition;
    
    final TFVerticalGallery gallery;

    /**
     * Tracks the decay of a fling over time.
     */
    FlingScroller scroller;

    public GalleryFlingRunnable(TFVerticalGallery galleryView) {
        this.gallery = galleryView;
        scroller = new FlingScroller(gallery.getContext());
    }

    private void cancelFling() {
        gallery.removeCallbacks(this);
    }

    /**
     * Post a fling to the handler.
     * 
     * @param velocity Initial velocity of the fling measured in pixels per
     *            second.
     */
    public void fling(int velocity) {
        if (velocity != 0) {
            cancelFling();

            // A negative velocity starts at Integer.MAX_VALUE and a positive one at 0. This leaves
            // the fling room within 0 to Integer.MAX_VALUE.
            lastPosition = (velocity < 0) ? Integer.MAX_VALUE : 0;
            scroller.fling(0, lastPosition, 0,
                    velocity, 0, Integer.MAX_VALUE, 0, Integer.MAX_VALUE);
            gallery.post(this);
        }
    }
    
    /**
     * Post a scroll by the given offset to the handler.
     * 
     * @param offset Distance to scroll in pixels.
     */
    public void flingByOffset(int offset) {
        if (offset != 0) {
            cancelFling();

            lastPosition = 0;
            // Scrolling by -offset makes each frame's delta carry the sign of offset.
            scroller.startScroll(0, 0, 0,
                    -offset, gallery.animationDuration);
            gallery.post(this);
        }
    }

    public void endFling(boolean scrollIntoSlots) {
        gallery.removeCallbacks(this);
        finishFling(scrollIntoSlots);
    }

    private void finishFling(boolean scrollIntoSlots) {
        scroller.forceFinished(true);
        if (scrollIntoSlots) {
            gallery.scrollIntoSlots();
        }
    }

    @Override
    public void run() {

        // With no items there is nothing to move, so the fling ends and snaps at once.
        if (gallery.itemCount == 0) {
            finishFling(true);
            return;
        }

        gallery.shouldStopFling = false;

        FlingScroller scrollerLocal = this.scroller;
        boolean flag = scrollerLocal.computeScrollOffset();
        int currPos = scrollerLocal.getCurrY();
        // Delta is positive when the scroller position decreases.
        int delta = this.lastPosition - currPos;
        
        if (delta > 0) {
            // Each frame's step is capped one pixel short of the content height. downTouchPosition
            // is the first child when moving one way and the last child when moving the other.
            gallery.downTouchPosition = gallery.firstPosition;
            gallery.trackMotionScroll(
                    Math.min((gallery.getHeight() - gallery.getPaddingTop() - gallery.getPaddingBottom()) - 1, delta));
        } else {
            int offsetToLast = gallery.getChildCount() - 1;
            gallery.downTouchPosition = offsetToLast + gallery.firstPosition;

            gallery.trackMotionScroll(
                    Math.max(-((gallery.getHeight() - gallery.getPaddingBottom() - gallery.getPaddingTop()) - 1), delta));
        }
        
        // Reposts while the scroller runs and the gallery has not asked to stop. Otherwise the
        // fling ends and scrolls into slots.
        if (flag && !gallery.shouldStopFling) {
            this.lastPosition = currPos;
            gallery.post(this);
        } else {
            finishFling(true);
        }
    }
}
