package com.ixrevik.konnect.c1.notification_broadcast_receiver;

import org.json.JSONObject;

/**
 * interface for the notification that can be implemented by anyone to handle a broadcast notifications
 **/

public interface NotificationBroadcastReceiverInterface {
    /**
     * Called synchronously on the broadcasting thread with the notification's JSON payload.
     */
    public void onNotificationReceived(JSONObject data);
}
