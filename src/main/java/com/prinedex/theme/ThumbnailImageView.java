/*
 * ImageView that can ignore layout requests. While layoutLocked is true, requestLayout is dropped;
 * ThumbnailUpdateRunnable uses this so that swapping a bitmap does not lay out the gallery again.
 */
package com.prinedex.theme;

import android.content.Context;
import android.widget.ImageView;

class ThumbnailImageView extends ImageView
{
  final ThemeWallpaperChooser chooser;
  boolean layoutLocked = false;

  public ThumbnailImageView(ThemeWallpaperChooser chooser, Context paramContext)
  {
    super(paramContext);
    this.chooser = chooser;
  }

  @Override
  public void requestLayout()
  {
    if (!this.layoutLocked)
      super.requestLayout();
  }

  public void setLayoutLocked(boolean paramBoolean)
  {
    this.layoutLocked = paramBoolean;
  }
}
