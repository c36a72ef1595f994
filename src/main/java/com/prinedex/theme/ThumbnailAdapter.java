/*
 * Supplies the wallpaper gallery with small previews. getView builds fixed-size
 * ThumbnailImageViews and records each item's position. The loadBitmap and onImageLoaded overrides
 * of ImageAdapter fetch a preview-sized home or apps wallpaper from the theme loader and pass it
 * to a ThumbnailUpdateRunnable on the UI thread.
 */
package com.prinedex.theme;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.prinedex.tiffany.widget.ImageAdapter;
import com.prinedex.tiffany.widget.TFGallery;

import java.util.List;

class ThumbnailAdapter extends ImageAdapter
{
  final ThemeWallpaperChooser chooser;

  @Override
  public Bitmap loadBitmap(Object paramObject)
  {
    return loadThumbnail((ThemeItem)paramObject);
  }

  @Override
  public void onImageLoaded(Object parent, Bitmap bitmap)
  {
    showThumbnail((ThemeItem)parent, bitmap);
  }

  public ThumbnailAdapter(ThemeWallpaperChooser chooser, Context paramContext, int paramInt1, int paramInt2, int paramInt3, List paramArrayList)
  {
    super(paramContext, paramInt1, paramInt2, paramInt3, paramArrayList);
	  this.chooser = chooser;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent)
  {
    ThumbnailImageView thumb;
    // A new view is built only when there is none to recycle. It gets the chooser's preview size,
    // so every thumbnail has the same frame.
    if (convertView == null)
    {
      thumb = new ThumbnailImageView(this.chooser, getContext());
      convertView = thumb;
      thumb.setLayoutParams(new TFGallery.LayoutParams(this.chooser.previewWidth, this.chooser.previewHeight));
      thumb.setScaleType(ImageView.ScaleType.FIT_XY);
      thumb.setFocusable(true);
      thumb.setBackgroundResource(android.R.drawable.gallery_thumb);
    }

    ThemeItem currItem = (ThemeItem)getItem(position);
    // Storing the position lets ThumbnailUpdateRunnable map a loaded bitmap back to the gallery
    // child that shows this item.
    currItem.position = position;
    return super.getView(position, convertView, parent);
  }

  public Bitmap loadThumbnail(ThemeItem theme)
  {
    Bitmap result = null;
    int width  = this.chooser.previewWidth;
    int height = this.chooser.previewHeight;
    try
    {
      // allAppsMode picks the apps wallpaper over the home one. An OutOfMemoryError is swallowed
      // and leaves the result null.
      if (this.chooser.allAppsMode)
        result = this.chooser.resourceManager.getThemeLoader().getAppsWallpaper(theme.info, width, height);
      else
        result = this.chooser.resourceManager.getThemeLoader().getHomeWallpaper(theme.info, width, height);
    }
    catch (OutOfMemoryError localOutOfMemoryError)
    {
    }
    return result;
  }

  public void showThumbnail(ThemeItem paramThemeItem, Bitmap paramBitmap)
  {
    // The view update is posted through runOnUiThread, so the gallery is only touched on the UI
    // thread.
    this.chooser.runOnUiThread(new ThumbnailUpdateRunnable(this, paramThemeItem, paramBitmap));
  }
}
