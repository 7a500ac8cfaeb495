/*
 * Queries MediaStore in the background for every external image, newest added first, and returns
 * them as PickerImageMeta records. A second query reads thumbnail rows, which are joined to the
 * images by image id through a map to fill thumbUri where a thumbnail exists. The static cursor
 * and list helpers can also be called directly. AppProfiler start and end marks bracket the load.
 */
package com.ixrevik.konnect.c1.activities.media_picker;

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

public class MediaPickerLoader extends GenericAsyncTaskLoader {

    private Uri mQueryUri;
    public MediaPickerLoader(Context context, Uri mQueryUri, Bundle args ) {
        super(context);
        this.mQueryUri = mQueryUri;
    }


    @Override
    public Object loadInBackground() {
        AppProfiler.getInstance().markS("MediaPickerLoader:loadInBackground");

        List<PickerImageMeta> mediaPickerItems = getAllMediaPhotos(getContext());
        List<PickerThumbMeta> thumbMetaItems = getAllMediaThumbnails(getContext());

        // create a hash for the thumb items by image id
        Map<Long, PickerThumbMeta> thumbItemsById = new HashMap();

        // populate the thumb hash
        for(PickerThumbMeta thumbMeta: thumbMetaItems){
            // If two thumbnail rows share an image id the later one replaces the earlier; rows
            // come by thumbnail _ID descending, so the lowest _ID is kept.
            thumbItemsById.put(thumbMeta.imageId,thumbMeta);
        }

        // copy the uri of the thumbs into the media picker items
        // Note that not every image has a thumbnail
        for(PickerImageMeta photoMeta: mediaPickerItems ){
            // Images with no thumbnail keep a null thumbUri.
            if(thumbItemsById.containsKey(photoMeta.imageId)){
                photoMeta.thumbUri = thumbItemsById.get(photoMeta.imageId).thumbUri;
            }
        }

        AppProfiler.getInstance().markE("MediaPickerLoader:loadInBackground");
        // Returned as a plain Object; MediaPickerModel casts it back to List<PickerImageMeta>.
        return mediaPickerItems;
    }

    /**
     * Returns an empty list when the query gives null or no rows; the finally block closes the
     * cursor even if reading a row throws.
     */
    public static List<PickerImageMeta> getAllMediaPhotos(Context context) {
        List<PickerImageMeta> imageMetas = new ArrayList<>();
        Cursor imageCursor = getAllMediaPhotosCursor(context);

        try {
        if ((imageCursor != null) && imageCursor.moveToFirst()) {
            // Column indexes are looked up once, before the row loop.
            int imageId = imageCursor.getColumnIndex(MediaStore.Images.Media._ID);
            int imagePath = imageCursor.getColumnIndex(MediaStore.Images.Media.DATA);
            int imageHeight = imageCursor.getColumnIndex(MediaStore.Images.ImageColumns.HEIGHT);
            int imageWidth = imageCursor.getColumnIndex(MediaStore.Images.ImageColumns.WIDTH);
            int imageOrientation = imageCursor.getColumnIndex(MediaStore.Images.ImageColumns.ORIENTATION);
            int imageThumbMagic = imageCursor.getColumnIndex(MediaStore.Images.ImageColumns.MINI_THUMB_MAGIC);

            do {
                PickerImageMeta imageMeta = new PickerImageMeta();
                imageMeta.imageId = imageCursor.getLong(imageId);
                // imageUri is the content URI built from the row id, while absImageUri is the file
                // path from the DATA column; earlier picks are matched by imageUri.
                imageMeta.imageUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                         Long.toString(imageMeta.imageId)).toString();
                imageMeta.absImageUri = imageCursor.getString(imagePath);
                imageMeta.width = imageCursor.getInt(imageWidth);
                imageMeta.height = imageCursor.getInt(imageHeight);
                imageMeta.orientation = imageCursor.getInt(imageOrientation);
                imageMetas.add(imageMeta);
            } while (imageCursor.moveToNext());
        }
        } finally {
            if (imageCursor != null) {
                imageCursor.close();
            }
        }

        return imageMetas;
    }

    /**
     * Reads each thumbnail's image id and DATA path in the same way; a null or empty cursor gives
     * an empty list.
     */
    public static List<PickerThumbMeta> getAllMediaThumbnails(Context context) {
        List<PickerThumbMeta> thumbMetas = new ArrayList<>();
        Cursor thumbCursor = getAllMediaThumbnailsCursor(context);

        if ((thumbCursor != null) && thumbCursor.moveToFirst()) {
            int thumbPath = thumbCursor.getColumnIndex(MediaStore.Images.Thumbnails.DATA);
            int imageId = thumbCursor.getColumnIndex(MediaStore.Images.Thumbnails.IMAGE_ID);

            do {
                PickerThumbMeta thumbMeta = new PickerThumbMeta();
                thumbMeta.imageId = thumbCursor.getLong(imageId);
                thumbMeta.thumbUri = thumbCursor.getString(thumbPath);
                thumbMetas.add(thumbMeta);
            } while (thumbCursor.moveToNext());
        }

        if (thumbCursor != null) {
            thumbCursor.close();
        }

        return thumbMetas;
    }

    public static Cursor getAllMediaPhotosCursor(Context context) {
        String[] imageCols = {
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DATA,
                MediaStore.Images.ImageColumns.HEIGHT,
                MediaStore.Images.ImageColumns.WIDTH,
                MediaStore.Images.ImageColumns.ORIENTATION,
                MediaStore.Images.ImageColumns.MINI_THUMB_MAGIC
        };

        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // Null selection and arguments return every row; sorting by DATE_ADDED descending puts the
        // newest images first, which sets the grid order.
        return context.getContentResolver().query(uri, imageCols, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
    }

    public static Cursor getAllMediaThumbnailsCursor(Context context) {
        String[] imageCols = {MediaStore.Images.Thumbnails._ID,
                MediaStore.Images.Thumbnails.IMAGE_ID,
                MediaStore.Images.Thumbnails.DATA};
        Uri uri = MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI;

        // Thumbnails are sorted by their own _ID descending, which decides which duplicate wins in
        // the join.
        return context.getContentResolver().query(uri, imageCols, null, null,
                MediaStore.Images.Thumbnails._ID + " DESC");
    }

    /**
     * Join record for one thumbnail row: its image id and file path.
     */
    static class PickerThumbMeta {
        public long imageId;
        public String thumbUri;
    }

    /**
     * Travels as an element of the JSON result and as each grid cell's backingData.
     */
    public static class PickerImageMeta implements Serializable {
        public long imageId;
        public String imageUri;
        public String absImageUri;
        public String thumbUri;
        public int width;
        public int height;
        public int orientation;
    }
}
