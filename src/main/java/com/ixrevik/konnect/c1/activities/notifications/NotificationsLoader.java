/*
 * Loads the notification list off the main thread. It calls a Parse cloud function with the
 * installation's push channels and the app's supported features, then parses the JSON reply into a
 * NotificationResponse. loadInBackground stores the result in the inherited mDataObject and
 * returns it, and the static helpers can also be called directly.
 */
package com.ixrevik.konnect.c1.activities.notifications;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.ixrevik.konnect.c1.framework.GenericAsyncTaskLoader;
import com.ixrevik.konnect.c1.schemas.response.Notification.NotificationResponse;
import com.ixrevik.konnect.c1.util.AppProfiler;
import com.ixrevik.konnect.c1.util.LogUtils;
import com.ixrevik.konnect.c1.util.Utils;
import com.parse.ParseCloud;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NotificationsLoader extends GenericAsyncTaskLoader {
    private static final String TAG = LogUtils.makeLogTag(NotificationsLoader.class);
    private Uri mQueryUri;
    public NotificationsLoader(Context context, Uri uri, Bundle bundle) {
        super(context);
        mQueryUri = uri;
    }
    @Override
    public Object loadInBackground() {

        // The profiler's start and end marks bracket the whole fetch so its duration can be
        // measured.
        AppProfiler.getInstance().markS("NotificationLoader:loadInBackground");
        mDataObject =  getNotificationsReceivedFromServer();
        AppProfiler.getInstance().markE("NotificationLoader:loadInBackground");
        return mDataObject;
    }

    /**
     * Each channel is compared with the init channel using equals; an empty list gives false.
     */
    static boolean hasInitChannel(List<String> channels) {
        String initChannel = Utils.getInitChannel();
        for (String channel : channels) {
            if (channel.equals(initChannel)) {
                return true;
            }
        }
        return false;
    }

    public static NotificationResponse getNotificationsReceivedFromServer() {
        List<String> installed_channels = Utils.getInstallationChannels();
        List<String> supported_features = Utils.getSupportedFeatures();
        // With no channels there is nothing to ask for, so null is returned and the model shows
        // its placeholder instead.
        if (installed_channels == null || installed_channels.size() < 1) {
            return null;
        }

        // When the init channel is installed, the request goes out with an empty channel list in
        // place of the installed ones.
        if (hasInitChannel(installed_channels)) {
            installed_channels = new ArrayList<>();
        }

        AppProfiler.getInstance().markS("NotificationResponse:getNotificationsReceivedFromServer");
        NotificationResponse response = getNotificationResponseForChannels(installed_channels,
                supported_features);
        AppProfiler.getInstance().markE("NotificationResponse:getNotificationsReceivedFromServer");
        return response;
    }

    public static NotificationResponse getNotificationResponseForChannels(
            List<String> installed_channels,
            List<String> supported_features) {
        HashMap<String, Object> params = new HashMap<>();
        // Both lists travel as single comma-joined strings; for example, ["a","b"] becomes "a,b".
        params.put("channels", TextUtils.join(",", installed_channels));
        params.put("supportedFeatures", TextUtils.join(",", supported_features));
        try {
            String json = ParseCloud.callFunction("getNotificationResponseForChannels", params);
            return Utils.fromJson(json, NotificationResponse.class);
        } catch (Exception e) {
            Log.e(TAG, "getNotificationResponseForChannels failed", e);
            return null;
        }
    }
}
