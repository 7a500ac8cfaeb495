package com.ixrevik.konnect.c1.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Turns a picked media Uri into the absolute path of its file.
 */
public class FilePath {

    private FilePath() {
    }

    /**
     * A file:// Uri gives its path; a content:// Uri gives the file path its provider stores in
     * the MediaStore data column. Returns null when the path cannot be found.
     */
    public static String getPath(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }

        String path = null;
        final String[] projection = {MediaStore.MediaColumns.DATA};
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
                }
            } finally {
                cursor.close();
            }
        }
        return path;
    }
}
