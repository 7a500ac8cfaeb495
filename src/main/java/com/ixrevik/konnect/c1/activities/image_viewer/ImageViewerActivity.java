/*
 * Shows one remote image full screen with zoom and lets the user save it as a JPEG in the public
 * DCIM folder. The image URL arrives as the "itemUri" intent extra and is loaded asynchronously.
 * When loading finishes, the bitmap is kept in imageBitmap and the save button appears. Saving
 * first checks the write-storage permission; if it is missing, the permission is requested and the
 * save resumes in onRequestPermissionsResult once granted. After writing, the file is handed to
 * the media scanner.
 */
package com.ixrevik.konnect.c1.activities.image_viewer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.framework.BaseActivity;
import com.ixrevik.konnect.c1.util.TouchImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * fullscreen/ zoomable image viewer
 * <p>
 * @see TouchImageView
 */
public class ImageViewerActivity extends BaseActivity {

    public static final String ROOT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
    public Context mContext;
    /**
     * Request code that ties the permission answer in onRequestPermissionsResult back to a save
     * request.
     */
    private final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 101;
    private TouchImageView touchImageView;
    /**
     * Set only when loading completes; storeImage writes this bitmap, so a save needs the load to
     * have finished.
     */
    private Bitmap imageBitmap;
    private String imageUri;
    private FrameLayout saveButton;
    private FrameLayout backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_viewer);
        mContext = this;
        ImageLoader imageLoader = ImageLoader.getInstance();
        imageUri = getIntent().getStringExtra("itemUri");
        touchImageView = (TouchImageView) findViewById(R.id.touchImageView);
        saveButton = (FrameLayout) findViewById(R.id.save);
        backButton = (FrameLayout) findViewById(R.id.back);
        // imageBitmap is still null at this point, so the view starts empty until the load
        // completes.
        touchImageView.setImageBitmap(imageBitmap);
        imageLoader.loadImage(imageUri, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                touchImageView.setImageBitmap(loadedImage);
                imageBitmap = loadedImage;
                // The save button is shown and wired only inside this callback, so it cannot be
                // pressed before a bitmap exists.
                saveButton.setVisibility(View.VISIBLE);
                saveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        saveImageToLocal();
                    }
                });
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private boolean saveImageToLocal() {
        if (ContextCompat.checkSelfPermission(
                mContext,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // The cast holds because mContext is this activity, set in onCreate.
            ActivityCompat.requestPermissions((Activity) mContext,
                    new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
            // false means nothing was saved yet; the write happens later in
            // onRequestPermissionsResult if the user grants access.
            return false;
        } else {
            storeImage(imageBitmap);
            return true;
        }
    }

    public static String getImageFileName() {
        // Millisecond resolution, giving KidsConnect_<ddMMyyyy>_<HHmmssSSS>.jpg, so a later save
        // doesn't overwrite an earlier one.
        SimpleDateFormat dateFormat = new SimpleDateFormat("ddMMyyyy_HHmmssSSS");
        String date = dateFormat.format(new Date());
        String photoFile = "KidsConnect" + "_" + date + ".jpg";
        return photoFile;
    }

    private void storeImage(Bitmap image) {
        // The target folder is Umbli inside the public DCIM directory; mkdirs below creates it on
        // the first save.
        File pictureFile = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM), "Umbli");
        String pictureName = getImageFileName();
        File picture = new File(pictureFile, pictureName);
        try {
            if (!pictureFile.exists()) pictureFile.mkdirs();
            if (!picture.exists()) picture.createNewFile();
            FileOutputStream fos = new FileOutputStream(picture);
            // Quality 100 is the highest JPEG setting.
            image.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
            Toast.makeText(mContext, "Saved", Toast.LENGTH_SHORT).show();
        } catch (Exception error) {
            // Any failure in the block above, including a null bitmap at compress, ends here with
            // a failure toast.
            error.printStackTrace();
            Toast.makeText(this, "Downloading failed", Toast.LENGTH_SHORT).show();
        }
        // The scan sits after the try block, so it is requested even when writing failed.
        MediaScannerConnection.scanFile(mContext,
                new String[]{picture.toString()},
                null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {
                        // Once the file scan is done, a scan request for the whole DCIM folder is
                        // broadcast as well.
                        mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                Uri.parse("file://" + Environment.getExternalStoragePublicDirectory(
                                        Environment.DIRECTORY_DCIM))));
                        // The scanner calls back on a thread of its own, which can't show a toast.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(mContext, "Downloading complete",
                                        Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE) {
            // Only the first result is checked, since exactly one permission was requested.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                storeImage(imageBitmap);
            }
        }
    }
}
