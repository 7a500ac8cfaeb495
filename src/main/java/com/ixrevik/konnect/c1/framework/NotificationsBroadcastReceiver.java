package com.ixrevik.konnect.c1.framework;

import android.content.Context;
import android.content.Intent;

import com.ixrevik.konnect.c1.activities.user_dashboard.UserDashboardActivity;
import com.ixrevik.konnect.c1.notification_broadcast_receiver.NotificationBroadcastReceiverSingleton;
import com.parse.ParsePushBroadcastReceiver;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parse push receiver that passes every push's channels and data to the in-app broadcaster. A
 * system notification is shown only for pushes that are neither data-only nor the user's own chat
 * message.
 */
public class NotificationsBroadcastReceiver extends ParsePushBroadcastReceiver {

  @Override
  protected void onPushReceive(Context context, Intent intent) {
    /**
     * If user is not registered don't show notifications
     */
    if (ParseUser.getCurrentUser() == null) {
      return;
    }

    String action = intent.getAction();

    // Retrieve the push notification string that is channel name
    String name = intent.getExtras().getString("com.parse.Channel");
    /**
     * For data only notifications
     */
    boolean isDataNotification = false;
    boolean isSelfChat = false;

    try {
      // Retrieve the json data of the notification
      JSONObject notificationData = new JSONObject(intent.getExtras().getString("com.parse.Data"));
      String messageType = notificationData.optString("messageType");
      String senderId = notificationData.optString("senderId");
      isDataNotification = notificationData.optBoolean("isDataNotification", false);

      // Checking whether the notification was a broadcast from sender to the same sender
      isSelfChat = isSelfChatNotification(senderId, messageType);

      // Notify broadcast
      JSONArray channels = notificationData.optJSONArray("channels");
      List<String> channelList = new ArrayList<>();
      // A push without a channels array throws here and is caught below. The in-app broadcast is
      // then skipped, but the flags already read still apply.
      for (int i = 0; i < channels.length(); i++) {
        channelList.add(channels.get(i).toString());
      }

      NotificationBroadcastReceiverSingleton.getInstance().broadcastEventNotifications(channelList, notificationData);

    } catch (Exception e) {
    }

    // If the data cannot be parsed at all, both flags stay false and the push is shown.
    if (!isDataNotification && !isSelfChat) {
      // Pass the intent on
      super.onPushReceive(context, intent);
    }
  }

  private boolean isSelfChatNotification(String senderId, String messageType) {
    if (senderId == null || messageType == null) {
      return false;
    }
    // optString gives an empty string, not null, for a missing key, so the empty checks are what
    // filter absent fields.
    if (!senderId.isEmpty() && !messageType.isEmpty()) {
      return ParseUser.getCurrentUser().getObjectId().equals(senderId) && messageType.equals("chat");
    } else {
      return false;
    }
  }

  @Override
  protected void onPushOpen(Context context, Intent intent) {
    // Open the dashboard activity on tab 1
    Intent userDashboardIntent = new Intent(context, UserDashboardActivity.class);
    // Needed to start an activity from a receiver's non-activity context.
    userDashboardIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    userDashboardIntent.putExtra("ACTIVITY_TAB_NUMBER", 1);
    context.startActivity(userDashboardIntent);
  }
}
