/*
 * Runs on the UI thread to show a loaded thumbnail in its row with a short fade from 30% to full
 * opacity. It does nothing when the theme list is hidden or when the holder's stored position is
 * outside the visible range.
 */
package com.prinedex.theme;

import com.prinedex.launcher.R;

import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

class ThumbnailFadeRunnable implements Runnable 
{
	final ThemeMainGalleryAdapter adapter;
	
	private final ThemeItemHolder item;
	private final Bitmap thumbnail;
	
	ThumbnailFadeRunnable(ThemeMainGalleryAdapter adapter, ThemeItemHolder item, Bitmap thumbnail) 
	{
		this.adapter = adapter;
		this.item = item;
		this.thumbnail = thumbnail;
	}
	
	@Override
	public void run() 
	{
		if ( adapter.activity.themeList.getVisibility() != View.VISIBLE ) 
		{
			return;
		}
		int first = adapter.activity.themeList.getFirstVisiblePosition();
		int last = adapter.activity.themeList.getLastVisiblePosition();
		
		if ( first <= item.position && last >= item.position ) 
		{
    		// Child views are counted from the first visible row, so position 7 with first 5 is
    		// child 2.
    		View view = adapter.activity.themeList.getChildAt(item.position - first);
    		ImageView imageView = (ImageView)view.findViewById(R.id.theme_thumbnail);
    		Animation animation = new AlphaAnimation(0.3f, 1.0f);
    		animation.setDuration(200);
    		imageView.setAnimation(animation);
    		imageView.setImageBitmap(thumbnail);
		}
	}
}
