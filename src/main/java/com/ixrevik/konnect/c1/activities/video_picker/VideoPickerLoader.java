/*
 * Loads every external video from MediaStore on a background loader thread and attaches a
 * thumbnail path to each one. The videos come newest first by date added. A second query reads the
 * video thumbnail table. A map keyed by video id joins the two lists, and the result is returned
 * to the model as a list of PickerImageMeta.
 */
package com.ixrevik.konnect.c1.activities.video_picker;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.ixrevik.konnect.c1.framework.GenericAsyncTaskLoader;
import com.ixrevik.konnect.c1.util.AppProfiler;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoPickerLoader extends GenericAsyncTaskLoader {

  private Uri mQueryUri;

  public VideoPickerLoader( Context context, Uri queryUri, Bundle queryArgs) {
    super(context);
    mQueryUri = queryUri;
  }

  @Override
  public Object loadInBackground() {
    AppProfiler.getInstance().markS("VideoPickerLoader:loadInBackground");
    // The order here, newest added first, becomes the grid order.
    List<PickerImageMeta> pickerImageMetaList = getAllMediaVideos(getContext());


    List<PickerThumbMeta> thumbMetaList = getAllMediaVideosThumbnails(getContext());

    // Maps a video id to its thumbnail. Thumbnails come in descending _ID order and put
    // overwrites, so when a video has several thumbnails, the one with the lowest _ID wins.
    Map<Long,PickerThumbMeta> lookupTable = new HashMap<>();

    for (PickerThumbMeta meta : thumbMetaList) {
      lookupTable.put(meta.imageId, meta);
    }

    // A video with no thumbnail row keeps a null thumbUri.
    for (PickerImageMeta imageMeta : pickerImageMetaList) {
      if(lookupTable.containsKey(imageMeta.imageId)) {
        imageMeta.thumbUri = lookupTable.get(imageMeta.imageId).thumbUri;
      }
    }

    AppProfiler.getInstance().markE("VideoPickerLoader:loadInBackground");
    return pickerImageMetaList;
  }

  /**
   * Returns an empty list if the query yields a null cursor or no rows. The cursor is closed once
   * it has been read.
   */
  public static List<PickerImageMeta> getAllMediaVideos(Context c) {
    List<PickerImageMeta> metaList = new ArrayList<>();
    Cursor cursor = getAllMediaVideoCursor(c);
    if (cursor != null) {
      if (cursor.moveToFirst()) {
        int idCol = cursor.getColumnIndex(MediaStore.Video.Media._ID);
        int dataCol = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
        int heightCol = cursor.getColumnIndex(MediaStore.Video.Media.HEIGHT);
        int widthCol = cursor.getColumnIndex(MediaStore.Video.Media.WIDTH);
        int orientCol = cursor.getColumnIndex(MediaStore.Video.Media.MINI_THUMB_MAGIC);
        do {
          PickerImageMeta pim = new PickerImageMeta();
          pim.imageId = cursor.getLong(idCol);

          // The content URI is built from the row id. setInitSelectionState later matches on this
          // string, so it must be formed the same way every time.
          pim.imageUri = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
              Long.toString(pim.imageId)).toString();
          // The DATA column holds the file path.
          pim.absImageUri = cursor.getString(dataCol);
          pim.width = cursor.getInt(widthCol);
          pim.height = cursor.getInt(heightCol);
          metaList.add(pim);
        } while (cursor.moveToNext());
      }
      cursor.close();
    }
    return metaList;
  }

  /**
   * One entry for each thumbnail row, keyed by its VIDEO_ID. As with videos, a null cursor or no
   * rows gives an empty list.
   */
  public static List<PickerThumbMeta> getAllMediaVideosThumbnails(Context c) {
    List<PickerThumbMeta> thumbMetaList = new ArrayList<>();

    Cursor thumnailsCursor = getAllMediaThumbnailsCursor(c);
    if (thumnailsCursor != null) {
      if (thumnailsCursor.moveToFirst()) {
        int thumbCol = thumnailsCursor.getColumnIndex(MediaStore.Video.Thumbnails.DATA);
        int videoIdCol = thumnailsCursor.getColumnIndex(MediaStore.Video.Thumbnails.VIDEO_ID);

        do {
          PickerThumbMeta pim = new PickerThumbMeta();
          pim.imageId = thumnailsCursor.getLong(videoIdCol);
          pim.thumbUri = thumnailsCursor.getString(thumbCol);
          thumbMetaList.add(pim);
        } while (thumnailsCursor.moveToNext());
      }
      thumnailsCursor.close();
    }
    return thumbMetaList;
  }

  public static Cursor getAllMediaVideoCursor(Context context) {
    final String[] projection = {
        MediaStore.Video.Media._ID,
        MediaStore.Video.Media.DATA,
        MediaStore.Video.Media.HEIGHT,
        MediaStore.Video.Media.WIDTH,
        MediaStore.Video.Media.MINI_THUMB_MAGIC
    };

    // Null selection and arguments return all rows, ordered newest added first.
    final String sortOrder = MediaStore.Video.Media.DATE_ADDED + " DESC";
    Uri queryUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    Cursor cursor = context.getContentResolver().query(
        queryUri,
        projection, // Which columns to return
        null,       // Return all rows
        null,
        sortOrder);
    return cursor;
  }

  public static Cursor getAllMediaThumbnailsCursor(Context context) {
    final String[] projection = {
        MediaStore.Video.Thumbnails._ID,
        MediaStore.Video.Thumbnails.VIDEO_ID,
        MediaStore.Video.Thumbnails.DATA
    };

    final String sortOrder = MediaStore.Video.Thumbnails._ID + " DESC";
    Uri queryUri = MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI;
    Cursor cursor = context.getContentResolver().query(
        queryUri,
        projection, // Which columns to return
        null,       // Return all rows
        null,
        sortOrder);
    return cursor;
  }


  /**
   * Internal join record that pairs a video id with a thumbnail file path.
   */
  static class PickerThumbMeta {
    public long imageId;
    public String thumbUri;
  }

  /**
   * Per-video record that is carried as backingData in each grid schema and written out as JSON in
   * the result packet.
   */
  public static class PickerImageMeta implements Serializable {
    public long imageId;
    public String imageUri;
    public String thumbUri;
    public int orientation;
    public int width;
    public int height;
    public String absImageUri;
  }
}
