/*
 * Shows a swipeable gallery of bundled asset photos with titles and captions, and lets the user
 * share the current photo, toggle captions on all pages, or set it as the wallpaper. The pager
 * adapter builds one viewer fragment per entry of the photo file array and keeps weak references
 * to live fragments so caption visibility can be pushed to them. The wallpaper path first checks
 * storage permission, then copies the asset into the public Pictures folder, registers it with the
 * media store and offers an attach-data chooser, falling back to streaming the asset to the
 * wallpaper manager. A broadcast receiver for wallpaper changes shows a success toast only while a
 * direct wallpaper write is flagged as in progress.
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

public class Gallery101097_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {

    /**
     * Set just before the direct stream write to the wallpaper manager and cleared on failure, so
     * the change broadcast only toasts for writes started here.
     */
    private boolean wallpaperInProgress;
    /**
     * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired or the
     * receiver leaks or unregistering throws.
     */
    private final BroadcastReceiver wallpaperReceiver= new WallpaperReceiver();
    private PendingTask pendingTask;

    int layoutMode = -1;

    PhotoPagerAdapter adapter;
    PhotoViewPager viewPager;

    /**
     * Shared caption state: read by new fragments in getItem, pushed to live ones on scroll and
     * toggle, and saved under "CaptionState".
     */
    private boolean captionsVisible = true;
    /**
     * Gates the jump to the intent's "index_position" in onCreate.
     */
    private boolean scrollToIntentIndex = true;

    private CaptionLoader captionLoader = null;

    /**
     * Reports success once per flagged write and then resets the flag, so later unrelated
     * wallpaper changes stay silent.
     */
    private final class WallpaperReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (wallpaperInProgress) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperInProgress = false;
            }
        }
    }

    @Override
    protected boolean isParentReachable(){
        // The parent (up) navigation is reachable only while the "material" theme is active, as
        // judged by the shared theme helper.
        return themeHelper.isThemeActive(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled(){
        return true;
    }

    @Override
    protected boolean isDetailActivity(){
        return true;
    }

    @Override
    protected boolean getHandleCustomWindowColor(){
        return false;
    }

    @Override
    public String[] getParentClassNamesArray(){
        // Candidate parent activities come from a string array resource rather than being fixed in
        // code.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityTypeForAnalytics(){
        return "Photo";
    }

    @Override
    protected void setContentView(){
        setContentView(R.layout.photo_main);
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        this.setToolbarTitle(R.string.Gallery101097_activity_title);

        // A saved state restores the caption toggle; a fresh start always shows captions.
        if (savedInstanceState != null) {
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        } else {
            captionsVisible = true;
        }

        captionLoader = CaptionLoader.getInstance(this);

        IntentFilter wallpaperFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);

        registerReceiver(wallpaperReceiver, wallpaperFilter);

        adapter = new PhotoPagerAdapter(getSupportFragmentManager());

        viewPager = findViewById(R.id.pager);
        // Converts 20 dp into pixels for the current screen density; for example at density 2.0
        // the margin between pages is 40 px.
        int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
        viewPager.setPageMargin(pageMargin);
        viewPager.setAdapter(adapter);
        // The listener must be set before setCurrentItem below so the selection callbacks run for
        // the initial page too.
        viewPager.setOnPageChangeListener(this);



        // A missing extras bundle or missing key both yield -1, which leaves the pager on page 0;
        // the index is not range-checked here.
        if (scrollToIntentIndex) {
            Bundle arguments = getIntent().getExtras();
            int intentIndex = -1;
            if (arguments != null) {
                intentIndex = arguments.getInt("index_position", -1);
            }

            if (intentIndex != -1) {
                viewPager.setCurrentItem(intentIndex, false);
            }
        }

        AdLoader.load(this,
                findViewById(R.id.contentAdLayout),
                AdSettings.Placement.CONTENT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(wallpaperReceiver);
    }


    private boolean captionsEnabled = true;
    private boolean shareEnabled = true;

    /**
     * Returns a chooser wrapping an ACTION_SEND intent, or null when sharing is off or the index
     * has no photo path.
     */
    private Intent createShareIntent(int index) {
        Intent shareIntent = null;

        if (shareEnabled) {
            // Creating Share Intent
            if (shareEnabled) {
                shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/jpeg");
                String photoPath = getPhotoPath(index);
                if (photoPath != "") {
                    String ASSETS_TYPE_PROVIDER_AUTHORITY = "com.mivorio.dev629509.app653690.provider.FileAssetProvider";
                    Uri uri = Uri.parse("content://" + ASSETS_TYPE_PROVIDER_AUTHORITY + "/" + photoPath);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                } else {
                    shareIntent = null;
                }
            }

            if (shareIntent != null) {
                shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
            }
        }
        return shareIntent;
    }

    /**
     * Maps a pager index to the asset path under the gallery folder; an index outside the file
     * array or an empty array entry yields an empty path, which callers treat as "no photo".
     */
    private String getPhotoPath(int index) {
        String photoPath = "";
        Resources res = getResources();
        String photo_files[] = res.getStringArray(R.array.Gallery101097_photo_files);
        if (index >= 0 && index < photo_files.length) {
            if (!photo_files[index].isEmpty()) {
                photoPath = "Gallery101097/gallery_653690_629509_101097/" + photo_files[index];
            }
        }
        return photoPath;
    }

    /**
     * Indexes outside the adapter are ignored, which lets onPageScrolled pass position + 1 on the
     * last page safely.
     */
    private void updateFragment(int index, boolean visible, boolean animate) {
        if (index >= 0 && index < adapter.getCount()) {
            // FragmentStatePagerAdapter.instantiateItem returns the fragment already held for the
            // position or creates one, and the override below also records it in the weak
            // reference map.
            PhotoViewerFragment detailFragment = (PhotoViewerFragment) adapter.instantiateItem(viewPager, index);
            if (detailFragment != null) {
                detailFragment.setCaptionVisible(visible, animate);
            }
        }
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // During a swipe both the page leaving and the one coming in are visible, so both get the
        // current caption state without animation.
        updateFragment(position, captionsVisible, false);
        updateFragment(position + 1, captionsVisible, false);
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    @Override
    public final void onPageSelected(int i) {
        // Resets the pager's currentPageView field before the newly selected page receives the
        // caption state.
        viewPager.currentPageView = null;
        updateFragment(i, captionsVisible, false);
    }

    /**
     * Evaluated once per activity instance; it hides the wallpaper menu entries and short-circuits
     * setAsWallpaper when support is disabled.
     */
    private boolean wallpaperEnabled = !WallpaperSupport.isDisabled();

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        if (menu != null) {
            // Items are removed from the inflated menu rather than hidden, so disabled features
            // leave no entry at all.
            if (!captionsEnabled) {
                menu.removeItem(R.id.captions);
            }
            if (!wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }
        if (shareEnabled) {
            // Create our share action...
            MenuItem item = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (item != null) {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    item.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        boolean result = true;

        switch (itemId) {
            case R.id.share:
                Intent intent = createShareIntent(viewPager.getCurrentItem());
                startActivity(intent);
                break;
            // Flips the shared flag, animates only the visible page, then updates every other live
            // fragment instantly; fragments not yet created pick up the new flag from getItem.
            case R.id.captions:
                captionsVisible = !captionsVisible;
                int currentIndex = viewPager.getCurrentItem();
                updateFragment(currentIndex, captionsVisible, true);
                for (int i = 0; i < adapter.getCount(); i++) {
                    WeakReference<Fragment> fragmentRef = adapter.fragments.get(i);

                    // A cleared or collected reference yields null and that page is skipped.
                    PhotoViewerFragment detailFragment = (PhotoViewerFragment) (fragmentRef != null ? fragmentRef.get() : null);
                    if (i != currentIndex && detailFragment != null) {
                        detailFragment.setCaptionVisible(captionsVisible, false);
                    }
                }
                break;
            case R.id.set_as_wallpaper:
                requestWallpaperPermission();
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Set to 2 for the wallpaper request and passed as the request code from the rationale dialog;
     * onRequestPermissionsResult matches on the same value 2.
     */
    private int storageRequestCode;

    /**
     * With permission already granted the wallpaper is set at once; otherwise the result arrives
     * later in onRequestPermissionsResult.
     */
    private void requestWallpaperPermission() {
        storageRequestCode = 2; //wallpaper
        //first request permission
        boolean havePermission = ContextCompat.checkSelfPermission(Gallery101097_Content.this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        if (!havePermission) {
            // When the system says a rationale is due, the request is only made after the user
            // confirms the dialog; cancel does nothing.
            if (ActivityCompat.shouldShowRequestPermissionRationale(Gallery101097_Content.this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String openMessage = getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener permissiondialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Gallery101097_Content.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        storageRequestCode);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                //Do nothing
                        }
                    }
                };
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(openMessage).setPositiveButton(android.R.string.ok, permissiondialogClickListener).setNegativeButton(android.R.string.cancel, permissiondialogClickListener)
                        .create().show();
            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        2 /*wallpaper*/);
            }
        } else {
            setAsWallpaper(viewPager.getCurrentItem());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Must equal the request code used in requestWallpaperPermission, or grants would fall
        // through to the superclass.
        final int PERMISSION_EXTERNAL_STORAGE = 2;

        switch (requestCode) {
            case PERMISSION_EXTERNAL_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Uses the page current when the result arrives, which is the page the user
                    // asked for unless they swiped meanwhile.
                    setAsWallpaper(viewPager.getCurrentItem());
                }
                return;
            }

            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu,
                                    View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (wallpaperEnabled) {
            // All entries use item id 0, so onContextItemSelected tells them apart by group id: 1
            // is wallpaper and 3 is share.
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean result = true;
        int currentItemPosition = viewPager.getCurrentItem();
        // The pager reports -1 only when it has no current item, and then the superclass handles
        // the selection.
        if (currentItemPosition == -1) {
            result = super.onContextItemSelected(item);
        } else {
            switch (item.getGroupId()) {
                case 1:
                    if (wallpaperEnabled) {
                        requestWallpaperPermission();
                    }
                    break;
                // Group 2 is accepted and consumed without any action.
                case 2:
                    break;
                case 3:
                    if (shareEnabled) {
                        Intent shareIntent = createShareIntent(currentItemPosition);
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    break;
                default:
                    result = super.onContextItemSelected(item);
                    break;
            }
        }
        return result;
    }

    /**
     * On the chooser path the asset is copied to public storage so other apps can read it, then
     * offered through ACTION_ATTACH_DATA; on the other path the asset bytes go straight to the
     * wallpaper manager.
     */
    private void setAsWallpaper(int index) {
        if (wallpaperEnabled) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD ||
                    WallpaperHelper.isChooserPreferred()) {
                String source = "";
                if (wallpaperEnabled) {
                    source = getPhotoPath(index);
                    if (source != "") {
                        // The copy is always saved under the base name "wallpaper" because the
                        // flag passed is true whenever this line runs.
                        Uri uri = copyToPictures(index, wallpaperEnabled);

                        Uri imageUriContent = null;

                        File savedFile = new File(uri.getPath());
                        String filePath = savedFile.getAbsolutePath();
                        String[] projection = new String[]{MediaStore.Images.Media._ID};
                        String selection = MediaStore.Images.Media.DATA + "=? ";
                        String[] selectionArgs = new String[]{filePath};
                        // Looks up an existing media store row whose DATA column equals the copied
                        // file's absolute path, so repeated copies of the same path reuse the
                        // row's id.
                        Cursor cur = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, null);
                        if (cur != null && cur.moveToFirst()) {
                            int idIndex = cur.getColumnIndex(MediaStore.Images.Media._ID);
                            int id = cur.getInt(idIndex);
                            imageUriContent = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                        } else if (savedFile.exists()) {
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.DATA, filePath);
                            imageUriContent = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        }
                        // The cursor is closed after either branch, including when it had no rows.
                        if (cur != null) {
                            cur.close();
                        }

                        if (imageUriContent != null) {
                            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                            intent.setDataAndType(imageUriContent, "image/*");
                            intent.putExtra("mimeType", "image/*");
                            Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                            // NEW_TASK lets the chosen handler run in its own task.
                            chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            try {
                                startActivity(chooserIntent);
                            } catch (ActivityNotFoundException anfe) {
                                // Without any activity for the chooser, an optional fallback
                                // picker is tried before writing the wallpaper directly.
                                if (WallpaperHelper.hasFallbackPicker()) {
                                    WallpaperHelper.openFallbackPicker(this);
                                } else {
                                    try {
                                        if (source != "") {
                                            try (InputStream imageStream = getResources().getAssets().open(source)) {
                                                // The flag must be raised before setStream because
                                                // the change broadcast may be delivered as soon as
                                                // the write finishes.
                                                wallpaperInProgress = true;
                                                WallpaperManager.getInstance(this).setStream(imageStream);
                                            } catch (IOException e) {
                                                wallpaperInProgress = false;
                                                Toast.makeText(Gallery101097_Content.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    } catch (NullPointerException npe) {
                                        //Do nothing
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                // The direct path needs no copy or media store entry; try-with-resources closes
                // the asset stream either way.
                String source = getPhotoPath(index);
                if (source != "") {
                    try (InputStream imageStream = getResources().getAssets().open(source)) {
                        wallpaperInProgress = true;
                        WallpaperManager.getInstance(this).setStream(imageStream);
                    } catch (IOException e) {
                        wallpaperInProgress = false;
                        Toast.makeText(Gallery101097_Content.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    private Uri copyToPictures(int index, boolean copyToPictures) {
        Uri fileUri = null;
        File copiedFile = null;
        String source = getPhotoPath(index);
        if (source != "") {
            Uri sourceUri = Uri.parse(source);
            if (sourceUri != null) {
                File externalSaveDir = null;

                // Build the photo file URI details
                File targetFile = null;
                // The last path segment is the asset's file name; for
                // "Gallery101097/gallery_653690_629509_101097/sunset.jpg" it is "sunset.jpg",
                // giving ext ".jpg".
                String fileName = sourceUri.getLastPathSegment();
                String folderName = "Wallpaper hd 2017";

                String ext = fileName.substring(fileName.lastIndexOf("."));

                // When copying for a wallpaper, the base name becomes "wallpaper" while the
                // original extension is kept, so "sunset.jpg" turns into "wallpaper.jpg" before
                // the uniqueness check.
                if (copyToPictures) {
                    if (fileName != null && !"".equals(fileName)) {
                        ext = fileName.substring(fileName.lastIndexOf("."));
                        fileName = "wallpaper";
                    } else {
                        fileName = "wallpaper";
                        ext = ".jpg";
                    }
                } else {
                    if (fileName == null || "".equals(fileName)) {
                        fileName = "image";
                        ext = ".jpg";
                    }
                }

                // Newer releases ask the platform for the public Pictures directory; older ones
                // build the same location from the storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    externalSaveDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + folderName);
                } else {
                    externalSaveDir = new File(Environment.getExternalStorageDirectory() +
                            File.separator + Environment.DIRECTORY_PICTURES +
                            File.separator + folderName);
                }

                // The mkdirs result is not checked; a folder that cannot be created surfaces later
                // as an IOException during the copy.
                if (!externalSaveDir.exists()) {
                    externalSaveDir.mkdirs();
                }

                // Pick a file name that is not taken yet
                fileName = buildUniqueFileUri(externalSaveDir.getAbsolutePath(), fileName, ext);
                if (fileName != null) {
                    fileUri = Uri.parse(fileName);
                    if (fileUri != null) {
                        targetFile = new File(fileUri.getPath());
                    }
                }

                // The returned URI is set before the copy, so callers receive it even when the
                // copy fails and the partial file is deleted below.
                copiedFile = targetFile;

                if (copiedFile != null) {
                    try {
                        AssetFileDescriptor fd = getResources().getAssets().openFd(source);
                        copyAssetToFile(fd, targetFile);

                        // Prepare to have the gallery scan this file
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        intent.setData(fileUri);

                        // Scan the file
                        sendBroadcast(intent);

                    } catch (IOException ioe) {
                        ioe.printStackTrace();
                        // Removes the partly written file so a retry can reuse the same name.
                        targetFile.delete();
                        Toast.makeText(Gallery101097_Content.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
        return fileUri;
    }

    /**
     * Appends a counter before the extension until no file exists: wallpaper.jpg, then
     * wallpaper1.jpg, wallpaper2.jpg and so on; an empty directory returns the plain name.
     */
    private static String buildUniqueFileUri(String directory, String baseName, String extension) {
        String name = baseName + extension;
        File file = new File(directory, name);

        int index = 0;
        while (file.exists()) {
            index++;
            name = baseName + index + extension;
            file = new File(directory, name);
        }
        return "file://" + directory + File.separator + name;
    }

    /**
     * Streams the asset through buffered streams in 8 KB chunks; read and write errors are logged
     * and rethrown, and both streams are closed in the finally block.
     */
    private static void copyAssetToFile(AssetFileDescriptor sourceFd, File toFile)
            throws IOException {

        InputStream in = null;
        OutputStream out = null;
        try {
            in = new BufferedInputStream(sourceFd.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(toFile));
            byte[] buf = new byte[8192];
            int len;

            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
            throw ioe;
        } finally {
            try {
                if (in != null)
                    in.close();
                if (out != null)
                    out.close();
            } catch (IOException closeError) {
                closeError.printStackTrace();
                // A failure while closing is rethrown too, so the caller's catch deletes the
                // target file.
                throw closeError;
            }
        }
    }

    /**
     * Backs the pager with fragments that can be destroyed and recreated as the user swipes; the
     * count and each page's data come from the photo file, title and caption arrays, which must be
     * parallel.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Position-keyed weak references to live fragments, so the caption toggle can reach them
         * without keeping destroyed pages in memory.
         */
        Map<Integer, WeakReference<Fragment>> fragments =
                new HashMap<Integer, WeakReference<Fragment>>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public final int getCount() {
            // Reread on every call, so the count always matches the resource array.
            String[] photo_files = getResources().getStringArray(R.array.Gallery101097_photo_files);
            return photo_files.length;
        }

        @Override
        public final Fragment getItem(int position) {
            Fragment fragment = null;
            Resources res = getResources();
            if (res != null) {
                String photo_files[] = res.getStringArray(R.array.Gallery101097_photo_files);
                String photo_titles[] = res.getStringArray(R.array.Gallery101097_photo_titles);
                String photo_captions[] = res.getStringArray(R.array.Gallery101097_photo_captions);
                if (photo_files != null && photo_titles != null && photo_captions != null) {
                    // Each page gets the prefixed asset path, the title and caption at the same
                    // index, the current caption flag and the shared caption loader.
                    fragment = PhotoViewerFragment.newInstance("Gallery101097/gallery_653690_629509_101097/" + photo_files[position], photo_titles[position], photo_captions[position], captionsVisible, captionLoader);
                }
            }
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // The map key stays after destruction; only the reference is cleared, so lookups
            // return a reference whose get() is null.
            WeakReference<Fragment> fragmentRef = fragments.get(position);
            if (fragmentRef != null) {
                fragmentRef.clear();
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object obj = super.instantiateItem(container, position);
            if (obj != null) {
                PhotoViewerFragment fragment = (PhotoViewerFragment) obj;
                // A previous reference for the same position is cleared before being replaced.
                WeakReference<Fragment> fragmentRef = fragments.get(position);
                if (fragmentRef != null) {
                    fragmentRef.clear();
                }
                fragments.put(position, new WeakReference<Fragment>(fragment));
            }
            return obj;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        if (state != null) {
            // Stored under the same "CaptionState" key that onCreate and onRestoreInstanceState
            // read.
            state.putBoolean("CaptionState", captionsVisible);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        if (state != null) {
            // The flag is restored before the superclass call so any fragment restoration
            // triggered there sees the saved value.
            captionsVisible = state.getBoolean("CaptionState", true);
        }

        super.onRestoreInstanceState(state);
    }

    /**
     * Static, so one helper is shared by every instance of this activity.
     */
    private static MivorioActivity.ThemeHelper themeHelper = new MivorioActivity.ThemeHelper();

    /**
     * The remaining lifecycle and back handlers only delegate to the superclass and add no state
     * of their own.
     */
    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
    }
}
