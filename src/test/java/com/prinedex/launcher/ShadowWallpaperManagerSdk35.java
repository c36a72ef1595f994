package com.prinedex.launcher;

import android.app.WallpaperManager;

import org.robolectric.annotation.Implements;

/**
 * Host fix, no test: Robolectric 4.18.1's own WallpaperManager shadow names
 * android.app.wallpaper.WallpaperDescription, which the SDK 35 android-all jar lacks, so the first
 * use of WallpaperManager (the workspace's wallpaper offsets) fails to load. This empty shadow
 * (robolectric.properties) takes its place and leaves WallpaperManager's own code to run.
 */
@Implements(WallpaperManager.class)
public class ShadowWallpaperManagerSdk35 {
}
