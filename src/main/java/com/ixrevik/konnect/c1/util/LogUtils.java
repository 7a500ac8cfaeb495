package com.ixrevik.konnect.c1.util;

import android.util.Log;

/**
 * Logging helpers: one tag per class and thin wrappers over {@link Log} that accept a null
 * message.
 */
public class LogUtils {

    private LogUtils() {
    }

    /**
     * The tag is the simple name of the class, e.g. "BaseActivity".
     */
    public static String makeLogTag(Class<?> cls) {
        return cls.getSimpleName();
    }

    /**
     * android.util.Log throws on a null message, so the message goes through String.valueOf.
     */
    public static void LOGD(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void LOGI(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void LOGE(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }
}
