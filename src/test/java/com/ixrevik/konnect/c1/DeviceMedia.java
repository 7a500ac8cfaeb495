package com.ixrevik.konnect.c1;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.robolectric.Robolectric;

/**
 * What a device's media providers (MediaStore, the documents provider of the file chooser) answer about the
 * files of its gallery; Robolectric has none. A test installs it with the answer to its queries.
 */
public class DeviceMedia extends ContentProvider {
    private static String type;
    private static Answer answer;

    /** The rows a query of the provider answers. */
    public interface Answer {
        Cursor query(Uri uri, String[] projection, String[] args);
    }

    /** Puts the provider on the device under {@code authority}: its files are of {@code type}. */
    public static void install(String authority, String type, Answer answer) {
        DeviceMedia.type = type;
        DeviceMedia.answer = answer;
        Robolectric.setupContentProvider(DeviceMedia.class, authority);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        return answer.query(uri, projection, args);
    }

    @Override
    public String getType(Uri uri) {
        return type;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
