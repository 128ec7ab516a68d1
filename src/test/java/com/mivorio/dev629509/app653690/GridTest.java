/*
 * Checks the grids and the thumbnail path through CaptionLoader and ThumbnailTarget. Each grid
 * must show one cell per photo of its string array in the right colour, and a tap must open the
 * viewer at that position. A second grid must get the same drawable from the cache synchronously.
 * A load that ends for a view whose tag has moved to another asset must leave that view untouched.
 */
package com.mivorio.dev629509.app653690;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class GridTest extends AppTest {

    @Test
    public void gridShowsEachPhotoAndOpensTheTappedOne() throws Exception {
        for (int g = 0; g < GALLERIES.length; g++) {
            Activity grid = Robolectric.buildActivity(screen(GALLERIES[g], false)).setup().get();
            RecyclerView cells = grid.findViewById(R.id.recycler);
            // The expected cell count comes from the gallery's _photo_index_files string array,
            // looked up by name, so it follows the resources and not FILES.
            int files = grid.getResources().getStringArray(grid.getResources().getIdentifier(
                    "Gallery" + GALLERIES[g] + "_photo_index_files", "array", grid.getPackageName())).length;
            assertEquals(files, cells.getChildCount());
            for (int i = 0; i < files; i++) {
                ImageView thumbnail = cells.getChildAt(i).findViewById(R.id.thumbnail);
                assertColour(COLOURS[g][i], awaitDrawable(thumbnail));
                // ThumbnailTarget clears the tag once it sets the drawable, so null shows that the
                // load reached this view.
                assertNull(thumbnail.getTag());
            }

            cells.getChildAt(1).performClick();
            Intent opened = shadowOf(grid).getNextStartedActivity();
            assertEquals(screen(GALLERIES[g], true).getName(), opened.getComponent().getClassName());
            // The tapped position reaches the viewer as the index_position extra, so cell 1 gives
            // 1.
            assertEquals(1, opened.getIntExtra("index_position", -1));
        }
    }

    /** A second grid takes the loaded thumbnails from the cache, before any looper turn. */
    @Test
    public void loadedThumbnailsComeFromTheCacheAtOnce() throws Exception {
        Activity first = Robolectric.buildActivity(Gallery99600.class).setup().get();
        ImageView loaded = ((RecyclerView) first.findViewById(R.id.recycler)).getChildAt(2).findViewById(R.id.thumbnail);
        awaitDrawable(loaded);

        Activity second = Robolectric.buildActivity(Gallery99600.class).setup().get();
        ImageView cached = ((RecyclerView) second.findViewById(R.id.recycler)).getChildAt(2).findViewById(R.id.thumbnail);
        // assertSame rather than equality: the second grid must receive the very drawable the
        // first load stored, with no looper turn in between.
        assertSame(loaded.getDrawable(), cached.getDrawable());
        assertNull(cached.getTag());
    }

    /** A view that waits for another photo by the time a load ends keeps its own. */
    @Test
    public void aLoadForAnotherPhotoLeavesTheViewAlone() throws Exception {
        Activity grid = Robolectric.buildActivity(Gallery101097.class).setup().get();
        CaptionLoader loader = CaptionLoader.getInstance(grid);
        String red = assetPath(0, 0);
        ImageView recycled = new ImageView(grid);
        recycled.setTag(red);
        // Red is not cached yet in this test's fresh loader, so null comes back and the drawable
        // can only arrive through the target.
        assertNull(loader.loadDrawable(red, new ThumbnailTarget(recycled, red)));
        // Retagging stands for a recycled view that now waits for green.jpg before red's load has
        // ended.
        recycled.setTag(assetPath(0, 1));
        ImageView other = new ImageView(grid);
        other.setTag(red);
        loader.loadDrawable(red, new ThumbnailTarget(other, red));
        // A second view waiting for red shows when red has been decoded, and gives the first
        // target's callback time to run.
        awaitDrawable(other);
        assertNull(recycled.getDrawable());
        assertEquals(assetPath(0, 1), recycled.getTag());
    }
}
