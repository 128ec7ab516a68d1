/*
 * Shows a grid of photo thumbnails built from asset files named in a string-array resource, opens
 * a detail screen on tap, and offers set-as-wallpaper and share on long press. The chosen adapter
 * position travels as the menu item id into onContextItemSelected, and for wallpaper through
 * pendingItemId across the storage permission round trip into setAsWallpaper. setAsWallpaper
 * either streams the asset straight to WallpaperManager or exports a copy to the public Pictures
 * folder, registers it with MediaStore and hands it to a chooser. The wallpaperPending flag links
 * those calls to the WALLPAPER_CHANGED receiver registered in onCreate and unregistered in
 * onDestroy, which shows a success toast.
 */
package com.mivorio.dev629509.app653690;

import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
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

public class Gallery99619
        extends MivorioActivity
{
    /**
     * Static, so one helper instance is shared by every instance of this activity.
     */
    private static MivorioActivity.ThemeHelper activityHelper = new MivorioActivity.ThemeHelper();

    /**
     * Binds one grid cell per entry of the index file array; the adapter position is also the
     * index into the full-photo array used by getPhotoPath, so both arrays have to list the same
     * photos in the same order.
     */
    public final class PhotoAdapter
            extends RecyclerView.Adapter
    {
        private Context context;
        private CaptionLoader loader = null;
        private final LayoutInflater inflater;
        Resources resources = getResources();
        int photoArrayId = R.array.Gallery99619_photo_index_files;
        /**
         * Read once when the adapter is constructed, through the outer activity's resources;
         * getItemCount and onBindViewHolder both depend on this array.
         */
        String[] fileNames = resources.getStringArray(photoArrayId);

        public final class PhotoViewHolder
                extends RecyclerView.ViewHolder
                implements View.OnClickListener, View.OnCreateContextMenuListener
        {
            ImageView thumbnailView = null;

            /**
             * thumbnailSize must already be computed when holders are created; onCreate sets it
             * before building the adapter, so each cell becomes a square of that side.
             */
            public PhotoViewHolder(View v)
            {
                super(v);

                v.setOnClickListener(this);
                // With both features off no context menu listener is attached, so a long press
                // shows no menu at all.
                if (wallpaperEnabled || shareEnabled)
                {
                    v.setOnCreateContextMenuListener(this);
                }

                thumbnailView = v.findViewById(R.id.thumbnail);
                if (thumbnailView != null)
                {
                    thumbnailView.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
                }
            }

            @Override
            public final void onClick(View view)
            {
                // The position is read at click time rather than bind time, so it reflects the
                // item's current place in the adapter.
                int pos = getAdapterPosition();
                try
                {
                    // The detail activity is looked up by name; if the class cannot be found the
                    // exception is swallowed and the tap does nothing.
                    Class<?> cls = Class.forName("com.mivorio.dev629509.app653690.Gallery99619_Content");
                    Intent intent = new Intent(Gallery99619.this, cls);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // The detail screen receives the tapped position under index_position;
                    // CLEAR_TOP reuses an existing instance from the back stack instead of
                    // stacking another.
                    intent.putExtra("index_position", pos);
                    ActivityStarter.start(Gallery99619.this, intent);
                }
                catch (ClassNotFoundException e)
                {
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
            {
                // The position is stored as the item id of each entry and the group id tells the
                // action, which is how onContextItemSelected knows both the photo and the chosen
                // action.
                int pos = getAdapterPosition();

                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (wallpaperEnabled)
                {
                    menu.add(1, pos, 0, R.string.photo_context_menu_wallpaper);
                }
                if (shareEnabled)
                {
                    menu.add(3, pos, 0, R.string.photo_context_menu_share);
                }
            }
        }

        public PhotoAdapter(Context context)
        {
            this.context = context;
            inflater = LayoutInflater.from(context);
            loader = CaptionLoader.getInstance(context);
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            // Inflates from the parent's context with attachToRoot false, as RecyclerView
            // requires, since it attaches the view itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
            return new PhotoViewHolder(view);
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder vh, int position)
        {
            PhotoViewHolder holder = (PhotoViewHolder)vh;
            if (holder != null)
            {
                if (holder.thumbnailView != null)
                {
                    // The thumbnail key is the asset folder plus the file name at this position.
                    String url = "Gallery99619/gallery_653690_629509_99619/" + fileNames[position];
                    ThumbnailTarget target = new ThumbnailTarget(holder.thumbnailView, url);
                    // The tag is set to the url before loading; a drawable returned at once is
                    // shown and the tag cleared, while on a null result the view keeps the url tag
                    // and gets no image here, leaving display to the ThumbnailTarget passed to the
                    // loader.
                    holder.thumbnailView.setTag(url);
                    BitmapDrawable thumbnail = loader.loadDrawable(url, target);
                    if (thumbnail != null)
                    {
                        holder.thumbnailView.setImageDrawable(thumbnail);
                        holder.thumbnailView.setTag(null);
                    }
                }
            }
        }

        @Override
        public final int getItemCount()
        {
            return fileNames.length;
        }
    }

    /**
     * Created in onCreate only when the recycler view exists in the layout.
     */
    PhotoAdapter adapter;
    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;

    int sizeMode = -1;
    /**
     * Request code kept for the permission flow; the wallpaper menu entry sets it to 2, which
     * onRequestPermissionsResult matches.
     */
    int pendingRequestCode;
    /**
     * Adapter position of the photo awaiting wallpaper use, kept while a permission dialog is
     * open.
     */
    private int pendingItemId;
    private int selectedIndex = -1;
    /**
     * Wallpaper entries appear only when WallpaperSupport.isDisabled() returns false.
     */
    private boolean wallpaperEnabled = !WallpaperSupport.isDisabled();
    private boolean shareEnabled = true;
    /**
     * Set true just before a stream is handed to WallpaperManager and cleared on failure or by the
     * receiver, so only wallpaper changes started here produce the success toast.
     */
    private boolean wallpaperPending = false;

    /**
     * One receiver instance is kept so that onDestroy can unregister the same object onCreate
     * registered.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
    private final class WallpaperReceiver
            extends BroadcastReceiver
    {
        @Override
        public final void onReceive(Context context, Intent intent)
        {
            if (wallpaperPending)
            {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    private int thumbnailSize = 0;
    private int columnCount = 0;
    /**
     * 1 selects a grid with spacing decoration; 0 or any other value gives a single-column list.
     */
    private int layoutType = 1;

    @Override
    protected boolean isParentReachable()
    {
        // Delegates to the shared static helper with the material theme name.
        return activityHelper.isThemeActive(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled()
    {
        return true;
    }

    @Override
    protected boolean isDetailActivity()
    {
        return false;
    }

    @Override
    protected boolean getHandleCustomWindowColor()
    {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray()
    {
        // Parent activity class names come from a resource array rather than from code.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityTypeForAnalytics()
    {
        return "Photo Index";
    }

    @Override
    protected void setContentView()
    {
        setContentView(R.layout.photo_index_main);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered before the list is built and paired with unregisterReceiver in onDestroy, so
        // the receiver stays active for the activity's whole life.
        registerReceiver(wallpaperReceiver, filter);

        // -1 marks the screen size mode as not yet read.
        if (sizeMode == -1)
        {
            sizeMode = ScreenSize.getMode(this);
        }

        setToolbarTitle(R.string.Gallery99619_activity_title);

        recyclerView = findViewById(R.id.recycler);
        if (recyclerView != null)
        {
            Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            // Aims for about a third of the shorter side, then grows the column count so the cells
            // fill the width; for a 1000x1600 display, min(333, 533) gives 333, 1000/333 is 3 but
            // 3 < 3.003, so 4 columns and a final size of 1000/4 = 250.
            thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            columnCount = display.getWidth() / thumbnailSize;
            // The double comparison catches a remainder lost in integer division; for a 1080-wide
            // display with size 360 it is 3 < 3.0, false, so 3 columns stay.
            if (columnCount < (double) display.getWidth() / thumbnailSize)
            {
                columnCount += 1;
            }
            // Recomputed from the final column count so the cells span the whole width with only
            // the division remainder left over.
            thumbnailSize = display.getWidth() / columnCount;

            // Allowed because the cells have a fixed size that does not depend on their content.
            recyclerView.setHasFixedSize(true);

            switch (layoutType)
            {
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }
            recyclerView.setLayoutManager(layoutManager);

            adapter = new PhotoAdapter(this);

            if (layoutType == 1)
            {
                // Spacing decoration is added only in grid mode.
                recyclerView.addItemDecoration(new GridSpacingDecoration(this));
            }

            recyclerView.setAdapter(adapter);
        }

        LinearLayout adLayout = findViewById(R.id.contentAdLayout);
        // The ad is requested even when the layout has no recycler view.
        AdLoader.load(this, adLayout, AdSettings.Placement.CONTENT);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Called after super.onDestroy; without it the receiver registered in onCreate would leak
        // past the activity.
        unregisterReceiver(wallpaperReceiver);
    }

    /**
     * These lifecycle and menu overrides only pass through to the base activity.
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

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        boolean handled = false;

        int itemId = item.getItemId();
        // A menu built from a holder that had no adapter position carries NO_POSITION (-1) as its
        // id and is passed on to the base class.
        if (itemId != RecyclerView.NO_POSITION)
        {
            // Group ids match the context menu entries: 1 wallpaper, 3 share
            switch (item.getGroupId())
            {
                case 1:
                    handled = true;
                    if (wallpaperEnabled)
                    {
                        // pendingRequestCode and pendingItemId are stored before any permission
                        // request, because the grant arrives later in onRequestPermissionsResult,
                        // which reads them back.
                        pendingRequestCode = 2;
                        pendingItemId = itemId;

                        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                        {
                            // When the system says a rationale should be shown, a dialog explains
                            // why first and only its OK button requests the permission; Cancel
                            // does nothing.
                            boolean shouldRequest = ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
                            if (shouldRequest)
                            {
                                String message = getString(R.string.file_save_permission_request);
                                final DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener()
                                {
                                    public final void onClick(DialogInterface dialog, int which)
                                    {
                                        switch (which)
                                        {
                                            case DialogInterface.BUTTON_POSITIVE:
                                                // Request storage permission.
                                                ActivityCompat.requestPermissions(Gallery99619.this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingRequestCode);
                                            default:
                                                break;
                                        }
                                    }
                                };
                                new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, clickListener).setNegativeButton(android.R.string.cancel, clickListener).create().show();
                            }
                            else
                            {
                                // No rationale needed, so the system permission prompt is shown
                                // directly.
                                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingRequestCode);
                            }
                        }
                        else
                        {
                            // Permission already held, so the wallpaper is set right away.
                            setAsWallpaper(pendingItemId);
                        }
                    }
                    break;
                case 2:
                    handled = true;
                    // Group 2 is consumed with no action.
                    break;
                case 3:
                    handled = true;
                    Intent intent = null;
                    if (shareEnabled)
                    {
                        intent = new Intent(Intent.ACTION_SEND);
                        // Shares the asset as a JPEG through a content URI under the app's file
                        // asset provider authority, built from the asset path.
                        intent.setType("image/jpeg");
                        String photoPath = getPhotoPath(itemId);
                        if (photoPath != "")
                        {
                            intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev629509.app653690.provider.FileAssetProvider/" + photoPath));
                            intent = Intent.createChooser(intent, getString(R.string.share_using));
                        }
                        else
                        {
                            // An empty path leaves nothing to share; the item still counts as
                            // handled but no activity starts.
                            intent = null;
                        }
                    }
                    if (intent != null)
                    {
                        startActivity(intent);
                    }
                    break;
            }
        }
        if (!handled)
        {
            // Only unhandled items reach the base class, including any whose id is NO_POSITION.
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults)
    {
        switch (requestCode)
        {
            case 2:
                // An empty result array, as when the request is interrupted, or a denial leaves
                // the wallpaper unset without notice.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    setAsWallpaper(pendingItemId);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Uses the full-photo array, not the thumbnail array; an index at or past its length throws,
     * and an empty entry yields the empty string that callers test for.
     */
    private String getPhotoPath(int index)
    {
        Resources res = getResources();
        String[] files = res.getStringArray(R.array.Gallery99619_photo_files);
        String photo = files[index];
        return (!photo.isEmpty()) ? ("Gallery99619/gallery_653690_629509_99619/" + photo) : "";
    }

    /**
     * Callers pass an adapter position; the method returns early when the wallpaper feature is
     * off.
     */
    private void setAsWallpaper(int index)
    {
        if (!wallpaperEnabled)
        {
            return;
        }

        // Below API 9, when WallpaperHelper.isChooserPreferred() is false, the asset is streamed
        // straight to WallpaperManager. Every other case exports a copy and asks another app to
        // set it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.isChooserPreferred())
        {
            String path = getPhotoPath(index);
            if (path != "")
            {
                // try-with-resources closes the asset stream once setStream returns or throws.
                try (InputStream input = getResources().getAssets().open(path))
                {
                    // Set before setStream so the WALLPAPER_CHANGED broadcast that follows finds
                    // it true and shows the success toast.
                    wallpaperPending = true;
                    WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                    wallpaperManager.setStream(input);
                }
                catch (IOException e)
                {
                    wallpaperPending = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }
        }
        else
        {
            if (!wallpaperEnabled)
            {
                return;
            }
            
            String path = getPhotoPath(index);
            if (path != "")
            {
                Uri uri = null;

                // The exported copy goes to public storage so another app can read it through
                // MediaStore.
                Uri fileUri = exportPhotoToPictures(index, wallpaperEnabled);
                File file = new File(fileUri.getPath());
                String filePath = file.getAbsolutePath();
                ContentResolver cr = getContentResolver();
                // Looks up an existing MediaStore row whose data column equals the absolute file
                // path.
                Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.ImageColumns._ID}, MediaStore.Images.ImageColumns.DATA + "=? ", new String[]{filePath}, null);
                if (cursor != null && cursor.moveToFirst())
                {
                    // A matching row gives a content URI of the form images URI plus the row id.
                    int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                    uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                }
                else if (file.exists())
                {
                    // No row yet but the file exists, so a row is inserted pointing at the file; a
                    // missing file leaves uri null and nothing is started.
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.ImageColumns.DATA, filePath);

                    uri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                }
                // Closed after either branch, since the cursor is no longer needed once uri is
                // known.
                if (cursor != null)
                {
                    cursor.close();
                }

                if (uri != null)
                {
                    boolean setAsWallpaperStarted = false;

                    // ATTACH_DATA with an image MIME type lists apps that can use the picture,
                    // such as for setting it as wallpaper; the extra mimeType repeats the type for
                    // receivers that read it from there.
                    Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                    intent.setDataAndType(uri, "image/*");
                    intent.putExtra("mimeType", "image/*");
                    Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                    // NEW_TASK lets the chooser start as a separate task.
                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try
                    {
                        startActivity(chooser);
                        setAsWallpaperStarted = true;
                    }
                    catch (ActivityNotFoundException e)
                    {
                    }

                    // Reached only when no activity could take the chooser intent.
                    if (!setAsWallpaperStarted)
                    {
                        // A fallback picker is preferred; when none exists, the asset is streamed
                        // to WallpaperManager as on older devices.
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
                                    try (InputStream input = getResources().getAssets().open(path))
                                    {
                                        wallpaperPending = true;
                                        WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                                        wallpaperManager.setStream(input);
                                    }
                                    catch (IOException e)
                                    {
                                        wallpaperPending = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                            catch (NullPointerException e)
                            {
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns a file URI for the copy, or null when the photo entry is empty; forWallpaper renames
     * the copy to wallpaper while keeping the original extension.
     */
    private Uri exportPhotoToPictures(int index, boolean forWallpaper)
    {
        Uri uri = null;
        File file = null;

        String path = getPhotoPath(index);
        if (path != "")
        {
            uri = Uri.parse(path);
        }

        if (uri != null)
        {
            String name = uri.getLastPathSegment();
            // The suffix keeps the dot; for an asset named beach.png it is .png, and with
            // forWallpaper the copy is named wallpaper.png.
            String suffix = name.substring(name.lastIndexOf("."));
            String baseName = null;
            if (forWallpaper)
            {
                baseName = "wallpaper";
                if (name != null && !"".equals(name))
                {
                    suffix = name.substring(name.lastIndexOf("."));
                    name = baseName;
                }
                else
                {
                    name = "wallpaper";
                    suffix = ".jpg";
                }
            }
            else if (name == null || "".equals(name))
            {
                name = "image";
                suffix = ".jpg";
            }

            File dir = null;
            // API 8 and above use the public Pictures directory; older versions build the same
            // Pictures path under the external storage root by hand.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
            {
                // Copies go into a fixed subfolder of Pictures.
                dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Wallpaper hd 2017");
            }
            else
            {
                dir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Wallpaper hd 2017");
            }

            if (!dir.exists())
            {
                // mkdirs creates any missing parent folders; its result is not checked, so a
                // failure shows up as an IOException during the copy.
                dir.mkdirs();
            }

            String targetPath = dir.getAbsolutePath();
            if (targetPath != null)
            {
                // Picks a name not yet taken in the folder, so earlier copies are never
                // overwritten.
                targetPath = getUniqueFileUri(targetPath, name, suffix);
            }

            if (targetPath != null)
            {
                uri = Uri.parse(targetPath);
                if (uri != null)
                {
                    file = new File(uri.getPath());
                }
            }
            else
            {
                uri = null;
            }

            if (file != null)
            {
                try
                {
                    // openFd only works for assets stored uncompressed in the package; for others
                    // it throws and the catch below runs.
                    copyStream(getResources().getAssets().openFd(path), file);

                    // Asks the media scanner to index the new file so it shows up in galleries and
                    // MediaStore.
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
                    sendBroadcast(intent);
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                    // The partial copy is deleted so a later MediaStore lookup does not find a
                    // broken file.
                    file.delete();
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }
        }

        // The target uri is returned even when the copy failed, whose partial file is deleted;
        // the caller checks whether the file exists.
        return uri;
    }

    /**
     * Tries base plus extension, then inserts 1, 2 and so on before the extension until no file
     * exists; with wallpaper.jpg and wallpaper1.jpg present, it returns wallpaper2.jpg.
     */
    private static String getUniqueFileUri(String directoryName, String baseName, String extension)
    {
        String fileName = baseName + extension;
        File file = new File(directoryName, fileName);
        int nameIndex = 0;

        while (file.exists())
        {
            ++nameIndex;
            fileName = baseName + nameIndex + extension;
            file = new File(directoryName, fileName);

        }

        return "file://" + directoryName + File.separator + fileName;
    }

    private static void copyStream(AssetFileDescriptor descriptor, File file) throws IOException
    {
        BufferedInputStream in = null;
        BufferedOutputStream out = null;
        try
        {
            // Copies in 8192-byte chunks until read returns -1 at end of stream.
            byte[] buffer = new byte[8192];
            in = new BufferedInputStream(descriptor.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(file));

            int n = 0;
            while ((n = in.read(buffer)) != -1)
            {
                out.write(buffer, 0, n);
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
                // Each stream is closed only if it was opened; closing the output flushes any
                // buffered bytes to the file.
                if (in != null)
                {
                    in.close();
                }
                if (out != null)
                {
                    out.close();
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
                // A close failure is printed and rethrown, so the caller treats the copy as
                // failed.
                throw e;
            }
        }
    }
}
