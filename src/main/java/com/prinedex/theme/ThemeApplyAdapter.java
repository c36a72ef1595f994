/*
 * Image adapter for the apply screen. loadBitmap and onImageLoaded override hooks of the base
 * ImageAdapter: the first asks the activity to render an item's thumbnail, and the second posts a
 * non-null result to the UI thread as an ApplyBitmapTask. Null results are dropped, so the cell
 * keeps its current image.
 */
package com.prinedex.theme;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

class ThemeApplyAdapter extends com.prinedex.tiffany.widget.ImageAdapter {
	final ThemeApplyActivity activity;

	public ThemeApplyAdapter(ThemeApplyActivity activity, Context context, int layoutId, int textViewId, int imageViewId, List items) {
		super(context, layoutId, textViewId, imageViewId, items);
		this.activity = activity;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = super.getView(position, convertView, parent);
		return convertView;
	}

	public Bitmap loadBitmapFor(ApplyState state) {
		return this.activity.renderThumbnail(state);
	}

	@Override
	public Bitmap loadBitmap(Object o) {
		// Items must be ApplyState instances, or this cast throws ClassCastException.
		return loadBitmapFor((ApplyState) o);
	}
	
	@Override
	public void onImageLoaded(Object o,Bitmap bitmap) {
		postBitmapToUi((ApplyState) o,bitmap);
	}

	public void postBitmapToUi(ApplyState state, Bitmap bitmap) {
		if (bitmap != null) {
			this.activity.runOnUiThread(new ApplyBitmapTask(this, state, bitmap));
		}

	}
}
