package com.mivorio.dev629509.app653690;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.LruCache;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

/**
 * Loads the photos bundled as assets through Glide and keeps the decoded drawables in memory, so a
 * photo seen before is handed out at once.
 */
public final class CaptionLoader {
    private static CaptionLoader instance;

    private final Context context;
    private final LruCache<String, BitmapDrawable> cache;

    private CaptionLoader(Context context) {
        this.context = context;
        // An eighth of the heap, counted in bytes.
        this.cache = new LruCache<String, BitmapDrawable>((int) (Runtime.getRuntime().maxMemory() / 8)) {
            @Override
            protected int sizeOf(String assetPath, BitmapDrawable drawable) {
                return drawable.getBitmap().getByteCount();
            }
        };
    }

    public static CaptionLoader getInstance(Context context) {
        if (instance == null) {
            instance = new CaptionLoader(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Returns the drawable of the asset at once when it is cached. Otherwise returns null and
     * hands the drawable to the target once Glide has decoded it.
     */
    public BitmapDrawable loadDrawable(final String assetPath, final ThumbnailTarget target) {
        BitmapDrawable cached = cache.get(assetPath);
        if (cached != null) {
            return cached;
        }
        Glide.with(context).load(Uri.parse("file:///android_asset/" + assetPath)).asBitmap()
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
                        BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
                        cache.put(assetPath, drawable);
                        target.onDrawableLoaded(drawable);
                    }
                });
        return null;
    }
}
