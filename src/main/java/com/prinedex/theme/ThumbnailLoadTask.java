/*
 * Loads the wallpaper for one gallery index in the background, passing -1 for both bounds, and
 * shows it in the chooser's preview view. The shown bitmap becomes chooser.cachedBitmap and the
 * previous one is recycled, so the chooser holds one preview bitmap at a time. cancelLoad and the
 * cancel checks keep a superseded task from showing its result.
 */
package com.prinedex.theme;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

class ThumbnailLoadTask extends AsyncTask<Integer, Integer, Bitmap>
{
  final ThemeWallpaperChooser chooser;
  BitmapFactory.Options options = new BitmapFactory.Options();

  @Override
  protected Bitmap doInBackground(Integer[] paramArrayOfInteger)
  {
    return loadBitmap(paramArrayOfInteger);
  }

  @Override
  protected void onPostExecute(Bitmap bitmap)
  {
    showBitmap(bitmap);
  }

  ThumbnailLoadTask(ThemeWallpaperChooser chooser)
  {
    this.chooser = chooser;
    this.options.inDither = false;
    this.options.inPreferredConfig = Bitmap.Config.ARGB_8888;
  }

  protected Bitmap loadBitmap(Integer[] indexes)
  {
    Bitmap bitmap = null;
    // A task that is already cancelled skips the load and returns null. An OutOfMemoryError also
    // yields null.
    if (!isCancelled())
    {
      try
      {
        ThemeItem theme = (ThemeItem)this.chooser.galleryAdapter.getItem(indexes[0].intValue());
        if (this.chooser.allAppsMode)
          bitmap = this.chooser.resourceManager.getThemeLoader().getAppsWallpaper(theme.info, -1, -1);
        else
          bitmap = this.chooser.resourceManager.getThemeLoader().getHomeWallpaper(theme.info, -1, -1);
      }
      catch (OutOfMemoryError localOutOfMemoryError)
      {
      }
    }
    return bitmap;
  }

  protected void showBitmap(Bitmap bitmap)
  {
    // A null bitmap changes nothing. A cancelled result is recycled at once. Otherwise the old
    // cached bitmap is recycled before it is replaced, and clearing loadTask records that no load
    // is pending.
    if (bitmap != null)
      if ((isCancelled()) || (this.options.mCancel))
      {
        bitmap.recycle();
      }
      else
      {
        if (this.chooser.cachedBitmap != null)
          this.chooser.cachedBitmap.recycle();
        ImageView iv = this.chooser.previewView;
        iv.setImageBitmap(bitmap);
        this.chooser.cachedBitmap = bitmap;
        Drawable localDrawable = iv.getDrawable();
        localDrawable.setFilterBitmap(true);
        localDrawable.setDither(true);
        iv.postInvalidate();
        this.chooser.loadTask = null;
      }
  }

  /**
   * Sets the decode-cancel flag on options, which showBitmap checks, and cancels the task,
   * interrupting it if it is running.
   */
  void cancelLoad()
  {
    this.options.requestCancelDecode();
    super.cancel(true);
  }
}
