/*
 * Drives the photo viewer of every gallery under Robolectric, opening it at position 2 and
 * checking that the page there shows the third title, caption and photo colour. It also checks
 * that the toolbar offers the captions, wallpaper and share entries. The captions entry must hide
 * and show the caption panel on every attached page alike, and a hidden state must survive
 * recreating the activity. The helpers page and assertCaptions search only the pager's attached
 * children.
 */
package com.mivorio.dev629509.app653690;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class ViewerTest extends AppTest {

    @Test
    public void viewerOpensAtThePhotoAndTogglesCaptions() throws Exception {
        for (int g = 0; g < GALLERIES.length; g++) {
            // The "index_position" extra picks the starting photo, so position 2 must match index
            // 2 of the title and caption arrays below.
            Intent intent = new Intent().putExtra("index_position", 2);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen(GALLERIES[g], true), intent).setup();
            Activity viewer = controller.get();
            ViewPager pager = viewer.findViewById(R.id.pager);
            assertEquals(2, pager.getCurrentItem());
            // The arrays are looked up by a name built from the gallery, so a gallery entry 1
            // would read Gallery1_photo_titles.
            String[] titles = viewer.getResources().getStringArray(viewer.getResources().getIdentifier(
                    "Gallery" + GALLERIES[g] + "_photo_titles", "array", viewer.getPackageName()));
            String[] captions = viewer.getResources().getStringArray(viewer.getResources().getIdentifier(
                    "Gallery" + GALLERIES[g] + "_photo_captions", "array", viewer.getPackageName()));
            // The page is found by its title rather than by child index, because attached children
            // are not kept in position order.
            View page = page(pager, titles[2]);
            assertEquals(captions[2], ((TextView) page.findViewById(R.id.caption)).getText().toString());
            assertColour(COLOURS[g][2], awaitDrawable((ImageView) page.findViewById(R.id.photo)));

            Menu options = ((Toolbar) viewer.findViewById(R.id.toolbar)).getMenu();
            assertNotNull(options.findItem(R.id.captions));
            assertNotNull(options.findItem(R.id.set_as_wallpaper));
            assertNotNull(options.findItem(R.id.share));

            viewer.onOptionsItemSelected(options.findItem(R.id.captions));
            assertCaptions(pager, View.GONE);
            // Two toggles bring the captions back to visible.
            viewer.onOptionsItemSelected(options.findItem(R.id.captions));
            assertCaptions(pager, View.VISIBLE);

            // Captions are hidden before recreating, so the later check proves the state is
            // restored and not just the default.
            viewer.onOptionsItemSelected(options.findItem(R.id.captions));
            controller.recreate();
            idle();
            // After recreate, controller.get() is the new activity, so the pager is looked up
            // again.
            assertCaptions((ViewPager) controller.get().findViewById(R.id.pager), View.GONE);
        }
    }

    /** The live page whose title is the given one. */
    private static View page(ViewPager pager, String title) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (title.equals(((TextView) page.findViewById(R.id.title)).getText().toString())) {
                return page;
            }
        }
        // A missing page fails the test with the title it was looking for.
        throw new AssertionError("no live page titled " + title);
    }

    /** Every live page, the current one and its neighbour, shows or hides its caption alike. */
    private static void assertCaptions(ViewPager pager, int visibility) {
        // Requiring two or more children makes sure a neighbour page is checked as well as the
        // current one.
        assertTrue(pager.getChildCount() >= 2);
        for (int i = 0; i < pager.getChildCount(); i++) {
            assertEquals(visibility, pager.getChildAt(i).findViewById(R.id.caption_panel).getVisibility());
        }
    }
}
