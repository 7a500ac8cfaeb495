package com.ixrevik.konnect.c1.activities.conversation;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

/**
 * What a device's media providers answer about one video in its gallery (Robolectric has none): the
 * documents provider that the system file chooser hands out URIs of, and MediaStore's video table. The
 * video's file itself lies on the device's storage.
 */
public class DeviceGallery extends ContentProvider {
    static final String DOCUMENTS = "com.android.providers.media.documents";
    static long videoId;
    static String videoPath;

    /** Puts a video (its file at {@code path}) in the gallery; answers the URI the file chooser gives for it. */
    static Uri holdVideo(long id, String path) {
        videoId = id;
        videoPath = path;
        Robolectric.setupContentProvider(DeviceGallery.class, DOCUMENTS);
        Robolectric.setupContentProvider(DeviceGallery.class, MediaStore.AUTHORITY);
        return Uri.parse("content://" + DOCUMENTS + "/document/video%3A" + id);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        if (DOCUMENTS.equals(uri.getAuthority())) {
            MatrixCursor c = new MatrixCursor(new String[] {"document_id", "_display_name", "mime_type"});
            c.addRow(new Object[] {"video:" + videoId, "video.mp4", "video/mp4"});
            return c;
        }
        MatrixCursor c = new MatrixCursor(new String[] {MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA});
        if (args != null && String.valueOf(videoId).equals(args[0])) {
            c.addRow(new Object[] {videoId, videoPath});
        }
        return c;
    }

    @Override
    public String getType(Uri uri) {
        return "video/mp4";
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
