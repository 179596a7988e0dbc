package android.app.wallpaper;

/**
 * Test-only stand-in for an SDK 36 class: Robolectric 4.18.1's ShadowWallpaperManager names it in
 * its methods, and the SDK 35 framework that the tests run on lacks it, so without it no test could
 * use WallpaperManager. Nothing calls it.
 */
public final class WallpaperDescription {
}
