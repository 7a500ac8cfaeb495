/*
 * Holds a list of notification items plus a lastNotificationTimestamp that defaults to 0.
 */
package com.ixrevik.konnect.c1.schemas.response.Notification;

import java.io.Serializable;
import java.util.List;

public class NotificationResponse implements Serializable{
    public List<NotificationItemResponse> itemResponseList;
    public long lastNotificationTimestamp;

    /**
     * Returns the constant 0 and reads no field.
     */
    public int ignoreThis() {
        return 0;
    }
}
