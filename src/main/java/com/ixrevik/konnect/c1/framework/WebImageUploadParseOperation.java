package com.ixrevik.konnect.c1.framework;

/**
 * Result types of web image uploads. Only {@link UploadedImageMeta} is used, by
 * {@link OnWebImageUploadCompleted}.
 */
public class WebImageUploadParseOperation {

    private WebImageUploadParseOperation() {
    }

    /**
     * An uploaded image: its server URL, thumbnail URL and size in pixels, as in
     * {@link FileUploadParseOperation.UploadedImageMeta}.
     */
    public static class UploadedImageMeta {
        public String imageUri;
        public String thumnailUri;
        public int width;
        public int height;
    }
}
