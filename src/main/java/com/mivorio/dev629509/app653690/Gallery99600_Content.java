/*
 * Shows a swipeable gallery of photos bundled as app assets, one viewer fragment per page, with
 * actions to toggle captions, share the current photo and set it as wallpaper. The photo list
 * comes from a string-array resource, and the pager adapter builds each fragment from the parallel
 * file, title and caption arrays. The adapter also keeps weak references to the live fragments so
 * that caption changes can reach them. Caption visibility lives in one activity field, which is
 * saved and restored across recreation and pushed to fragments on scroll, page selection and
 * toggle. Setting a wallpaper checks storage write permission, copies the asset into the public
 * pictures folder, resolves it to a media-store uri and offers it through a system chooser, with
 * the wallpaper manager as fallback. A receiver registered in onCreate shows a success message
 * when a wallpaper this screen set takes effect.
 */
package com.mivorio.dev629509.app653690;

import android.Manifest;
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
import android.widget.LinearLayout;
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

public class Gallery99600_Content extends MivorioActivity implements
		ViewPager.OnPageChangeListener {

	/**
	 * Static and shared by all instances; it is used only to check which theme is active.
	 */
	private static MivorioActivity.ThemeHelper themeHelper = new MivorioActivity.ThemeHelper();
	PhotoPagerAdapter pagerAdapter;
	PhotoViewPager pager;
	private int storagePermissionRequestCode;

	int selectedIndex = -1;

	// ===== Preference values ===================================================
	
	
	private boolean useIntentIndex = true;
	/**
	 * These flags are fixed when the activity is built and decide which menu items exist and
	 * whether the share and wallpaper actions run.
	 */
	private boolean wallpaperEnabled = !WallpaperSupport.isDisabled();
	private boolean shareEnabled = true;
	/**
	 * Gives the starting caption state when there is no saved state. When false, the captions
	 * toggle is also removed from the options menu.
	 */
	private boolean captionsByDefault = true;
	
	/**
	 * One instance is kept so the object registered in onCreate is the same one unregistered in
	 * onDestroy.
	 */
	private final BroadcastReceiver wallpaperReceiver = new WallpaperChangedReceiver();


	@Override
	protected boolean isParentReachable() {
		// Up navigation to a parent is offered only while the "material" theme is active.
		return themeHelper.isThemeActive(this, "material");
	}


	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}


	@Override
	protected boolean isDetailActivity() {
		return true;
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
		return "Photo";
	}
	
	

	// ===========================================================================
	// Handling of the Activity life cycle.
	// ===========================================================================

	@Override
	protected void setContentView() {

		// The layout must provide the pager and contentAdLayout ids that onCreate looks up.
		setContentView(R.layout.photo_main);

	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setToolbarTitle(R.string.Gallery99600_activity_title);
		// Saved state takes priority over the default, so a rotation keeps the user's choice. A
		// bundle without the key yields true.
		if (savedInstanceState != null) {
			captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
		} else {
			captionsVisible = captionsByDefault;
		}

		// The loader must exist before the adapter creates any page, because getItem hands it to
		// every fragment.
		captionLoader = CaptionLoader.getInstance(this);

		// Paired with the unregisterReceiver call in onDestroy.
		final IntentFilter wallpaperFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		registerReceiver(wallpaperReceiver, wallpaperFilter);

		pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());

		pager = findViewById(R.id.pager);
		// Converts 20 dp to pixels for the current density. For example, at density 2.0 the gap
		// between pages is 40 px.
		pager.setPageMargin((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics()));
		pager.setAdapter(pagerAdapter);
		pager.setOnPageChangeListener(this);

		if (useIntentIndex){

			// -1 means no index was passed. An extra of 3 opens on the fourth photo, without the
			// swipe animation because of the false argument.
			int selectedPos = -1;
			Bundle extras = this.getIntent().getExtras();
			if (extras != null) {
			    selectedPos = extras.getInt("index_position", -1);
			}
			
			if (selectedPos != -1) {
				pager.setCurrentItem(selectedPos, false);			
			}
		}

		// Ad loader initialization
		LinearLayout adsLayout = findViewById(R.id.contentAdLayout);
		// Fills contentAdLayout with an ad for the content placement.
		AdLoader.load(this, adsLayout, AdSettings.Placement.CONTENT);
	}

	@Override
	public void onDestroy() {

		super.onDestroy();

		// Without this the activity would leak the receiver it registered in onCreate.
		unregisterReceiver(wallpaperReceiver);

	}

	/**
	 * Wraps an ACTION_SEND intent in a chooser, pointing EXTRA_STREAM at the app's file asset
	 * provider with the asset path appended. Returns null when sharing is off or the position has
	 * no asset.
	 */
	private Intent createShareIntent(int position) {
		Intent sendIntent = null;

		if (shareEnabled) {

			sendIntent = new Intent(Intent.ACTION_SEND);
			sendIntent.setType("image/jpeg");

			String filePath = getPhotoAssetPath(position);
			if (filePath != "") {
				sendIntent.putExtra(Intent.EXTRA_STREAM,
						Uri.parse("content://com.mivorio.dev629509.app653690.provider.FileAssetProvider/"+filePath));
			}
			else {
				sendIntent = null;
			}

		}

		return sendIntent == null ? null : Intent.createChooser(sendIntent,
				getString(R.string.share_using));
	}

	/**
	 * Maps a pager position to the asset path by reading the photo file array and prefixing the
	 * gallery folder. A position outside the array returns an empty string, which callers test
	 * before opening anything.
	 */
	private String getPhotoAssetPath(int position) {

		String photo_file_name = "";
		String[] photoFiles = getResources().getStringArray(R.array.Gallery99600_photo_files);
		if (position >= 0 && position < photoFiles.length) {
			photo_file_name = photoFiles[position];
		}
		// The folder prefix is added only to a real name, so an out-of-range position still comes
		// back empty.
		if (!photo_file_name.isEmpty()) {
			photo_file_name = "Gallery99600/gallery_653690_629509_99600/" + photo_file_name;
		}

		return photo_file_name;
	}

	// ===========================================================================
	// Handling of the view pager events.
	// ===========================================================================

	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter
	{
		/**
		 * Maps each position to the fragment last instantiated there. Destroyed positions keep
		 * their entry with a cleared reference, so readers must check ref.get() for null.
		 */
		Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();
		
		public PhotoPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public final int getCount() {

			// Reads the same array as getPhotoAssetPath, so pager positions and asset indexes
			// always agree.
			String[] photoFiles = getResources().getStringArray(R.array.Gallery99600_photo_files);
			return photoFiles.length;
		}

		/**
		 * The title and caption arrays are indexed with the same position as the file array, so
		 * each must have at least as many entries or this throws. The current captionsVisible is
		 * passed so that newly built pages match the visible ones.
		 */
		@Override
		public final Fragment getItem(int position) {

			PhotoViewerFragment photo_fragment = null;
			Resources resources = getResources();

			if (resources != null)
			{
				String[] photoAssets = resources.getStringArray(R.array.Gallery99600_photo_files);
				String[] photoTitles = resources.getStringArray(R.array.Gallery99600_photo_titles);
				String[] photoCaptions = resources.getStringArray(R.array.Gallery99600_photo_captions);

				if (photoAssets != null && photoTitles != null && photoCaptions != null) {
					photo_fragment = PhotoViewerFragment.newInstance("Gallery99600/gallery_653690_629509_99600/" + photoAssets[position], photoTitles[position], photoCaptions[position], captionsVisible, captionLoader);
				}
			}
			
			return photo_fragment;

		}
		
		/**
		 * The base class removes the fragment first, then the weak reference is cleared so
		 * toggleCaptions skips this position.
		 */
		@Override
		public final void destroyItem(ViewGroup container, int position, Object object)
		{
			super.destroyItem(container, position, object);
			WeakReference<Fragment> ref = fragmentRefs.get(position);
			if (ref != null) {
				ref.clear();
			}
		}

		/**
		 * The base class returns the fragment it already holds for the position or builds one
		 * through getItem. The cast assumes every page is a PhotoViewerFragment. Any older
		 * reference is cleared and replaced, so the map tracks the newest fragment.
		 */
		@Override
		public final Object instantiateItem(ViewGroup container, int position)
		{
			Object obj = super.instantiateItem(container, position);
			if (obj != null) {
				PhotoViewerFragment fragment = (PhotoViewerFragment)obj;
				WeakReference<Fragment> old = fragmentRefs.get(position);
				if (old != null) {
					old.clear();
				}
				fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
			}
			
			return obj;
		}

	}

	/**
	 * During a swipe the pages at position and position + 1 are both on screen, so both get the
	 * current caption state. This callback fires many times per swipe, so no animation is used.
	 */
	@Override
	public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{
		refreshFragment(position, captionsVisible, false);
		refreshFragment(position + 1, captionsVisible, false);
	}
	
	/**
	 * Out-of-range pages are skipped. For example, on the last page position + 1 equals the count
	 * and does nothing. The fragment is fetched through instantiateItem, which reuses the one held
	 * for that page.
	 */
	private void refreshFragment(int newPage, boolean showCaptions, boolean animate)
	{
		if ((newPage >= 0) && (newPage < pagerAdapter.getCount()))
		{
			PhotoViewerFragment fragment = (PhotoViewerFragment)pagerAdapter.instantiateItem(pager, newPage);
			if (fragment != null) {
				fragment.setCaptionVisible(showCaptions, animate);
			}
		}
	}

	
	@Override
	public final void onPageSelected(int position)
	{
		// Drops the pager's cached page view on every selection before the new page is refreshed.
		pager.currentPageView = null;
		refreshFragment(position, captionsVisible, false);
	}
	
	@Override
	public final void onPageScrollStateChanged(int state) {}
	
	// ===========================================================================
	// Handling of the options menu.
	// ===========================================================================

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.photo_viewer_options_menu, menu);
		
		if (menu != null) {
			
			// With captions off by default, the toggle item is removed, so captions cannot be
			// turned on from this menu.
			if (captionsByDefault == false) {
				menu.removeItem(R.id.captions);
			}

			if (wallpaperEnabled == false) {
				menu.removeItem(R.id.set_as_wallpaper);
			}
		}

		// Share is added in code rather than in the menu resource, and it is always shown as an
		// action with the share icon.
		if (shareEnabled) {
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

		switch (item.getItemId()) {
		case R.id.share:
			// Shares whichever page is showing when the item is tapped.
			startActivity(createShareIntent(pager.getCurrentItem()));
			break;

		case R.id.captions:
			toggleCaptions();
			break;

		case R.id.set_as_wallpaper:
			setAsWallpaper();
			break;

		default:
			return super.onOptionsItemSelected(item);
		}

		return true;
	}

	/**
	 * Flips the shared flag, animates the change on the current page, then applies it without
	 * animation to every other page still held. Pages built later read the new flag in getItem.
	 */
	private void toggleCaptions() {
		captionsVisible = !captionsVisible;

		int currentItemIndex = pager.getCurrentItem();

		refreshFragment(currentItemIndex, captionsVisible, true);

		// Positions never instantiated have no map entry, and destroyed ones return null, so both
		// are skipped.
		for (int i = 0; i < pagerAdapter.getCount(); ++i)
		{
			Fragment fragment = null;
			WeakReference<Fragment> ref = pagerAdapter.fragmentRefs.get(i);
			if (ref != null) {
				fragment = ref.get();
			}
			
			if (i != currentItemIndex && fragment != null) {
				((PhotoViewerFragment)fragment).setCaptionVisible(captionsVisible, false);
			}
		}

	}

	/**
	 * Has three paths. If permission is already granted, the wallpaper is applied at once. If the
	 * user declined before, a rationale dialog comes first and OK sends the request. Otherwise the
	 * request is sent directly. Both request paths use code 2, and the answer arrives in
	 * onRequestPermissionsResult.
	 */
	private void setAsWallpaper() {
		storagePermissionRequestCode= 2;
		if (ContextCompat.checkSelfPermission(this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED)
		{
			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE))
			{
				String permissionRationale = getString(R.string.file_save_permission_request);

				// The same listener serves both buttons. Only the positive button requests
				// permission, and cancel just closes the dialog.
				DialogInterface.OnClickListener okButtonListener = new DialogInterface.OnClickListener() {
					@Override
					public final void onClick(DialogInterface dialog, int which)
					{
						switch (which)
						{
							case DialogInterface.BUTTON_POSITIVE:
								ActivityCompat.requestPermissions(Gallery99600_Content.this,
										new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
										storagePermissionRequestCode);
								break;

							default:
								break;
						}
					}
				};

				new AlertDialog.Builder(this).setMessage(permissionRationale).setPositiveButton(android.R.string.ok, okButtonListener).setNegativeButton(android.R.string.cancel, okButtonListener).create().show();
			}
			else
				ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 2);
		}
		else
			applyWallpaperAt(pager.getCurrentItem());
	}

	/**
	 * Code 2 comes from setAsWallpaper, and any other code is passed to the base class.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
	{
		switch (requestCode)
		{
			case 2:
				// An empty grantResults array means the request was interrupted. The wallpaper is
				// taken from the page shown when the result arrives.
				if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
					applyWallpaperAt(pager.getCurrentItem());
				break;

			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
	}

	/**
	 * Every item has id 0, so the group id is what tells the actions apart: 1 for wallpaper and 3
	 * for share.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		menu.setHeaderTitle(R.string.photo_context_menu_title);

		if (wallpaperEnabled) {
			menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
		}

		if (shareEnabled) {
			menu.add(3, 0, 0, R.string.photo_context_menu_share);
		}

	}

	/**
	 * The action always targets the page showing in the pager, not the view the menu was opened
	 * on.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {

		boolean result = true;

		int position = pager.getCurrentItem();

		if (position == -1) {
			result = super.onContextItemSelected(item);
		} else {
			

				// Dispatch uses the group id because all item ids are 0.
				switch (item.getGroupId()) {
				case 1: // Wallpaper change
					if (wallpaperEnabled) {
						setAsWallpaper();
					}
					break;
				case 2:
					break;
				case 3: // Share item
					if (shareEnabled) {
						Intent shareIntent = createShareIntent(position);
						if (shareIntent != null) {
							startActivity(shareIntent);
						}
	
					}
					break;
				default:
					result = super.onContextItemSelected(item);
				}
		}
		
		return result;
	}

	/**
	 * On newer systems, or when the helper prefers a chooser, the photo is exported to a file,
	 * resolved to a media-store uri and offered through ACTION_ATTACH_DATA. If no app handles
	 * that, the code uses the helper's fallback picker or streams the asset to the wallpaper
	 * manager. Older systems without that preference go straight to the wallpaper manager.
	 */
	private void applyWallpaperAt(int position) {

		if (wallpaperEnabled) {

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD
					|| WallpaperHelper.isChooserPreferred()) {

				// Export the photo and let the system chooser set it.
				Uri uri = exportPhotoUri(position, wallpaperEnabled);
				if (uri != null) {

					// The exported uri has the file scheme, so getPath gives the absolute file
					// path.
					File file = new File(uri.getPath());
					String absFilePath = file.getAbsolutePath();

					// Look the image up in the media store, or insert it if the file exists.
					ContentResolver resolver = getContentResolver();
					// Matches rows whose DATA column equals the file path. A match with id 42
					// becomes the images content uri with "/42" appended.
					Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] {MediaStore.Images.Media._ID},
							MediaStore.Images.Media.DATA+"=? ",
							new String[] {absFilePath}, null);

					if (cursor != null && cursor.moveToFirst()) {
						int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
						uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
					}
					else if (file.exists()) {
						ContentValues values = new ContentValues();
						values.put(MediaStore.Images.Media.DATA, absFilePath);
						uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
					}
					else {
						uri = null;
					}
					if (cursor != null) {
						cursor.close();
					}

					if (uri != null) {
						Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
						intent.setDataAndType(uri, "image/*");
						// The mime type is sent both as the intent type and as a "mimeType" extra.
						intent.putExtra("mimeType", "image/*");

						Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
						// The chooser is started in a new task.
						chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						try
						{
							this.startActivity(chooser);
						}
						catch (ActivityNotFoundException exception)
						{
							if (WallpaperHelper.hasFallbackPicker())
								WallpaperHelper.openFallbackPicker(this);
							else
							{
								try
								{
									// As a fallback use the manager to set wallpaper.
									String photoFileName = getPhotoAssetPath(position);
									if ("" != photoFileName)
									{
										try (InputStream ins = getResources().getAssets().open(photoFileName))
										{
											// Set before setStream so the wallpaper-changed
											// broadcast shows the success message. It is reset on
											// failure so a later outside change shows nothing.
											wallpaperPending = true;
											WallpaperManager.getInstance(this).setStream(ins);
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
			} else {

				// Fall back to wallpaper manager.
				String photoFileName = getPhotoAssetPath(position);
				if ("" != photoFileName) {
					try (InputStream ins = getResources().getAssets().open(photoFileName)) {
						// Same pending-flag handling as the fallback inside the chooser branch.
						wallpaperPending = true;
						WallpaperManager.getInstance(this).setStream(ins);
					} catch (IOException e) {
						wallpaperPending = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			}

		}
	}

	// Copies the photo asset into the pictures folder and returns the target file uri,
	// or null if there is no asset for the position.
	private Uri exportPhotoUri(int position, boolean useForWallpaper) {
		Uri targetUri = null;
		File targetFile = null;

		String photoAssetUri = getPhotoAssetPath(position);
		if ("" != photoAssetUri) {
			
			// The asset path is parsed only to take its last segment as the file name.
			Uri uri  = Uri.parse(photoAssetUri);
			if (uri != null) {

				String segment = uri.getLastPathSegment();
				String filename = segment;
				// The extension keeps its dot. For example, "sunset.jpg" gives ".jpg".
				String fileExt = segment.substring(segment.lastIndexOf("."));

				// For wallpaper use, the base name becomes "wallpaper" and the extension is kept,
				// so "sunset.jpg" is exported as wallpaper.jpg, or as wallpaper1.jpg if that name
				// is taken.
				if (useForWallpaper)
				{
					if (segment == null || "".equals(segment))
					{
						filename = "wallpaper";
						fileExt = ".jpg";
					}
					else
					{
						filename = "wallpaper";
					}
				}
				else if (segment == null || "".equals(segment))
				{
					filename = "image";
					fileExt = ".jpg";
				}


				// Try to create exported image file.

				File dir;
				// Uses the public pictures directory API where the platform provides it, and
				// otherwise builds the same path by hand.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Wallpaper hd 2017");
				}
				else {
					dir = new File(Environment.getExternalStorageDirectory()+File.separator+"Pictures"+File.separator + "Wallpaper hd 2017");
				}

				// The folder is created on the first export.
				if (!dir.exists()) {
					dir.mkdirs();
				}

				String dirPath = dir.getAbsolutePath();

				// Generate unique filename.
				String filePath = null;
				if (dirPath != null) {
					filePath = buildUniqueFilePath(dirPath, filename, fileExt);
				}

				if (filePath != null) {
					// The path string is a file uri, and getPath strips the scheme to give the
					// real file location.
					targetUri = Uri.parse(filePath);
					if (targetUri != null) {
						targetFile = new File(targetUri.getPath());
					}
				}

				if (targetFile != null)
				{
					// Create the file.
					try
					{
						// openFd needs the asset stored uncompressed in the APK. An IOException
						// here or in the copy deletes the partial file and is reported, and
						// targetUri has already been set.
						AssetFileDescriptor afd = getResources().getAssets().openFd(photoAssetUri);
						copyAssetToFile(afd, targetFile);
						// Asks the media scanner to index the new file so gallery apps and the
						// media store can see it.
						Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, targetUri);
						sendBroadcast(mediaScanIntent);
					}
					catch (IOException ex)
					{
						ex.printStackTrace();
						targetFile.delete();
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}

			}
		}

		return targetUri;
	}

	private static String buildUniqueFilePath(String dir, String name, String ext) {
		int counter = 0;
		String filename = name + ext;
		File f = new File(dir, filename);

		while (f.exists()) {
			counter += 1;
			filename = name + counter + ext;
			f = new File(dir, filename);
		}

		return "file://" + dir + File.separator + filename;
	}

	/**
	 * Copies through an 8 KB buffer until read returns -1, and both streams are closed in finally.
	 * Any IOException is printed and rethrown so exportPhotoUri can delete the partial file.
	 */
	private static void copyAssetToFile(AssetFileDescriptor afd, File targetFile) throws IOException {
		InputStream in = null;
		OutputStream out = null;

		try {
			byte[] buf = new byte[8192];
			int lenRead;

			in = new BufferedInputStream(afd.createInputStream());
			out = new BufferedOutputStream(new FileOutputStream(targetFile));

			while ((lenRead = in.read(buf)) != -1) {
				out.write(buf, 0, lenRead);
			}

		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
		finally {
			try {
				if (in != null) {
					in.close();
				}

				if (out != null) {
					out.close();
				}

			}
			catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
		}

	}

	// ===========================================================================
	// Specific receiver for handling the wallpaper changes.
	// ===========================================================================

	private final class WallpaperChangedReceiver extends BroadcastReceiver
	{
		@Override
		public final void onReceive(Context context, Intent intent)
		{
			// Only a change this screen started shows the message, and clearing the flag makes it
			// show once.
			if (wallpaperPending)
			{
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
	}

	// ===========================================================================
	// Handling of the Android life cycle.
	// ===========================================================================

	private boolean wallpaperPending = false;
	/**
	 * Field initializers run in order, so captionsByDefault is already set here. onCreate then
	 * overwrites this value anyway.
	 */
	private boolean captionsVisible = captionsByDefault;

	/**
	 * Must match the "CaptionState" literal read in onCreate.
	 */
	private static final String SAVED_STATE_CAPTION = "CaptionState";
	
	// Caption loader handed to each photo fragment.
	private CaptionLoader captionLoader = null;

	// Handles the onSaveInstanceState callback.
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (outState != null) {
			// Saves the caption choice so onCreate and onRestoreInstanceState can read it back
			// after recreation.
			outState.putBoolean(SAVED_STATE_CAPTION, captionsVisible);
		}
	}

	// Handles the onRestoreInstanceState callback.
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {

		if (savedInstanceState != null) {

			// Runs after onCreate and reads the same key with the same default of true. It updates
			// the flag used for pages built from then on.
			captionsVisible = savedInstanceState.getBoolean(SAVED_STATE_CAPTION, true);

		}

		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * These lifecycle overrides only call the base class.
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
	public void onBackPressed() {

		super.onBackPressed();

	}

}
