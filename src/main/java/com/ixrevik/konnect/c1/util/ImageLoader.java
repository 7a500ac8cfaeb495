package com.ixrevik.konnect.c1.util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Loads remote images into views with Glide, tied to the context it was created with.
 */
public class ImageLoader {
    private final Context mContext;

    public ImageLoader(Context context) {
        mContext = context;
    }

    /**
     * Fetches the url in the background and sets the image on the view, fitted to the view's
     * scale type.
     */
    public void loadImage(String url, ImageView imageView) {
        Glide.with(mContext).load(url).into(imageView);
    }
}
