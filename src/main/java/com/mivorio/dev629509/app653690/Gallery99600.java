/*
 * Shows the thumbnails named in a string-array resource as a grid of square cells in a
 * RecyclerView. A tap opens the photo at that position in a detail activity, and a context menu
 * offers to set it as wallpaper or to share it. onCreate works out the cell size and column count
 * from the display, and each ThumbnailHolder reads them later. Setting a wallpaper may first need
 * WRITE_EXTERNAL_STORAGE, so the position is kept in pendingPosition until
 * onRequestPermissionsResult can finish. The wallpaper path copies the asset to public storage,
 * gets or inserts a MediaStore entry and offers it through an ATTACH_DATA chooser, while
 * wallpaperPending ties a direct WallpaperManager set to the receiver's success toast.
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
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore.Images.Media;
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

/*-
 * Shows the photo thumbnails of the gallery in a grid.
 * A thumbnail opens the photo in Gallery99600_Content; its context menu
 * offers setting the photo as wallpaper and sharing it.
 */
public class Gallery99600 extends MivorioActivity {

	/**
	 * Shared by every instance; isParentReachable uses it to check whether the "material" theme is
	 * active.
	 */
	private static MivorioActivity.ThemeHelper helper = new MivorioActivity.ThemeHelper();

	/*-
	 * Section for adapter data and the thumbnail size
	 */
	PhotoAdapter photoAdapter;
	protected RecyclerView recyclerView;
	protected RecyclerView.LayoutManager layoutManager;

	/**
	 * Set to 2 before a wallpaper permission request; the rationale dialog reuses it as the
	 * request code, and onRequestPermissionsResult matches it in case 2.
	 */
	int pendingRequestCode;
	/**
	 * Adapter position of the photo waiting to become the wallpaper, kept across the asynchronous
	 * permission request.
	 */
	private int pendingPosition;
	int sizeMode = -1;

	private int lastSelectedIndex = -1;
	/**
	 * Read once when the activity is constructed; it gates the wallpaper menu entry, the
	 * context-menu listener and setPhotoAsWallpaper.
	 */
	private boolean wallpaperSupported = !WallpaperSupport.isDisabled();
	private boolean shareSupported = true;
	/**
	 * True only between a direct WallpaperManager.setStream call and the next WALLPAPER_CHANGED
	 * broadcast, so only that change shows the success toast.
	 */
	private boolean wallpaperPending = false;
	private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
	/**
	 * Computed in onCreate before the adapter exists; ThumbnailHolder uses it as both width and
	 * height of each thumbnail.
	 */
	private int cellSize = 0;
	private int columnCount = 0;
	/**
	 * 1 selects a GridLayoutManager with spacing decoration; 0 or any other value gives a plain
	 * vertical list.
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

		// Registered here and unregistered in onDestroy, so the receiver lives as long as the
		// activity; unregistering a receiver that was never registered throws
		// IllegalArgumentException.
		IntentFilter wallpaperFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		registerReceiver(wallpaperReceiver, wallpaperFilter);

		// -1 means no size mode read yet, and ScreenSize then supplies it.
		if (sizeMode == -1) {
					sizeMode = ScreenSize.getMode(this);
				}
		setToolbarTitle(R.string.Gallery99600_activity_title);

		/*-
		 * attach the content to the grid and define grid view preferences
		 */
		recyclerView = findViewById(R.id.recycler);

		if (recyclerView != null) {
			WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			// A third of the shorter side is the starting cell size; e.g. 1080x1920 gives min(360,
			// 640) = 360, three columns and a final cellSize of 1080 / 3 = 360.
			cellSize = Math.min(display.getWidth()/3, display.getHeight()/3);
			columnCount = display.getWidth() / cellSize;
			// Rounds the column count up when the width isn't an exact multiple; e.g. 1920x1080
			// gives cellSize 360 and 1920 / 360 = 5, but 5 < 5.33, so 6 columns and cellSize 1920
			// / 6 = 320.
			if (columnCount < (double) display.getWidth() / cellSize) {
				columnCount++;
			}
			// Recomputed so the columns fill the width, leaving at most columnCount - 1 pixels
			// from integer division.
			cellSize = display.getWidth() / columnCount;

			// use this setting to improve performance if you know that changes
			// in content do not change the layout size of the RecyclerView
			recyclerView.setHasFixedSize(true);

			// choose the layout manager
			switch (layoutType) {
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

			// specify an adapter
			photoAdapter = new PhotoAdapter(this);

			if (layoutType == 1) {
				// Spacing only applies to the grid layout, not to the list layouts.
				recyclerView.addItemDecoration(new GridSpacingDecoration(this));
			}
			recyclerView.setAdapter(photoAdapter);

		}

		LinearLayout contentAdLayout = findViewById(R.id.contentAdLayout);
		// Loads an ad for the content placement into its container below the grid.
		AdLoader.load(this, contentAdLayout, AdSettings.Placement.CONTENT);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(wallpaperReceiver);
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
	public boolean onContextItemSelected(final MenuItem item) {
		boolean handled = true;
		final int id = item.getItemId();
		// Item ids are adapter positions. RecyclerView.NO_POSITION items go to the superclass.
		if (id != RecyclerView.NO_POSITION) {
			final int groupId = item.getGroupId();
			/*
			 * process items from context menu
			 */
			switch (groupId) {
			case 1:
				// set as wallpaper
				if (wallpaperSupported) {
					// Stored before the permission check so that the dialog and the permission
					// callback can both find the photo.
					pendingRequestCode = 2;
					pendingPosition = id;

					// Here, thisActivity is the current activity
					if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

						// Should we show an explanation?
						if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
							// Show an expanation to the user *asynchronously* -- don't block
							// this thread waiting for the user's response! After the user
							// sees the explanation, try again to request the permission.
							String message = getString(R.string.file_save_permission_request);
							DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
								public final void onClick(final DialogInterface dialog, final int which) {
									switch (which) {
									case DialogInterface.BUTTON_POSITIVE:
										// Only the positive button requests the permission; cancel
										// does nothing, so the wallpaper is not set.
										ActivityCompat.requestPermissions(Gallery99600.this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingRequestCode);
										break;
									case DialogInterface.BUTTON_NEGATIVE:
									default:
									}
								}
							};
							AlertDialog.Builder builder = new AlertDialog.Builder(this);
							builder.setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
						} else {
							// No explanation needed, we can request the permission.
							ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
						}
						// Returns without setting the wallpaper; it is set only after the
						// permission result arrives as granted.
						return handled;
					}
					// Permission already granted, so the wallpaper is set at once.
					setPhotoAsWallpaper(pendingPosition);
				}
				break;
			case 2:
				// save, brighten, send,
				break;
			case 3:
				// share
				if (shareSupported) {
					Intent shareIntent = null;
					if (shareSupported) {
						Intent sendIntent = new Intent(Intent.ACTION_SEND);
						sendIntent.setType("image/jpeg");
						String fileName = getPhotoPath(id);
						if (fileName != "") {
							// The asset-relative path is appended to a content URI, so the
							// receiving app reads the photo through a content provider rather than
							// a file path.
							sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev629509.app653690.provider.FileAssetProvider/" + fileName));
							shareIntent = Intent.createChooser(sendIntent, getString(R.string.share_using));
						}
					}
					// Stays null when the photo has no full-size file, and then nothing is
					// started.
					if (shareIntent != null) {
						startActivity(shareIntent);
					}
				}
				break;
			default:
				handled = super.onContextItemSelected(item);
			}
		} else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		switch (requestCode) {
		case 2: {
			// If request is cancelled, the result arrays are empty.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// Uses the position saved before the request, because the result callback carries
				// only the request code.
				setPhotoAsWallpaper(pendingPosition);
			}
			return;
		}
		// other 'case' lines to check for other
		// permissions this app might request
		default:
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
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

	// asset path of the full size photo, or "" if there is none
	private String getPhotoPath(int imageId) {
		// Indexed by adapter position, so this array and the thumbnail array use the same
		// positions; an index past its end throws ArrayIndexOutOfBoundsException.
		String[] fullSizeFileNames = getResources().getStringArray(R.array.Gallery99600_photo_files);
		// An empty entry means that thumbnail has no full-size photo; otherwise the name is
		// prefixed with the gallery's asset folder, e.g. "b.jpg" becomes that folder plus
		// "/b.jpg".
		return !fullSizeFileNames[imageId].isEmpty() ? ("Gallery99600/gallery_653690_629509_99600/" + fullSizeFileNames[imageId]) : "";
	}

	private void setPhotoAsWallpaper(int imageId) {
		if (!wallpaperSupported) {
			return;
		}

		// Newer platforms, or a helper that prefers the chooser, go through a copy in storage and
		// a MediaStore URI; the other branch writes the asset stream straight to WallpaperManager.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperHelper.isChooserPreferred()) {

			if (wallpaperSupported) {

				String fileName = getPhotoPath(imageId);
				if (fileName != "") {
					// Copies the asset to public storage and returns its file URI; the MediaStore
					// lookup below is keyed by that file's absolute path.
					Uri wallpaperUri = prepareWallpaperUri(imageId, wallpaperSupported);
					File wallpaperFile = new File(wallpaperUri.getPath());
					String filePath = wallpaperFile.getAbsolutePath();

					// retrieve a wallpaper from the MediaStore
					Cursor cursor = getContentResolver().query(Media.EXTERNAL_CONTENT_URI, new String[] {"_id"}, "_data=? ", new String[] {filePath}, null);

					// A MediaStore row for the same path already exists, so its content URI is
					// reused instead of inserting a duplicate.
					if (cursor != null && cursor.moveToFirst()) {
						int id = cursor.getInt(cursor.getColumnIndex(Media._ID));
						wallpaperUri = Uri.withAppendedPath(Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
					} else if (wallpaperFile.exists()) {
						// if the file exists, add a new media store entry.
						ContentValues values = new ContentValues();
						values.put(Media.DATA, filePath);
						wallpaperUri = getContentResolver().insert(Media.EXTERNAL_CONTENT_URI, values);
					} else {
						// Neither a row nor a copied file exists, so no chooser is shown.
						wallpaperUri = null;
					}
					if (cursor != null) {
						cursor.close();
					}
					if (wallpaperUri != null) {
						Intent setWallpaperIntent = new Intent(Intent.ACTION_ATTACH_DATA);
						setWallpaperIntent.setDataAndType(wallpaperUri, "image/*");
						setWallpaperIntent.putExtra("mimeType", "image/*");
						Intent chooserIntent = Intent.createChooser(setWallpaperIntent, getString(R.string.set_as_chooser_title));
						// NEW_TASK lets the chosen wallpaper app run in its own task.
						chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						try {
							startActivity(chooserIntent);
						} catch (ActivityNotFoundException e) {

							// No activity can handle ATTACH_DATA, so a fallback picker is tried
							// before setting the wallpaper directly from the asset.
							if (WallpaperHelper.hasFallbackPicker()) {
								WallpaperHelper.openFallbackPicker(this);
							} else {
								try {

									String fileName2 = getPhotoPath(imageId);
									if (fileName2 != "") {

										try (InputStream wallpaperStream = getResources().getAssets().open(fileName2)) {
											// Set before setStream so that the WALLPAPER_CHANGED
											// broadcast this call causes shows the success toast.
											wallpaperPending = true;
											WallpaperManager.getInstance(this).setStream(wallpaperStream);
										} catch (IOException exc) {
											// Cleared on failure so that a later wallpaper change
											// from elsewhere does not show the success toast.
											wallpaperPending = false;
											Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
										}
									}
								} catch (NullPointerException e2) {
									// silent handler
								}
							}
						}
					}
				}
			}
		} else {

			String fileName = getPhotoPath(imageId);
			if (fileName != "") {

				// This branch needs no copy or MediaStore entry; it streams the asset straight
				// from the APK.
				try (InputStream wallpaperStream = getResources().getAssets().open(fileName)) {
					wallpaperPending = true;
					WallpaperManager.getInstance(this).setStream(wallpaperStream);
				} catch (IOException exc) {
					wallpaperPending = false;
					Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	private Uri prepareWallpaperUri(int imageId, boolean forWallpaperUse) {

		String fileName = getPhotoPath(imageId);
		if (fileName != "") {

			Uri assetUri = Uri.parse(fileName);
			if (assetUri != null) {
				// copy image file from assets to storage
				String fileLabel = assetUri.getLastPathSegment();
				// The suffix keeps its dot, e.g. "sunset.jpg" gives ".jpg".
				String fileSuffix = fileLabel.substring(fileLabel.lastIndexOf("."));
				if (forWallpaperUse) {
					if (fileLabel != null && !"".equals(fileLabel)) {
						fileSuffix = fileLabel.substring(fileLabel.lastIndexOf("."));
						// Wallpaper copies are named "wallpaper" plus the asset's extension, so
						// repeated sets give wallpaper.jpg, wallpaper1.jpg and so on.
						fileLabel = "wallpaper";
					} else {
						fileLabel = "wallpaper";
						fileSuffix = ".jpg";
					}
				} else {
					if (fileLabel != null && !"".equals(fileLabel)) {
					} else {
						fileLabel = "image";
						fileSuffix = ".jpg";
					}
				}
				File imageDirectory;
				// FROYO and later ask the platform for the public Pictures directory; older
				// versions build the same location from the storage root.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					imageDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Wallpaper hd 2017");
				} else {
					imageDirectory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Wallpaper hd 2017");
				}
				// make sure the Pictures directory exists
				if (!imageDirectory.exists()) {
					imageDirectory.mkdirs();
				}

				String wallpaperFilePath = null;
				Uri wallpaperUri = null;
				File wallpaperFile = null;
				String filePath = imageDirectory.getAbsolutePath();
				if (filePath != null) {
					wallpaperFilePath = buildUniqueFilePath(filePath, fileLabel, fileSuffix);
					if (wallpaperFilePath != null) {
						wallpaperUri = Uri.parse(wallpaperFilePath);
						if (wallpaperUri != null) {
							wallpaperFile = new File(wallpaperUri.getPath());
						}
					}
				}
				if (wallpaperFile != null) {
					try {
						// An IOException during the copy deletes the partial file and is reported.
						// The URI is still returned, and the caller checks whether the file exists.
						AssetFileDescriptor afd = getResources().getAssets().openFd(fileName);
						copyDescriptorToFile(afd, wallpaperFile);
						// scan the new file so that it gets added to the media store
						sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, wallpaperUri));
					} catch (IOException e) {
						e.printStackTrace();
						wallpaperFile.delete();
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
				return wallpaperUri;
			}
		}
		return null;
	}

	private static String buildUniqueFilePath(String directory, String prefix, String suffix) {
		int colliding = 0;

		File file = new File(directory, prefix + suffix);
		String path = "file://" + directory + File.separator + prefix + suffix;
		while (file.exists()) {
			colliding++;
			file = new File(directory, prefix + colliding + suffix);
			path = "file://" + directory + File.separator + prefix + colliding + suffix;
		}
		return path;
	}

	private static void copyDescriptorToFile(AssetFileDescriptor afd, File file) throws IOException {
		BufferedInputStream input = null;
		BufferedOutputStream output = null;
		// Copies in 8 KiB chunks, so memory use stays fixed whatever the photo's size.
		byte[] inputBuffer = new byte[8192];
		try {
			input = new BufferedInputStream(afd.createInputStream());
			output = new BufferedOutputStream(new FileOutputStream(file));

			int chunkLength;
			// read returns -1 at end of stream, and only the bytes actually read in each chunk are
			// written.
			while ((chunkLength = input.read(inputBuffer)) != -1) {
				output.write(inputBuffer, 0, chunkLength);
			}
		} catch (IOException e) {
			e.printStackTrace();
			// Rethrown so that prepareWallpaperUri deletes the partial file and shows the failure
			// toast.
			throw e;
		} finally {
			// Closing the BufferedOutputStream flushes its last buffered bytes, so the file is
			// complete only after this block.
			try {
				if (input != null) {
					input.close();
				}
				if (output != null) {
					output.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
		}
	}

	// Adapter for the thumbnail grid
	public final class PhotoAdapter extends RecyclerView.Adapter {

		private final LayoutInflater inflater;
		private Context context;
		private CaptionLoader imageLoader = null;

		int photoArrayId = R.array.Gallery99600_photo_index_files;

		Resources resources = getResources();
		/**
		 * Read once when the adapter is created; its length is the item count, and each position
		 * also indexes the full-size array in getPhotoPath.
		 */
		String[] photoFiles = resources.getStringArray(photoArrayId);

		public PhotoAdapter(Context context) {
			super();
			this.context = context;
			inflater = LayoutInflater.from(context);
			// The loader held here serves every onBindViewHolder call.
			imageLoader = CaptionLoader.getInstance(context);
		}

		public final class ThumbnailHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {

			ImageView thumbnail = null;

			public ThumbnailHolder(final View convertView) {
				super(convertView);
				convertView.setOnClickListener(this);
				// The listener is attached only when at least one menu action is enabled, so
				// otherwise a long press shows no menu.
				if (wallpaperSupported || shareSupported) {
					convertView.setOnCreateContextMenuListener(this);
				}
				thumbnail = convertView.findViewById(R.id.thumbnail);
				if (thumbnail != null) {
					// Square cells sized by onCreate, so the thumbnails fill the grid columns.
					thumbnail.setLayoutParams(new LinearLayout.LayoutParams(cellSize, cellSize));
				}
			}

			@Override
			public final void onClick(View v) {
				// Remove all Activities between this one and the root
				// activity.

				int imageId = getAdapterPosition();
				try {
					// The detail activity is looked up by name; if the class cannot be found, the
					// tap does nothing.
					Class<?> c = Class.forName("com.mivorio.dev629509.app653690.Gallery99600_Content");
					Intent indexIntent = new Intent(Gallery99600.this, c);
					indexIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// The detail activity receives the tapped position under "index_position";
					// CLEAR_TOP reuses an existing instance instead of stacking a new one.
					indexIntent.putExtra("index_position", imageId);
					ActivityStarter.start(Gallery99600.this, indexIntent);
				} catch (ClassNotFoundException e) {
				}
			}

			@Override
			public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
				// The adapter position becomes the menu item id, and the group ids 1 and 3 choose
				// the action in onContextItemSelected.
				int imageId = getAdapterPosition();
				menu.setHeaderTitle(R.string.photo_context_menu_title);
				if (wallpaperSupported) {
					menu.add(1, imageId, 0, R.string.photo_context_menu_wallpaper);
				}
				if (shareSupported) {
					menu.add(3, imageId, 0, R.string.photo_context_menu_share);
				}
			}
		}

		// Create new views (invoked by the layout manager)
		@Override
		public final ThumbnailHolder onCreateViewHolder(ViewGroup parent, int viewType) {

			// create a new view
			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
			return new ThumbnailHolder(v);
		}

		// Replace the contents of a view (invoked by the layout manager)
		@Override
		public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			// - get element from your dataset at this position
			// - replace the contents of the view with that element

			/*-
			 * Use the image loader to load the thumbnail
			 */
			ThumbnailHolder thumbnailHolder = (ThumbnailHolder) holder;
			if (thumbnailHolder != null && thumbnailHolder.thumbnail != null) {
				// The thumbnail file name comes from the same asset folder as the full-size
				// photos, indexed by position.
				String imageFileName = "Gallery99600/gallery_653690_629509_99600/" + photoFiles[position];
				ThumbnailTarget target = new ThumbnailTarget(thumbnailHolder.thumbnail, imageFileName);
				// The tag holds the file this view is waiting for; when loadDrawable returns a
				// drawable at once, it is shown and the tag cleared, and otherwise display is left
				// to the target.
				thumbnailHolder.thumbnail.setTag(imageFileName);
				BitmapDrawable bmpDrawable = imageLoader.loadDrawable(imageFileName, target);

				if (bmpDrawable != null) {
					thumbnailHolder.thumbnail.setImageDrawable(bmpDrawable);
					thumbnailHolder.thumbnail.setTag(null);
				}
			}
		}

		// Return the size of your dataset (invoked by the layout manager)
		@Override
		public final int getItemCount() {

			// One cell per entry in the thumbnail array, including entries whose full-size name is
			// empty.
			return photoFiles.length;
		}

	}

	/*-
	 * Wallpaper broadcast receiver
	 */
	private final class WallpaperReceiver extends BroadcastReceiver {
		@Override
		public final void onReceive(Context context, Intent intent) {
			// Wallpaper changes made outside this activity arrive with the flag false and show no
			// toast.
			if (wallpaperPending) {
					Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
	}

}
