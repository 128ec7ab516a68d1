/*
 * Shows a gallery's photos in a swipeable pager and lets the user toggle captions, share the
 * current photo or set it as wallpaper. The pager adapter builds one fragment per entry of the
 * photo file array from three parallel resource arrays, and keeps weak references so caption
 * changes can reach pages that already exist. The captionsVisible flag is read whenever a page is
 * scrolled, selected or built, and is saved and restored under "CaptionState". Setting a wallpaper
 * first checks the external storage write permission, then either streams the asset into
 * WallpaperManager or copies it to a Pictures subfolder, registers it with the media store and
 * offers an ATTACH_DATA chooser. A receiver registered in onCreate and removed in onDestroy shows
 * a success toast only while a wallpaper set from here is pending.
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

public class Gallery99493_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {
    /**
     * Static and shared by every instance; here it is read only by isParentReachable.
     */
    private static MivorioActivity.ThemeHelper helper = new MivorioActivity.ThemeHelper();

    PhotoViewPager viewPager;
	PhotoPagerAdapter pagerAdapter;
	
	int currentPage = -1;
	
	/**
	 * When true, onCreate jumps the pager to the page given by the "index_position" intent extra.
	 */
	private boolean scrollToIntentIndex = true;
	/**
	 * Evaluated once per instance; it gates the options menu item, the context menu entry and the
	 * body of applyWallpaper.
	 */
	private boolean wallpaperSupported = !WallpaperSupport.isDisabled();
	private boolean shareEnabled = true;
	private boolean captionsDefault = true;
	
	/**
	 * Final, so the same instance is registered in onCreate and unregistered in onDestroy.
	 */
	private final BroadcastReceiver wallpaperChangedReceiver = new WallpaperChangeReceiver();

    /**
     * Set to 2 by setAsWallpaper and passed to the permission request from the rationale dialog;
     * the result is matched by case 2 in onRequestPermissionsResult.
     */
    private int permissionRequestCode;
    private PendingTask pendingRequest = null;
	/**
	 * Set just before WallpaperManager.setStream and cleared on failure or by the receiver, so the
	 * success toast appears only for a wallpaper change started here.
	 */
	private boolean wallpaperPending = false;
	private boolean captionsVisible = captionsDefault;
	private CaptionLoader captionLoader = null;
	// Returns whether the parent activity is reachable
    @Override
    protected boolean isParentReachable() {
        return helper.isThemeActive(this, "material");
    }

    @Override
	protected boolean isToolbarEnabled() { return true; }

	@Override
	protected boolean isDetailActivity() { return true; }

	@Override
	protected boolean getHandleCustomWindowColor() { return false; }
	
	@Override
	public String[] getParentClassNamesArray() {
		// Return an array of classes for all possible parent activity types
		return this.getResources().getStringArray(R.array.activity_000_classes);
	}
	
	@Override
	protected String getActivityTypeForAnalytics() { return "Photo"; }
	
	@Override
	protected void setContentView() { this.setContentView(R.layout.photo_main); }

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setToolbarTitle(R.string.Gallery99493_activity_title);
		
		if (savedInstanceState != null)
		{
			// A missing key falls back to true, so captions show by default after recreation.
			captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
		}
		else
		{
			captionsVisible = captionsDefault;
		}
		
		// One loader instance is handed to every fragment that getItem creates.
		captionLoader = CaptionLoader.getInstance(this);
		
		IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// Must stay paired with unregisterReceiver in onDestroy; unregistering a receiver that was
		// never registered throws IllegalArgumentException.
		this.registerReceiver(wallpaperChangedReceiver, filter);
		
		pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
		
		this.viewPager = findViewById(R.id.pager);

		// Converts 20 dp to pixels for the gap between pages; for example, at density 2.0 this
		// gives 40 px.
		int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
		viewPager.setPageMargin(margin);
		
		// The adapter is set before setCurrentItem below, because jumping to a page needs the
		// adapter's count.
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(this);
		
		if (scrollToIntentIndex)
		{
	        Intent intent = getIntent();
	        Bundle extras = intent.getExtras();
	        int intentIndex = -1;
	        
		    if (extras != null)
		    {
		    	// The default of -1 means no jump, so the pager stays on page 0.
		    	intentIndex = extras.getInt("index_position", -1);
		    }
	        // Passing false jumps without the scroll animation.
	        if (intentIndex != -1) viewPager.setCurrentItem(intentIndex, false);
		}

		//bottom banner ad
		LinearLayout adLayout = findViewById(R.id.contentAdLayout);
		AdLoader.load(this,adLayout,AdSettings.Placement.CONTENT);
	}
	
	@Override
	public void onDestroy()
	{
	    super.onDestroy();
	    this.unregisterReceiver(wallpaperChangedReceiver);
	}

	/**
	 * Returns null when sharing is off or the index has no file. Otherwise it wraps an ACTION_SEND
	 * intent in a chooser; the stream URI is the provider authority followed by the asset path
	 * from getPhotoPath.
	 */
	private Intent createShareIntent(int index)
	{
		Intent intent = null;
		
		if (shareEnabled)
		{
			if (shareEnabled)
			{
				intent = new Intent(Intent.ACTION_SEND);
				intent.setType("image/jpeg");
				String path = getPhotoPath(index);
				// An empty path from getPhotoPath means this index has no file, so no intent is
				// built.
				if (path != "")
				{
					intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev629509.app653690." + "provider.FileAssetProvider" + "/" + path));
				}
				else
				{
					intent = null;
				}
			}
			
			if (intent != null)
			{
				intent = Intent.createChooser(intent, getString(R.string.share_using));
			}
		}

		return intent;
	}

	/**
	 * Maps a page index to an asset-relative path, or returns "" for an out-of-range index or a
	 * blank entry. For example, with files {"a.jpg","","c.jpg"}, page 2 gives the gallery folder
	 * plus "/c.jpg", while page 1 and page 3 give "".
	 */
	private String getPhotoPath(int page)
	{
		String path = "";
		
		Resources resources = getResources();
		String[] file_names = resources.getStringArray(R.array.Gallery99493_photo_files);
		
		if (page >= 0 && page < file_names.length && !file_names[page].isEmpty())
		{
			path = "Gallery99493/gallery_653690_629509_99493/" + file_names[page];
		}
		
		return path;
	}
	
	private void updateFragment(int index, boolean visible, boolean animate)
	{
  		// The bounds check lets callers pass index + 1 at the last page without effect.
  		if (index >= 0 && index < pagerAdapter.getCount())
  		{
  			// instantiateItem returns the existing fragment or creates one, and the adapter
  			// override records it in fragmentRefs.
  			PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(viewPager, index);
  			if (fragment != null) fragment.setCaptionVisible(visible, animate);
  		}
	}

	@Override
	public final void onPageScrolled(int index, float positionOffset, int positionOffsetPixels)
	{
		// While a drag is in progress, both the page at index and the one to its right can be on
		// screen, so both get the current caption state without animation.
		updateFragment(index, captionsVisible, false);
		updateFragment(index + 1, captionsVisible, false);
	}

	@Override
	public final void onPageScrollStateChanged(int index) {}

	@Override
	public final void onPageSelected(int index)
	{
		viewPager.currentPageView = null;
		updateFragment(index, captionsVisible, false);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
	    // Inflate the options menu
	    getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);

		if (menu != null)
		{
			// The captions toggle is removed when captionsDefault is false, and the wallpaper item
			// is removed when wallpaper is unsupported.
			if (!captionsDefault) menu.removeItem(R.id.captions);		
			if (!wallpaperSupported) menu.removeItem(R.id.set_as_wallpaper);
		}

		if (shareEnabled)
		{
			// The share item is added in code, not inflated, and is always shown as a toolbar
			// action with an icon.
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
			case R.id.share:
				// Shares the page currently shown in the pager.
				startActivity(createShareIntent(viewPager.getCurrentItem()));
				return true;
			case R.id.captions:
				// Toggles the flag; only the visible page animates, and the other live pages
				// switch instantly in the loop below.
				captionsVisible = !captionsVisible;
				int currentIndex = viewPager.getCurrentItem();
				
	  			updateFragment(currentIndex, captionsVisible, true);

  				// Update other initialised fragments
  				
  				for (int i = 0; i < pagerAdapter.getCount(); i++)
  				{
  					// Positions removed by destroyItem or collected by the garbage collector yield
  					// null and are skipped. Pages built later pick up the flag in getItem.
  					WeakReference<Fragment> ref = pagerAdapter.fragmentRefs.get(i);
  					PhotoViewerFragment fragment = ref != null ? (PhotoViewerFragment)ref.get() : null;
  					
  					if (i != currentIndex && fragment != null)
  					{
  						fragment.setCaptionVisible(captionsVisible, false);
  					}
  				}
	  			return true;
			case R.id.set_as_wallpaper:
				setAsWallpaper();
				return true;
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}

	/**
	 * If the permission is already granted, the current page is applied at once. If the user
	 * denied it before and a rationale is due, a dialog asks first; OK requests the permission and
	 * Cancel does nothing. Otherwise the permission is requested directly. Either request returns
	 * through onRequestPermissionsResult with code 2.
	 */
	private void setAsWallpaper()
	{
		permissionRequestCode = 2;

		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
		{
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
			{
				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
				{
					@Override
					public final void onClick(DialogInterface dialog, int which)
					{
						switch (which)
						{
							case DialogInterface.BUTTON_POSITIVE:
								ActivityCompat.requestPermissions(Gallery99493_Content.this,
										new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
										permissionRequestCode);
								break;
							default:
						}
					}
				};
				
				String message = getString(R.string.file_save_permission_request);
				new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
			}
			else
			{
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
			}
		}
		else
		{
			applyWallpaper(viewPager.getCurrentItem());
		}
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
	    switch (requestCode)
	    {
	        case 2:
	        {
	            // An empty result array, as when the request is interrupted, is treated like a
	            // denial. The page used is whichever one is current when the result arrives.
	            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
	            {
	                applyWallpaper(this.viewPager.getCurrentItem());
	            }

	            return;
	        }
	        default:
	            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	    }
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);

		menu.setHeaderTitle(R.string.photo_context_menu_title);

		if (wallpaperSupported)
		{
			// Every context item has id 0, so the group id tells them apart: 1 is wallpaper and 3
			// is share. onContextItemSelected switches on the group id.
			menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
		}
		
		if (shareEnabled)
		{
			menu.add(3, 0, 0, R.string.photo_context_menu_share);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		boolean result = false;
		int index = viewPager.getCurrentItem();
		
		// Group 2 is consumed without any action. Unknown groups, and an index of -1, go to the
		// superclass.
		if (index != -1)
		{
			switch (item.getGroupId())
			{
				case 1:
					if (wallpaperSupported)
					{
						setAsWallpaper();
					}
					result = true;
					break;
				case 2:
					result = true;
					break;
				case 3:
					if (shareEnabled)
					{
						Intent intent = createShareIntent(index);
						if (intent != null)
						{
							startActivity(intent);
						}
					}
					result = true;
					break;
				default:
					return super.onContextItemSelected(item);
			}
		}
		else
		{
			result = super.onContextItemSelected(item);
		}
		
		return result;
	}
  	
  	/**
  	 * Sets the photo as wallpaper. Below API 9 (unless the chooser is preferred) the
  	 * image stream is handed to WallpaperManager directly; otherwise the image is
  	 * copied to the Pictures folder, registered with the media store and offered
  	 * through an ATTACH_DATA chooser.
  	 * 
  	 * @param index position of the photo in the gallery
  	 */
  	@SuppressWarnings("deprecation")
    private void applyWallpaper(int index)
  	{
  		Uri photoUri = null;

  		if (wallpaperSupported)
  		{
  			// Direct path: the asset stream is handed straight to WallpaperManager.
  			// wallpaperPending is set before setStream so the resulting change broadcast triggers
  			// the success toast.
  			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.isChooserPreferred())
  			{
  				String path = getPhotoPath(index);

  				if (path != "")
  				{
  					try (InputStream is = getResources().getAssets().open(path))
  					{
  						wallpaperPending = true;
  						WallpaperManager wm = WallpaperManager.getInstance(this);
  						wm.setStream(is);
  					}
  					catch (IOException e)
  					{
  						// On failure the pending flag is cleared so a later, unrelated wallpaper
  						// change does not show a success toast.
  						wallpaperPending = false;
  						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
  					}
  				}
  			}
  			else if (wallpaperSupported)
  			{
  				String path = getPhotoPath(index);
  				if (path != "")
  				{
  					Uri fileUri = copyPhotoToPictures(index, wallpaperSupported);
  					File file = new File(fileUri.getPath());
  					String filePath = file.getAbsolutePath();

  					ContentResolver resolver = getContentResolver();
  					// Looks up an existing media store row whose DATA column equals the copied
  					// file's path. If found, its _ID builds a content URI, for example id 42 gives
  					// EXTERNAL_CONTENT_URI/42.
  					Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
  							new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ",
  							new String[]{filePath}, null);
  					if (cursor != null && cursor.moveToFirst()) {
  						int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
  						photoUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
  					} else if (file.exists()) {
  						ContentValues values = new ContentValues();
  						values.put(MediaStore.Images.Media.DATA, filePath);
  						photoUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
  					}
  					if (cursor != null) cursor.close();

  					if (photoUri != null)
  					{
  						Intent wallpaperIntent = new Intent(Intent.ACTION_ATTACH_DATA);
  						wallpaperIntent.setDataAndType(photoUri, "image/*");
  						wallpaperIntent.putExtra("mimeType", "image/*");
  						Intent chooser = Intent.createChooser(wallpaperIntent, getString(R.string.set_as_chooser_title));
  						// Starts the chooser in a new task.
  						chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
  						try
  						{
  							startActivity(chooser);
  						}
  						catch (ActivityNotFoundException exception)
  						{
  							// Used when no activity handles ATTACH_DATA: the helper's picker if it
  							// has one, or else a direct setStream of the asset as in the branch
  							// above.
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
  										try (InputStream is = getResources().getAssets().open(path))
  										{
  											wallpaperPending = true;
  											WallpaperManager wm = WallpaperManager.getInstance(this);
  											wm.setStream(is);
  										}
  										catch (IOException e)
  										{
  											wallpaperPending = false;
  											Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
  										}
  									}
  								}
  								catch (NullPointerException ignored) { }
  							}
  						}
  					}
  				}
  			}
  		}
  	}
  	
  	private Uri copyPhotoToPictures(int index, boolean applyWallpaper)
  	{
  		File photoFile = null;
    	String path = getPhotoPath(index);
    			
		if (path != "")
		{
			Uri assetUri = Uri.parse(path);
			
			if (assetUri != null)
			{
				String lastSegment = assetUri.getLastPathSegment();
				// The extension includes the dot, for example ".png".
				String extension = lastSegment.substring(lastSegment.lastIndexOf("."));

				String prefix;
				
				if (applyWallpaper)
				{
					prefix = "wallpaper";
					if (lastSegment == null || "".equals(lastSegment))
					{
						lastSegment = prefix;
						extension = ".jpg";
					}
					else
					{
						extension = lastSegment.substring(lastSegment.lastIndexOf("."));
						lastSegment = prefix;
					}
				}
				else
				{
					prefix = "image";
					if (lastSegment == null || "".equals(lastSegment))
					{
						lastSegment = prefix;
						extension = ".jpg";
					}
				}
				
				File file;
				// Before FROYO the folder path is assembled by hand from the external storage
				// root.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO)
				{
					file = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Wallpaper hd 2017");
				}
				else
				{
					file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Wallpaper hd 2017");
				}
				// Creates any missing parent folders.
				if (!file.exists())
				{
					file.mkdirs();
				}
				
				String basePath = file.getAbsolutePath();
				if (basePath != null)
				{
					basePath = buildUniqueFileUri(basePath, lastSegment, extension);
				}

				Uri fileUri = null;
				if (basePath != null)
				{
					fileUri = Uri.parse(basePath);
					if (fileUri != null)
					{
						photoFile = new File(fileUri.getPath());
					}
				}
	
				if (photoFile != null)
				{
					try
					{
						// AssetManager.openFd works only for assets stored uncompressed in the
						// package; otherwise it throws IOException, which is handled below.
						AssetFileDescriptor fd = getResources().getAssets().openFd(path);
						copyAssetToFile(fd, photoFile);
						// Asks the media scanner to index the new file so it appears in gallery
						// apps.
						sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri));
					}
					catch (IOException e)
					{
						e.printStackTrace();
						// Removes the partly written file and shows a failure toast; the URI is
						// still returned to the caller.
						photoFile.delete();
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
				
				return fileUri;
			}
		}
		
		return null;
  	}
  	
  	private static String buildUniqueFileUri(String destinationDirectory, String baseName, String extension)
  	{
  		// Build a file path for a unique file name against the intended destination directory
  		// appending a sequential number before the file extension if required

  		int num = 0;
  		String fileName = baseName + extension;
  		File file = new File(destinationDirectory, fileName);
  		
  		while (file.exists())
  		{
			num++;
			fileName = baseName + String.valueOf(num) + extension;
			file = new File(destinationDirectory, fileName);
  		}
  		
  		return "file://" + destinationDirectory + File.separator + fileName;
  	}
  	
  	private static void copyAssetToFile(AssetFileDescriptor file, File intoFile) throws IOException
  	{
  		InputStream inStream = null;
  		OutputStream outStream = null;
        try
        {
        	// Copies in 8 KB chunks until read returns -1; closing the buffered output stream in
        	// finally flushes the last chunk.
        	byte[] buf = new byte[8192];
            inStream = new BufferedInputStream(file.createInputStream());
            outStream = new BufferedOutputStream(new FileOutputStream(intoFile));
    
            int len;
    		while ((len = inStream.read(buf)) != -1)
    		{
    			outStream.write(buf, 0, len);
    		}
    		
        }
        catch (IOException e)
        {
        	e.printStackTrace();
        	// The error is rethrown so copyPhotoToPictures can delete the file and show a toast.
        	throw e;
        }
        finally
        {
        	try
        	{
        		if (inStream != null) inStream.close();
        		if (outStream != null) outStream.close();
        	}
        	catch (IOException e)
        	{
        		e.printStackTrace();
        		throw e;
        	}
        }
  	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		super.onSaveInstanceState(savedInstanceState);
	
		if (savedInstanceState != null)
		{
			// Saves the caption flag; onCreate and onRestoreInstanceState read it back.
			savedInstanceState.putBoolean("CaptionState", captionsVisible);
		}
	}

    @Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
    	if (savedInstanceState != null)
    	{
    		// Reads the flag before the superclass restores the rest of the state, defaulting to
    		// true if the key is absent.
    		captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
    	}

        super.onRestoreInstanceState(savedInstanceState);
    }

	@Override
    protected void onStart(){
        super.onStart();
    }

	@Override
    protected void onStop()
    {
        super.onStop();
    }

	@Override
	protected void onPause() {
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
	
    /**
     * Any wallpaper-changed broadcast that arrives while a change is pending counts as success,
     * then clears the flag.
     */
    private final class WallpaperChangeReceiver extends BroadcastReceiver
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
	
	/**
	 * The page count is re-read from the photo file array on every call. The title and caption
	 * arrays must be at least as long as that array, or getItem goes out of bounds.
	 */
	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter
	{
		/**
		 * Maps each position to the last fragment instantiated there. The references are weak, so
		 * the map does not keep destroyed fragments alive.
		 */
		Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<>();
		
		public PhotoPagerAdapter(FragmentManager fm)
    	{
			super(fm);
    	}
    	
		@Override
		public final int getCount()
		{
	    	Resources res = getResources();
	    	return res.getStringArray(R.array.Gallery99493_photo_files).length;
		}

	    @Override
		public final Fragment getItem(int position)
	    {
	    	PhotoViewerFragment fragment = null;
	    	Resources res = getResources();
	    	
	    	if (res != null)
	    	{
		    	String[] photoFiles = res.getStringArray(R.array.Gallery99493_photo_files);
		    	String[] titles = res.getStringArray(R.array.Gallery99493_photo_titles);
		    	String[] captions = res.getStringArray(R.array.Gallery99493_photo_captions);
		    	
		    	if (photoFiles != null && titles != null && captions != null)
		    	{
	    			// Each new fragment takes the caption flag as it stands when the page is
	    			// built, so pages rebuilt after a toggle match the current state.
	    			fragment = PhotoViewerFragment.newInstance("Gallery99493/gallery_653690_629509_99493/" + photoFiles[position], titles[position], captions[position], captionsVisible, captionLoader);
		    	}
	    	}
	  		
	  		return fragment;
	    }

		@Override
		public final void destroyItem(ViewGroup container, int position, Object object)
		{
			super.destroyItem(container, position, object);
	
			WeakReference<Fragment> ref =  fragmentRefs.get(position);
			// Clearing the reference makes the caption loop in onOptionsItemSelected skip this
			// position.
			if (ref != null) ref.clear();
		}
	   
	    @Override
	    public final Object instantiateItem(ViewGroup container, int position)
	    {
	    	Object obj = super.instantiateItem(container, position);
	    	PhotoViewerFragment fragment = (PhotoViewerFragment) obj;
	    	
	        if (fragment != null)
	        {
		    	WeakReference<Fragment> ref =  fragmentRefs.get(position);
		    	// Clears any older reference before storing the new fragment, leaving one live
		    	// entry per position.
		    	if (ref != null) ref.clear();
	        	
	            fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
	        }
	        
	        return fragment;
	    }
	}
}
