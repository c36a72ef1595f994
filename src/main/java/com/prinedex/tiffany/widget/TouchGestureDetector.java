package com.prinedex.tiffany.widget;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Recognises a pinch of two fingers in the touch events handed to it. From the second finger
 * down until the last finger up the gesture owns the events (isActive).
 */
public class TouchGestureDetector {
	/** Distance ratios past which a pinch counts. */
	private static final float PINCH_IN_RATIO = 0.8f;
	private static final float PINCH_OUT_RATIO = 1.25f;

	private final TouchGestureListener listener;
	private boolean active;
	private boolean reported;
	private float startDistance;

	public TouchGestureDetector(Context context, TouchGestureListener listener) {
		this.listener = listener;
	}

	public boolean isActive() {
		return active;
	}

	/**
	 * Returns true while the event belongs to a two-finger gesture.
	 */
	public boolean handleTouch(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_POINTER_DOWN:
			if (ev.getPointerCount() == 2) {
				active = true;
				reported = false;
				startDistance = distance(ev);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (active && !reported && ev.getPointerCount() >= 2 && startDistance > 0) {
				float ratio = distance(ev) / startDistance;
				if (ratio < PINCH_IN_RATIO) {
					reported = true;
					listener.onPinchIn();
				} else if (ratio > PINCH_OUT_RATIO) {
					reported = true;
					listener.onPinchOut();
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			boolean wasActive = active;
			active = false;
			return wasActive;
		}
		return active;
	}

	private static float distance(MotionEvent ev) {
		float dx = ev.getX(0) - ev.getX(1);
		float dy = ev.getY(0) - ev.getY(1);
		return (float) Math.sqrt(dx * dx + dy * dy);
	}
}
