package com.ixrevik.konnect.c1.activities.feed;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import com.ixrevik.konnect.c1.DeviceMedia;

import org.robolectric.Robolectric;
import org.robolectric.fakes.FakeMediaProvider;
import org.robolectric.shadows.util.DataSource;

/**
 * A device's MediaStore: Robolectric's FakeMediaProvider, plus the table of video thumbnails that a device's
 * media scanner keeps (MediaStore.Video.Thumbnails), which the fake lacks, and a video table of videos only. Its
 * videos give frames to the media decoder, by path and by the file descriptors it hands out (DeviceMedia.video).
 */
public class DeviceMediaStore extends ContentProvider {
    private static final List<Object[]> VIDEO_THUMBNAILS = new ArrayList<>();
    private static FakeMediaProvider media;

    /** Puts this MediaStore on the device, in place of Robolectric's. */
    static void install() {
        VIDEO_THUMBNAILS.clear();
        media = Robolectric.buildContentProvider(FakeMediaProvider.class).create().get();
        Robolectric.setupContentProvider(DeviceMediaStore.class, MediaStore.AUTHORITY);
    }

    /** The media scanner's thumbnail (a file at {@code path}) of the video {@code video}. */
    static void videoThumbnail(Uri video, String path) {
        long id = Long.parseLong(video.getLastPathSegment());
        VIDEO_THUMBNAILS.add(new Object[] {VIDEO_THUMBNAILS.size() + 1, id, path});
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        if (uri.getPath().startsWith("/external/video/thumbnails")) {
            MatrixCursor c = new MatrixCursor(new String[] {MediaStore.Video.Thumbnails._ID,
                    MediaStore.Video.Thumbnails.VIDEO_ID, MediaStore.Video.Thumbnails.DATA});
            for (Object[] row : VIDEO_THUMBNAILS) {
                c.addRow(row);
            }
            return c;
        }
        if (uri.getPath().startsWith("/external/video/media")) {
            // a device's video table holds its videos only; the fake answers from all its files
            String videos = MediaStore.MediaColumns.MIME_TYPE + " LIKE 'video/%'";
            selection = selection == null ? videos : "(" + selection + ") AND " + videos;
        }
        return media.query(uri, projection, selection, args, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return media.getType(uri);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri inserted = media.insert(uri, values);
        if (uri.getPath().startsWith("/external/video")) {
            try (Cursor c = media.query(inserted, new String[] {MediaStore.MediaColumns.DATA}, null, null, null)) {
                c.moveToFirst();
                DeviceMedia.video(DataSource.toDataSource(c.getString(0)));
            }
        }
        return inserted;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return media.delete(uri, selection, args);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return media.update(uri, values, selection, args);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        ParcelFileDescriptor file = media.openFile(uri, mode);
        if (uri.getPath().startsWith("/external/video")) {
            DeviceMedia.video(DataSource.toDataSource(file.getFileDescriptor()));
        }
        return file;
    }
}
