/*
 * Backs a conversation screen by turning loader responses into lists of row schemas and by posting
 * new text, image and video messages. A CONVERSATION_FULL load stores the raw messages,
 * recipients, channels and owner, and builds the full row list: an optional group-chat header,
 * then day headers and message rows. A later CONVERSATION_NEXT load appends newer messages to the
 * stored list and places their rows in mNewDataList, which the caller reads and then clears. Image
 * and video posts first upload their media, then post the message with server URLs, and report
 * completion and progress to every registered listener through bundles. The full load must come
 * before any next load, because the stored message list only exists after it.
 */
package com.ixrevik.konnect.c1.activities.conversation;

import android.content.Context;
import android.content.Loader;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.annotation.Nullable;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.google.gson.reflect.TypeToken;
import com.ixrevik.konnect.c1.framework.FileUploadParseOperation;
import com.ixrevik.konnect.c1.framework.MixedDataListSchema;
import com.ixrevik.konnect.c1.framework.OnFileUploadCompleted;
import com.ixrevik.konnect.c1.framework.loadermvp.Model;
import com.ixrevik.konnect.c1.framework.loadermvp.QueryEnum;
import com.ixrevik.konnect.c1.framework.loadermvp.UserActionEnum;
import com.ixrevik.konnect.c1.loaders.ResponseLoader;
import com.ixrevik.konnect.c1.schemas.parse.AnnouncementObject;
import com.ixrevik.konnect.c1.schemas.response.Communication.ConversationListResponseSchema;
import com.ixrevik.konnect.c1.schemas.response.Communication.ConversationMessageSchemas.ConversationImageMessageSchema;
import com.ixrevik.konnect.c1.schemas.response.Communication.ConversationMessageSchemas.ConversationTextMessageSchema;
import com.ixrevik.konnect.c1.schemas.response.Communication.ConversationMessageSchemas.ConversationVideoMessageSchema;
import com.ixrevik.konnect.c1.schemas.response.Communication.ConversationResponseSchema;
import com.ixrevik.konnect.c1.schemas.response.Communication.MessageResponseSchema;
import com.ixrevik.konnect.c1.schemas.response.Communication.RecipientResponseSchema;
import com.ixrevik.konnect.c1.ui.widget.EntityListDialog;
import com.ixrevik.konnect.c1.util.AWSUtils;
import com.ixrevik.konnect.c1.util.LogUtils;
import com.ixrevik.konnect.c1.util.NavigationHelper;
import com.ixrevik.konnect.c1.util.Utils;
import com.ixrevik.konnect.c1.viewholders.ConversationHeaderItemViewHolder;
import com.ixrevik.konnect.c1.viewholders.ConversationHeaderViewHolder;
import com.ixrevik.konnect.c1.viewholders.FillerItemViewHolder;
import com.ixrevik.konnect.c1.viewholders.MessageListItemViewHolder;
import com.ixrevik.konnect.c1.viewholders.ViewHolderBaseSchema;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseUser;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Loader results arrive typed as Object and are cast according to the query that produced them, so
 * each query's loader type must match the cast in readDataFromLoaderObject.
 */
public class ConversationModel implements Model<Object> {
    private static final String TAG = LogUtils.makeLogTag(ConversationModel.class);

    private final Context mContext;
    /**
     * Listeners are notified in registration order; the shown code only ever adds to this list, so
     * a listener added twice gets each event twice.
     */
    private List<ModelEventsListener> mListeners;

    /**
     * Row data for the whole conversation; replaced on every CONVERSATION_FULL result, and set to
     * a single filler row when that result is null.
     */
    private MixedDataListSchema mConversationResponseData;
    /**
     * Rows built from CONVERSATION_NEXT results; they accumulate across loads until
     * cleanNewDataList empties the list.
     */
    private List<Object> mNewDataList;
    /**
     * Raw messages in the order received; null until a full load with a non-null response, after
     * which next batches are appended at the end.
     */
    private List<MessageResponseSchema> mMessageList;
    /**
     * Starts empty so the first full load sees size 0 and fills it; later full loads leave it as
     * it is.
     */
    private List<EntityListDialog.EntitySchema> mRecipientList;
    private List<String> mChannels;

    private String mAnnouncementId;
    private String mOwnerName;
    /**
     * Last day label handed out by getConversationHeaderText. It lives across calls, so a next
     * batch whose first message falls on the same day as the previous last message gets no
     * repeated header.
     */
    private String headerTimestamp = null;

    public ConversationModel(Context context) {
        mContext = context;
        mListeners = new ArrayList<>();

        mRecipientList = new ArrayList<>();
        mNewDataList = new ArrayList<>();
    }

    /**
     * Registered listeners receive the upload completion and progress events fired from the async
     * upload callbacks.
     */
    public void addListener(ModelEventsListener listener) {
        mListeners.add(listener);
    }

    public MixedDataListSchema getMessageListHolderData() {
        return mConversationResponseData;
    }

    public String getAnnouncementId() {
        return mAnnouncementId;
    }

    public String getOwnerName() {
        return mOwnerName;
    }

    /**
     * Precondition: a full load must have happened first; before the load mMessageList is null.
     * An empty conversation gives 0, so a later fetch asks for all of its messages.
     */
    public long getLastMessageTimestamp() {
        if (mMessageList.isEmpty()) return 0;
        // The last entry counts as the latest because next batches are appended at the end of the
        // list.
        int lastIndex = mMessageList.size()-1;
        MessageResponseSchema message = mMessageList.get(lastIndex);
        return message.timestamp;
    }

    public List<Object> getNewDataList() {
        return mNewDataList;
    }

    /**
     * Clearing after the caller has consumed the rows keeps the next CONVERSATION_NEXT result from
     * showing them again; it always returns true.
     */
    public boolean cleanNewDataList() {
        mNewDataList.clear();
        return true;
    }

    public List<EntityListDialog.EntitySchema> getRecipientList() {
        return mRecipientList;
    }

    public List<String> getNotificationChannels() {
        return mChannels;
    }

    @Override
    public boolean readDataFromLoaderObject(Object data, QueryEnum queryEnum, Uri originUri) {
        if (queryEnum == ModelQueryEnum.CONVERSATION_FULL) {
            ConversationResponseSchema responseData = (ConversationResponseSchema)data;
            // A null full response keeps all other fields unchanged and still returns true, so the
            // view gets one filler row with the "not available" text.
            if (responseData == null) {
                mConversationResponseData = getFillerDataForEmptyFeed();
                return true;
            }

            // Recipients are taken only from the first full response that arrives while the list
            // is empty.
            if ((mRecipientList == null) || (mRecipientList.size() <= 0)) {
                initilizeRecipientList(responseData.recipientList);
            }
            // The stored list is replaced, not merged; later next loads append to this new list.
            mMessageList = responseData.messageList;
            // Building the rows also advances headerTimestamp, so day labels in later next batches
            // continue from the last message of this load.
            mConversationResponseData = getConversionResponseDataFromLoaderObject(data, originUri);
            mAnnouncementId = responseData.conversationInfo.entityId;
            mChannels = responseData.channels;
            mOwnerName = responseData.conversationInfo.ownerName;

            return true;

        } else if (queryEnum == ModelQueryEnum.CONVERSATION_NEXT) {
            ConversationListResponseSchema newConversationListResponseSchema = (ConversationListResponseSchema)data;
            // A null next response changes nothing and returns false.
            if (newConversationListResponseSchema == null) {
                return false;
            }

            /* append the new messages to mMessageList and mNewDataList */
            updateMessageList(newConversationListResponseSchema.messageList);
            // The same row builder as the full load is used, so day headers are only added where
            // the day changes relative to rows already built.
            updateNewDataList(newConversationListResponseSchema.messageList);

            return true;
        }

        // Any other query, such as CONVERSATION_PREVIOUS, is not handled and returns false.
        return false;
    }

    private boolean updateMessageList(List<MessageResponseSchema> newMessageList) {
        mMessageList.addAll(newMessageList);

        return true;
    }

    private boolean updateNewDataList(List<MessageResponseSchema> newMessageList) {
        mNewDataList.addAll(getMessageHolderDataList(newMessageList));

        return true;
    }

    /**
     * Copies each recipient into a dialog entity: name becomes entityName, id becomes entityId,
     * icon becomes smallImageUri and role becomes subtitle.
     */
    private boolean initilizeRecipientList(List<RecipientResponseSchema> recipientResponse) {
        for (RecipientResponseSchema recipient : recipientResponse) {
            EntityListDialog.EntitySchema entity = new EntityListDialog.EntitySchema();
            entity.entityName = recipient.name;
            entity.entityId = recipient.id;
            entity.smallImageUri = recipient.icon;
            entity.subtitle = recipient.role;

            mRecipientList.add(entity);
        }

        return true;
    }

    /**
     * Builds the full-load row list, keeping the whole response as backingData; the identifying
     * string fields are left empty.
     */
    private MixedDataListSchema getConversionResponseDataFromLoaderObject(Object data, Uri originUri) {
        ConversationResponseSchema conversationResponseSchema = (ConversationResponseSchema)data;

        MixedDataListSchema listSchema = new MixedDataListSchema();
        listSchema.id = "";
        listSchema.type = "";
        listSchema.title = "";
        listSchema.clickUri = "";
        listSchema.backingData = conversationResponseSchema;

        listSchema.dataList = new ArrayList<>();
        if (conversationResponseSchema == null) {
            return listSchema;
        }

        List<MessageResponseSchema> lstMessages = conversationResponseSchema.messageList;

        // Only a "group_chat" conversation starts with a header row built from conversationInfo;
        // other types start directly with message rows.
        if (conversationResponseSchema.conversationInfo != null && conversationResponseSchema.conversationInfo.conversationType.equals("group_chat")) {
            ViewHolderBaseSchema headerHolderSchema = getConversationHeaderHolderSchema(conversationResponseSchema);
            listSchema.dataList.add(headerHolderSchema);
        }

        List<Object> msgList = getMessageHolderDataList(lstMessages);
        listSchema.dataList.addAll(msgList);

        return listSchema;
    }

    /**
     * Walks the messages in order, putting a day header row in front of each message whose day
     * label differs from the previous one. For example, messages from today at 9:00 and 10:00 give
     * "Today", row, row, because the second call returns null for the repeated label.
     */
    private List<Object> getMessageHolderDataList(List<MessageResponseSchema> lstMessages) {
        List<Object> holderList = new ArrayList<>();

        if ( (lstMessages != null) && (lstMessages.size() > 0) ) {
            ViewHolderBaseSchema holderData = null;
            for (MessageResponseSchema message : lstMessages) {
                // Null entries are skipped entirely, so they neither add a row nor consume a day
                // label.
                if (message == null) {
                    continue;
                }

                String headerText = getConversationHeaderText(message.timestamp);
                if (headerText != null && !headerText.isEmpty()) {
                    holderData = getConversationHeaderHolderSchema(headerText);
                    holderList.add(holderData);
                }

                // The message type picks the row builder: "text", "image" and "mp4". Each parses
                // messagePart as JSON into its own schema.
                if ( (message.messageType != null) && (message.messageType.equals("text")) ) {
                    holderData = getTextMessageItemHolderSchema(ConversationTextMessageSchema.fromJson(message.messagePart), message);

                } else if ( (message.messageType != null) && (message.messageType.equals("image")) ) {
                    holderData = getImageMessageItemHolderSchema(ConversationImageMessageSchema.fromJson(message.messagePart), message);
                } else if ( (message.messageType != null) && (message.messageType.equals("mp4")) ) {
                    holderData = getVideoMessageItemHolderSchema(ConversationVideoMessageSchema.fromJson(message.messagePart), message);
                }

                holderList.add(holderData);
            }
        }

        return holderList;
    }

    /**
     * Placeholder list used when the full response is null: empty identifiers, no backing data and
     * a single filler row.
     */
    private MixedDataListSchema getFillerDataForEmptyFeed() {
        MixedDataListSchema postsListSchema = new MixedDataListSchema();
        postsListSchema.id = "";
        postsListSchema.type = "";
        postsListSchema.title = "";
        postsListSchema.clickUri = "";
        postsListSchema.backingData = null;

        postsListSchema.dataList = new ArrayList<>();
        postsListSchema.dataList.add(getFillerObject());

        return postsListSchema;
    }

    private ViewHolderBaseSchema getFillerObject() {
        FillerItemViewHolder.HolderSchema holderSchema = new FillerItemViewHolder.HolderSchema();
        holderSchema.type = FillerItemViewHolder.class.getSimpleName();
        holderSchema.fillerType = FillerItemViewHolder.FillerType.FILLER_NO_FEED_AVAILABLE;
        holderSchema.fillerMetaText = "Announcement not available";

        return holderSchema;
    }

    /**
     * Returns a label only when it differs from the last one handed out, and remembers it. Because
     * it is public and keeps state, any outside call also changes which header the next built row
     * receives.
     */
    public String getConversationHeaderText(long timestamp) {
        String headerText = getFormattedDate(timestamp);

        if ((headerTimestamp != null) && (headerTimestamp.equals(headerText))) {
            headerText = null;
        } else {
            headerTimestamp = headerText;
        }

        return headerText;
    }

    private String getFormattedDate(long timestamp) {
        // Day difference between now and the message time: 0 gives "Today", 1 gives "Yesterday",
        // and anything else gives the full month name, a two-digit day and a four-digit year. The
        // labels depend on the current time, so rebuilding on another day can label the same
        // message differently.
        int numOfDaysAgo = Utils.getDayDiff(Utils.getCurrentTimestamp(), timestamp);
        if (numOfDaysAgo == 0) {
            return "Today";
        } else if (numOfDaysAgo == 1) {
            return "Yesterday";
        }

        return Utils.getDateInFormat(timestamp, "MMMM dd, yyyy");
    }

    /**
     * Header row for a group chat, built from conversationInfo: sender name as title, the message
     * and subject, the sender icon, and a date with time as meta text.
     */
    public static ViewHolderBaseSchema getConversationHeaderHolderSchema(ConversationResponseSchema response) {
        ConversationHeaderItemViewHolder.HolderSchema holderItem = new ConversationHeaderItemViewHolder.HolderSchema();
        holderItem.type = ConversationHeaderItemViewHolder.class.getSimpleName();

        holderItem.title = response.conversationInfo.senderName;
        holderItem.metaText = Utils.getDateInFormat(response.conversationInfo.timestamp, "MMM dd, yyyy  hh:mm a");
        holderItem.messageText = response.conversationInfo.message;
        holderItem.subjectText = response.conversationInfo.subject;
        holderItem.senderIcon = response.conversationInfo.senderIconId;

        return holderItem;
    }

    /**
     * Day separator row that carries only the label text.
     */
    public static ViewHolderBaseSchema getConversationHeaderHolderSchema(String title) {
        ConversationHeaderViewHolder.HolderSchema holderItem = new ConversationHeaderViewHolder.HolderSchema();
        holderItem.type = ConversationHeaderViewHolder.class.getSimpleName();
        holderItem.title = title;

        return holderItem;
    }

    /**
     * Text row. isMyMessage compares the current Parse user's object id with the sender id, so a
     * user must be logged in when rows are built.
     */
    private static ViewHolderBaseSchema getTextMessageItemHolderSchema(ConversationTextMessageSchema messageBackingData, MessageResponseSchema messageResponse) {
        ParseUser parseUser = ParseUser.getCurrentUser();

        MessageListItemViewHolder.HolderSchema holderItem = new MessageListItemViewHolder.HolderSchema();
        holderItem.id = messageResponse.messageId;
        holderItem.type = MessageListItemViewHolder.class.getSimpleName();
        holderItem.title = messageResponse.senderName;
        holderItem.message = messageBackingData.message;
        holderItem.messageType = "text";
        holderItem.imageUri = null;
        holderItem.backingData = messageBackingData;
        holderItem.isMyMessage = parseUser.getObjectId().equals(messageResponse.senderId);
        holderItem.time = Utils.getDateInFormat(messageResponse.timestamp, "h:mm a");

        return holderItem;
    }

    /**
     * Image row, carrying the image URI, the upload state and the w, h and o values from the
     * parsed schema.
     */
    private static ViewHolderBaseSchema getImageMessageItemHolderSchema(ConversationImageMessageSchema messageBackingData, MessageResponseSchema messageResponse) {
        ParseUser parseUser = ParseUser.getCurrentUser();

        MessageListItemViewHolder.HolderSchema holderItem = new MessageListItemViewHolder.HolderSchema();
        holderItem.id = messageResponse.messageId;
        holderItem.type = MessageListItemViewHolder.class.getSimpleName();
        holderItem.title = messageResponse.senderName;
        holderItem.messageType = "image";
        holderItem.messageImageUri = messageBackingData.imageUri;
        holderItem.state = messageBackingData.state;
        holderItem.height = messageBackingData.h;
        holderItem.width = messageBackingData.w;
        holderItem.orientation = messageBackingData.o;
        holderItem.imageUri = null;
        holderItem.backingData = messageBackingData;
        holderItem.isMyMessage = parseUser.getObjectId().equals(messageResponse.senderId);
        holderItem.time = Utils.getDateInFormat(messageResponse.timestamp, "h:mm a");

        return holderItem;
    }

    /**
     * Video row, carrying the file name, file URI, thumbnail URI and state; its messageType is
     * copied from the response.
     */
    private static ViewHolderBaseSchema getVideoMessageItemHolderSchema(ConversationVideoMessageSchema messageBackingData, MessageResponseSchema messageResponse) {
        ParseUser parseUser = ParseUser.getCurrentUser();

        MessageListItemViewHolder.HolderSchema holderItem = new MessageListItemViewHolder.HolderSchema();
        holderItem.id = messageResponse.messageId;
        holderItem.type = MessageListItemViewHolder.class.getSimpleName();
        holderItem.title = messageResponse.senderName;
        holderItem.messageType = messageResponse.messageType;
        holderItem.fileName = messageBackingData.fileName;
        holderItem.fileUri  = messageBackingData.fileUri;
        holderItem.thumbnailUri  = messageBackingData.fileThumbnailUri;
        holderItem.state = messageBackingData.state;
        holderItem.backingData = messageBackingData;
        holderItem.isMyMessage = parseUser.getObjectId().equals(messageResponse.senderId);
        holderItem.time = Utils.getDateInFormat(messageResponse.timestamp, "h:mm a");

        return holderItem;
    }

    @Override
    public boolean requestModelUpdate(UserActionEnum userActionEnum, @Nullable Object data, @Nullable Bundle args) {
        // Only posting and last-seen updates do work; every other action returns true without
        // changing anything.
        if (userActionEnum == ModelUserActionEnum.POST_MESSAGE) {
            return postConversationMessage(data, args);
        } else if (userActionEnum == ModelUserActionEnum.UPDATE_LASTSEEN) {
            return updateConversationLastSeen(data, args);
        }

        return true;
    }

    private boolean postConversationMessage(Object data, Bundle args) {
        // Any type other than "image" or "mp4", null included, is posted as text, so data must
        // then be a ConversationTextMessageSchema or the cast throws.
        String messageType = args.getString("messageType");
        if ( (messageType != null) && (messageType.equals("image")) ) {
            return uploadAndPostImageToServerAsync((ConversationImageMessageSchema)data, args);
        } else if ( (messageType != null) && (messageType.equals("mp4")) ) {
            return uploadAndPostVideoToServerAsync((ConversationVideoMessageSchema)data, args);
        } else {
            return postMessageToServer(((ConversationTextMessageSchema)data).toJson(), args);
        }
    }

    /**
     * Video flow: make a mini thumbnail from the local file, upload it through Parse, then upload
     * the video to S3 and post. Returns true at once; the outcome only reaches listeners through
     * events.
     */
    private boolean uploadAndPostVideoToServerAsync(final ConversationVideoMessageSchema message, final Bundle args) {
        /* upload the thumbnail to parse server and get thumbnail url */
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(message.fileUri, MediaStore.Images.Thumbnails.MINI_KIND);

        Utils.uploadBitmapAndCallback(mContext, bitmap, new FunctionCallback<Object>() {
            @Override
            public void done(Object object, ParseException e) {
                // Continues only when the callback has a file and no exception; otherwise it
                // reports failure keyed by the local URI, with no server or thumbnail URL.
                if ( (object != null) && (e == null) ) {
                    ParseFile parseFile = (ParseFile)object;
                    String thumbnailUrl = parseFile.getUrl();
                    uploadVideoToAWSAndUpdateData(thumbnailUrl, message, args);
                } else {
                    fireVideoUploadCompletionEvent(false, message.fileLocalUri, null, null);
                }
            }
        });

        return true;
    }

    /**
     * Uploads the local video to S3 under its file name as the object key. The PublicRead ACL lets
     * the posted URL be fetched without credentials.
     */
    private boolean uploadVideoToAWSAndUpdateData(final String thumbnailUrl, final ConversationVideoMessageSchema message, final Bundle args) {
        String localUri = message.fileUri;
        TransferUtility transferUtility = AWSUtils.getTransferUtility(this.mContext);
        String objectKey = message.fileName;
        File videoFile = new File(localUri);
        TransferObserver transferObserver = transferUtility.upload("example-media-bucket", objectKey, videoFile, CannedAccessControlList.PublicRead);
        transferObserver.setTransferListener(new TransferListener() {
            @Override
            public void onStateChanged(int id, TransferState state) {
                // Only the COMPLETED state triggers the post; all other transfer states are
                // ignored here.
                if (TransferState.COMPLETED.equals(state)) {
                    // Upload completed: store the server url in the message schema and post the message
                    String fileUri = AWSUtils.S3_ENDPOINT + "/example-media-bucket/" + message.fileName;
                    // The message is changed in place, so its fileUri now holds the server URL.
                    // From here only fileLocalUri identifies the row that listeners must update.
                    message.fileUri = fileUri;
                    message.fileThumbnailUri = thumbnailUrl;
                    message.state = "final";

                    String messagePart = message.toJson();
                    boolean result = postMessageToServer(messagePart, args);
                    if (result) {
                        fireVideoUploadCompletionEvent(result, message.fileLocalUri, fileUri, thumbnailUrl);
                    }
                }
            }

            @Override
            public void onProgressChanged(int id, long current, long total) {
                // Fraction of bytes sent, as a rounded percentage; for example 2,500,000 of
                // 10,000,000 gives 25. With a total of 0 the float division gives NaN or infinity,
                // which Math.round turns into 0 or Integer.MAX_VALUE.
                int percentage =  Math.round((((float)current/total)* 100));
                fireVideoUploadProgressEvent(message.fileLocalUri, percentage);
            }

            @Override
            public void onError(int id, Exception ex) {
                // On failure the thumbnail URL is still passed on, because the thumbnail upload
                // had already succeeded.
                fireVideoUploadCompletionEvent(false, message.fileLocalUri, null, thumbnailUrl);
            }
        });

        return true;
    }

    /**
     * Image flow: upload the single image through FileUploadParseOperation, then post the message
     * with the returned URL. The local URI is captured before the message is changed so the
     * completion event can name the original row.
     */
    private boolean uploadAndPostImageToServerAsync(final ConversationImageMessageSchema message, final Bundle args) {
        List<FileUploadParseOperation.UploadImageMeta> lstFileMeta = new ArrayList<>();
        FileUploadParseOperation.UploadImageMeta fileMeta = new FileUploadParseOperation.UploadImageMeta();

        final String localUri = message.imageUri;
        fileMeta.imageUri = message.imageUri;
        fileMeta.width = message.w;
        fileMeta.height = message.h;

        lstFileMeta.add(fileMeta);

        new FileUploadParseOperation(this.mContext, new OnFileUploadCompleted() {
            @Override
            public void onFileUploadCompleted(List<FileUploadParseOperation.UploadedImageMeta> list) {
                ImageLoader imageLoader = ImageLoader.getInstance();

                /* post message to server again!, as the message data has url */
                String imageUri = list.get(0).imageUri;

                // Marking the state "final" with the server URL tells readers of the posted JSON
                // that the upload is done.
                message.imageUri = imageUri;
                message.state = "final";

                String messagePart = message.toJson();
                boolean result = postMessageToServer(messagePart, args);

                if (result) {
                    fireImageUploadCompletionEvent(result, localUri, imageUri);
                }
            }

            @Override
            public void onFileUploadProgressUpdate(int i) {
            }
        }).execute(lstFileMeta);

        return true;
    }

    /**
     * Sends the seen-metadata JSON to a Parse cloud function. callFunction is the blocking
     * variant, so this runs on the caller's thread; a null meta, a missing announcementId or a
     * ParseException returns false.
     */
    private boolean updateConversationLastSeen(Object data, Bundle args) {
        AnnouncementObject.ChatMessageSeenMeta chatMessageMeta = (AnnouncementObject.ChatMessageSeenMeta)data;
        String announcementId = args.getString("announcementId");
        if ((chatMessageMeta == null) || (announcementId == null)) {
            return false;
        }

        String chatSeenMeta = chatMessageMeta.toJson();

        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("announcementId", announcementId);
        parameters.put("chatSeenMeta", chatSeenMeta);
        try {
            ParseCloud.callFunction("updateAnnouncementConversationLastSeenMeta", parameters);

        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Posts to the conversation's post URI for args' announcementId, with the sender, type, id and
     * timezone values read from args as strings and the message JSON as messagePart.
     * Bundle.getString gives null for a missing key. The method returns true whatever postResponse
     * does.
     */
    private boolean postMessageToServer(String messagePart, Bundle args) {
        String announcementId = args.getString("announcementId");

        ResponseLoader.Query query = new ResponseLoader.Query();
        query.uri = NavigationHelper.getConversationPostUri(announcementId, "post");
        query.params.put("senderId", args.getString("senderId"));
        query.params.put("senderName", args.getString("senderName"));
        query.params.put("senderIcon", args.getString("senderIcon"));
        query.params.put("messageType", args.getString("messageType"));
        query.params.put("messageId", args.getString("messageId"));
        query.params.put("timezoneOffset", args.getString("timezoneOffset"));

        query.params.put("messagePart", messagePart);

        ResponseLoader.postResponse(query);

        return true;
    }

    /**
     * Completion event for an image: success flag, original local URI and uploaded URI.
     */
    private void fireImageUploadCompletionEvent(boolean result, String localUri, String serverUri) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("isSuccess", result);
        bundle.putString("imageUri", localUri);
        bundle.putString("uploadedImageUri", serverUri);

        for (ModelEventsListener listener : mListeners) {
            listener.onModelUserActionFinished(ModelUserActionEnum.IMAGE_UPLOADED, bundle, null);
        }
    }

    /**
     * Completion event for a video. serverUri is null on failure, and thumbnailUri is null when
     * the thumbnail upload failed.
     */
    private void fireVideoUploadCompletionEvent(boolean result, String localUri, String serverUri, String thumbnailUri) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("isSuccess", result);
        bundle.putString("localUri", localUri);
        bundle.putString("serverUri", serverUri);
        bundle.putString("thumbnailUri", thumbnailUri);

        for (ModelEventsListener listener : mListeners) {
            listener.onModelUserActionFinished(ModelUserActionEnum.VIDEO_UPLOADED, bundle, null);
        }
    }

    /**
     * Progress is reported through the same finished callback under its own action, and it may
     * fire many times during one upload.
     */
    private void fireVideoUploadProgressEvent(String localUri, int percentage) {
        Bundle bundle = new Bundle();
        bundle.putString("localUri", localUri);
        bundle.putInt("uploadPercentage", percentage);

        for (ModelEventsListener listener : mListeners) {
            listener.onModelUserActionFinished(ModelUserActionEnum.UPDATE_VIDEO_UPLOAD_PERCENTAGE, bundle, null);
        }
    }

    /**
     * Returns ".mp4" when the name contains "mp4" anywhere, and null otherwise.
     */
    private String getFileExtension(String fileName) {
        if (fileName.contains("mp4")) {
            return "." + "mp4";
        }

        return null;
    }

    @Override
    public Loader<Object> createLoader(int id, @Nullable Uri uri, @Nullable Bundle args) {
        if (id == ModelQueryEnum.CONVERSATION_FULL.getId()) {
            ResponseLoader.Query query = new ResponseLoader.Query();
            query.uri = uri;
            // The Gson type token tells ResponseLoader to parse into ConversationResponseSchema,
            // the type readDataFromLoaderObject casts a full result to.
            query.classType = new TypeToken<ConversationResponseSchema>(){}.getType();

            return new ResponseLoader(mContext, query);

        } else if (id == ModelQueryEnum.CONVERSATION_NEXT.getId()) {
            // A CONVERSATION_NEXT loader needs a prior full load. Otherwise mMessageList is null
            // and this lookup throws.
            final int lastIndex = mMessageList.size() - 1;
            final long lastTimestamp = getLastMessageTimestamp();

            ResponseLoader.Query query = new ResponseLoader.Query();
            query.uri = uri;
            // Next batches are parsed as a list response, which carries only messages.
            query.classType = new TypeToken<ConversationListResponseSchema>(){}.getType();

            return new ResponseLoader(mContext, query);
        }

        // Ids without a loader here, such as CONVERSATION_PREVIOUS, return null.
        return null;
    }

    @Override
    public QueryEnum[] getQueries() {
        // All three queries are reported, including CONVERSATION_PREVIOUS, which createLoader does
        // not build.
        return ModelQueryEnum.values();
    }

    /**
     * Action ids. requestModelUpdate handles POST_MESSAGE and UPDATE_LASTSEEN, while
     * IMAGE_UPLOADED, VIDEO_UPLOADED and UPDATE_VIDEO_UPLOAD_PERCENTAGE are the actions this model
     * sends to listeners.
     */
    public enum ModelUserActionEnum implements UserActionEnum {
        BROADCAST_TYPING(0),
        LOAD_NEXT(1),
        LOAD_PREVIOUS(2),
        POST_MESSAGE(3),
        IMAGE_UPLOADED(4),
        UPDATE_LASTSEEN(5),

        VIDEO_UPLOADED(6),
        UPDATE_VIDEO_UPLOAD_PERCENTAGE(7),
        UPDATE_VIDEO_DOWNLOAD_PERCENTAGE(8),
        ;
        private int id;

        ModelUserActionEnum(int userActionId) {
            id = userActionId;
        }

        @Override
        public int getId() {
            return id;
        }
    }

    /**
     * Query ids 1 to 3 are the loader ids that createLoader compares against; every projection is
     * null.
     */
    public enum ModelQueryEnum implements QueryEnum {
        CONVERSATION_FULL(1, null),
        CONVERSATION_PREVIOUS(2, null),
        CONVERSATION_NEXT(3, null)
        ;

        private int id;
        private String[] projection;

        ModelQueryEnum(int queryId, String[] queryProjection) {
            id = queryId;
            projection = queryProjection;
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
}
