/*
 * Lets other apps read files from this app's cache folder through content URIs. openFile joins the
 * URI's last path segment to the cache directory and opens that file read-only, whatever mode is
 * asked for. getType reports every file as plain text. Query, insert, delete and update do nothing
 * and report no rows.
 */
package com.nornevia.readlaw.datasource;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Serves a file of the app's cache folder to other apps (the contact-us mail's attachment):
 * content://com.nornevia.readlaw.datasource.provider/name opens the cache file "name".
 */
public class CacheFileProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Only the last segment counts, so …/a/b opens cache file b. A missing file ends in a
        // FileNotFoundException from open.
        File file = new File(getContext().getCacheDir(), uri.getLastPathSegment());
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        return "text/plain";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
