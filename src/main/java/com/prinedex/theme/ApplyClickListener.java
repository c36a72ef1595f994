/*
 * Applies the wallpaper at the gallery's selected position, passing that index to
 * ThemeWallpaperChooser.applyWallpaper.
 */
package com.prinedex.theme;

import android.view.View;

class ApplyClickListener
  implements View.OnClickListener
{
  final ThemeWallpaperChooser chooser;

  ApplyClickListener(ThemeWallpaperChooser paramThemeWallpaperChooser)
  {
    this.chooser = paramThemeWallpaperChooser;
  }

  @Override
  public void onClick(View paramView)
  {
    this.chooser.applyWallpaper(this.chooser.gallery.getSelectedItemPosition());
  }
}
