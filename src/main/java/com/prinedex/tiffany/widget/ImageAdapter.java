/*
 * ArrayAdapter that shows each element's image in a row view and fetches bitmaps through a
 * background ImageLoader, with this adapter as the loader's listener. getView puts the placeholder
 * in the row's ImageView, then asks the loader for the item: a cache hit replaces the placeholder
 * at once, and a miss queues the item for the loader thread. In this class loadBitmap returns null
 * and onImageLoaded does nothing. shutdown stops the loader and recycles its cached bitmaps.
 */
package com.prinedex.tiffany.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import java.util.List;

public abstract class ImageAdapter extends ArrayAdapter implements ImageLoaderListener {
	
	protected LayoutInflater inflater;
	protected ImageLoader imageLoader;
	protected final int imageViewId;
	protected final int layoutResource;
	protected Drawable placeholder;
	
	public ImageAdapter(Context context, int layoutResource, int imageViewId, int cacheSize, List elements) {
		
		super(context, layoutResource, 0, elements);
		
		inflater =  (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		this.layoutResource = layoutResource;
		this.imageViewId = imageViewId;

		imageLoader = new ImageLoader(cacheSize, this);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;

		if (v == null) {
			// A non-positive layout resource means the row is a bare ImageView created in code
			// instead of inflated.
			if (layoutResource <= 0) {
				v = new ImageView(getContext());
				
			} else {
				v = inflater.inflate(layoutResource, parent, false);
			}
		}

		ImageView imageView = null;
		// With no image view id the row itself must be the ImageView; otherwise the view is looked
		// up inside the row. A missing view only logs an error, and the row is still returned.
		if (imageViewId <= 0) {
			imageView = (v instanceof ImageView) ? (ImageView) v : null;
		} else {
			imageView = (ImageView) v.findViewById(imageViewId);
		}

		if (imageView == null) {
			Log.e("TFImageAdapter<T>", "ImageView is a null");
		} else {
			// The placeholder goes in first so a recycled row does not keep showing the previous
			// item's image while this item is loading.
			imageView.setImageDrawable(placeholder);

			Object item = getItem(position);
			// Returns the cached bitmap, or null after queuing the item for the loader thread; on
			// null the placeholder stays.
			Bitmap bitmap = imageLoader.get(item);
			if (bitmap != null) {
				Drawable d = imageView.getDrawable();
				if (d != null && d != placeholder) {
					Bitmap b = ((BitmapDrawable) d).getBitmap();
					if (!imageLoader.isCached(b)) {
						b.recycle();
					}
				}

				imageView.setImageBitmap(bitmap);
			}
		}

		return v;
	}

	/**
	 * Default callback returning null; the loader then caches nothing for the key, so each later
	 * miss queues the key again.
	 */
	@Override
	public Bitmap loadBitmap(Object key) {
		return null;
	}

	@Override
	public void onImageLoaded(Object key, Bitmap bitmap) {
		
	}

	public void setPlaceholder(Drawable drawable) {
		placeholder = drawable;
	}

	/**
	 * Stops the loader thread, then recycles and drops every cached bitmap.
	 */
	public void shutdown() {
		imageLoader.quit();
		imageLoader.clearCache(true);
	}
}
