package com.ixrevik.konnect.c1;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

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

    /**
     * What a device's media decoder reads from the video {@code video} (320 x 240, 2 s): its metadata and its
     * frames at the start (read by a bare getFrameAtTime) and in the middle (where video thumbnails are cut).
     */
    public static void video(DataSource video) {
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        for (long time : new long[] {1, 1000000}) {
            ShadowMediaMetadataRetriever.addFrame(video, time, Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
        }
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
