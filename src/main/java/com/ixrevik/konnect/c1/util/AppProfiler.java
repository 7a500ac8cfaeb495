/*
 * Measures the time between named start and end marks in milliseconds, logs each mark, and can
 * send the span to analytics. markS stores a start time under a tag in a shared map. markE with
 * the same tag removes that entry, logs the difference and, by default, reports it as a timing
 * hit. markI only logs a single point in time.
 */
package com.ixrevik.konnect.c1.util;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.ixrevik.konnect.c1.common.AppApplication;

import java.util.HashMap;

public class AppProfiler {


    private static final String TAG = "GsLog:AppProfiler";
    /**
     * Static, but created in the private constructor, so it exists only once getInstance has run;
     * a second markS with the same tag overwrites the earlier start.
     */
    private static HashMap<String, Long> profileTagsMap;
    private static AppProfiler instance;
    private AppProfiler(){
        profileTagsMap = new HashMap<>();
    }

    public static AppProfiler getInstance(){
        if(instance == null){
            instance=new AppProfiler();
        }
        return instance;
    }

    public long markI(String tag){
        // Dividing nanoTime by one million gives milliseconds from an arbitrary origin, which is
        // only meaningful for differences.
        long now = System.nanoTime()/1000000;
        LogUtils.LOGI(TAG, String.format(":I:[%s]:%d", tag, now));
        return now;
    }

    public long markS(String tag){
        long now = System.nanoTime()/1000000;
        profileTagsMap.put(tag, now);
        LogUtils.LOGI(TAG, String.format(":S:[%s]:%d", tag, now));
        return now;
    }

    public long markE(String tag){
        return markE(tag, true);
    }
    public long markE(String tag, boolean doLogAnalyticsLog){
        long now = System.nanoTime()/1000000;
        // Calculate the time difference
        if(profileTagsMap.containsKey(tag)) {
            long start = profileTagsMap.get(tag);
            profileTagsMap.remove(tag);
            // A start at 1000 and an end at 1250 give a logged and reported span of 250 ms;
            // because the entry was removed, a second markE for the tag logs only the end mark.
            long diff = now - start;
            LogUtils.LOGI(TAG, String.format(":E:[%s]:%d", tag, now));
            LogUtils.LOGI(TAG, String.format(":C:[%s]:%d", tag, diff));
            if(doLogAnalyticsLog) {
                // Send the difference to analytics
                Tracker appTracker = AppApplication.getDefaultTracker();
                appTracker.send(new HitBuilders.TimingBuilder()
                        .setCategory("AppProfiler")
                        .setValue(diff)
                        .setVariable(tag)
                        .setLabel(tag)
                        .build());
            }
        } else {
            LogUtils.LOGI(TAG, String.format(":E:[%s]:%d", tag, now));
        }
        return now;
    }

}
