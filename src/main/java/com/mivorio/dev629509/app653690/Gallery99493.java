/*
 * Shows a grid of bundled asset photos, opens a detail screen when one is tapped, and offers a
 * long-press menu to set a photo as wallpaper or share it. onCreate sizes square thumbnails from
 * the display and connects a RecyclerView to PhotoAdapter. PhotoAdapter's view holders build the
 * context menu, and onContextItemSelected dispatches on that menu's group ids. Setting a wallpaper
 * first needs the storage-write permission, so the chosen position is kept in pendingItemId until
 * the permission is known. applyWallpaper then exports the asset to shared storage, registers it
 * with MediaStore and offers an attach-data chooser, falling back to WallpaperManager; a receiver
 * registered in onCreate toasts success while wallpaperPending is set.
 */
package com.mivorio.dev629509.app653690;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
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

public class Gallery99493 extends MivorioActivity {
    /**
     * Static, so every instance of this screen shares it; only isParentReachable consults it.
     */
    private static MivorioActivity.ThemeHelper helper = new MivorioActivity.ThemeHelper();

    PhotoAdapter adapter;
    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    /**
     * Read by PermissionRationaleListener when it sends its request, so it is set to 2 before any
     * request and the grant lands in the matching case of onRequestPermissionsResult.
     */
    int permissionRequestCode;
    /**
     * Adapter position of the photo awaiting wallpaper, kept here because the permission request
     * returns asynchronously.
     */
    private int pendingItemId;
    /**
     * -1 means not yet computed; onCreate fills it only in that case.
     */
    int sizeMode = -1;
    private int selectedIndex = -1;
    /**
     * Gates both the wallpaper menu entry and applyWallpaper itself.
     */
    private boolean wallpaperEnabled = !WallpaperSupport.isDisabled();
    private boolean shareEnabled = true;
    /**
     * Raised just before WallpaperManager.setStream so the change receiver toasts only for a
     * wallpaper this screen set; cleared on IOException or after the toast.
     */
    private boolean wallpaperPending = false;
    private final BroadcastReceiver wallpaperChangeReceiver = new WallpaperChangeReceiver();
    /**
     * Square cell size in pixels and grid column count, both derived from the display in onCreate.
     */
    private int thumbnailSize = 0;
    private int columnCount = 0;
    /**
     * 1 selects a grid, 0 or any other value a single-column list.
     */
    private int layoutType = 1;

    @Override
    protected boolean isParentReachable() {
        return helper.isThemeActive(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_index_main);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister call in onDestroy so the receiver lives exactly as long as
        // the activity.
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(this.wallpaperChangeReceiver, filter);
        if (this.sizeMode == -1) {
            this.sizeMode = ScreenSize.getMode(this);
        }
        setToolbarTitle(R.string.Gallery99493_activity_title);
        this.recyclerView = findViewById(R.id.recycler);
        if (this.recyclerView != null) {
            Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            // The first estimate is a third of the shorter side, e.g. a 1080x1920 display gives
            // min(360, 640) = 360 px and 1080 / 360 = 3 columns.
            this.thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            this.columnCount = display.getWidth() / this.thumbnailSize;
            // Rounds the column count up when the width isn't an exact multiple: at 1000 px wide
            // the estimate is 333 px, 1000 / 333.0 is about 3.003, so there are 4 columns.
            if (this.columnCount < (double) display.getWidth() / this.thumbnailSize) {
                this.columnCount++;
            }
            // The final cell size splits the width evenly across the columns, e.g. 1000 / 4 = 250
            // px, so no partial column is left at the edge.
            this.thumbnailSize = display.getWidth() / this.columnCount;
            this.recyclerView.setHasFixedSize(true);
            switch (this.layoutType) {
                case 0:
                    this.layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    this.layoutManager = new GridLayoutManager(this, this.columnCount);
                    break;
                default:
                    this.layoutManager = new LinearLayoutManager(this);
                    break;
            }
            this.recyclerView.setLayoutManager(this.layoutManager);
            this.adapter = new PhotoAdapter(this);
            if (this.layoutType == 1) {
                // Spacing is added only for the grid layout, matching the layoutManager chosen
                // above.
                this.recyclerView.addItemDecoration(new GridSpacingDecoration(this));
            }
            this.recyclerView.setAdapter(this.adapter);
        }
        // Ads load even when the layout has no recycler view.
        AdLoader.load(this, findViewById(R.id.contentAdLayout), AdSettings.Placement.CONTENT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(this.wallpaperChangeReceiver);
    }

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
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean result = true;
        int menuItemId = item.getItemId();
        // NO_POSITION (-1) is what getAdapterPosition returns for an unbound holder, so such items
        // are not treated as photos.
        if (menuItemId != RecyclerView.NO_POSITION) {
            switch (item.getGroupId()) {
                case 1:
                    if (this.wallpaperEnabled) {
                        // The code and position are stored before branching so the rationale
                        // dialog and the permission callback both find them.
                        this.permissionRequestCode = 2;
                        this.pendingItemId = menuItemId;
                        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                            applyWallpaper(this.pendingItemId);
                            break;
                        } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            String alertMessage = getString(R.string.file_save_permission_request);
                            PermissionRationaleListener listener = new PermissionRationaleListener(this);
                            new AlertDialog.Builder(this).setMessage(alertMessage).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
                            break;
                        } else {
                            // The grant or denial arrives in onRequestPermissionsResult under code
                            // 2.
                            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                            break;
                        }
                    }
                    break;
                case 2:
                    break;
                case 3:
                    if (this.shareEnabled) {
                        // intent stays null when the photo has no file name, so nothing is started
                        // but the item is still reported as handled.
                        Intent intent = null;
                        if (this.shareEnabled) {
                            Intent sendIntent = new Intent(Intent.ACTION_SEND);
                            sendIntent.setType("image/jpeg");
                            String photoPath = getPhotoPath(menuItemId);
                            if (photoPath != "") {
                                // The stream is served through the app's provider authority with
                                // the asset-relative path appended; the type is always image/jpeg.
                                sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev629509.app653690.provider.FileAssetProvider/" + photoPath));
                                intent = Intent.createChooser(sendIntent, getString(R.string.share_using));
                            }
                        }
                        if (intent != null) {
                            startActivity(intent);
                            break;
                        }
                    }
                    break;
                default:
                    result = super.onContextItemSelected(item);
                    break;
            }
        } else {
            result = super.onContextItemSelected(item);
        }
        return result;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    applyWallpaper(this.pendingItemId);
                    return;
                }
                return;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                return;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Maps an adapter position to an asset path through the photo_files array; a blank entry
     * yields an empty string, which callers treat as no photo. The adapter counts
     * photo_index_files, so the two arrays must line up by index, and an index past the end throws
     * ArrayIndexOutOfBoundsException.
     */
    private String getPhotoPath(int photoIndex) {
        String[] fileArray = getResources().getStringArray(R.array.Gallery99493_photo_files);
        if (!fileArray[photoIndex].isEmpty()) {
            return "Gallery99493/gallery_653690_629509_99493/" + fileArray[photoIndex];
        }
        return "";
    }

    /**
     * Takes one of two routes. Below Gingerbread, unless the helper prefers a chooser, the asset
     * is streamed straight into WallpaperManager. Otherwise a copy is exported to shared storage,
     * found or added in MediaStore, and handed to an ACTION_ATTACH_DATA chooser so the user picks
     * the app that applies it.
     */
    private void applyWallpaper(int photoIndex) {
        if (this.wallpaperEnabled) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.isChooserPreferred()) {
                String photoPath = getPhotoPath(photoIndex);
                if (photoPath != "") {
                    try (InputStream is = getResources().getAssets().open(photoPath)) {
                        // The flag goes up before setStream so the WALLPAPER_CHANGED broadcast
                        // that follows is recognised as this screen's.
                        this.wallpaperPending = true;
                        WallpaperManager.getInstance(this).setStream(is);
                    } catch (IOException e) {
                        this.wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (this.wallpaperEnabled) {
                String photoPath = getPhotoPath(photoIndex);
                if (photoPath != "") {
                    Uri fileUri = exportPhotoUri(photoIndex, this.wallpaperEnabled);
                    File file = new File(fileUri.getPath());
                    String absolutePath = file.getAbsolutePath();
                    Uri uri = null;
                    // Looks for an existing image row whose _data equals the exported path; when
                    // none exists but the file does, a row holding just that path is inserted to
                    // get a content URI.
                    Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"_id"}, "_data=? ", new String[]{absolutePath}, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(cursor.getInt(cursor.getColumnIndex("_id"))));
                    } else if (file.exists()) {
                        ContentValues values = new ContentValues();
                        values.put("_data", absolutePath);
                        uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                    if (uri != null) {
                        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                        intent.setDataAndType(uri, "image/*");
                        intent.putExtra("mimeType", "image/*");
                        CharSequence title = getString(R.string.set_as_chooser_title);
                        Intent chooser = Intent.createChooser(intent, title);
                        // A chooser started from here also gets NEW_TASK so the picked app runs in
                        // its own task.
                        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            startActivity(chooser);
                        } catch (ActivityNotFoundException e) {
                            if (WallpaperHelper.hasFallbackPicker()) {
                                WallpaperHelper.openFallbackPicker(this);
                            } else {
                                try {
                                    if (photoPath != "") {
                                        try (InputStream is = getResources().getAssets().open(photoPath)) {
                                            this.wallpaperPending = true;
                                            WallpaperManager.getInstance(this).setStream(is);
                                        } catch (IOException e2) {
                                            this.wallpaperPending = false;
                                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                } catch (NullPointerException ignored) {
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    private Uri exportPhotoUri(int photoIndex, boolean forWallpaper) {
        String relativeFilePath = getPhotoPath(photoIndex);
        if (relativeFilePath == "") {
            return null;
        }
        Uri sourceUri = Uri.parse(relativeFilePath);
        if (sourceUri == null) {
            return null;
        }
        File destFile = null;
        Uri destUri;
        File dir;
        String filePath = sourceUri.getLastPathSegment();
        // The extension keeps its leading dot, e.g. ".jpg" from a/b/photo7.jpg.
        String fileExtension = filePath.substring(filePath.lastIndexOf("."));
        String baseName = filePath;
        if (forWallpaper) {
            baseName = "wallpaper";
            if (filePath == null || "".equals(filePath)) {
                fileExtension = ".jpg";
            } else {
                fileExtension = filePath.substring(filePath.lastIndexOf("."));
            }
        } else if (filePath == null || "".equals(filePath)) {
            baseName = "image";
            fileExtension = ".jpg";
        }
        // Froyo and later have an API for the shared Pictures folder; older versions build the
        // same location from the storage root.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Wallpaper hd 2017");
        } else {
            dir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Wallpaper hd 2017");
        }
        // Creates the folder and any missing parents on the first export.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        String destFilePath = dir.getAbsolutePath();
        if (destFilePath != null) {
            destFilePath = uniqueFilePath(destFilePath, baseName, fileExtension);
        }
        if (destFilePath != null) {
            destUri = Uri.parse(destFilePath);
            if (destUri != null) {
                destFile = new File(destUri.getPath());
            }
        } else {
            destUri = null;
        }
        if (destFile != null) {
            try {
                // After copying, a scan broadcast asks the media scanner to index the new file.
                copyStream(getResources().getAssets().openFd(relativeFilePath), destFile);
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, destUri));
                return destUri;
            } catch (IOException e) {
                e.printStackTrace();
                destFile.delete();
                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                return destUri;
            }
        }
        return destUri;
    }

    private static String uniqueFilePath(String dirPath, String baseName, String extension) {
        String fileName = baseName + extension;
        File file = new File(dirPath, fileName);
        int counter = 0;
        while (file.exists()) {
            counter++;
            fileName = baseName + counter + extension;
            file = new File(dirPath, fileName);
        }
        return "file://" + dirPath + File.separator + fileName;
    }

    /**
     * Copies the asset in 8 KB chunks until read returns -1, then closes the input and the output
     * in finally. Any IOException is logged and rethrown, and exportPhotoUri then deletes the
     * partial file.
     */
    private static void copyStream(AssetFileDescriptor in, File out) throws IOException {
        BufferedInputStream assetInputStream = null;
        BufferedOutputStream outputStream = null;
        try {
            byte[] buffer = new byte[8192];
            assetInputStream = new BufferedInputStream(in.createInputStream());
            outputStream = new BufferedOutputStream(new FileOutputStream(out));
            while (true) {
                int read = assetInputStream.read(buffer);
                if (read != -1) {
                    outputStream.write(buffer, 0, read);
                } else {
                    break;
                }
            }
        } catch (IOException iOException) {
            iOException.printStackTrace();
            throw iOException;
        } finally {
            try {
                if (assetInputStream != null) {
                    assetInputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException iOException2) {
                iOException2.printStackTrace();
                throw iOException2;
            }
        }
    }

    /**
     * Binds one square thumbnail per entry of photo_index_files, so the item count equals that
     * array's length. The same positions index photo_files for wallpaper and share, and are passed
     * to the detail screen.
     */
    public final class PhotoAdapter extends RecyclerView.Adapter {
        private CaptionLoader imageCache = null;
        int photoIndexResId = R.array.Gallery99493_photo_index_files;
        Resources resources = Gallery99493.this.getResources();
        /**
         * Field initializers run before the constructor body, reading through the outer activity's
         * resources.
         */
        String[] photoNames = this.resources.getStringArray(this.photoIndexResId);
        private Context context;
        private final LayoutInflater inflater;

        /**
         * A tap opens the detail screen; a long press builds the wallpaper/share menu.
         */
        public final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
            ImageView thumbnail = null;

            public PhotoViewHolder(View itemView) {
                super(itemView);
                itemView.setOnClickListener(this);
                // The menu listener is attached only when at least one action is enabled, so an
                // empty menu is never shown.
                if (Gallery99493.this.wallpaperEnabled || Gallery99493.this.shareEnabled) {
                    itemView.setOnCreateContextMenuListener(this);
                }
                this.thumbnail = itemView.findViewById(R.id.thumbnail);
                if (this.thumbnail != null) {
                    // Forces every thumbnail to the square size computed in onCreate.
                    this.thumbnail.setLayoutParams(new LinearLayout.LayoutParams(Gallery99493.this.thumbnailSize, Gallery99493.this.thumbnailSize));
                }
            }

            @Override
            public final void onClick(View view) {
                int pos = getAdapterPosition();
                try {
                    // The detail class is looked up by name at runtime; if it isn't found, the tap
                    // is ignored.
                    Intent intent = new Intent(Gallery99493.this, Class.forName("com.mivorio.dev629509.app653690.Gallery99493_Content"));
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // The detail screen receives the tapped adapter position under
                    // "index_position".
                    intent.putExtra("index_position", pos);
                    ActivityStarter.start(Gallery99493.this, intent);
                } catch (ClassNotFoundException e) {
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                // The position becomes each item's id, and onContextItemSelected reads it back
                // with getItemId.
                int adapterPos = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (Gallery99493.this.wallpaperEnabled) {
                    // Group ids 1 and 3 must match the cases in onContextItemSelected.
                    menu.add(1, adapterPos, 0, R.string.photo_context_menu_wallpaper);
                }
                if (Gallery99493.this.shareEnabled) {
                    menu.add(3, adapterPos, 0, R.string.photo_context_menu_share);
                }
            }
        }

        public PhotoAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
            this.imageCache = CaptionLoader.getInstance(context);
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            PhotoViewHolder photoViewHolder = (PhotoViewHolder) holder;
            if (photoViewHolder != null && photoViewHolder.thumbnail != null) {
                String url = "Gallery99493/gallery_653690_629509_99493/" + this.photoNames[position];
                ThumbnailTarget target = new ThumbnailTarget(photoViewHolder.thumbnail, url);
                photoViewHolder.thumbnail.setTag(url);
                BitmapDrawable cachedDrawable = this.imageCache.loadDrawable(url, target);
                if (cachedDrawable != null) {
                    photoViewHolder.thumbnail.setImageDrawable(cachedDrawable);
                    photoViewHolder.thumbnail.setTag(null);
                }
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated against the parent for layout params but not attached, as RecyclerView
            // requires.
            return new PhotoViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false));
        }

        @Override
        public final int getItemCount() {
            return this.photoNames.length;
        }
    }

    /**
     * Hears every wallpaper change on the device but toasts only when this screen raised
     * wallpaperPending, then clears it so one set gives one toast.
     */
    private final class WallpaperChangeReceiver extends BroadcastReceiver {
        private WallpaperChangeReceiver() {
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            if (Gallery99493.this.wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                Gallery99493.this.wallpaperPending = false;
            }
        }
    }
}
