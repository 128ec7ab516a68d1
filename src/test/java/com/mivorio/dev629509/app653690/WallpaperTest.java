/*
 * Checks how every gallery answers a wallpaper request on each of three paths: grid long press,
 * viewer menu and viewer long press. With storage write permission, the photo's asset is copied
 * into a Pictures folder and an ATTACH_DATA intent goes to a chooser. Without it, permission is
 * requested with code 2, or a rationale dialog is shown first when the platform asks for one. If
 * no app takes "set as", the system picker or WallpaperManager sets it, and the entry is hidden
 * where setting wallpaper is not allowed. open, askForWallpaper and photo build each case, and
 * assertCopied keeps a running copy count within one test.
 */
package com.mivorio.dev629509.app653690;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

public class WallpaperTest extends AppTest {
    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    /** How each of the three paths asks for the wallpaper: grid long press, viewer menu, viewer long press. */
    private enum Path { GRID, VIEWER_MENU, VIEWER_LONG_PRESS }

    /**
     * Counts the copies checked so far; JUnit 4 makes a new instance for each test method, so each
     * test starts again at wallpaper.jpg.
     */
    private int copies = 0;

    @Test
    public void grantedWallpaperIsCopiedAndOfferedToSetAs() throws Exception {
        // Granting once before the loops sends every case down the copy-and-chooser branch.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE);
        for (int g = 0; g < GALLERIES.length; g++) {
            for (Path path : Path.values()) {
                Activity activity = open(g, path);
                askForWallpaper(activity, path);
                Intent setAs = chooserTarget(activity);
                assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
                assertEquals("image/*", setAs.getType());
                // The data must be a child of the external images content URI rather than a file
                // path.
                assertTrue(setAs.getData().toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/"));
                assertCopied(g, photo(path));
            }
        }
    }

    @Test
    public void withoutPermissionItIsRequestedAndAGrantSetsIt() throws Exception {
        for (int g = 0; g < GALLERIES.length; g++) {
            for (Path path : Path.values()) {
                Activity activity = open(g, path);
                askForWallpaper(activity, path);
                assertRequested(activity);
                // Robolectric records the permission request as a started activity; taking it here
                // leaves only new starts for the next check.
                assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());

                // A denial with the same request code must start nothing.
                activity.onRequestPermissionsResult(2, new String[] {WRITE}, new int[] {PackageManager.PERMISSION_DENIED});
                assertNull(shadowOf(activity).getNextStartedActivity());

                // Permission is granted in the shadow as well as in the result, in case the
                // activity checks it again itself.
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE);
                activity.onRequestPermissionsResult(2, new String[] {WRITE}, new int[] {PackageManager.PERMISSION_GRANTED});
                assertEquals(Intent.ACTION_ATTACH_DATA, chooserTarget(activity).getAction());
                assertCopied(g, photo(path));
                // Denying again makes the next path start without permission, so it also has to
                // ask.
                shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(WRITE);
            }
        }
    }

    @Test
    public void rationaleDialogRequestsOnlyFromItsPositiveButton() throws Exception {
        for (int g = 0; g < GALLERIES.length; g++) {
            for (Path path : Path.values()) {
                Activity activity = open(g, path);
                // With the rationale flag set, asking must show a dialog instead of requesting
                // straight away.
                shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE, true);
                askForWallpaper(activity, path);
                AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
                assertTrue(dialog.isShowing());
                assertNull(shadowOf(activity).getLastRequestedPermission());

                // The negative button must close the dialog without any request.
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
                idle();
                assertNull(shadowOf(activity).getLastRequestedPermission());

                // Asking again opens a new dialog, since the first one was dismissed.
                askForWallpaper(activity, path);
                ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                idle();
                assertRequested(activity);
            }
        }
    }

    /** With no app for "set as": the system's picker where there is one, else WallpaperManager. */
    @Test
    public void withNoSetAsAppThePickerOrWallpaperManagerTakesIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(WRITE);
        // With activity checking on, starting an intent that nothing resolves fails, so a missing
        // "set as" app forces the fallback.
        shadowOf(app).checkActivities(true);
        WallpaperManager wallpapers = WallpaperManager.getInstance(app);
        for (int g = 0; g < GALLERIES.length; g++) {
            for (Path path : Path.values()) {
                // Toasts are reset in each case, so the count of 1 below refers to this case
                // alone.
                ShadowToast.reset();
                Activity activity = open(g, path);
                askForWallpaper(activity, path);
                // The bitmap handed to WallpaperManager is compared by colour with the photo that
                // was asked for.
                BitmapDrawable wallpaper = new BitmapDrawable(app.getResources(), shadowOf(wallpapers).getBitmap(WallpaperManager.FLAG_SYSTEM));
                assertColour(COLOURS[g][photo(path)], wallpaper);
                assertNull(shadowOf(activity).getNextStartedActivity());

                // Two change broadcasts must give exactly one toast, so a repeated broadcast adds
                // nothing.
                app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
                app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
                idle();
                assertEquals(1, ShadowToast.shownToastCount());
                assertEquals(app.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
            }
        }

        // Registering any activity for ACTION_SET_WALLPAPER makes the second phase take the picker
        // branch instead of WallpaperManager.
        ResolveInfo picker = new ResolveInfo();
        picker.activityInfo = new ActivityInfo();
        picker.activityInfo.packageName = "com.example.wallpapers";
        picker.activityInfo.name = "com.example.wallpapers.Picker";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SET_WALLPAPER), picker);
        for (int g = 0; g < GALLERIES.length; g++) {
            for (Path path : Path.values()) {
                Activity activity = open(g, path);
                askForWallpaper(activity, path);
                assertEquals(Intent.ACTION_SET_WALLPAPER, shadowOf(activity).getNextStartedActivity().getAction());
            }
        }
    }

    @Test
    public void noWallpaperEntryWhereSettingOneIsNotAllowed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(WallpaperManager.getInstance(app)).setIsSetWallpaperAllowed(false);
        for (int g = 0; g < GALLERIES.length; g++) {
            Activity grid = open(g, Path.GRID);
            Menu longPress = longPress(((RecyclerView) grid.findViewById(R.id.recycler)).getChildAt(0));
            // The entry used for wallpaper requests must be missing while entry 3 stays, so the
            // rest of the menu is still built.
            assertNull(entry(longPress, 1));
            assertNotNull(entry(longPress, 3));

            Activity viewer = open(g, Path.VIEWER_MENU);
            Menu options = ((Toolbar) viewer.findViewById(R.id.toolbar)).getMenu();
            // The toolbar drops the wallpaper item but keeps share.
            assertNull(options.findItem(R.id.set_as_wallpaper));
            assertNotNull(options.findItem(R.id.share));
            longPress = longPress(((ViewPager) viewer.findViewById(R.id.pager)).getChildAt(0).findViewById(R.id.photo));
            assertNull(entry(longPress, 1));
            assertNotNull(entry(longPress, 3));
        }
    }

    /** The grid, or a viewer at its last photo. */
    private static Activity open(int gallery, Path path) throws Exception {
        boolean viewer = path != Path.GRID;
        // The same start extra is sent for both screens; viewer paths then act on position 2,
        // which photo returns for them.
        Intent intent = new Intent().putExtra("index_position", 2);
        return Robolectric.buildActivity(screen(GALLERIES[gallery], viewer), intent).setup().get();
    }

    /** The grid asks for its second photo, a viewer for its current one. */
    private static int photo(Path path) {
        // For example, GRID gives 1, matching the long press on recycler child 1 in
        // askForWallpaper.
        return path == Path.GRID ? 1 : 2;
    }

    private static void askForWallpaper(Activity activity, Path path) {
        // The default branch handles VIEWER_LONG_PRESS.
        switch (path) {
            case GRID:
                RecyclerView cells = activity.findViewById(R.id.recycler);
                activity.onContextItemSelected(entry(longPress(cells.getChildAt(1)), 1));
                break;
            case VIEWER_MENU:
                activity.onOptionsItemSelected(((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.set_as_wallpaper));
                break;
            default:
                ViewPager pager = activity.findViewById(R.id.pager);
                activity.onContextItemSelected(entry(longPress(pager.getChildAt(0).findViewById(R.id.photo)), 1));
        }
        // Running idle after every request lets the work it posts finish before the caller
        // asserts.
        idle();
    }

    private static void assertRequested(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Code 2 is the one the tests pass back through onRequestPermissionsResult.
        assertEquals(2, request.requestCode);
        assertArrayEquals(new String[] {WRITE}, request.requestedPermissions);
    }

    /** The n-th copy is wallpaper.jpg, then wallpaper1.jpg, wallpaper2.jpg and so on. */
    private void assertCopied(int gallery, int photo) throws Exception {
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Wallpaper hd 2017");
        // copies 0 gives wallpaper.jpg, 1 gives wallpaper1.jpg, 2 gives wallpaper2.jpg.
        File copy = new File(folder, copies == 0 ? "wallpaper.jpg" : "wallpaper" + copies + ".jpg");
        copies++;
        assertTrue(copy + " is missing", copy.exists());
        // The copy must match the gallery's asset for that photo byte for byte.
        assertArrayEquals(assetBytes(assetPath(gallery, photo)), Files.readAllBytes(copy.toPath()));
        // With copies already raised, this checks that the next name does not exist yet; after
        // wallpaper.jpg, wallpaper1.jpg must be absent, so exactly one new copy was made.
        assertFalse(new File(folder, "wallpaper" + copies + ".jpg").exists());
    }
}
