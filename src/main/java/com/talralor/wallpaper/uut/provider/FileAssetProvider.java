/*
 * Provider that only answers file opens: each content URI's path is mapped to an asset and
 * returned as a file descriptor. query, getType and insert return null, and update and delete
 * return 0.
 */
package com.talralor.wallpaper.uut.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.IOException;

// Serves the app's assets to other apps: content://<authority>/<asset path>.
public class FileAssetProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public AssetFileDescriptor openAssetFile(final Uri uri, final String mode) throws FileNotFoundException {
        try {
            // Drops the leading slash of the URI path to get the asset name; e.g. /Gallery/a.jpg
            // opens Gallery/a.jpg. The mode is not checked, and openFd works only for assets
            // stored uncompressed.
            return this.getContext().getAssets().openFd(uri.getPath().substring(1));
        }
        catch (IOException ex) {
            // Callers of openAssetFile expect FileNotFoundException, so any asset error is
            // rethrown as one with the same message.
            throw new FileNotFoundException(ex.getMessage());
        }
    }

    @Override
    public Cursor query(final Uri uri, final String[] projection, final String selection, final String[] selectionArgs, final String sortOrder) {
        return null;
    }

    @Override
    public String getType(final Uri uri) {
        return null;
    }

    @Override
    public Uri insert(final Uri uri, final ContentValues values) {
        return null;
    }

    @Override
    public int delete(final Uri uri, final String selection, final String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(final Uri uri, final ContentValues values, final String selection, final String[] selectionArgs) {
        return 0;
    }
}
