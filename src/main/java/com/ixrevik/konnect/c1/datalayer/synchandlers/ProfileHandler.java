package com.ixrevik.konnect.c1.datalayer.synchandlers;

import com.ixrevik.konnect.c1.util.LogUtils;
import com.ixrevik.konnect.c1.util.Utils;
import com.parse.ParseException;
import com.parse.ParseInstallation;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the signed-in user's profile data on the device in step with the server.
 */
public class ProfileHandler {
    private static final String TAG = LogUtils.makeLogTag(ProfileHandler.class);

    private ProfileHandler() {
    }

    /**
     * Subscribes this installation to the push channels the server lists for the user, plus the
     * user's own and phone channels. This replaces the whole list, so the init channel set at
     * first login goes away. Blocking: call it off the main thread. On a server error the
     * channels stay as they were.
     */
    public static void updateUserChannelInformation() {
        String userId = Utils.getCurrentUserId();
        if (userId == null) {
            return;
        }

        List<String> serverChannels = Utils.getChannelsForParseObjectSync("user", userId);
        if (serverChannels == null) {
            return;
        }

        List<String> channels = new ArrayList<String>(serverChannels);
        String userChannel = Utils.getUserChannel();
        if (!channels.contains(userChannel)) {
            channels.add(userChannel);
        }
        String phoneChannel = Utils.getPhoneChannel();
        if (phoneChannel != null && !channels.contains(phoneChannel)) {
            channels.add(phoneChannel);
        }

        ParseInstallation installation = ParseInstallation.getCurrentInstallation();
        installation.put("channels", channels);
        try {
            installation.save();
        } catch (ParseException e) {
            LogUtils.LOGE(TAG, "updateUserChannelInformation: " + e.getMessage());
        }
    }

    /**
     * Facebook profile picture of a Facebook user id, size pixels square.
     */
    public static String getProfileImageFromAuthId(String facebookId, int size) {
        return "http://graph.facebook.com/" + facebookId + "/picture?width=" + size + "&height=" + size;
    }
}
