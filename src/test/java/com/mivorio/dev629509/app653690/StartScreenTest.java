/*
 * Drives the start screen and the Up navigation of the base class. It finds the launcher activity
 * through the package manager instead of naming MainActivity, and checks the four titles in order.
 * It follows each list tap into its gallery grid. It checks that Up from a grid starts
 * MainActivity and Up from a viewer starts its grid, each finishing the screen it leaves. A final
 * case gives every screen another manifest theme and expects no Up arrow and no finish.
 */
package com.mivorio.dev629509.app653690;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class StartScreenTest extends AppTest {
    /**
     * Expected titles, in the order of GALLERIES and of MainActivity's list.
     */
    private static final String[] TITLES = {"Primaries", "Secondaries", "Warm Tones", "Cool Tones"};

    /** The README's start command runs this one: it prints what the start screen shows. */
    @Test
    public void launcherShowsTheFourGalleries() throws Exception {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        // Taking the launch intent checks that the manifest's launcher entry is the start screen,
        // whatever its class.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> start = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        AppCompatActivity screen = (AppCompatActivity) Robolectric.buildActivity(start, launch).setup().get();
        ListView list = screen.findViewById(R.id.galleries);

        // The printed lines are for a reader of the run; the asserts carry the check.
        System.out.println("Start screen: " + screen.getSupportActionBar().getTitle());
        assertEquals(TITLES.length, list.getAdapter().getCount());
        for (int i = 0; i < TITLES.length; i++) {
            System.out.println("  " + list.getAdapter().getItem(i));
            assertEquals(TITLES[i], list.getAdapter().getItem(i));
        }
    }

    @Test
    public void tappingAnEntryOpensThatGallery() throws Exception {
        MainActivity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.galleries);
        for (int i = 0; i < GALLERIES.length; i++) {
            // Position i reaches MainActivity's listener, which picks GALLERIES[i]; the started
            // intent is read back from the shadow, not launched.
            list.performItemClick(list.getChildAt(i), i, i);
            Intent opened = shadowOf(screen).getNextStartedActivity();
            assertEquals(screen(GALLERIES[i], false).getName(), opened.getComponent().getClassName());
            // The grid is built from the very intent the tap produced, so its title check covers
            // what the start screen opened.
            Activity grid = Robolectric.buildActivity(screen(GALLERIES[i], false), opened).setup().get();
            assertEquals(TITLES[i], grid.getTitle().toString());
        }
    }

    @Test
    public void upFromAGridReturnsToTheStartScreen() throws Exception {
        for (String gallery : GALLERIES) {
            AppCompatActivity grid = (AppCompatActivity) Robolectric.buildActivity(screen(gallery, false)).setup().get();
            assertUpShown(grid, true);
            // The home item goes through onOptionsItemSelected; a grid takes the first class of
            // getParentClassNamesArray(), expected here to be MainActivity.
            shadowOf(grid).clickMenuItem(android.R.id.home);
            assertEquals(MainActivity.class.getName(), shadowOf(grid).getNextStartedActivity().getComponent().getClassName());
            // finish() after the start makes isFinishing true; the CLEAR_TOP and SINGLE_TOP flags
            // are not checked here.
            assertTrue(grid.isFinishing());
        }
    }

    @Test
    public void upFromAViewerReturnsToItsGrid() throws Exception {
        for (String gallery : GALLERIES) {
            Activity grid = Robolectric.buildActivity(screen(gallery, false)).setup().get();
            RecyclerView cells = grid.findViewById(R.id.recycler);
            cells.getChildAt(0).performClick();
            AppCompatActivity viewer = (AppCompatActivity) Robolectric.buildActivity(screen(gallery, true), shadowOf(grid).getNextStartedActivity()).setup().get();
            assertUpShown(viewer, true);
            shadowOf(viewer).clickMenuItem(android.R.id.home);
            // For Gallery99600_Content the base class strips the trailing _Content and starts
            // Gallery99600.
            assertEquals(grid.getClass().getName(), shadowOf(viewer).getNextStartedActivity().getComponent().getClassName());
            assertTrue(viewer.isFinishing());
        }
    }

    /** Up is offered only while the app's "material" theme is the screen's theme. */
    @Test
    public void noUpUnderAnotherTheme() throws Exception {
        for (String gallery : GALLERIES) {
            for (boolean viewer : new boolean[] {false, true}) {
                ActivityInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                        .addActivityIfNotPresent(new ComponentName(RuntimeEnvironment.getApplication(), screen(gallery, viewer)));
                // Set before the activity is built, so the screen runs under AppCompat's
                // NoActionBar theme instead of the app's own.
                info.theme = android.support.v7.appcompat.R.style.Theme_AppCompat_NoActionBar;
                ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen(gallery, viewer)).setup();
                AppCompatActivity activity = (AppCompatActivity) controller.get();
                assertUpShown(activity, false);
                shadowOf(activity).clickMenuItem(android.R.id.home);
                // With Up unreachable, the home item falls through to the superclass and the
                // screen stays open.
                assertFalse(activity.isFinishing());
            }
        }
    }

    private static void assertUpShown(AppCompatActivity activity, boolean shown) {
        int options = activity.getSupportActionBar().getDisplayOptions();
        // Reads the action bar's display options, where setDisplayHomeAsUpEnabled sets or clears
        // DISPLAY_HOME_AS_UP.
        assertEquals(shown, (options & ActionBar.DISPLAY_HOME_AS_UP) != 0);
    }
}
