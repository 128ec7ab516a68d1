package com.mivorio.dev629509.app653690;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

/**
 * Receives a drawable that CaptionLoader has loaded for one view. The view's tag names the asset
 * it waits for; a recycled view that now waits for another asset keeps its own.
 */
public final class ThumbnailTarget {
    private final ImageView view;
    private final String assetPath;

    public ThumbnailTarget(ImageView view, String assetPath) {
        this.view = view;
        this.assetPath = assetPath;
    }

    void onDrawableLoaded(BitmapDrawable drawable) {
        if (assetPath.equals(view.getTag())) {
            view.setImageDrawable(drawable);
            view.setTag(null);
        }
    }
}
