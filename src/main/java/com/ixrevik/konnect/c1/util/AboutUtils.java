/*
 * Shows two dialogs of fixed text: the open source licence list and the end user licence
 * agreement. Both public methods go through showTextDialog, which builds an androidx AlertDialog,
 * so the activity passed in must use an AppCompat theme.
 */
package com.ixrevik.konnect.c1.util;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

/**
 * Dialogs opened from the About screen.
 */
public class AboutUtils {

    /**
     * The open source libraries the app is built on, with their licences.
     */
    private static final String OPEN_SOURCE_LICENSES =
            "AndroidX libraries and Material Components for Android - Apache License 2.0\n\n"
            + "Parse Android SDK and Bolts - BSD License\n\n"
            + "Gson, Guava, Volley - Apache License 2.0\n\n"
            + "OkHttp - Apache License 2.0\n\n"
            + "Glide - BSD, part MIT and Apache License 2.0\n\n"
            + "Universal Image Loader - Apache License 2.0\n\n"
            + "Android Image Cropper - Apache License 2.0\n\n"
            + "PdfiumAndroid - Apache License 2.0\n\n"
            + "AWS SDK for Android - Apache License 2.0\n\n"
            + "Facebook SDK for Android - Facebook Platform License";

    /**
     * The agreement text shown by showEula; it refers the user to terms published elsewhere.
     */
    private static final String EULA =
            "This app is licensed to you, not sold. By installing or using it you accept the "
            + "terms of use published at http://www.appmaker.example.";

    private AboutUtils() {
    }

    public static void showOpenSourceLicenses(Activity activity) {
        showTextDialog(activity, "Open source licenses", OPEN_SOURCE_LICENSES);
    }

    public static void showEula(Activity activity) {
        showTextDialog(activity, "End user license agreement", EULA);
    }

    /**
     * The OK button has a null listener, so tapping it only dismisses the dialog. show() creates
     * and displays it in one call, and nothing is returned to the caller.
     */
    private static void showTextDialog(Activity activity, String title, String text) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(text)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
