/*
 * Shows a swipeable full-screen gallery whose pages come from three parallel string arrays (files,
 * titles, captions), with one PhotoViewerFragment per page. onCreate builds the adapter, jumps to
 * the page named by the "index_position" extra, and registers a wallpaper-changed receiver that
 * onDestroy removes. The captionsVisible flag is shared state: it is saved and restored under
 * "CaptionState", passed into each new fragment, and pushed to live fragments through the
 * adapter's weak-reference map when the user toggles it. Setting a wallpaper first passes the
 * storage permission check, then either streams the asset into WallpaperManager or copies it to
 * public storage, indexes it in MediaStore and offers a "set as" chooser. The wallpaperPending
 * flag links each stream attempt to the receiver's success toast.
 */
package com.mivorio.dev629509.app653690;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Full-screen viewer for the Gallery99619 photos: one pager page per entry of
 * R.array.Gallery99619_photo_files. It handles the pager's page callbacks (the onPage methods
 * below) and offers captions, sharing and set-as-wallpaper from both the options menu and a
 * context menu.
 */
public class Gallery99619_Content extends MivorioActivity
        implements ViewPager.OnPageChangeListener
{
    /**
     * Static, so every instance of this activity shares one helper; it is used only to decide
     * whether the parent screen is reachable.
     */
    private static final MivorioActivity.ThemeHelper themeHelper = new MivorioActivity.ThemeHelper();

    @Override
    protected boolean isParentReachable()
    {
        // Up navigation to a parent is offered only when the helper reports the "material" theme
        // as active for this activity.
        return themeHelper.isThemeActive(this, "material");
    }


    @Override
    protected boolean isToolbarEnabled()
    {
        return true;
    }

    @Override
    protected boolean isDetailActivity()
    {
        return true;
    }

    @Override
    protected boolean getHandleCustomWindowColor()
    {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray()
    {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityTypeForAnalytics()
    {
        return "Photo";
    }

    @Override
    protected void setContentView()
    {
        setContentView(R.layout.photo_main);
    }

    PhotoViewPager pager;
    PhotoPagerAdapter pagerAdapter;
    int lastPosition = -1;
    private boolean scrollOnCreate = true;
    /**
     * Read once when the activity is constructed. It gates the wallpaper menu entries, the context
     * menu entry and every branch of setAsWallpaper.
     */
    private boolean wallpaperSupported = !WallpaperSupport.isDisabled();
    /**
     * Neither flag is reassigned in this class. They decide whether the share and captions menu
     * entries exist, and captionsEnabled also seeds captionsVisible.
     */
    private boolean shareEnabled = true;
    private boolean captionsEnabled = true;
    /**
     * Kept in a field so that onDestroy unregisters the same object that onCreate registered.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
    private PendingTask pendingTask = null;
    /**
     * Set to true just before WallpaperManager.setStream and set back to false on an IOException
     * or once the receiver has shown its toast. A wallpaper change made elsewhere therefore
     * produces no toast.
     */
    private boolean wallpaperPending = false;


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setToolbarTitle(R.string.Gallery99619_activity_title);
        // A saved "CaptionState" takes priority over the captionsEnabled default. A bundle without
        // the key gives true.
        if (savedInstanceState != null)
        {
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }
        else
        {
            captionsVisible = this.captionsEnabled;
        }
        // Must be ready before the adapter creates pages, because getItem hands this loader to
        // every new fragment.
        captionLoader = CaptionLoader.getInstance(this);
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registration and the unregisterReceiver in onDestroy must stay paired. Unregistering a
        // receiver that was never registered throws IllegalArgumentException.
        registerReceiver(this.wallpaperReceiver, intentFilter);
        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        pager = findViewById(R.id.pager);
        // The gap between pages is 20dp. At density 2.0 that is 40px.
        pager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
                getResources().getDisplayMetrics()));
        // The adapter has to be attached before setCurrentItem below, or the pager would have no
        // pages to move to.
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(this);
        if (scrollOnCreate)
        {
            int position = -1;
            Bundle extras = getIntent().getExtras();
            if (extras != null)
            {
                // A missing extra or missing extras both leave -1, which means stay on page 0. For
                // example, an extra of 3 opens the fourth photo directly, and false skips the
                // smooth-scroll animation.
                position = extras.getInt("index_position", -1);
            }
            if (position != -1)
                pager.setCurrentItem(position, false);
        }
        // Loads the content-placement ad into the contentAdLayout view of photo_main.
        AdLoader.load(this,
                findViewById(R.id.contentAdLayout),
                AdSettings.Placement.CONTENT);
    }

    /**
     * Inner class so it can read and clear the activity's wallpaperPending flag. It reacts to
     * every ACTION_WALLPAPER_CHANGED broadcast, but speaks only when this activity started the
     * change.
     */
    private final class WallpaperChangeReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (wallpaperPending)
            {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        unregisterReceiver(wallpaperReceiver);
    }

    /**
     * Returns null when sharing is off or the page has no file. Otherwise it returns a chooser
     * around an ACTION_SEND of type image/jpeg, whose EXTRA_STREAM is the provider authority
     * followed by the same relative asset path that getPhotoPath builds.
     */
    private Intent createShareIntent(int position)
    {
        if (!shareEnabled)
        {
            return null;
        }
        Intent intent;
        if (shareEnabled)
        {
            intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/jpeg");
            String path = getPhotoPath(position);
            if (path != "")
            {
                intent.putExtra(Intent.EXTRA_STREAM,
                        Uri.parse("content://com.mivorio.dev629509.app653690.provider.FileAssetProvider/" + path));
            }
            else
            {
                // An empty path means there is nothing to share, so the caller gets null instead
                // of a chooser without a stream.
                intent = null;
            }
        }
        else
        {
            intent = null;
        }

        if (intent == null)
        {
            return null;
        }

        return Intent.createChooser(intent, getString(R.string.share_using));
    }

    /**
     * Returns "" for a position outside the array or a blank entry. For example, position 2 with
     * two files gives "". The relative path it builds serves both as an AssetManager path and as
     * the content URI suffix.
     */
    private String getPhotoPath(int position)
    {
        String[] assetArray = getResources().getStringArray(R.array.Gallery99619_photo_files);
        return (position >= 0 && position < assetArray.length && !assetArray[position].isEmpty()) ?
                "Gallery99619/gallery_653690_629509_99619/" + assetArray[position] : "";
    }

    /**
     * FragmentStatePagerAdapter destroys off-screen fragments and recreates them through getItem.
     * fragmentRefs lets the activity reach whichever fragments are still alive, by position.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter
    {
        /**
         * Weak references, so the map never keeps a destroyed fragment in memory. Entries are
         * replaced or cleared but never removed, so a lookup can return a reference whose get() is
         * null.
         */
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<>();

        public PhotoPagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public int getCount()
        {
            // Re-reads the array on every call, so the page count is always the number of entries
            // in the files array.
            return getResources().getStringArray(R.array.Gallery99619_photo_files).length;
        }

        @Override
        public Fragment getItem(int position)
        {
            Fragment fragment = null;
            Resources res = getResources();
            if (res != null)
            {
                // The title and caption arrays are indexed with the same position as the files
                // array. Each must therefore be at least as long as the files array, or getItem
                // throws ArrayIndexOutOfBoundsException.
                String[] assetArray = res.getStringArray(R.array.Gallery99619_photo_files);
                String[] titleArray = res.getStringArray(R.array.Gallery99619_photo_titles);
                String[] captionArray = res.getStringArray(R.array.Gallery99619_photo_captions);
                if (assetArray != null && titleArray != null && captionArray != null)
                {
                    // The fragment captures captionsVisible as it is at creation time, which is
                    // how pages rebuilt after a toggle pick up the new state.
                    fragment = PhotoViewerFragment.newInstance(
                            "Gallery99619/gallery_653690_629509_99619/" + assetArray[position],
                            titleArray[position],
                            captionArray[position],
                            captionsVisible,
                            captionLoader);
                }
            }
            // Null is returned only when resources or one of the arrays are unavailable.
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position,
                                Object object)
        {
            super.destroyItem(container, position, object);
            WeakReference<Fragment> prevFragmentRef = fragmentRefs.get(position);
            if (prevFragmentRef != null)
            {
                // Clearing the reference makes later lookups for this position yield null, so the
                // caption toggle loop skips the destroyed page.
                prevFragmentRef.clear();
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            // The superclass returns the fragment already attached at this position if there is
            // one, and otherwise one built by getItem. applyCaptionState relies on this to fetch
            // live pages.
            Object object = super.instantiateItem(container, position);
            if (object != null)
            {
                PhotoViewerFragment fragment = (PhotoViewerFragment) object;
                WeakReference<Fragment> previousFragmentReference = fragmentRefs.get(position);
                if (previousFragmentReference != null)
                {
                    previousFragmentReference.clear();
                }
                // The newest fragment for a position replaces the old entry, after the old
                // reference has been cleared.
                fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
            }
            return object;
        }
    }

    @Override
    public final void onPageScrolled(int position, float offset, int offsetPixels)
    {
        // While dragging, the page at position and the one after it can both be on screen, so both
        // get the current caption state without animation. position + 1 past the last page is
        // ignored by applyCaptionState.
        applyCaptionState(position, captionsVisible, false);
        applyCaptionState(position + 1, captionsVisible, false);
    }

    @Override
    public final void onPageScrollStateChanged(int position)
    {
    }

    @Override
    public final void onPageSelected(int position)
    {
        // Reset on every page selection, before the newly selected page is given the caption
        // state.
        pager.currentPageView = null;
        applyCaptionState(position, captionsVisible, false);
    }

    /**
     * Positions outside 0..count-1 are ignored. Going through instantiateItem also refreshes that
     * page's fragmentRefs entry. animate is passed straight to the fragment.
     */
    private void applyCaptionState(int position, boolean visible, boolean animate)
    {
        if (position >= 0 && position < pagerAdapter.getCount())
        {
            // Because instantiateItem is used here, the call can also build the fragment through
            // getItem when it is not attached yet.
            PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(pager, position);
            if (fragment != null)
            {
                fragment.setCaptionVisible(visible, animate);
            }
        }
    }

    /**
     * The XML menu is inflated first and the disabled entries are then removed. The share entry is
     * added in code, with id R.id.share so that onOptionsItemSelected matches it, and is always
     * shown as an action with an icon.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.photo_viewer_options_menu, menu);

        if (menu != null)
        {
            if (!captionsEnabled)
            {
                menu.removeItem(R.id.captions);
            }
            if (!wallpaperSupported)
            {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }
        if (shareEnabled)
        {
            MenuItem item = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
            if (item != null)
            {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (item != null)
                {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    item.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {

        switch (item.getItemId())
        {
            case R.id.captions:
                // Only the current page is updated with animate true. The other live pages get
                // false. Pages whose fragment is gone pick up captionsVisible when getItem
                // recreates them.
                captionsVisible = !captionsVisible;
                int currentPage = pager.getCurrentItem();
                applyCaptionState(currentPage, captionsVisible, true);
                // Reads the weak-reference map directly. Positions with no entry, or whose
                // fragment was collected, give null and are skipped.
                for (int index = 0; index < pagerAdapter.getCount(); ++index)
                {
                    WeakReference<Fragment> prevFragmentRef = pagerAdapter.fragmentRefs.get(index);
                    PhotoViewerFragment fragment = (PhotoViewerFragment) (prevFragmentRef != null ? prevFragmentRef.get() : null);
                    if (index != currentPage)
                    {
                        if (fragment != null)
                        {
                            fragment.setCaptionVisible(captionsVisible, false);
                        }
                    }
                }
                return true;
            case R.id.share:
                // Shares the photo on the page currently shown.
                startActivity(createShareIntent(pager.getCurrentItem()));
                return true;
                case R.id.set_as_wallpaper:
                    // The wallpaper is set only after the storage permission check succeeds,
                    // either at once or from the permission callback.
                    checkStoragePermission();
                    return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Always set to 2 before a request. onRequestPermissionsResult matches the literal 2, so the
     * two values must agree.
     */
    private int storagePermissionRequestCode;

    /**
     * Has three outcomes. If permission is already granted, the current page is set as wallpaper
     * immediately. If a rationale should be shown, a dialog appears and only OK requests the
     * permission. Otherwise the permission is requested directly. Requests finish in
     * onRequestPermissionsResult.
     */
    private void checkStoragePermission()
    {
        storagePermissionRequestCode = 2; //set as wallpaper

        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED)
        {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE))
            {
                // Show an explanation to the user *asynchronously* -- don't block
                // this thread waiting for the user's response! After the user
                // sees the explanation, try again to request the permission.

                String message = getString(R.string.file_save_permission_request);
                // Cancel does nothing, so no request is made and the wallpaper stays unchanged.
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        switch (which)
                        {
                            case DialogInterface.BUTTON_POSITIVE:
                                //Yes button clicked
                                ActivityCompat.requestPermissions(Gallery99619_Content.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        storagePermissionRequestCode);
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                                //No button clicked
                                break;
                        }
                    }
                };

                AlertDialog.Builder builder = new AlertDialog.Builder(Gallery99619_Content.this);
                builder.setMessage(message).setPositiveButton(android.R.string.ok, dialogClickListener).setNegativeButton(android.R.string.cancel, dialogClickListener).create().show();
            }
            else
            {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        2); /* set as wallpaper code */
            }
        }
        else
        {
            setAsWallpaper(pager.getCurrentItem());
        }
    }

    /**
     * Request code 2 sets the page that is current when the result arrives, and only if the first
     * result is a grant. Every other code goes to the superclass. The return keeps code 2 away
     * from the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults)
    {
        switch (requestCode)
        {
            case 2: /* set as wallpaper code */
            {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    setAsWallpaper(pager.getCurrentItem());
                }
                return;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * Entries are told apart by group id: 1 is wallpaper and 3 is share. Both use item id 0, so
     * onContextItemSelected switches on the group instead.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (wallpaperSupported)
        {
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (shareEnabled)
        {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    /**
     * Group 2 is consumed without doing anything. Any other group, and a current page of -1, falls
     * through to the superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        int currentPage = pager.getCurrentItem();
        if (currentPage != -1)
        {
            switch (item.getGroupId())
            {
                case 1:
                    if (wallpaperSupported)
                    {
                        // Takes the same permission path as the options menu entry.
                        checkStoragePermission();
                    }
                    return true;
                case 2:
                    return true;
                case 3:
                    if (shareEnabled)
                    {
                        final Intent intent = createShareIntent(currentPage);
                        // createShareIntent returns null when the page has no file, and in that
                        // case nothing is started.
                        if (intent != null)
                        {
                            startActivity(intent);
                        }
                    }
                    return true;
            }
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Below SDK 9, unless WallpaperHelper prefers the chooser, the asset is streamed straight into
     * WallpaperManager. Otherwise it is copied to public storage and offered through an
     * ATTACH_DATA chooser. If no activity handles the chooser, the fallback is the helper's
     * picker, or else a direct stream.
     */
    private void setAsWallpaper(int position)
    {
        if (wallpaperSupported)
        {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.isChooserPreferred())
            {
                String path = getPhotoPath(position);
                if (path != "")
                {
                    try (InputStream ins = getResources().getAssets().open(path))
                    {
                        // The flag must be true before setStream, because the wallpaper-changed
                        // broadcast that setStream causes is what clears it and shows the success
                        // toast.
                        wallpaperPending = true;
                        WallpaperManager.getInstance(this).setStream(ins);
                    }
                    catch (IOException e1)
                    {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
            else if (wallpaperSupported)
            {
                String path = getPhotoPath(position);
                if (path != "")
                {
                    Uri imageUri = prepareWallpaperUri(position, wallpaperSupported);
                    File file = new File(imageUri.getPath());
                    String filePath = file.getAbsolutePath();
                    // Looks for an existing MediaStore row whose DATA column equals the copied
                    // file's absolute path, so that a content URI can be built from its id.
                    Cursor cursor = getContentResolver().query(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID},
                            MediaStore.Images.Media.DATA + "=? ",
                            new String[]{filePath}, null);
                    Uri imageFileUri = null;
                    if (cursor != null && cursor.moveToFirst())
                    {
                        int imageId = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                        // For example, an id of 57 gives EXTERNAL_CONTENT_URI with "/57" appended.
                        imageFileUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + imageId);
                    }
                    else
                    {
                        // If the scanner has not indexed the new file yet, a row is inserted by
                        // hand, but only when the copy actually exists on disk.
                        if (file.exists())
                        {
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.DATA, filePath);
                            imageFileUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                    values);
                        }
                    }
                    if (cursor != null)
                    {
                        cursor.close();
                    }

                    // Without a content URI there is nothing to hand to the chooser, so nothing
                    // happens.
                    if (imageFileUri != null)
                    {
                        // ACTION_ATTACH_DATA with an image type asks other apps to use the image,
                        // for example as a wallpaper. The "mimeType" extra repeats the type for
                        // receivers that read it from there.
                        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                        intent.setDataAndType(imageFileUri, "image/*");
                        intent.putExtra("mimeType", "image/*");
                        Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try
                        {
                            startActivity(chooser);
                        }
                        catch (ActivityNotFoundException ex)
                        {
                            // Used when no activity can handle the chooser: the helper's own
                            // picker if it has one, otherwise the asset is streamed straight into
                            // WallpaperManager.
                            if (WallpaperHelper.hasFallbackPicker())
                            {
                                WallpaperHelper.openFallbackPicker(this);
                            }
                            else
                            {
                                try
                                {
                                    if (path != "")
                                    {
                                        try (InputStream ins = getResources().getAssets().open(path))
                                        {
                                            wallpaperPending = true;
                                            WallpaperManager.getInstance(this).setStream(ins);
                                        }
                                        catch (IOException e1)
                                        {
                                            wallpaperPending = false;
                                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                }
                                catch (NullPointerException e1)
                                {
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    private Uri prepareWallpaperUri(int position, boolean toWallpaper)
    {
        String path = getPhotoPath(position);
        if (path != "")
        {
            Uri assetUri = Uri.parse(path);
            if (assetUri != null)
            {
                String name, ext;
                String fileName = assetUri.getLastPathSegment();
                // The extension includes the dot, so "sunset.png" gives ".png". The wallpaper
                // branch names the file "wallpaper" with that extension.
                String fileExt = fileName.substring(fileName.lastIndexOf("."));
                if (toWallpaper)
                {
                    if (fileName == null || "".equals(fileName))
                    {
                        name = "wallpaper";
                        ext = ".jpg";
                    }
                    else
                    {
                        ext = fileName.substring(fileName.lastIndexOf("."));
                        name = "wallpaper";
                    }
                }
                else
                {
                    if (fileName == null || "".equals(fileName))
                    {
                        name = "image";
                        ext = ".jpg";
                    }
                    else
                    {
                        name = fileName;
                        ext = fileExt;
                    }
                }

                File dir;
                // Before FROYO there is no public-directory API, so the same Pictures subfolder is
                // built by hand from the external storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
                {
                    dir = new File(
                            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                            File.separator + "Wallpaper hd 2017");
                }
                else
                {
                    dir = new File(
                            Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Wallpaper hd 2017");
                }
                if (!dir.exists())
                {
                    // Creates the folder, including any missing parents, on first use.
                    dir.mkdirs();
                }
                String dirName = dir.getAbsolutePath();
                if (dirName != null)
                {
                    dirName = uniqueFileUri(dirName, name, ext);
                }
                Uri fileUri = dirName != null ? Uri.parse(dirName) : null;
                File photoFile = fileUri != null ? new File(fileUri.getPath()) : null;
                if (photoFile != null)
                {
                    try
                    {
                        // openFd works only for assets stored uncompressed in the package. For
                        // others it throws an IOException, which lands in the catch below.
                        copyAssetToFile(getResources().getAssets().openFd(path), photoFile);
                        // The scan lets MediaStore index the new file. setAsWallpaper still
                        // inserts a row itself if its query runs before the scan finishes.
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri);
                        sendBroadcast(intent);
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                        photoFile.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
                return fileUri;
            }
        }
        return null;
    }

    // Appends a counter starting at 1 to the name until no file with that name exists.
    private static String uniqueFileUri(String dirName, String theName, String theExtension)
    {
        String fName = theName + theExtension;
        File candidate = new File(dirName, fName);
        for (int i = 1; candidate.exists(); i++)
        {
            fName = theName + i + theExtension;
            candidate = new File(dirName, fName);
        }

        return "file://" + dirName + File.separator + fName;
    }

    /**
     * Streams the asset into dstFile in 8 KiB chunks until read returns -1. Failures are printed
     * and rethrown to the caller. A failure while closing is rethrown too, because closing the
     * buffered output also writes its last bytes.
     */
    private static void copyAssetToFile(AssetFileDescriptor afd, File dstFile) throws IOException
    {
        InputStream in = null;
        OutputStream out = null;
        try
        {
            byte[] buffer = new byte[8192];
            in = new BufferedInputStream(afd.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(dstFile));
            int read;
            while ((read = in.read(buffer)) != -1)
            {
                out.write(buffer, 0, read);
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
            throw e;
        }
        finally
        {
            try
            {
                if (in != null)
                    in.close();
                if (out != null)
                    out.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
                throw e;
            }
        }
    }


    /**
     * Fields are initialised in declaration order, so captionsEnabled is already true here.
     * onCreate overwrites this value with the saved or default state.
     */
    private boolean captionsVisible = captionsEnabled;
    private CaptionLoader captionLoader = null;

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);
        // Read back both in onCreate and in onRestoreInstanceState, under the same key.
        if (savedInstanceState != null)
            savedInstanceState.putBoolean("CaptionState", captionsVisible);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        // Runs after onCreate and repeats its read, defaulting to true when the key is missing.
        if (savedInstanceState != null)
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * These lifecycle and back-press overrides only delegate to the superclass.
     */
    @Override
    protected void onStart()
    {
        super.onStart();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

}
