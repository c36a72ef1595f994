/*
 * Wraps ThemeWallpaperChooser.refreshList in a Runnable so it can be posted to a thread or
 * handler.
 */
package com.prinedex.theme;

class ChooserRefreshRunnable
  implements Runnable
{
  final ThemeWallpaperChooser chooser;

  ChooserRefreshRunnable(ThemeWallpaperChooser paramThemeWallpaperChooser)
  {
    this.chooser = paramThemeWallpaperChooser;
  }

  @Override
  public void run()
  {
    this.chooser.refreshList();
  }
}
