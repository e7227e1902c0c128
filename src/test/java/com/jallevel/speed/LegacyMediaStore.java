package com.jallevel.speed;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stands for the media store of the devices the app targets (SDK 28), which the host (Robolectric on
 * SDK 35) replaces with one that refuses a file path in _data, as newer Android does: an image row
 * keeps the path the app gives, and its content is that file.
 */
public class LegacyMediaStore extends ContentProvider {

    /**
     * One path per inserted row; rows are never removed, and delete reports 0.
     */
    private final List<String> paths = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Only the _data path is kept; other values are ignored.
        paths.add(values.getAsString(MediaStore.MediaColumns.DATA));
        // Ids start at 1: the nth insert gets id n.
        return ContentUris.withAppendedId(uri, paths.size());
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Id n maps back to index n-1; an id never handed out throws IndexOutOfBoundsException.
        File file = new File(paths.get((int) ContentUris.parseId(uri) - 1));
        // The row's content is the file at the stored path, opened in the requested mode.
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Reports one row changed without storing anything.
        return 1;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }
}
