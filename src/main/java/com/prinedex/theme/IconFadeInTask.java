/*
 * UI-thread task that puts a loaded thumbnail on its grid cell with a 300 ms fade from 30% to full
 * opacity. It acts only while the grid is visible and the holder's stored position lies within the
 * visible range.
 */
package com.prinedex.theme;

import com.prinedex.launcher.R;

import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

class IconFadeInTask implements Runnable {
	final ThemeListAdapter adapter;

	private final Bitmap bitmap;

	private final ThemeItemHolder item;

	IconFadeInTask(ThemeListAdapter adapter, ThemeItemHolder item, Bitmap bitmap) {
		this.adapter = adapter;
		this.item = item;
		this.bitmap = bitmap;
	}

	@Override
	public void run() {
		if (this.adapter.activity.themeGrid.getVisibility() == View.VISIBLE) {
			int first = this.adapter.activity.themeGrid.getFirstVisiblePosition();
			int last = this.adapter.activity.themeGrid.getLastVisiblePosition();
			// only update the image if the item is still on screen
			if (first <= this.item.position && last >= this.item.position) {
				// getChildAt counts from the first visible cell, so holder position 9 with first
				// visible position 6 picks child 3.
				ImageView imageView = (ImageView) this.adapter.activity.themeGrid.getChildAt(this.item.position - first).findViewById(R.id.gallery_image);
				Animation animation = new AlphaAnimation(0.3F, 1.0F);
				animation.setDuration(300L);
				imageView.setAnimation(animation);
				imageView.setImageBitmap(this.bitmap);
			}
		}

	}
}
