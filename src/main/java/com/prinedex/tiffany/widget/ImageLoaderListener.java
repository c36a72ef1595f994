/*
 * Loader-thread callbacks: produce a bitmap for a key, then receive the result.
 */
package com.prinedex.tiffany.widget;

import android.graphics.Bitmap;

public interface ImageLoaderListener {
	public Bitmap loadBitmap(Object key);
	public void onImageLoaded(Object key, Bitmap bitmap);
}
