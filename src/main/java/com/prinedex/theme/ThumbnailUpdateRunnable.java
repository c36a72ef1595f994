/*
 * Puts a loaded thumbnail into the gallery child that currently shows its item; it runs on the UI
 * thread.
 */
package com.prinedex.theme;

import android.graphics.Bitmap;

class ThumbnailUpdateRunnable
  implements Runnable
{
  private final Bitmap bitmap;
  private final ThemeItem item;
  final ThumbnailAdapter adapter;

  ThumbnailUpdateRunnable(ThumbnailAdapter adapter, ThemeItem paramThemeItem, Bitmap paramBitmap)
  {
    this.adapter = adapter;
    this.item   = paramThemeItem;
    this.bitmap = paramBitmap;
  }

  @Override
  public void run()
  {
    int first = adapter.chooser.gallery.getFirstVisiblePosition();
    int last = adapter.chooser.gallery.getLastVisiblePosition();
    // Items scrolled out of view are skipped. The child index is the position minus the first
    // visible position: for example, position 7 with first visible 5 is child 2.
    if ((first > this.item.position) || (last < this.item.position)) return;
    ThumbnailImageView tív = (ThumbnailImageView)adapter.chooser.gallery.getChildAt(this.item.position - first);
    // Locking layout stops the bitmap change from laying out the gallery again.
    tív.setLayoutLocked(true);
    tív.setImageBitmap(this.bitmap);
    tív.setLayoutLocked(false);
  }
}
