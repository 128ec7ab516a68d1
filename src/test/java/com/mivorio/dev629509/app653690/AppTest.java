/*
 * Shared base for the Robolectric tests. Before each test it discards Glide's singleton and
 * CaptionLoader's instance, so no cached drawable or waiting load carries over. It offers helpers
 * that build screens by gallery id, locate and read assets, turn the main looper, check pixel
 * colours, and read long-press menus and started choosers. Row g of GALLERIES, COLOURS and FILES
 * describes the same gallery.
 */
package com.mivorio.dev629509.app653690;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.bumptech.glide.GlideReset;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/** What the tests share: the four galleries, a fresh image loader, and ways to press and wait. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {
    /**
     * Gallery ids as they appear in the activity class names and asset folders.
     */
    static final String[] GALLERIES = {"99493", "99600", "99619", "101097"};
    /** Each gallery's photos in order, as the colour each one is. */
    static final int[][] COLOURS = {
            {0xD32F2F, 0x388E3C, 0x1976D2}, {0xF57C00, 0x7B1FA2, 0x00796B},
            {0xFBC02D, 0x5D4037, 0xC2185B}, {0x0097A7, 0x616161, 0xAFB42B}};
    static final String[][] FILES = {
            {"red.jpg", "green.jpg", "blue.jpg"}, {"orange.jpg", "purple.jpg", "teal.jpg"},
            {"yellow.jpg", "brown.jpg", "pink.jpg"}, {"cyan.jpg", "grey.jpg", "lime.jpg"}};

    @Before
    public void freshImageLoader() {
        GlideReset.reset();
        // Without this the LruCache inside the old CaptionLoader would survive, and a test
        // expecting a Glide load would get a cache hit instead.
        ReflectionHelpers.setStaticField(CaptionLoader.class, "instance", null);
    }

    @SuppressWarnings("unchecked")
    static Class<? extends Activity> screen(String gallery, boolean viewer) throws ClassNotFoundException {
        // For "99600" with viewer set this loads Gallery99600_Content; an unknown id throws
        // ClassNotFoundException.
        return (Class<? extends Activity>) Class.forName("com.mivorio.dev629509.app653690.Gallery" + gallery + (viewer ? "_Content" : ""));
    }

    static String assetPath(int gallery, int photo) {
        String id = GALLERIES[gallery];
        // Gallery 0, photo 0 gives Gallery99493/gallery_653690_629509_99493/red.jpg.
        return "Gallery" + id + "/gallery_653690_629509_" + id + "/" + FILES[gallery][photo];
    }

    static byte[] assetBytes(String path) throws IOException {
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(path)) {
            return readAll(in);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // read returns -1 only at the end of the stream; each chunk of up to 4096 bytes is
        // appended as it arrives.
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until Glide has handed the view a drawable. */
    static Drawable awaitDrawable(ImageView view) throws InterruptedException {
        // Up to 250 rounds of 20 ms, about five seconds, because the decoded bitmap reaches the
        // view only when the main looper runs Glide's callback.
        for (int i = 0; i < 250 && view.getDrawable() == null; i++) {
            idle();
            Thread.sleep(20);
        }
        assertNotNull("no drawable arrived", view.getDrawable());
        return view.getDrawable();
    }

    static void assertColour(int expected, Drawable drawable) {
        // Samples one pixel near the corner and compares the blue, green and red bytes with a
        // tolerance of 3 for JPEG rounding; for 0x388E3C, shifts 0, 8 and 16 compare 0x3C, 0x8E
        // and 0x38.
        int pixel = ((BitmapDrawable) drawable).getBitmap().getPixel(4, 4);
        for (int shift = 0; shift <= 16; shift += 8) {
            assertEquals(Integer.toHexString(pixel), (expected >> shift) & 0xFF, (pixel >> shift) & 0xFF, 3);
        }
    }

    /** What a long press on the view offers, as Android builds it. */
    static Menu longPress(View view) {
        ContextMenuBuilder menu = new ContextMenuBuilder(view.getContext());
        view.createContextMenu(menu);
        return menu;
    }

    /** The entry of the given group (1 wallpaper, 3 share), or null. */
    static MenuItem entry(Menu menu, int group) {
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getGroupId() == group) {
                return menu.getItem(i);
            }
        }
        return null;
    }

    /** The intent wrapped in the chooser that the activity started last. */
    static Intent chooserTarget(Activity activity) {
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, started.getAction());
        // Checking ACTION_CHOOSER first makes a direct start fail here, before the wrapped intent
        // is read.
        return started.getParcelableExtra(Intent.EXTRA_INTENT);
    }
}
