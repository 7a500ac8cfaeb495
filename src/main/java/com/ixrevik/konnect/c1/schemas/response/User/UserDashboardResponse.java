/*
 * Serializable user dashboard holding the user's UserProfileResponse and a list of
 * NotificationItemResponse entries from the Notification response package.
 */
package com.ixrevik.konnect.c1.schemas.response.User;

import com.ixrevik.konnect.c1.schemas.response.Notification.NotificationItemResponse;

import java.io.Serializable;
import java.util.List;

public class UserDashboardResponse implements Serializable {
    public UserProfileResponse profileResponse;
    public List<NotificationItemResponse> notificationsList;
}
