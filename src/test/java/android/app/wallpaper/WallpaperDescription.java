/*
 * A stand-in for an SDK 36 class that Robolectric 4.18.1's shadow of WallpaperManager names in its
 * method signatures. SDK 35 lacks it, and without it WallpaperManager does not load under Robolectric.
 */
package android.app.wallpaper;

public final class WallpaperDescription {
}
