package com.mivorio.dev629509.app653690;

import android.content.Context;
import android.content.res.Configuration;

/**
 * The screen's size class, one of Configuration.SCREENLAYOUT_SIZE_SMALL, _NORMAL, _LARGE and
 * _XLARGE (or _UNDEFINED).
 */
public final class ScreenSize {
    private ScreenSize() {
    }

    public static int getMode(Context context) {
        return context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
    }
}
