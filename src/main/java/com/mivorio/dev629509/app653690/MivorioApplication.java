package com.mivorio.dev629509.app653690;

import android.app.Application;

/**
 * The application object; code without a context of its own (FileAssetProvider's error message,
 * WallpaperSupport) reaches the app's resources and services through getInstance().
 */
public class MivorioApplication extends Application {
    private static MivorioApplication instance;

    public static MivorioApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
