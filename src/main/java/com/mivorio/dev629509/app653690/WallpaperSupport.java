package com.mivorio.dev629509.app653690;

import android.app.WallpaperManager;

/**
 * Whether this app may set the wallpaper at all, as WallpaperManager tells it.
 */
public final class WallpaperSupport {
    private WallpaperSupport() {
    }

    /**
     * True where the device has no wallpaper or does not let this app set one; the screens then
     * offer no wallpaper entry.
     */
    public static boolean isDisabled() {
        WallpaperManager manager = WallpaperManager.getInstance(MivorioApplication.getInstance());
        return !manager.isWallpaperSupported() || !manager.isSetWallpaperAllowed();
    }
}
