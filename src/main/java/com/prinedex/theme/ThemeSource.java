/*
 * Abstract storage for one theme. open binds it to a ThemeManager and ThemeInfo and close releases
 * it. In between, the other methods query, decode or copy resources and apply wallpapers.
 */
package com.prinedex.theme;

import android.graphics.Bitmap;

public abstract class ThemeSource
{
  public abstract void close();

  public abstract Bitmap getBitmap(int density, String resourceName, int maxWidth, int maxHeight);

  public abstract int getResourceSize(int flags);

  public abstract boolean hasResource(String resourceKey);

  public abstract boolean loadResources(int flags);

  public abstract boolean applyHomeWallpaper();

  public abstract boolean applyAppsWallpaper();

  public abstract boolean open(ThemeManager manager, ThemeInfo themeInfo);
}
