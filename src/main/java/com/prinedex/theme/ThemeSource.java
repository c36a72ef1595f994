package com.prinedex.theme;

import android.graphics.Bitmap;

/**
 * Source of a theme's resources. open must succeed before the other methods return data.
 */
public abstract class ThemeSource
{
  public abstract void close();

  public abstract Bitmap getBitmap(int paramInt1, String paramString, int paramInt2, int paramInt3);

  public abstract int getResourceSize(int paramInt);

  public abstract boolean hasResource(String paramString);

  public abstract boolean loadResources(int paramInt);

  public abstract boolean applyHomeWallpaper();

  public abstract boolean applyAppsWallpaper();

  public abstract boolean open(ThemeManager paramNemusLauncher, ThemeInfo paramThemeInfo);
}
