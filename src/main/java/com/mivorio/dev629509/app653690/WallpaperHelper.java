package com.mivorio.dev629509.app653690;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * The ways of setting a wallpaper besides the ATTACH_DATA ("set as") chooser.
 */
public final class WallpaperHelper {
    private WallpaperHelper() {
    }

    /**
     * True where an installed app takes ATTACH_DATA for images, so the chooser is the way to go.
     */
    public static boolean isChooserPreferred() {
        Intent setAs = new Intent(Intent.ACTION_ATTACH_DATA).setType("image/*");
        return !packageManager().queryIntentActivities(setAs, 0).isEmpty();
    }

    /**
     * True where the system has a wallpaper picker (an activity for ACTION_SET_WALLPAPER).
     */
    public static boolean hasFallbackPicker() {
        return new Intent(Intent.ACTION_SET_WALLPAPER).resolveActivity(packageManager()) != null;
    }

    public static void openFallbackPicker(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }

    private static PackageManager packageManager() {
        return MivorioApplication.getInstance().getPackageManager();
    }
}
