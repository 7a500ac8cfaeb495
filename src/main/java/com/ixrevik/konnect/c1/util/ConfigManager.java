package com.ixrevik.konnect.c1.util;

import com.parse.ParseConfig;

import java.util.List;

/**
 * Feature switches read from the server's Parse Config. The config is fetched in the background
 * when the manager is first created; until then the copy cached on the device is used.
 */
public class ConfigManager {
    /**
     * Config key holding the object ids of the users who may post video and document feeds.
     */
    private static final String KEY_VIDEO_FEED_USERS = "videoFeedUserIds";

    private static ConfigManager sInstance;

    private ConfigManager() {
        ParseConfig.getInBackground();
    }

    public static synchronized ConfigManager getInstance() {
        if (sInstance == null) {
            sInstance = new ConfigManager();
        }
        return sInstance;
    }

    public boolean isVideoFeedSupported(String userId) {
        List<Object> userIds = ParseConfig.getCurrentConfig().getList(KEY_VIDEO_FEED_USERS);
        return userIds != null && userIds.contains(userId);
    }
}
