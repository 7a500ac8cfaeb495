/*
 * Stand-in for Google Analytics (com.google.android.gms:play-services-analytics): the served
 * releases lack their class-bearing part, and analytics is not rebuilt here. Trackers it makes only
 * log their hits.
 */
package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Makes {@link Tracker}s. One instance per process.
 */
public class GoogleAnalytics {
    private static GoogleAnalytics sInstance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleAnalytics();
        }
        return sInstance;
    }

    /**
     * A tracker for the given property id, such as "UA-00000000-0".
     */
    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }
}
