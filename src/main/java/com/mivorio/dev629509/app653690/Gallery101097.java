/*
 * Shows the images listed in a string-array resource, all stored under one assets folder, as
 * square thumbnails, and offers open, share and set-as-wallpaper actions on each. onCreate sizes
 * the thumbnails from the display, builds the layout manager and GalleryAdapter, and registers a
 * wallpaper-change receiver that onDestroy unregisters. A tap opens the content activity at that
 * index. A long-press menu carries the adapter position as each item's ID, which is how
 * onContextItemSelected knows which image was chosen. Sharing sends a content URI served by
 * FileAssetProvider. Setting a wallpaper may first ask for storage permission, copies the asset
 * into the public Pictures folder, registers it with the media store and opens a "set as" chooser,
 * with WallpaperManager as a last resort.
 */
package com.mivorio.dev629509.app653690;

import android.Manifest;
import android.app.Dialog;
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
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Gallery101097 extends MivorioActivity {

    private int pendingIndex = -1;
    /**
     * Read once when the activity is constructed; it decides whether the wallpaper menu entry is
     * added and whether choosing it does anything.
     */
    private boolean wallpaperEnabled = !WallpaperSupport.isDisabled();
    private boolean shareEnabled = true;
    /**
     * Raised just before a direct WallpaperManager.setStream call and lowered by the receiver, so
     * the success toast appears only for a wallpaper this activity set itself. The chooser path
     * never raises it.
     */
    private boolean wallpaperPending = false;
    /**
     * Final, so the same instance registered in onCreate is the one unregistered in onDestroy.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver(); 
    
    /**
     * Static, so every instance of this activity shares one helper; here it only answers the theme
     * check.
     */
    private static MivorioActivity.ThemeHelper activityHelper = new MivorioActivity.ThemeHelper();
        
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }
    
    protected void setContentView() {
        setContentView(R.layout.photo_index_main);
    }

    @Override
    protected boolean isParentReachable() {
        // Up navigation to a parent is offered only while the helper reports the "material" theme
        // as active.
        return activityHelper.isThemeActive(this, "material");
    }
    
    protected boolean isToolbarEnabled() {
        return true;
    }
    
    protected boolean isDetailActivity() {
        return false;
    }
    
    protected boolean getHandleCustomWindowColor() {
    	return false;
    }
    
    public String[] getParentClassNamesArray() {
    	return getResources().getStringArray(R.array.activity_000_classes);
    }
    
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final IntentFilter wallpaperFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // ACTION_WALLPAPER_CHANGED fires for any wallpaper change on the device, which is why the
        // receiver also checks wallpaperPending.
        registerReceiver(wallpaperReceiver, wallpaperFilter);
        // -1 marks the mode as not yet computed.
        if (sizeMode == -1) {
            sizeMode = ScreenSize.getMode(this);
        }

        setToolbarTitle(R.string.Gallery101097_activity_title);

        recyclerView = findViewById(R.id.recycler);
        if (recyclerView != null) {
            Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            // One third of the shorter side is the starting size, then the column count is rounded
            // up and the size shrunk so the columns fill the width exactly. For example, at
            // 1080x1920 the size is min(360, 640) = 360 and 1080 / 360 = 3 columns, with no
            // remainder, so the size stays 360. At 1920x1080 it is 360, 1920 / 360 = 5 with a
            // remainder, so 6 columns and a final size of 1920 / 6 = 320.
            thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            columnCount = display.getWidth() / thumbnailSize;
            // Integer division drops the remainder; comparing it with the exact quotient detects
            // that a partial column was lost.
            if(columnCount < (double)display.getWidth() / thumbnailSize) {
                columnCount = columnCount + 1;
            }
            thumbnailSize = display.getWidth() / columnCount;
            recyclerView.setHasFixedSize(true);
            // layoutType is private and only ever set to 1 at its declaration, so the grid branch
            // is the one taken.
            switch (layoutType) {
                case 0: // list
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case 1: // grid
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
            }
            recyclerView.setLayoutManager(layoutManager);
            adapter = new GalleryAdapter(this);
            // Spacing between cells is added only in grid mode.
            if (layoutType == 1) {
                recyclerView.addItemDecoration(new GridSpacingDecoration(this));
            }
            recyclerView.setAdapter(adapter);
        }
        // The ad is placed in the content ad layout found in this activity's view.
        AdLoader.load(this, findViewById(R.id.contentAdLayout), AdSettings.Placement.CONTENT);
    }

    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; without it the receiver would stay registered
        // after the activity is gone.
        unregisterReceiver(wallpaperReceiver);
    }

    protected void onStart() {
        super.onStart();
    }
    
    protected void onStop() {
        super.onStop();
    }
 
    protected void onPause() {
        super.onPause();
    }
    
    protected void onResume() {
        super.onResume();
    }
    
    public void onBackPressed() {
        super.onBackPressed();
    }
    
    protected RecyclerView.LayoutManager layoutManager;
    
    protected RecyclerView recyclerView;
    
    GalleryAdapter adapter;

    /**
     * -1 until onCreate computes a mode from ScreenSize.
     */
    int sizeMode = -1;
    
    // ===========================================================
    // Thumbnail support
    // ===========================================================

    private int thumbnailSize = 0;
 
    /**
     * Number of grid columns, computed together with thumbnailSize.
     */
    private int columnCount = 0;
    
    // 0 = list, 1 = grid
    private int layoutType = 1;
    
    /**
     * Serves one cell per entry of the photo index array. Each cell's image is requested from the
     * shared CaptionLoader by asset path, and a tap or long-press on a cell is handled by its
     * PhotoViewHolder.
     */
    public final class GalleryAdapter extends RecyclerView.Adapter {
        private Context context;
        private final LayoutInflater inflater;
        private CaptionLoader thumbnailCache = null;
        int layoutArrayId = R.array.Gallery101097_photo_index_files;
        Resources resources = Gallery101097.this.getResources();
        /**
         * Field initializers run before the constructor body, using the outer activity's
         * resources. This array sets the item count, while getPhotoPath indexes a different array
         * with the same positions, so the two must list the images in the same order.
         */
        String[] photoFiles = resources.getStringArray(layoutArrayId);

        public GalleryAdapter(Context c) {
            context = c;
            inflater = LayoutInflater.from(c);

            // The loader comes from a getInstance call on the context rather than being created
            // per adapter.
            thumbnailCache = CaptionLoader.getInstance(c);
        }



        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int controlType) {
            LayoutInflater itemInflater = LayoutInflater.from(parent.getContext());
            // attachToRoot is false because RecyclerView attaches the item view itself.
            View view = itemInflater.inflate(R.layout.index_grid_entry, parent, false);
            return new PhotoViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final PhotoViewHolder photoHolder = (PhotoViewHolder) holder;
            if (photoHolder != null) {
                if (photoHolder.thumbnail != null) {
                    BitmapDrawable thumbnail;
                    // For example, an entry "c.jpg" becomes the asset path of c.jpg inside the
                    // gallery folder, the same folder getPhotoPath uses.
                    String thumbnailFileName = "Gallery101097/gallery_653690_629509_101097/" + photoFiles[position];

                    ThumbnailTarget target = new ThumbnailTarget(photoHolder.thumbnail, thumbnailFileName);
                    // The tag names the file this view is waiting for. If loadDrawable returns a
                    // drawable straight away, it is shown and the tag is cleared; a null return
                    // leaves the tag set and the image to the target passed in.
                    photoHolder.thumbnail.setTag(thumbnailFileName);
                    thumbnail = thumbnailCache.loadDrawable(thumbnailFileName, target);
                    if (thumbnail != null) {
                        photoHolder.thumbnail.setImageDrawable(thumbnail);
                        photoHolder.thumbnail.setTag(null);
                    }
                }
            }
        }

        @Override
        public int getItemCount() {
            // The item count comes from the same array onBindViewHolder indexes, so positions
            // never run past it.
            return photoFiles.length;
        }

        public final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {

            ImageView thumbnail = null;

            public PhotoViewHolder(View itemView) {
                super(itemView);
                itemView.setOnClickListener(this);
                // The context-menu listener is attached only when at least one of the two actions
                // is available.
                if (wallpaperEnabled || shareEnabled) {
                    itemView.setOnCreateContextMenuListener(this);
                }
                thumbnail = itemView.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    // Forces each thumbnail to the square size computed in onCreate.
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
                }
            }

            @Override
            public void onClick(View view) {
                int i = getAdapterPosition();
                try {
                    // The content activity is looked up by name at run time; if the class cannot
                    // be found, the tap does nothing.
                    Class<?> activityClass = Class.forName("com.mivorio.dev629509.app653690.Gallery101097_Content");
                    Intent intent = new Intent(Gallery101097.this,activityClass);
                    // Clear the activities above the content activity
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // The content activity reads this extra to know which photo to show.
                    intent.putExtra("index_position",i);
                    ActivityStarter.start(Gallery101097.this, intent);
                } catch (ClassNotFoundException ex) {
                    // Ignore
                }
            }

            @Override
            public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
                // The adapter position is used as the menu item ID, and onContextItemSelected
                // reads it back with getItemId.
                int position = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                // Group numbers act as action codes: 1 means set as wallpaper and 3 means share.
                if (wallpaperEnabled) {
                    if (wallpaperEnabled) {
                        // group 1: set as wallpaper
                        menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
                    }
                }
                if (shareEnabled) {
                    // group 3: share
                    menu.add(3, position, 0, R.string.photo_context_menu_share);
                }
            }
        }
    }
 
    // ===========================================================
    // Context menu support
    // ===========================================================

    int storageRequestCode;
    /**
     * Kept in a field because onRequestPermissionsResult receives no position and must know which
     * image to use once permission arrives.
     */
    private int selectedPosition;

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean handled = false;
        
        // The item ID is the adapter position set in onCreateContextMenu; NO_POSITION (-1) goes to
        // the superclass instead.
        int position = item.getItemId();
        if (position != RecyclerView.NO_POSITION) {
            switch (item.getGroupId()) {
                case 1:
                    if (wallpaperEnabled) {
                        // 2 is the request code that onRequestPermissionsResult matches in order
                        // to resume the wallpaper step.
                        storageRequestCode = 2;
                        selectedPosition = position;
                        // With permission already granted the wallpaper is set at once; otherwise
                        // the request is asynchronous and setAsWallpaper runs later from the
                        // permission callback.
                        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED) {
                            // Should we show an explanation?
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                // Show an explanation to the user *asynchronously* -- don't block
                                // this thread waiting for the user's response! After the user
                                // sees the explanation, try again to request the permission.
                                String message = getString(R.string.file_save_permission_request);
                                // One listener serves both buttons: OK issues the permission
                                // request, and Cancel leaves the wallpaper unset.
                                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        switch (which) {
                                            case Dialog.BUTTON_POSITIVE:
                                                ActivityCompat.requestPermissions(Gallery101097.this,
                                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                        storageRequestCode);
                                                break;
                                            case Dialog.BUTTON_NEGATIVE:
                                                // Ignore
                                                break;
                                        }
                                    }
                                };
                                new AlertDialog.Builder(this)
                                        .setMessage(message)
                                        .setPositiveButton(android.R.string.ok, listener)
                                        .setNegativeButton(android.R.string.cancel, listener)
                                        .create().show();
                            } else {
                                // No explanation needed, we can request the permission.
                                ActivityCompat.requestPermissions(this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        2);
                                // The callback method gets the result of the request.
                            }
                        } else {
                            // Permission is already held, so no callback is awaited.
                            setAsWallpaper(selectedPosition);
                        }
                    }
                    // Group 1 counts as handled even when wallpaper support is off, so it never
                    // reaches the superclass.
                    handled = true;
                    break;
                // Group 2 is consumed with no action.
                case 2:
                    handled = true;
                    break;
                case 3:
                    if (shareEnabled) {
                        // Null when the photo's path is empty, and then nothing is started.
                        Intent sharingIntent = shareEnabled ? getImageIntent(position) : null;
                        if (sharingIntent != null) {
                            startActivity(sharingIntent);
                        }
                    }
                    handled = true;
                    break;
                default:
                    // Groups other than 1, 2 and 3 are left to the superclass.
                    handled = super.onContextItemSelected(item);
                    break;
            }
        } else {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Only request code 2, the storage request made for the wallpaper, is handled here.
        switch (requestCode) {
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // An empty result array means the request was cancelled, and then no wallpaper
                    // is set.
                    setAsWallpaper(selectedPosition);
                }
                return;
            }
            default:
                super.onRequestPermissionsResult (requestCode, permissions, grantResults);
        }
    }
    
    // ===========================================================
    // Options menu support
    // ===========================================================

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }
    
    // ===========================================================
    // Image utilities
    // ===========================================================
    
    private String getPhotoPath(int position) {
        // The position indexes the full photo file array. A position past its end throws
        // ArrayIndexOutOfBoundsException, and an empty entry yields "", which callers treat as "no
        // image".
        Resources rs = getResources();
        String[] allItems = rs.getStringArray(R.array.Gallery101097_photo_files);
        return !allItems[position].isEmpty() ? "Gallery101097/gallery_653690_629509_101097/" + allItems[position] : "";
    }

    // ===========================================================
    // Wallpaper Support
    // ===========================================================
    
    private final class WallpaperSetReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The flag filters out wallpaper changes this activity did not start; clearing it
            // means a single toast per direct set.
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }
    
    /**
     * Returns a chooser wrapping an ACTION_SEND intent for the photo, or null when sharing is off
     * or the photo has no path.
     */
    private Intent getImageIntent(int position) {
        Intent intent = null;
        if (shareEnabled) {
            intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/jpeg");
            String path = getPhotoPath(position);
            if (path != "") {
                // The provider strips the leading slash from the URI path to find the asset. For
                // example, a path "G/a.jpg" becomes ".../FileAssetProvider/G/a.jpg", whose getPath
                // is "/G/a.jpg" and opens asset "G/a.jpg".
                Uri provUri = Uri.parse("content://com.mivorio.dev629509.app653690.provider.FileAssetProvider/" + path);
                intent.putExtra(Intent.EXTRA_STREAM, provUri);
                intent = Intent.createChooser(intent, getString(R.string.share_using));
            } else {
                intent = null;
            }
        }
        return intent;
    }
    
    /**
     * Sets the photo as wallpaper, preferring a system "set as" chooser on a media store copy, and
     * falling back to the wallpaper picker helper or a direct setStream when no chooser activity
     * exists.
     */
    private void setAsWallpaper(int position) {
        Intent intent = null;
        if (wallpaperEnabled) {
            // On API 9 and later the chooser path is always taken; older devices take it only if
            // WallpaperHelper prefers a chooser, and otherwise set the stream directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperHelper.isChooserPreferred()) {
                if (wallpaperEnabled) {
                    String path = getPhotoPath(position);
                    if (path != "") {
                        Uri imageUri = copyToPictures(position, wallpaperEnabled);
                        Uri mediaUri = null;
                        File file = new File(imageUri.getPath());
                        String fpath = file.getAbsolutePath();
                        // Searches for an existing media row whose DATA column equals the copy's
                        // absolute path.
                        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] {MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ",
                                new String[] {fpath}, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                            // A row that is already there is reused by appending its ID to the
                            // images content URI.
                            mediaUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                        } else if (file.exists()) {
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.DATA, fpath);
                            // If insert returns null, mediaUri stays null and no chooser is shown.
                            mediaUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        }
                        if (cursor != null) {
                            cursor.close();
                        }
                        
                        if(mediaUri != null) {
                            // ACTION_ATTACH_DATA with an image type lets the user choose which app
                            // sets the image, for example as wallpaper or a contact photo.
                            intent = new Intent(Intent.ACTION_ATTACH_DATA);
                            intent.setDataAndType(mediaUri, "image/*");
                            intent.putExtra("mimeType", "image/*");
                            intent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                            // NEW_TASK starts the chooser in its own task.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            try {
                                startActivity(intent);
                            } catch (ActivityNotFoundException ex2) {
                                // No activity handles the chooser; fall back
                                if (WallpaperHelper.hasFallbackPicker()) {
                                    // The helper's fallback picker is tried before setting the
                                    // stream directly.
                                    WallpaperHelper.openFallbackPicker(this);
                                } else {
                                    try {
                                        if (path != "") {
                                            try (InputStream stream = getResources().getAssets().open(path)) {
                                                // The flag must be raised before setStream, because
                                                // the change broadcast it triggers checks it.
                                                wallpaperPending = true;
                                                WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                                                wallpaperManager.setStream(stream);
                                            } catch (IOException ex) {
                                                // Lowered again on failure so that a later,
                                                // unrelated wallpaper change does not show the
                                                // success toast.
                                                wallpaperPending = false;
                                                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    } catch (NullPointerException ex) {
                                        // Ignore
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                if (wallpaperEnabled) {
                    // Same direct setStream step as the fallback above, used on devices that skip
                    // the chooser.
                    String path = getPhotoPath(position);
                    if (path != "") {
                        try (InputStream stream = getResources().getAssets().open(path)) {
                            wallpaperPending = true;
                            WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                            wallpaperManager.setStream(stream);
                        } catch (IOException ex) {
                            wallpaperPending = false;
                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
        }
    }
    
    private Uri copyToPictures(int photoPosition, boolean wallpaper) {
        File savedFile = null;
        String imgpath = getPhotoPath(photoPosition);
        if (imgpath != "") {
            // Parsing the relative asset path as a URI makes getLastPathSegment return just the
            // file name.
            Uri srcUri = Uri.parse(imgpath);
            if (srcUri != null) {
                Uri fileUri;
                String target = srcUri.getLastPathSegment();
                String defaultBase = target;
                // The extension keeps its dot, for example ".jpg" for "a.jpg".
                String defaultExt = target.substring(target.lastIndexOf("."));
                if(wallpaper) {
                    if(target != null && !"".equals(target)) {
                        defaultExt = target.substring(target.lastIndexOf("."));
                        defaultBase = "wallpaper";
                    } else {
                        defaultBase = "wallpaper";
                        defaultExt = ".jpg";
                    }
                } else if(target == null || "".equals(target)) {
                    defaultBase = "image";
                    defaultExt = ".jpg";
                }
                File dir = null;
                // From API 8 the platform supplies the public Pictures directory; before that the
                // same location is built by hand under external storage.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Wallpaper hd 2017");
                }
                else {
                    dir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Wallpaper hd 2017");
                }
                // Create the storage directory if it does not exist
                if (!dir.exists()) {
                    // Creates any missing parent directories as well.
                    dir.mkdirs();
                }
                String destPathName = dir.getAbsolutePath();
                if(destPathName != null) {
                    destPathName = buildUniqueFileUri(destPathName, defaultBase, defaultExt);
                }
                fileUri = null;
                if(destPathName != null) {
                    fileUri = Uri.parse(destPathName);
                }
                if(fileUri != null) {
                    savedFile = new File(fileUri.getPath());
                }
                if(savedFile != null) {
                    AssetFileDescriptor fd = null;
                    try {
                        fd = getResources().getAssets().openFd(imgpath);
                        copyAssetToFile(fd, savedFile);
                        // The scan request makes the new file visible to gallery apps and the
                        // media store.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri));
                        return fileUri;
                    } catch (IOException ex) {
                        ex.printStackTrace();
                        // The partial copy is deleted; the URI returned below then names a missing
                        // file, so setAsWallpaper finds no media row and starts no chooser.
                        savedFile.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
                return fileUri;
            }
        }
        return null;
    }

    private static String buildUniqueFileUri(String pathName, String defaultBase, String defaultExt) {
        String target = defaultBase + defaultExt;
        File file = new File(pathName, target);
        int seq = 0;
        while (file.exists()) {
            seq++;
            target = defaultBase + seq + defaultExt;
            file = new File(pathName, target);
        }
        return "file://" + pathName + File.separator + target;
    }

    /**
     * Streams the asset into the file through an 8 KB buffer until read returns -1, and closes
     * both streams whether or not the copy succeeds.
     */
    private static void copyAssetToFile(AssetFileDescriptor assetFDescr, File file) throws IOException {
        InputStream in = null;
        OutputStream out = null;

        try {
            byte[] buf = new byte[8192];
            in = new BufferedInputStream(assetFDescr.createInputStream());
            // FileOutputStream creates the file, or truncates one that is already there.
            out = new BufferedOutputStream(new FileOutputStream(file));

            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            // Rethrown after logging so that copyToPictures can delete the partial file and report
            // the failure.
            throw ex;
        } finally {
            // Ensure that the InputStream is closed (it's idempotent)
            try {
                if (in != null) {
                    in.close();
                }
                // Ensure that the OutputStream is closed (it's idempotent)
                if (out != null) {
                    out.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
                // An exception thrown while closing is rethrown too and replaces any exception
                // from the copy itself.
                throw ex;
            }
        }
    }
}
