package android.app.wallpaper;

/** Named by Robolectric's wallpaper shadow (API 36); absent from the API 35 runtime. */
public final class WallpaperDescription {
}
