/*
 * Describes one notification: identifiers, owner and sender, display text, icon, click target, key
 * list, two timestamps and a request id and status.
 */
package com.ixrevik.konnect.c1.schemas.response.Notification;

import java.io.Serializable;
import java.util.List;

public class NotificationItemResponse implements Serializable{
    public String objectId;
    public String entityType;
    public String ownerType;
    public String body;
    public long createdAt;
    public List<String> keyList;
    public String senderId;
    public String clickUri;
    public String message;
    public String icon;
    public String title;
    public long updatedAt;
    public String requestId;
    public String requestStatus;
    public String senderName;

    /**
     * Returns the constant 0 and reads no field.
     */
    public int ignoreThis() {
        return 0;
    }
}
