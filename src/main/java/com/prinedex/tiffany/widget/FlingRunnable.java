package com.prinedex.tiffany.widget;

class FlingRunnable implements Runnable {

	final TFGallery gallery;
	private int lastFlingX;
	FlingScroller scroller;

	public FlingRunnable(TFGallery gallery) {
		this.gallery = gallery;
		scroller = new FlingScroller(gallery.getContext());
	}

	private void cancelCallbacks() {
		gallery.removeCallbacks(this);
	}

	public void fling(int velocityX) {
		if (velocityX == 0) {
			return;
		}

		// Drops any pending frame so that only one loop posts itself.
		cancelCallbacks();

		// A negative velocity starts at Integer.MAX_VALUE so x can decrease inside the 0..MAX
		// bounds. A positive one starts at 0.
		lastFlingX = velocityX < 0 ? Integer.MAX_VALUE : 0;
		
		scroller.fling(
				lastFlingX, 
				0, 
				velocityX, 
				0,
				0, Integer.MAX_VALUE, 
				0, Integer.MAX_VALUE);

		gallery.post(this);
	}

	public void startScroll(int distance) {

		if (distance == 0)
			return;
		cancelCallbacks();
		lastFlingX = 0;
		// x runs from 0 to -distance, so a positive distance yields positive deltas (lastFlingX -
		// x).
		scroller.startScroll(0, 0, -distance, 0, gallery.animationDuration);
		gallery.post(this);
	}

	public void stop(boolean scrollIntoSlots) {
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
		// With no items there is nothing to move; the fling stops and snaps.
		if (gallery.itemCount == 0) {
			finishFling(true);
			return;
		}

		gallery.shouldStopFling = false;

		final FlingScroller scroller = this.scroller;
		
		boolean more = scroller.computeScrollOffset();
		final int x = scroller.getCurrX();

		// Flip sign to convert finger direction to list items direction
		// (e.g. finger moving down means list is moving towards the top)
		int delta = lastFlingX - x;

		// Pretend that each frame of a fling scroll is a touch scroll
		if (delta > 0) {
			// Moving towards the left. Use first view as the down touch position
			gallery.downTouchPosition = gallery.firstPosition;

			// Don't fling more than 1 screen
			delta = Math.min(gallery.getWidth() - gallery.getPaddingLeft() - gallery.getPaddingRight() - 1, delta);
		} else {
			// Moving towards the right. Use last view as the down touch position
			int offsetToLast = gallery.getChildCount() - 1;
			gallery.downTouchPosition = gallery.firstPosition + offsetToLast;

			// Don't fling more than 1 screen
			delta = Math.max(-(gallery.getWidth() - gallery.getPaddingRight() - gallery.getPaddingLeft() - 1), delta);
		}

		gallery.trackMotionScroll(delta);

		// Continues only while the scroller has more and trackMotionScroll did not set
		// shouldStopFling, which is reset to false each frame.
		if (more && !gallery.shouldStopFling) {
			lastFlingX = x;
			gallery.post(this);
		} else {
			finishFling(true);
		}
	}
}
