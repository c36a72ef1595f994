/*
 * Starts a wallpaper preview load for each tapped gallery item. Only one ThumbnailLoadTask is kept
 * in chooser.loadTask. An unfinished earlier task is cancelled before the new one replaces it, so
 * a superseded tap does not put its bitmap in the preview.
 */
package com.prinedex.theme;

import android.os.AsyncTask;
import android.view.View;

import com.prinedex.tiffany.widget.ItemClickListener;
import com.prinedex.tiffany.widget.TFAdapterView;

class ChooserItemClickListener
  implements ItemClickListener
{
  final ThemeWallpaperChooser chooser;

  ChooserItemClickListener(ThemeWallpaperChooser paramThemeWallpaperChooser)
  {
    this.chooser = paramThemeWallpaperChooser;
  }

  @Override
  public void onItemClick(TFAdapterView parent, View paramView, int position, long paramLong)
  {
    if ((this.chooser.loadTask != null) && (this.chooser.loadTask.getStatus() != AsyncTask.Status.FINISHED))
      this.chooser.loadTask.cancelLoad();
    this.chooser.loadTask = ((ThumbnailLoadTask)new ThumbnailLoadTask(this.chooser).execute(new Integer[] { Integer.valueOf(position) }));
  }

  @Override
  public void onNothingSelected(TFAdapterView parent)
  {
  }
}
