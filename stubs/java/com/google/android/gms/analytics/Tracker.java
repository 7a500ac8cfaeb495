/*
 * Stand-in for Google Analytics (com.google.android.gms:play-services-analytics): the served
 * releases lack their class-bearing part, and analytics is not rebuilt here. Hits are logged, not
 * sent.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

/**
 * Sends hits for one property. Here each hit is written to the debug log with the current screen
 * name.
 */
public class Tracker {
    private static final String TAG = "Tracker";

    private final String mTrackingId;
    private String mScreenName;

    Tracker(String trackingId) {
        mTrackingId = trackingId;
    }

    /**
     * Only recorded: uncaught exceptions are not reported anywhere.
     */
    public void enableExceptionReporting(boolean enable) {
        Log.d(TAG, mTrackingId + " exception reporting " + (enable ? "on" : "off") + " (stand-in: nothing is reported)");
    }

    /**
     * The screen that later hits belong to.
     */
    public void setScreenName(String screenName) {
        mScreenName = screenName;
    }

    /**
     * Logs a hit made by one of the {@link HitBuilders}.
     */
    public void send(Map<String, String> params) {
        Log.d(TAG, mTrackingId + " screen=" + mScreenName + " hit=" + params);
    }
}
