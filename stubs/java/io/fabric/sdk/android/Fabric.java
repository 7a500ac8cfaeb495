/*
 * Stand-in for Fabric (io.fabric.sdk.android): no registry serves it, and crash reporting is not
 * rebuilt here. Starting kits only logs their names.
 */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

/**
 * Entry point that starts Fabric kits. Here it starts nothing.
 */
public class Fabric {
    private static final String TAG = "Fabric";

    private static Fabric sInstance;

    private Fabric() {
    }

    /**
     * Logs each kit as not started and returns the single Fabric instance.
     */
    public static synchronized Fabric with(Context context, Kit... kits) {
        for (Kit kit : kits) {
            Log.i(TAG, "stand-in: " + kit.getClass().getSimpleName() + " not started");
        }
        if (sInstance == null) {
            sInstance = new Fabric();
        }
        return sInstance;
    }
}
