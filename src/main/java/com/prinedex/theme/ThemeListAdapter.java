/*
 * Image adapter for the main theme grid or list. getView stamps each holder with its current
 * position so IconFadeInTask can later find the cell, and it shows the title only for the entry
 * whose id is -1. loadBitmap asks the activity to render the holder's thumbnail. onImageLoaded
 * posts non-null bitmaps to the UI thread as an IconFadeInTask and drops null ones.
 */
package com.prinedex.theme;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prinedex.launcher.R;

import java.util.List;

class ThemeListAdapter extends com.prinedex.tiffany.widget.ImageAdapter {
	final ThemeMainActivity activity;

	public ThemeListAdapter(ThemeMainActivity activity, Context context, int layoutId, int textViewId, int imageViewId, List items) {
		super(context, layoutId, textViewId, imageViewId, items);
		this.activity = activity;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ThemeItemHolder holder = (ThemeItemHolder) this.getItem(position);
		// The position is stored here so a thumbnail that finishes later can map back to its cell
		// on screen; a holder shown again receives its newer position.
		holder.position = position;
		convertView = super.getView(position, convertView, parent);
		// The default theme has no preview: its cell shows the theme's name on a plain tile.
		TextView title = (TextView) convertView.findViewById(R.id.theme_title);
		title.setText(holder.themeInfo.title);
		title.setVisibility(holder.themeInfo.id == -1 ? View.VISIBLE : View.GONE);
		return convertView;
	}

	public Bitmap loadBitmapFor(ThemeItemHolder holder) {
		return this.activity.renderThumbnail(holder, true);
	}

	@Override
	public Bitmap loadBitmap(Object o) {
		return loadBitmapFor((ThemeItemHolder) o);
	}
	
	@Override
	public void onImageLoaded(Object o, Bitmap bitmap) {
		postBitmapToUi((ThemeItemHolder) o, bitmap);
	}
	
	public void postBitmapToUi(ThemeItemHolder holder, Bitmap bitmap) {
		if (bitmap != null) {
			this.activity.runOnUiThread(new IconFadeInTask(this, holder, bitmap));
		}

	}
}
