/*
 * Static helpers for UI code: they mark views as ignored by accessibility, keep the
 * disclosure-agreement flag in shared preferences, read the theme's action bar height, and build
 * dial, email and browser intents. None of them keep state of their own.
 */
package com.ixrevik.konnect.c1.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Build;
import android.view.View;

import com.ixrevik.konnect.c1.R;

import java.util.regex.Pattern;

/**
 * Various utility methods used by UI classes.
 */
@SuppressWarnings("SameParameterValue")
public class UIUtils {
    public static final String TWITTER_PACKAGE_NAME = "com.twitter.app";
    public static final String GOOGLE_PLUS_PACKAGE_NAME = "com.google.android.apps.plus";
    public static final String YOUTUBE_PACKAGE_NAME = "com.google.android.youtube";

    public static final String TWITTER_COMMON_NAME = "Twitter";
    public static final String GOOGLE_PLUS_COMMON_NAME = "Google Plus";

    public static final float SESSION_BG_COLOR_SCALE_FACTOR = 0.75f;

    private static final float SESSION_PHOTO_SCRIM_ALPHA = 0.25f;
    private static final float SESSION_PHOTO_SCRIM_SATURATION = 0.2f;


    public static final String PREFS_MOCK_CURRENT_TIME = "mock_current_time";
    public static final String MOCK_DATA_PREFERENCES = "mock_data";
    private static final String TAG = "makeLogTag(UIUtils.class)";

    private static final int TIME_FLAGS = 17;
    /**
     * A pattern matching a single escaped HTML character.
     */
    private static final Pattern REGEX_HTML_ESCAPE = Pattern.compile(".*&\\S;.*");
    /**
     * Captured once, when the class is first loaded.
     */
    private static final long sAppLoadTime = System.currentTimeMillis();
    private static final int[] RES_IDS_ACTION_BAR_SIZE = {R.attr.actionBarSize};

    /**
     * Clears clickability, focus and description on all versions. The accessibility-importance
     * flag is only set from Jelly Bean on, where that call exists.
     */
    public static void setAccessibilityIgnore(View view) {
        view.setClickable(false);
        view.setFocusable(false);
        view.setContentDescription("");

        // Jellybean specifics
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        }
    }

    /**
     * The context is not used; the result is always the device wall clock in milliseconds.
     */
    public static long getCurrentTime(final Context context) {
        return System.currentTimeMillis();
    }

    public static void setCurrentTime(final Context context, final long time) {
    }


    public static void setDisclosureAgreementPref(Context context) {
        // Mode 0 is MODE_PRIVATE, so the file is readable only by this app.
        SharedPreferences preferences = context.getSharedPreferences("LEGAL_PREFERENCES", 0);
        preferences.edit().putBoolean("DISCLOSURE_AGREED", true).apply();
    }

    public static Boolean getDisclosureAgreementPref(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("LEGAL_PREFERENCES", 0);

        // Reads false until setDisclosureAgreementPref has run once.
        return preferences.getBoolean("DISCLOSURE_AGREED", false);
    }

    /**
     * Returns 0 when the context, its theme or the styled attributes are null. Otherwise it
     * returns the actionBarSize dimension in pixels, truncated to an int.
     */
    public static int calculateActionBarSize(Context context) {
        if (context == null) {
            return 0;
        }

        Resources.Theme curTheme = context.getTheme();
        if (curTheme == null) {
            return 0;
        }

        TypedArray att = curTheme.obtainStyledAttributes(RES_IDS_ACTION_BAR_SIZE);
        if (att == null) {
            return 0;
        }

        float size = att.getDimension(0, 0);
        // The TypedArray is pooled and must be recycled after its value is read.
        att.recycle();
        return (int) size;
    }

    public static Intent phoneDialerIntent(String phoneNumber) {
        // ACTION_DIAL opens the dialer with the number filled in but does not place the call.
        return new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
    }

    public static Intent mailSenderIntent(String email) {
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setData(Uri.parse("mailto:" + email));
        return emailIntent;
    }

    public static Intent browserIntent(String URL) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("http://" + URL));
    }

}
