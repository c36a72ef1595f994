/*
 * Runnable that builds an ACTION_CANCEL motion event at (0,0) with zero times and dispatches it to
 * the held list view when run.
 */
package com.prinedex.tiffany.widget;

import android.view.MotionEvent;

class CancelTouchRunnable implements Runnable {
	final TFAbsListView absList;

	CancelTouchRunnable(TFAbsListView absListView) {
		absList = absListView;
	}

	@Override
	public void run() {
		final MotionEvent e = MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0);
		absList.dispatchTouchEvent(e);
	}
}
