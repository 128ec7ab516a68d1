package com.bumptech.glide;

import com.bumptech.glide.manager.RequestManagerRetriever;

import org.robolectric.util.ReflectionHelpers;

/**
 * Glide 3 keeps its singleton, and the application's request manager bound to it, across
 * Robolectric tests; each test starts from fresh ones, with no load left waiting from before.
 */
public final class GlideReset {
    private GlideReset() {
    }

    public static void reset() {
        Glide.tearDown();
        ReflectionHelpers.setField(RequestManagerRetriever.get(), "applicationManager", null);
    }
}
