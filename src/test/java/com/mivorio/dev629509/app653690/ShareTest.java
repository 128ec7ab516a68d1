/*
 * Checks the three share entry points: the grid's long-press menu, the viewer's toolbar share item
 * and the viewer page's long-press menu. Each must start a chooser around an image/jpeg SEND whose
 * stream is a FileAssetProvider content URI. The provider must then serve that asset's bytes,
 * type, name and size. It also checks how the provider answers for an asset that does not exist.
 */
package com.mivorio.dev629509.app653690;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.FileNotFoundException;
import java.io.InputStream;

public class ShareTest extends AppTest {
    /**
     * A provider URI is this prefix followed by the asset path, e.g. PROVIDER +
     * Gallery99493/gallery_653690_629509_99493/red.jpg.
     */
    private static final String PROVIDER = "content://com.mivorio.dev629509.app653690.provider.FileAssetProvider/";

    @Test
    public void eachSharePathHandsOnThePhotoThroughTheProvider() throws Exception {
        for (int g = 0; g < GALLERIES.length; g++) {
            Activity grid = Robolectric.buildActivity(screen(GALLERIES[g], false)).setup().get();
            View cell = ((RecyclerView) grid.findViewById(R.id.recycler)).getChildAt(1);
            // Group 3 is the share entry of the menu a long press builds, and cell 1 must share
            // photo 1.
            grid.onContextItemSelected(entry(longPress(cell), 3));
            assertSharesPhoto(chooserTarget(grid), g, 1);

            Intent intent = new Intent().putExtra("index_position", 2);
            Activity viewer = Robolectric.buildActivity(screen(GALLERIES[g], true), intent).setup().get();
            // The viewer was opened at index 2, so its toolbar share item must share photo 2.
            viewer.onOptionsItemSelected(((Toolbar) viewer.findViewById(R.id.toolbar)).getMenu().findItem(R.id.share));
            assertSharesPhoto(chooserTarget(viewer), g, 2);

            ViewPager pager = viewer.findViewById(R.id.pager);
            // Jumping to page 0 without animation and then idling lets the pager create and attach
            // that page's view before its photo is pressed.
            pager.setCurrentItem(0, false);
            idle();
            View photo = pager.getChildAt(0).findViewById(R.id.photo);
            viewer.onContextItemSelected(entry(longPress(photo), 3));
            assertSharesPhoto(chooserTarget(viewer), g, 0);
        }
    }

    @Test
    public void providerRefusesAMissingAsset() throws Exception {
        Activity grid = Robolectric.buildActivity(Gallery99493.class).setup().get();
        Uri missing = Uri.parse(PROVIDER + "Gallery99493/gallery_653690_629509_99493/missing.jpg");
        try {
            grid.getContentResolver().openInputStream(missing);
            fail("opened a missing asset");
        } catch (FileNotFoundException e) {
            // The provider's message names the full URI it could not open.
            assertEquals("Unable to open file " + missing, e.getMessage());
        }
        // With no size to tell, the size column is left out rather than given as 0.
        try (Cursor cursor = grid.getContentResolver().query(missing, null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("missing.jpg", cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            // The display name still comes from the last path segment of the URI, although no such
            // asset exists.
            assertEquals(-1, cursor.getColumnIndex(OpenableColumns.SIZE));
        }
    }

    /** The share is an image/jpeg SEND whose stream reads back as the asset, named and sized. */
    private static void assertSharesPhoto(Intent send, int gallery, int photo) throws Exception {
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // Equality with the full string fixes the layout: the provider prefix, then the asset path
        // relative to the assets root.
        assertEquals(PROVIDER + assetPath(gallery, photo), stream.toString());

        ContentResolver resolver = org.robolectric.RuntimeEnvironment.getApplication().getContentResolver();
        byte[] expected = assetBytes(assetPath(gallery, photo));
        try (InputStream in = resolver.openInputStream(stream)) {
            // Compared byte for byte with the asset read straight from the AssetManager, so any
            // re-encoding or truncation fails.
            assertArrayEquals(expected, readAll(in));
        }
        assertEquals("image/jpeg", resolver.getType(stream));
        try (Cursor cursor = resolver.query(stream, null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals(FILES[gallery][photo], cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            // SIZE must equal the number of bytes the stream gave, not merely be present.
            assertEquals(expected.length, cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE)));
            assertEquals("image/jpeg", cursor.getString(cursor.getColumnIndex("mime_type")));
            // The query must give exactly one row.
            assertFalse(cursor.moveToNext());
        }
    }
}
