package com.prinedex.tiffany.widget;

/**
 * Receives the two-finger gestures a TouchGestureDetector recognises; each is reported once per
 * gesture.
 */
public interface TouchGestureListener {
	/** The two fingers moved towards each other. */
	void onPinchIn();

	/** The two fingers moved apart. */
	void onPinchOut();
}
