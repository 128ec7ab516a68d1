/*
 * Serves image files bundled in the app's assets to other apps through a read-only content
 * provider. onCreate keeps the AssetManager, and the query and open methods share it, so they rely
 * on onCreate having run. query builds a one-row cursor with name, size when it can be read, MIME
 * type and data. The open methods hand back a descriptor mapped onto the asset named by the URI
 * path. Insert, update and delete change nothing, and getType and query report image/jpeg whatever
 * the path.
 */
package com.mivorio.dev629509.app653690;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import java.io.FileNotFoundException;
import java.io.IOException;

public class FileAssetProvider extends ContentProvider {
    /**
     * Set once in onCreate; query, openAssetFile and openTypedAssetFile all read assets through
     * it.
     */
    private AssetManager assetManager;

    public FileAssetProvider() {
    }

    public boolean onCreate() {
        this.assetManager = this.getContext().getAssets();
        return true;
    }

    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    public String getType(Uri uri) {
        // Fixed for every URI, matching the mime_type value query puts in its row.
        return "image/jpeg";
    }

    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        long fileLength = 0L;
        // Dropping the leading "/" turns "/Gallery101097/x.jpg" into "Gallery101097/x.jpg", the
        // form AssetManager expects. A URI with no path keeps the size unknown.
        String path = uri.getPath();
        if (path != null && !path.isEmpty()) {
            try {
                // openFd throws IOException for an asset it cannot map, such as one stored
                // compressed, and the size then stays 0.
                AssetFileDescriptor descriptor = this.assetManager.openFd(path.substring(1));
                if (descriptor != null) {
                    fileLength = descriptor.getLength();
                    // Only the length is wanted here, so the descriptor is closed at once rather
                    // than handed on.
                    descriptor.close();
                }
            } catch (IOException ex) {
                // The size stays unknown
            }
        }

        // A length of 0 doubles as "unknown": the _size column is left out entirely rather than
        // filled with 0. For example, 48213 gives four columns, while a missing asset or a real
        // zero-byte asset gives three.
        String[] columnHeaders = fileLength == 0L?new String[]{"_display_name", "mime_type", "_data"}:new String[]{"_display_name", "_size", "mime_type", "_data"};
        MatrixCursor cursor = new MatrixCursor(columnHeaders);
        if(fileLength == 0L) {
            // _data holds the last path segment, such as "x.jpg", not a filesystem path.
            cursor.addRow(new Object[]{uri.getLastPathSegment(), "image/jpeg", uri.getLastPathSegment()});
        } else {
            cursor.addRow(new Object[]{uri.getLastPathSegment(), Long.valueOf(fileLength), "image/jpeg", uri.getLastPathSegment()});
        }

        return cursor;
    }

    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        String path = uri.getPath();
        // Throwing FileNotFoundException, rather than returning null, is how a content provider
        // reports an unopenable URI to the resolver.
        if(path == null || path.isEmpty()) {
            throw new FileNotFoundException(errorMessage(uri));
        } else {
            try {
                // The mode argument is not consulted, so the asset is always opened read-only, and
                // the caller owns and must close the returned descriptor.
                return this.assetManager.openFd(path.substring(1));
            } catch (IOException ex) {
                throw new FileNotFoundException(errorMessage(uri));
            }
        }
    }

    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts) throws FileNotFoundException {
        String path = uri.getPath();
        if(path == null || path.isEmpty()) {
            throw new FileNotFoundException(errorMessage(uri));
        } else {
            try {
                // mimeTypeFilter and opts are not consulted; the result is the same descriptor
                // openAssetFile would give.
                return this.assetManager.openFd(path.substring(1));
            } catch (IOException ex) {
                throw new FileNotFoundException(errorMessage(uri));
            }
        }
    }

    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return null;
    }
    private static String errorMessage(Uri uri) {
        // The message comes from a string resource with the URI as its format argument, looked up
        // through the application instance so the static helper needs no Context.
        return MivorioApplication.getInstance().getString(R.string.unable_to_open_file, uri);
    }
}
