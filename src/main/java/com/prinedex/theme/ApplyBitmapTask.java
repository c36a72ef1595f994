package com.prinedex.theme;

import com.prinedex.launcher.R;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Puts a loaded thumbnail on its gallery cell, using item.resultCode as the gallery position.
 */
class ApplyBitmapTask implements Runnable {
	final ThemeApplyAdapter adapter;
	private final Bitmap bitmap;
	private final ApplyState item;

	ApplyBitmapTask(ThemeApplyAdapter adapter, ApplyState item, Bitmap bitmap) {
		this.adapter = adapter;
		this.item = item;
		this.bitmap = bitmap;
	}

	@Override
	public void run() {
		// getChildAt is relative to the first visible cell, so resultCode 7 with first 5 maps to
		// child 2.
		int first = this.adapter.activity.themeGallery.getFirstVisiblePosition();
		int last = this.adapter.activity.themeGallery.getLastVisiblePosition();
		// only update the image if the item is still on screen
		if (first <= this.item.resultCode && last >= this.item.resultCode) {
			((ImageView) this.adapter.activity.themeGallery.getChildAt(this.item.resultCode - first).findViewById(R.id.gallery_image)).setImageBitmap(this.bitmap);
		}

	}
}
