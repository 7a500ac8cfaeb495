package com.ixrevik.konnect.c1.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.widget.Toast;

import com.ixrevik.konnect.c1.activities.image_viewer.ImageViewerActivity;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Helpers for media shared in conversations.
 */
public class CommunicationUtils {
    private static final String TAG = LogUtils.makeLogTag(CommunicationUtils.class);

    private CommunicationUtils() {
    }

    /**
     * Writes the bitmap as a JPEG into the public DCIM folder, the same place and name pattern as
     * the image viewer's save, and has the media scanner index it. Needs WRITE_EXTERNAL_STORAGE.
     */
    public static void saveImageToLocal(Context context, Bitmap bitmap) {
        File folder = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM), "Umbli");
        File picture = new File(folder, ImageViewerActivity.getImageFileName());
        try {
            if (!folder.exists()) folder.mkdirs();
            FileOutputStream fos = new FileOutputStream(picture);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
            Toast.makeText(context, "Saved", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            LogUtils.LOGE(TAG, "saveImageToLocal: " + e.getMessage());
            Toast.makeText(context, "Downloading failed", Toast.LENGTH_SHORT).show();
            return;
        }
        MediaScannerConnection.scanFile(context, new String[]{picture.toString()}, null, null);
    }
}
