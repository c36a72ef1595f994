package com.prinedex.theme;

import com.prinedex.launcher.R;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Puts a loaded thumbnail on its gallery cell, found by the item's position in the adapter.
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
		// getChildAt is relative to the first visible cell, so position 7 with first 5 maps to
		// child 2.
		int position = this.adapter.getPosition(this.item);
		int first = this.adapter.activity.themeGallery.getFirstVisiblePosition();
		int last = this.adapter.activity.themeGallery.getLastVisiblePosition();
		// only update the image if the item is still on screen
		if (first <= position && last >= position) {
			((ImageView) this.adapter.activity.themeGallery.getChildAt(position - first).findViewById(R.id.gallery_image)).setImageBitmap(this.bitmap);
		}

	}
}
