/*
 * Turns the server's notification reply into the list the fragment displays, and saves how far the
 * user has read. readDataFromLoaderObject converts a NotificationResponse into a
 * MixedDataListSchema of SimpleNotificationViewHolder rows, counting unseen items along the way.
 * It falls back to a placeholder row when no rows are left. The fragment reads the list and the
 * count through the getters, then sends UPDATE_NOTIFICATIONS_TIMESTAMP. postDataToServer then
 * stores that item's time on the Parse user and reports the save result to every registered
 * listener.
 */
package com.ixrevik.konnect.c1.activities.notifications;

import android.content.Context;
import android.content.Loader;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.ixrevik.konnect.c1.framework.MixedDataListSchema;
import com.ixrevik.konnect.c1.framework.loadermvp.Model;
import com.ixrevik.konnect.c1.framework.loadermvp.QueryEnum;
import com.ixrevik.konnect.c1.framework.loadermvp.UserActionEnum;
import com.ixrevik.konnect.c1.schemas.parse.UserObject;
import com.ixrevik.konnect.c1.schemas.response.Notification.NotificationItemResponse;
import com.ixrevik.konnect.c1.schemas.response.Notification.NotificationResponse;
import com.ixrevik.konnect.c1.util.LogUtils;
import com.ixrevik.konnect.c1.viewholders.PlaceholderCardViewHolder;
import com.ixrevik.konnect.c1.viewholders.SimpleNotificationViewHolder;
import com.ixrevik.konnect.c1.viewholders.ViewHolderBaseSchema;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class NotificationsModel implements Model<Object> {
    private final Context mContext;
    private static final String TAG = LogUtils.makeLogTag(NotificationsModel.class);
    private List<ModelEventsListener> mListeners;
    private MixedDataListSchema mNotificationsData;
    /**
     * Counts the items newer than the server's last-seen timestamp. It keeps its previous value
     * when a reply is null or has no item list.
     */
    private int mUnseenNotifications;

    public NotificationsModel(Context context) {
        mContext = context;
        mListeners = new ArrayList<>();
    }

    @Override
    public void addListener(ModelEventsListener listener) {
        mListeners.add(listener);
    }

    public MixedDataListSchema getNotificationsData() {
        return mNotificationsData;
    }

    public int getUnseenNotifications() {
        return mUnseenNotifications;
    }

    @Override
    public boolean readDataFromLoaderObject(Object data,
                                            QueryEnum queryEnum, Uri uri) {
        if (queryEnum == ModelQueryEnum.NOTIFICATIONS_ALL) {
            // The list is rebuilt from scratch on each delivery, and true tells the caller that
            // the query was handled.
            mNotificationsData = getNotificationDataFromLoaderObject(data, uri);
            return true;
        }
        return false;
    }

    private MixedDataListSchema getNotificationDataFromLoaderObject(Object data, Uri uri) {
        NotificationResponse responseData = (NotificationResponse) data;
        MixedDataListSchema notificationList = new MixedDataListSchema();
        notificationList.id = "";
        notificationList.type = "";
        notificationList.title = "";
        notificationList.clickUri = "";
        // The whole reply stays attached to the list as its backing data.
        notificationList.backingData = responseData;
        notificationList.dataList = new ArrayList<>();
        ViewHolderBaseSchema uiData;

        if (responseData == null || responseData.itemResponseList == null) {
            // Empty or failed call to server, a placeholder card is added below instead
        } else {
            mUnseenNotifications = 0;
            long lastNotificationTimeStamp = responseData.lastNotificationTimestamp;
            for (NotificationItemResponse datum : responseData.itemResponseList) {
                // Items with a null or empty message are skipped and are not counted as unseen.
                if (datum.message == null || datum.message.isEmpty()) {
                    continue;
                }
                // Example: with lastNotificationTimestamp 1000 and items created at 1500, 1200 and
                // 900, two items are counted as unseen.
                if (datum.createdAt > lastNotificationTimeStamp) {
                    mUnseenNotifications += 1;
                }
                uiData = getNotificationViewHolderSchemaFromConnection(datum, uri);
                notificationList.dataList.add(uiData);
            }
        }
        if (notificationList.dataList.isEmpty())
        {
            // The placeholder is added only when the helper returns a schema, so the list can
            // still end up empty.
            uiData = PlaceholderCardViewHolder.getPlaceholderSchema(uri);
            if (uiData != null) {
                notificationList.dataList.add(uiData);
            }
        }
        return notificationList;
    }

    public static ViewHolderBaseSchema getNotificationViewHolderSchemaFromConnection(
            NotificationItemResponse data, Uri uri) {

        SimpleNotificationViewHolder.HolderSchema uiData =
                new SimpleNotificationViewHolder.HolderSchema();
        uiData.type = SimpleNotificationViewHolder.class.getSimpleName();
        String message = data.message;
        if (data.keyList != null) {
            // Key strings are bolded only when the item lists them.
            message = getTextWithHtmlTags(message, data.keyList);
        }
        uiData.title = message;
        uiData.reqType = "received";
        uiData.subTitle = null;
        Date date = new Date(data.createdAt);
        // The pattern is applied with the device's default locale and time zone, and createdAt is
        // read as milliseconds since the epoch.
        DateFormat formatter = new SimpleDateFormat("MMM dd, yyyy  hh:mm a");
        String dateFormatted = formatter.format(date);
        uiData.metaText = dateFormatted;
        uiData.imageUri = data.icon;
        if (data.clickUri != null) {
            uiData.clickUri = Uri.parse(data.clickUri);
        }
        uiData.notificationId = data.objectId;
        uiData.requestId = data.requestId;
        String reqStatus = data.requestStatus;
        // A request with any other status, or with none, keeps a null subtitle.
        if (reqStatus != null && reqStatus.equals("accepted")) {
            uiData.subTitle = "Request accepted";
        } else if (reqStatus != null && reqStatus.equals("rejected")) {
            uiData.subTitle = "Request rejected";
        }


        uiData.backingData = data;
        return uiData;
    }

    public static String getTextWithHtmlTags(String originalMessage,
                                             List<String> keyList) {
        for (String keyText : keyList) {
            // Keys are applied in list order, each one to the result of the previous one.
            originalMessage = addTagsAroundKeyText(originalMessage, keyText, "<b> ", " </b>");
        }
        return originalMessage;
    }

    /**
     * Wraps only the first occurrence of keyText, and returns the message unchanged when there is
     * no occurrence. Example: for message "Hi Bob joined" and key "Bob", startIdx is 3 and endIdx
     * is 6. The left part is "Hi" because the space at index 2 is dropped, and the right part is "
     * joined", giving "Hi<b> Bob </b> joined".
     */
    public static String addTagsAroundKeyText(String originalMessage,
                                              String keyText, String openTag, String closeTag) {
        int startIdx = originalMessage.indexOf(keyText);
        if (startIdx == -1) {
            return originalMessage;
        }
        String finalMessage = "";
        int totalLength = originalMessage.length();
        int keyLength = keyText.length();
        int endIdx = startIdx + keyLength;

        String initialText = originalMessage.substring(startIdx, endIdx);
        String leftSubString;
        String rightSubString = "";
        // The character just before the key is dropped
        if (startIdx != 0) {
            leftSubString = originalMessage.substring(0, startIdx - 1);
        } else {
            leftSubString = "";
        }
        // When the key ends the message, the right part stays empty.
        if (endIdx < totalLength) {
            rightSubString = originalMessage.substring(endIdx);
        }
        finalMessage = leftSubString + openTag + initialText + closeTag + rightSubString;
        return finalMessage;
    }


    @Override
    public Loader<Object> createLoader(int id, Uri uri, @Nullable Bundle args) {
        // Only id 3 has a loader; any other id gets null.
        if (id == ModelQueryEnum.NOTIFICATIONS_ALL.getId()) {
            return new NotificationsLoader(mContext, uri, args);
        }
        return null;
    }

    @Override
    public QueryEnum[] getQueries() {
        return ModelQueryEnum.values();
    }

    @Override
    public boolean requestModelUpdate(UserActionEnum userAction,
                                      @Nullable Object data, @Nullable Bundle args)
    {
        // Every action returns true, but only the timestamp action does any work here.
        if (ModelUserActionEnum.UPDATE_NOTIFICATIONS_TIMESTAMP == userAction) {
            postDataToServer(data, args);
        }
        return true;
    }

    public void postDataToServer(Object data, @Nullable Bundle args) {
        NotificationItemResponse noti_item = (NotificationItemResponse) data;
        UserObject currentUser = (UserObject) ParseUser.getCurrentUser();

        // A user with no stored time compares as 0, so any real createdAt leads to a save.
        long localTimeStamp = 0;
        Date lastNotifTime = currentUser.getLastNotificationTime();
        if (lastNotifTime != null) {
            localTimeStamp = lastNotifTime.getTime();
        }
        long currTimeStamp = noti_item.createdAt;
        // Matching times mean the same item was already saved, so no save runs and no listener is
        // told.
        if (localTimeStamp == currTimeStamp) {
            // No need to update, already updated
            return;
        }
        // The UTC calendar only converts createdAt into a Date that holds the same instant.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.setTimeInMillis(noti_item.createdAt);
        currentUser.setLastNotificationTime(calendar.getTime());
        // The save runs asynchronously, and listeners hear the result later through
        // fireUserActionCompleteEvent.
        currentUser.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e == null) {
                    fireUserActionCompleteEvent(true, "success", "Save successfully");
                } else {
                    fireUserActionCompleteEvent(false, "failed", "Couldn't save data to server");
                }
            }
        });
    }

    private void fireUserActionCompleteEvent(boolean status, String statusCode, String statusMsg) {
        Bundle b = new Bundle();
        // The fragment checks isSuccess before it clears its count and the system notifications.
        b.putBoolean("isSuccess", status);
        b.putString("statusCode", statusCode);
        b.putString("statusMsg", statusMsg);
        for (ModelEventsListener listener : mListeners) {
            listener.onModelUserActionFinished(ModelUserActionEnum.UPDATE_NOTIFICATIONS_TIMESTAMP,
                    b, null);
        }
    }

    public enum ModelQueryEnum implements QueryEnum {
        /**
         * Id 3 is the loader id shared by createLoader and the fragment's reload bundle; this
         * query has no projection.
         */
        NOTIFICATIONS_ALL(3, null);

        private int id;
        private String[] projection;

        ModelQueryEnum(int id, String[] projection) {
            this.id = id;
            this.projection = projection;
        }

        @Override
        public int getId() {
            return id;
        }

        @Override
        public String[] getProjection() {
            return projection;
        }
    }

    public enum ModelUserActionEnum implements UserActionEnum {
        /**
         * These ids are the action numbers, while the code compares the actions themselves by
         * identity.
         */
        UPDATE_NOTIFICATIONS_TIMESTAMP(0),
        RELOAD(1);

        private int id;

        ModelUserActionEnum(int id) {
            this.id = id;
        }

        @Override
        public int getId() {
            return id;
        }
    }
}
