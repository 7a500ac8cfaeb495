/*
 * Stand-in for Android-Image-Cropper (com.theartofdev.edmodo:android-image-cropper): no registry
 * serves it. It keeps the calls the app makes (activity(uri).getIntent(context), the request and
 * result codes, getActivityResult) and crops for real in its own small CropImageActivity.
 */
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Starts the crop screen and reads its result.
 */
public final class CropImage {

    /**
     * Request code for startActivityForResult with the crop screen's intent.
     */
    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;

    /**
     * Result code of the crop screen when the image could not be read, cropped or written.
     */
    public static final int CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = 204;

    /**
     * Intent extra: the Uri of the image to crop.
     */
    public static final String CROP_IMAGE_EXTRA_SOURCE = "CROP_IMAGE_EXTRA_SOURCE";

    /**
     * Optional intent extra: the Rect to crop, in the image's pixels. Without it the crop is the
     * default centred window.
     */
    public static final String CROP_IMAGE_EXTRA_RECT = "CROP_IMAGE_EXTRA_RECT";

    /**
     * Result extra: the {@link ActivityResult}.
     */
    public static final String CROP_IMAGE_EXTRA_RESULT = "CROP_IMAGE_EXTRA_RESULT";

    private CropImage() {
    }

    /**
     * A builder for the crop screen of the image at uri (content:// or file://).
     */
    public static ActivityBuilder activity(Uri uri) {
        return new ActivityBuilder(uri);
    }

    /**
     * The result the crop screen returned, or null when data is null (cancelled).
     */
    public static ActivityResult getActivityResult(Intent data) {
        return data != null ? (ActivityResult) data.getParcelableExtra(CROP_IMAGE_EXTRA_RESULT) : null;
    }

    /**
     * Builds the intent that opens {@link CropImageActivity}.
     */
    public static final class ActivityBuilder {
        private final Uri mSource;

        private ActivityBuilder(Uri source) {
            mSource = source;
        }

        public Intent getIntent(Context context) {
            Intent intent = new Intent(context, CropImageActivity.class);
            intent.putExtra(CROP_IMAGE_EXTRA_SOURCE, mSource);
            return intent;
        }
    }

    /**
     * What the crop screen returns: the cropped image file (file:// Uri) and the cropped rectangle
     * in the original image's pixels, or the error that stopped the crop.
     */
    public static final class ActivityResult implements Parcelable {
        private final Uri mUri;
        private final Exception mError;
        private final Rect mCropRect;

        ActivityResult(Uri uri, Exception error, Rect cropRect) {
            mUri = uri;
            mError = error;
            mCropRect = cropRect;
        }

        private ActivityResult(Parcel in) {
            mUri = in.readParcelable(Uri.class.getClassLoader());
            mError = (Exception) in.readSerializable();
            mCropRect = in.readParcelable(Rect.class.getClassLoader());
        }

        /**
         * The cropped image file, null after an error.
         */
        public Uri getUri() {
            return mUri;
        }

        /**
         * Why the crop failed, null after a crop.
         */
        public Exception getError() {
            return mError;
        }

        /**
         * The cropped rectangle in the original image's pixels, null after an error.
         */
        public Rect getCropRect() {
            return mCropRect;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(mUri, flags);
            dest.writeSerializable(mError);
            dest.writeParcelable(mCropRect, flags);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<ActivityResult> CREATOR = new Creator<ActivityResult>() {
            @Override
            public ActivityResult createFromParcel(Parcel in) {
                return new ActivityResult(in);
            }

            @Override
            public ActivityResult[] newArray(int size) {
                return new ActivityResult[size];
            }
        };
    }
}
