/*
 * Binds search-suggestion cursor columns to row views, as a SimpleCursorAdapter does. It overrides
 * image binding so the icon column can hold a web address, a drawable resource id, or any other
 * URI string. The nested DownloadImageTask fetches a bitmap on a background thread and sets it on
 * its ImageView on the UI thread.
 */
package com.ixrevik.konnect.c1.activities.search;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import androidx.cursoradapter.widget.SimpleCursorAdapter;

import com.amazonaws.services.cognitoidentity.model.ResourceNotFoundException;
import com.ixrevik.konnect.c1.util.ImageLoader;

import java.io.InputStream;
import java.net.URL;

public class SearchCursorAdapter extends SimpleCursorAdapter {
    private static final String TAG = SearchCursorAdapter.class.getSimpleName();
    /**
     * One ImageLoader per adapter, created with the adapter's context; web images go through it.
     */
    ImageLoader mImageLoader;


    public SearchCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
        mImageLoader = new ImageLoader(context);
    }

    /**
     * Checks are tried in order. A value starting with "http" (which includes "https") is handed
     * to the ImageLoader. Otherwise the value is parsed as an integer resource id, so "123" sets
     * resource 123. If parsing fails, the value is treated as a URI.
     */
    @Override
    public void setViewImage(ImageView v, String value) {
        if (value.startsWith("http")) {
            mImageLoader.loadImage(value, v);
        } else {
            try {
                v.setImageResource(Integer.parseInt(value));
            } catch (NumberFormatException nfe) {
                v.setImageURI(Uri.parse(value));
            } catch (ResourceNotFoundException e) {
                // Other failures are only logged at debug level, and the view keeps whatever image
                // it already had.
                Log.d(TAG, "ResourceNotFoundException: ImageResource: " + value);
            } catch (Exception e) {
                Log.d(TAG, "Exception: ImageResource: " + value);
            }
        }
    }

    /**
     * doInBackground runs off the UI thread and returns null if opening or decoding the stream
     * throws. onPostExecute then sets that result, which may be null, on the view.
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        ImageView bmImage;

        public DownloadImageTask(ImageView bmImage) {
            this.bmImage = bmImage;
        }

        @Override
        protected Bitmap doInBackground(String... urls) {
            // Only the first URL passed to execute is used.
            String urldisplay = urls[0];
            Bitmap bitmap = null;
            try {
                InputStream in = new URL(urldisplay).openStream();
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            bmImage.setImageBitmap(result);
        }
    }
}
