package android.app.wallpaper;

/**
 * Test-only stand-in. Robolectric 4.18.1's ShadowWallpaperManager names this Android 16 class in
 * its method signatures, and android-all 15 (SDK 35) lacks it, so WallpaperManager could not load
 * under the tests without it. Nothing calls it.
 */
public final class WallpaperDescription {
}
