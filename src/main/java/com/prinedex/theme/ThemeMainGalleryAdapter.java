/*
 * Binds theme entries to gallery rows: each row shows the title and a date line that ends with a
 * density suffix. The base ImageAdapter loads thumbnails through loadBitmap and reports them to
 * onImageLoaded. A loaded thumbnail goes to ThumbnailFadeRunnable on the activity's UI thread,
 * which finds the row again from the position that getView stored on the holder.
 */
package com.prinedex.theme;

import com.prinedex.launcher.R;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prinedex.tiffany.widget.ImageAdapter;

import java.util.List;

/**
 * Gallery adapter for the theme entries.
 */
class ThemeMainGalleryAdapter extends ImageAdapter
{
	final ThemeMainActivity activity;
		
	public ThemeMainGalleryAdapter(ThemeMainActivity activity,
			Context context, int defaultItemId, int imageViewId,
			int progressViewId, List list) 
	{
		super(context, defaultItemId, imageViewId, progressViewId, list);
		
		this.activity = activity;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		ThemeItemHolder item = (ThemeItemHolder)getItem(position);
		// Stored before binding so ThumbnailFadeRunnable can later map this holder back to its
		// visible child view.
		item.position = position;
		
		View view = super.getView(position, convertView, parent);
		
		TextView textView = (TextView)view.findViewById(R.id.theme_title);
		textView.setText(item.themeInfo.title);
		
		textView = (TextView)view.findViewById(R.id.theme_date);
		if (item.themeInfo.date == 0)
		{
			textView.setText("");
		}
		else 
		{
			textView.setText(DateFormat.format( "yyyy/MM/dd kk:mm:ss", item.themeInfo.date));
		}

		CharSequence text = textView.getText();
		// A density of 0 gives the suffix "    (nodpi)" and 240 gives "    (240dpi)". The suffix
		// is added to the formatted date, or to an empty string when the date is 0.
		String extraDpi = item.themeInfo.density == 0 ? "    (nodpi)" : "    (" + String.valueOf(item.themeInfo.density) + "dpi)";				
		textView.setText(text + extraDpi);
		
		// the first entry shows no date line
		if (position == 0) 
			textView.setVisibility(View.GONE);
		else 
			textView.setVisibility(View.VISIBLE);
		
		return view;
	}

	@Override
	public Bitmap loadBitmap(Object entry) 
	{
		ThemeItemHolder item = (ThemeItemHolder)entry;
		return activity.extractThumbnail(item, false);
	}

	@Override
	public void onImageLoaded(Object entry, Bitmap bitmap) 
	{
		setThumbnail((ThemeItemHolder)entry, bitmap);
	}

	public void setThumbnail(ThemeItemHolder item, Bitmap thumbnail) 
	{
		if ( thumbnail != null ) 
		{
			activity.runOnUiThread( new ThumbnailFadeRunnable(this, item, thumbnail) );
		}
	}
	
}
