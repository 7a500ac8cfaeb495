/*
 * Runs a chat screen: it lists a conversation's messages in a RecyclerView and lets the user send
 * text, picked images and MP4 videos. Each send is first added to the list as a local item (media
 * items marked pending) and then passed as a POST_MESSAGE action to the listeners added through
 * addListener. Upload and post results come back through onUserActionComplete, which finds the
 * matching item by its local URI and updates it. displayData builds the adapter on the
 * CONVERSATION_FULL result and appends only new message items on CONVERSATION_NEXT. Notifications
 * on the conversation's channels trigger LOAD_NEXT, and each displayData schedules a last-seen
 * update one second later on a shared executor.
 */
package com.ixrevik.konnect.c1.activities.conversation;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.activities.media_picker.MediaPickerActivity;
import com.ixrevik.konnect.c1.activities.media_picker.MediaPickerLoader;
import com.ixrevik.konnect.c1.framework.FragmentBase;
import com.ixrevik.konnect.c1.framework.MixedDataListSchema;
import com.ixrevik.konnect.c1.framework.MixedListAdapter;
import com.ixrevik.konnect.c1.framework.loadermvp.QueryEnum;
import com.ixrevik.konnect.c1.framework.loadermvp.UpdatableView;
import com.ixrevik.konnect.c1.framework.loadermvp.UserActionEnum;
import com.ixrevik.konnect.c1.notification_broadcast_receiver.NotificationBroadcastReceiverInterface;
import com.ixrevik.konnect.c1.notification_broadcast_receiver.NotificationBroadcastReceiverSingleton;
import com.ixrevik.konnect.c1.schemas.parse.AnnouncementObject;
import com.ixrevik.konnect.c1.schemas.response.Communication.ConversationMessageSchemas.ConversationImageMessageSchema;
import com.ixrevik.konnect.c1.schemas.response.Communication.ConversationMessageSchemas.ConversationTextMessageSchema;
import com.ixrevik.konnect.c1.schemas.response.Communication.ConversationMessageSchemas.ConversationVideoMessageSchema;
import com.ixrevik.konnect.c1.ui.widget.DrawShadowFrameLayout;
import com.ixrevik.konnect.c1.ui.widget.EntityListDialog;
import com.ixrevik.konnect.c1.util.CommunicationUtils;
import com.ixrevik.konnect.c1.util.LogUtils;
import com.ixrevik.konnect.c1.util.NavigationHelper;
import com.ixrevik.konnect.c1.util.UIUtils;
import com.ixrevik.konnect.c1.util.Utils;
import com.ixrevik.konnect.c1.viewholders.MessageListItemViewHolder;
import com.ixrevik.konnect.c1.viewholders.ViewHolderBaseSchema;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class ConversationFragment extends FragmentBase<ConversationModel> implements View.OnClickListener, NotificationBroadcastReceiverInterface {

    private static final String TAG = LogUtils.makeLogTag(ConversationFragment.class);
    Bitmap imageBitmap;
    /**
     * Request codes that onActivityResult uses to route results: 2 for the media picker and 3 for
     * the system video chooser. They are separate from the permission request codes 103 and 104.
     */
    private final int MULTISELECT_IMAGE_REQUEST_GALLERY = 2;
    private final int VIDEO_ATTACH_REQUEST = 3;
    private RecyclerView mMessageListView;
    /**
     * A plain vertical LinearLayoutManager. displayData switches its stack-from-end setting
     * according to the conversation type.
     */
    private LinearLayoutManager mStaggeredLayoutManager;
    /**
     * Gets a copy of the initial message items when the adapter is first built. Duplicate checks
     * read the adapter's own data instead.
     */
    private List<Object> messageDataList;
    private EditText mMessageEditView;
    /**
     * Null until the first CONVERSATION_FULL result arrives. Header insertion and
     * CONVERSATION_NEXT URIs are skipped while it is null.
     */
    private ConversationModel mConversationModel;
    private ImageView mImageView;
    private ImageView mAddImage;
    private ImageView mAttachVideo;
    private LinearLayout mChatInputBox;
    private MixedListAdapter mAdapter;
    private List<com.ixrevik.konnect.c1.ui.widget.EntityListDialog.EntitySchema> mRecipientList;
    /**
     * Comes from the loaded model, or from the intent's first path segment, or from a successful
     * POST_MESSAGE reply. The value "kidConversation" blocks outgoing actions and next-page
     * queries.
     */
    private String mAnnouncementId;
    private String mOwnerName;
    /**
     * Notification channels from the model. They are registered with the receiver singleton in
     * onResume and displayData and removed in onPause and onStop.
     */
    private List<String> mChannels;
    /**
     * Held per instance, so one fragment's pending last-seen run is not cancelled by another.
     */
    private ScheduledFuture mScheduleFuture;
    /**
     * Static, so every instance shares it. It has a single thread, so scheduled last-seen runs
     * from all fragments execute one at a time, off the main thread.
     */
    private static final ScheduledExecutorService worker =
            Executors.newSingleThreadScheduledExecutor();

    private String conversationType;

    /**
     * Returns the host activity, so it is null when the fragment is not attached.
     */
    @Override
    public Context getContext() {
        return getActivity();
    }

    public ConversationFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View retView = inflater.inflate(R.layout.conversation_frag, container, false);

        mMessageListView = (RecyclerView) retView.findViewById(R.id.main_list);
        // Stacking from the end makes a short list sit at the bottom like a chat. displayData may
        // reset this once the conversation type is known.
        mStaggeredLayoutManager = new LinearLayoutManager(getContext());
        mStaggeredLayoutManager.setStackFromEnd(true);
        mMessageListView.setLayoutManager(mStaggeredLayoutManager);

        mImageView = (ImageView) retView.findViewById(R.id.send);
        mAddImage = (ImageView) retView.findViewById(R.id.addImage);
        mAttachVideo = (ImageView) retView.findViewById(R.id.attach_video);
        mChatInputBox = (LinearLayout) retView.findViewById(R.id.chatInputBox);

        mMessageEditView = (EditText) retView.findViewById(R.id.input_message);

        // Cleared on each view creation, so headers and next-page queries wait for fresh model
        // data.
        mConversationModel = null;
        messageDataList = new ArrayList<>();

        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String message = mMessageEditView.getText().toString();
                ParseUser user = ParseUser.getCurrentUser();
                long timestamp = Utils.getCurrentTimestamp();
                // The id joins the user's object id and the send time, e.g. "u1" at 5000 gives
                // "u1_5000". The same id goes in the local item and in the posted bundle, so a
                // later server copy with that id is filtered out by doesItemExist.
                String messageId = user.getObjectId() + "_" + timestamp;

                // Nothing is sent while the box is empty or before the first CONVERSATION_FULL
                // result has built the adapter. The text is not trimmed, so whitespace-only input
                // is sent.
                if (message.isEmpty() || mAdapter == null) {
                    return;
                }

                // Post message and refresh the data.
                ConversationTextMessageSchema messageData = new ConversationTextMessageSchema();
                messageData.message = message;
                ViewHolderBaseSchema headerInfo = getTextMessageItemHolderSchema(messageData, messageId,
                        user.getString("entityName"), timestamp);

                // When the model returns non-empty header text for this timestamp, a header item
                // is inserted just before the new message.
                if (mConversationModel != null) {
                    String headerText = mConversationModel.getConversationHeaderText(timestamp);
                    if (headerText != null && !headerText.isEmpty()) {
                        mAdapter.insertAtEnd(ConversationModel.getConversationHeaderHolderSchema(headerText));
                    }
                }

                // The message is shown locally at once, before any server round trip.
                mAdapter.insertAtEnd(headerInfo);
                mMessageEditView.setText("");

                mMessageListView.smoothScrollToPosition(mAdapter.getItemCount()-1);

                // Type and id travel in this bundle; fireOnConnectionStateChangeEvent copies them
                // into the bundle the listeners receive.
                Bundle userFormData = new Bundle();
                userFormData.putString("messageType", "text");
                userFormData.putString("messageId", messageId);
                fireOnConnectionStateChangeEvent(ConversationModel.ModelUserActionEnum.POST_MESSAGE,
                        messageData, userFormData);
            }
        });

        mAddImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                grantImageReadWriteAccess();
            }
        });

        mAttachVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                grantFileReadWriteAccess();
            }
        });

        return retView;
    }

    /**
     * Returns true only when the picker is launched. If read permission is missing, it requests it
     * with code 103 and returns false; this method itself does not relaunch the picker after the
     * grant.
     */
    public boolean grantImageReadWriteAccess() {
        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    103);
        } else {
            startActivityForResult(new Intent(getContext(), MediaPickerActivity.class), MULTISELECT_IMAGE_REQUEST_GALLERY);
            return true;
        }
        return false;
    }

    /**
     * Same flow as the image picker, but with permission request code 104 and the system content
     * chooser limited to MP4 video, the one video type that messages carry.
     */
    public boolean grantFileReadWriteAccess() {
        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    104);
        } else {
            // ACTION_GET_CONTENT with this MIME type lets any app that supplies MP4 content
            // answer. The reply arrives in onActivityResult under VIDEO_ATTACH_REQUEST.
            Intent intent = new Intent();
            intent.setType("video/mp4");
            intent.setAction(Intent.ACTION_GET_CONTENT);

            startActivityForResult(intent, VIDEO_ATTACH_REQUEST);
            return true;
        }
        return false;
    }
    /**
     * Opens the recipient dialog only when the list is non-empty. Otherwise nothing happens.
     */
    public void showRecipientList() {
        if (mRecipientList != null && mRecipientList.size() > 0) {
            EntityListDialog recipientListDialog = new EntityListDialog(getContext(), "Shared with", mRecipientList);
            recipientListDialog.show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The two checks are independent, and cancelled or failed results match neither.
        if(resultCode == Activity.RESULT_OK && requestCode == MULTISELECT_IMAGE_REQUEST_GALLERY) {
            onImageSelectResultReceived(data);
        }

        if (resultCode == Activity.RESULT_OK && requestCode == VIDEO_ATTACH_REQUEST) {
            onVideoAttachedResultReceived(data);
        }
    }


    /**
     * Returns false when no result intent arrives. Otherwise it posts one video message and
     * returns true.
     */
    private boolean onVideoAttachedResultReceived(Intent data) {
        if (data == null)
            return false;

        ParseUser user = ParseUser.getCurrentUser();
        long timestamp = Utils.getCurrentTimestamp();
        String messageId = user.getObjectId() + "_" + timestamp;
        Uri selectedImageUri = data.getData();

        // Post video and refresh the data.
        ConversationVideoMessageSchema messageData = new ConversationVideoMessageSchema();
        // The content URI string is kept as fileLocalUri and becomes the list item's fileUri.
        // Upload progress and completion callbacks find the item by comparing against it.
        messageData.fileLocalUri = selectedImageUri.toString();
        messageData.fileUri = Utils.getAbsoluteFilePath(selectedImageUri, getContext());

        // The file type is taken from the resolved absolute path. For a path without "mp4" it is
        // null, giving a name like "<uuid>.null" and a null messageType, so the mp4 update methods
        // never match that item.
        String fileType = getFileType(messageData.fileUri);
        messageData.fileType = fileType;
        String fileName = UUID.randomUUID().toString();
        fileName += "." + fileType;
        messageData.fileName = fileName;

        // The item stays "pending" until a successful VIDEO_UPLOADED result sets it to "final".
        messageData.state = "pending"; // Attachment is being uploaded.
        ViewHolderBaseSchema headerInfo = getFileMessageItemHolderSchema(messageData, messageId,
                user.getString("entityName"), timestamp);

        if (mConversationModel != null) {
            String headerText = mConversationModel.getConversationHeaderText(timestamp);
            if (headerText != null && !headerText.isEmpty()) {
                mAdapter.insertAtEnd(ConversationModel.getConversationHeaderHolderSchema(headerText));
            }
        }

        mAdapter.insertAtEnd(headerInfo);
        mMessageEditView.setText("");

        mMessageListView.smoothScrollToPosition(mAdapter.getItemCount()-1);

        Bundle userFormData = new Bundle();
        // The message type sent is the detected file type, normally "mp4", the same value the
        // update methods look for.
        userFormData.putString("messageType", fileType);
        userFormData.putString("messageId", messageId);
        fireOnConnectionStateChangeEvent(ConversationModel.ModelUserActionEnum.POST_MESSAGE,
                messageData, userFormData);
        return true;
    }

    /**
     * Parses the picker's JSON reply from EXTRA_TEXT and posts one image message per selected
     * image. A null packet returns true without posting anything.
     */
    public boolean onImageSelectResultReceived(Intent data) {
        MediaPickerActivity.PickerDataPacket dataPacket = Utils.fromJson(data.getStringExtra(Intent.EXTRA_TEXT),
                MediaPickerActivity.PickerDataPacket.class);

        if (dataPacket == null) {
            return true;
        }
        ParseUser user = ParseUser.getCurrentUser();
        long timestamp = Utils.getCurrentTimestamp();

        for (MediaPickerLoader.PickerImageMeta pickerImageMeta : dataPacket.imageMetaList) {
            // Post message and refresh the data.
            ConversationImageMessageSchema messageData = new ConversationImageMessageSchema();

            // Each image gets its own id because the timestamp grows each pass; for example, two
            // images starting at 1000 get ids "u1_1000" and "u1_1010".
            String messageId = user.getObjectId() + "_" + timestamp;
            messageData.imageUri = pickerImageMeta.imageUri;
            messageData.h = pickerImageMeta.height;
            messageData.w = pickerImageMeta.width;
            messageData.o = pickerImageMeta.orientation;
            // The local imageUri is the key that updateTheListViewWithUploadedImageUri later
            // matches to swap in the uploaded URI.
            messageData.state = "pending"; // Image upload is in pending state.
            ViewHolderBaseSchema headerInfo = getImageMessageItemHolderSchema(messageData, messageId,
                    user.getString("entityName"), timestamp);


            if (mConversationModel != null) {
                String headerText = mConversationModel.getConversationHeaderText(timestamp);
                if (headerText != null && !headerText.isEmpty()) {
                    mAdapter.insertAtEnd(ConversationModel.getConversationHeaderHolderSchema(headerText));
                }
            }

            mAdapter.insertAtEnd(headerInfo);
            mMessageEditView.setText("");

            mMessageListView.smoothScrollToPosition(mAdapter.getItemCount()-1);

            Bundle userFormData = new Bundle();
            userFormData.putString("messageType", "image");
            userFormData.putString("messageId", messageId);
            fireOnConnectionStateChangeEvent(ConversationModel.ModelUserActionEnum.POST_MESSAGE,
                    messageData, userFormData);

            // The 10 ms step keeps ids and displayed times distinct within one batch.
            timestamp += 10;
        }

        return true;
    }

    /**
     * Forwards a user action to every listener. It does nothing when the fragment is detached or
     * the conversation is a kid conversation. The announcement id is taken from the intent path if
     * no model or reply has set it yet. The method may run on the worker thread when called
     * through updateLastSeenOnExit.
     */
    private void fireOnConnectionStateChangeEvent(ConversationModel.ModelUserActionEnum action, Object actionData,
                                                  Bundle userFormData) {
        if (!isAdded()) return;

        if (mAnnouncementId == null) {
            mAnnouncementId = NavigationHelper.getCustomPath1(mIntentUri);
        }

        if (mAnnouncementId.equals("kidConversation")) {
            return;
        }

        // Bundle the data structure.
        Bundle actionDataBundle = new Bundle();
        ParseUser user = ParseUser.getCurrentUser();
        // The timezone offset is sent as a string so the bundle holds only strings for
        // POST_MESSAGE.
        String timezone = Long.toString(Utils.getTimezoneOffset());

        // Post to server
        if (action == ConversationModel.ModelUserActionEnum.POST_MESSAGE) {
            actionDataBundle.putString("announcementId", mAnnouncementId);
            actionDataBundle.putString("senderId", user.getObjectId());
            actionDataBundle.putString("senderName", user.getString("entityName"));
            actionDataBundle.putString("senderIcon", user.getString("smallImageUri"));
            actionDataBundle.putString("messageType", userFormData.getString("messageType"));
            actionDataBundle.putString("messageId", userFormData.getString("messageId"));
            actionDataBundle.putString("timezoneOffset", timezone);
        } // Update the last seen
        else if (action == ConversationModel.ModelUserActionEnum.UPDATE_LASTSEEN) {
            actionDataBundle.putString("announcementId", mAnnouncementId);
        }

        for (UpdatableView.UserActionListener listener : mListeners) {
            listener.onUserAction(action, actionData, actionDataBundle);
        }
    }

    @Override
    public void onClick(final View v) {
        final int id = v.getId();
        switch (id) {

            default:
                break;
        }
    }

    /**
     * Channels are unregistered while the screen is hidden, so notifications only reload the list
     * while it is visible.
     */
    @Override
    public void onPause() {
        // View just is no longer visible.
        super.onPause();

        removeChannelsFromNotificationBroadcastReceiver();
    }

    @Override
    public void onStop() {
        // View just is no longer visible.
        super.onStop();
        // Repeats the removal already done in onPause, since onStop always follows onPause.
        removeChannelsFromNotificationBroadcastReceiver();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-registers channels on return. Before the first CONVERSATION_FULL result mChannels is
        // null, so nothing is registered until displayData does it.
        addChannelsToNotificationBroadcastReceiver();

        // The toolbar height is used both as the shadow's top offset and as the content's top
        // clearance, so neither sits under the toolbar.
        int cardinalToolbarHeight = UIUtils.calculateActionBarSize(getActivity());

        // Cardinal shadow should start clear of the toolbar. This should be
        // called after the layout is finished
        DrawShadowFrameLayout drawShadowFrameLayout = (DrawShadowFrameLayout) getActivity().findViewById(R.id.main_content);
        if (drawShadowFrameLayout != null) {
            drawShadowFrameLayout.setShadowTopOffset(cardinalToolbarHeight);
        }

        setContentTopClearance(cardinalToolbarHeight);
    }

    @Override
    public void addListener(UpdatableView.UserActionListener listener) {
        mListeners.add(listener);
    }

    /**
     * Linear scan by id that skips null entries and entries without an id. A null list gives
     * false. The cast assumes every entry is a ViewHolderBaseSchema.
     */
    public Boolean doesItemExist(ViewHolderBaseSchema newItem, List<Object> dataList) {
        Boolean doesExist = false;
        if (dataList == null) {
            return doesExist;
        }

        for (ViewHolderBaseSchema item : (List<ViewHolderBaseSchema>) (Object) dataList) {
            if (item == null || item.id == null) {
                continue;
            }

            if (item.id.equals(newItem.id)) {
                doesExist = true;
                break;
            }
        }
        return doesExist;
    }

    /**
     * Saves the bitmap held in imageBitmap through CommunicationUtils.
     */
    public void saveImageToLocal() {
        CommunicationUtils.saveImageToLocal(getContext(), imageBitmap);
    }

    @Override
    public void displayData(ConversationModel model, QueryEnum queryEnum) {
        // The first intent path segment decides the layout: kid conversations stack from the end,
        // all others from the top.
        this.conversationType = NavigationHelper.getCustomPath1(mIntentUri);
        if (this.conversationType != null && this.conversationType.equals("kidConversation")) {
            mStaggeredLayoutManager.setStackFromEnd(true);
        }
        else {
            mStaggeredLayoutManager.setStackFromEnd(false);
        }

        // A full load stores the model and its recipients, announcement id and channels, then
        // registers the channels.
        if (queryEnum == ConversationModel.ModelQueryEnum.CONVERSATION_FULL) {
            if (model != null) {
                mConversationModel = model;

                mRecipientList = model.getRecipientList();
                mAnnouncementId = model.getAnnouncementId();
                mChannels = model.getNotificationChannels();
                addChannelsToNotificationBroadcastReceiver();

                // For kid conversations the toolbar subtitle shows the owner name, and the third
                // path segment picks the title: "guardian" and "admin" each set a fixed title, and
                // any other value leaves the title as it is.
                if (this.conversationType != null && this.conversationType.equals("kidConversation")) {
                    mOwnerName = model.getOwnerName();
                    Toolbar toolbar = ((ConversationActivity)getActivity()).getActionToolBar();
                    toolbar.setSubtitle(mOwnerName);
                    String kidconversationtype = NavigationHelper.getCustomPath3(mIntentUri);
                    if (kidconversationtype != null && !kidconversationtype.isEmpty()) {
                        if (kidconversationtype.equals("guardian")) {
                            toolbar.setTitle("Parents Teachers Chat");
                        }
                        else if (kidconversationtype.equals("admin")) {
                            toolbar.setTitle("Teachers Parents Chat");
                        }
                    }
                }
            }

            // The adapter is built only when none exists or it is empty, so a repeated full load
            // does not replace messages already shown or sent.
            if (mAdapter == null || mAdapter.getItemCount() < 1) {
                MixedDataListSchema data = model.getMessageListHolderData();
                messageDataList.addAll(data.dataList);
                mAdapter = new MixedListAdapter(getContext(), data);
                mMessageListView.swapAdapter(mAdapter, false);
            }

            // Each display restarts the one-second last-seen timer.
            scheduleNotificationUpdate(); // Update the notification.
        }

        else if (queryEnum == ConversationModel.ModelQueryEnum.CONVERSATION_NEXT) {
            List<Object> newDataList = model.getNewDataList();
            if (newDataList != null) {
                List<Object> dataList = new ArrayList<>();
                // Only message items are kept, and items whose id is already in the adapter are
                // skipped. This drops header items and the server copies of messages echoed
                // locally.
                for (ViewHolderBaseSchema item : (List<ViewHolderBaseSchema>) (Object) newDataList) {
                    if (!item.type.equals(MessageListItemViewHolder.class.getSimpleName())) {
                        continue;
                    }

                    if (doesItemExist(item, mAdapter.getData().dataList)) {
                        continue;
                    }
                    dataList.add(item);
                }

                if (dataList.size() > 0) {
                    mAdapter.insertAtEnd(dataList);
                    mMessageListView.smoothScrollToPosition(mAdapter.getItemCount()-1);
                }
                // Clearing the model's new-item list keeps a later display from inserting the same
                // items again.
                model.cleanNewDataList();
            }
            scheduleNotificationUpdate(); // Update the notification.
        }
    }

    @Override
    public void displayErrorMessage(QueryEnum e) {

    }

    /**
     * Debounces last-seen updates: each call cancels any pending run and schedules a new one a
     * second later. Three calls within a second therefore produce one update, one second after the
     * last call. The one-element array lets the runnable compare itself with mScheduleFuture. It
     * clears the field only if no newer schedule has replaced it.
     */
    public void scheduleNotificationUpdate() {
        /**************************************************************
         * Schedule the Callback to update the notification
         * ************************************************************/
        final ScheduledFuture[] scheduled = new ScheduledFuture[1];
        Runnable helloRunnable = new Runnable() {
            public void run() {
                updateLastSeenOnExit();
                synchronized (ConversationFragment.this) {
                    if (mScheduleFuture == scheduled[0]) {
                        mScheduleFuture = null;
                    }
                }
            }
        };

        synchronized (this) {
            if (mScheduleFuture != null) {
                // cancel(true) also interrupts a run already in progress on the worker thread.
                mScheduleFuture.cancel(true);
            }

            mScheduleFuture = worker.schedule(helloRunnable, 1, TimeUnit.SECONDS);
            scheduled[0] = mScheduleFuture;
        }
    }


    /**
     * Builds the local list item for a sent text. It is marked as the user's own message, with the
     * time formatted as "h:mm a".
     */
    private static ViewHolderBaseSchema getTextMessageItemHolderSchema(ConversationTextMessageSchema messageData,
                                                                       String messageId, String fromUserName, long timestamp) {
        MessageListItemViewHolder.HolderSchema holderData = new MessageListItemViewHolder.HolderSchema();
        holderData.id = messageId;
        holderData.type = MessageListItemViewHolder.class.getSimpleName();
        holderData.title = fromUserName;
        holderData.message = messageData.message;
        holderData.messageType = "text";
        holderData.imageUri = null;
        holderData.backingData = messageData;
        holderData.isMyMessage = true;
        holderData.time = Utils.getDateInFormat(timestamp, "h:mm a");
        return (ViewHolderBaseSchema) holderData;
    }

    /**
     * Builds the local image item. It carries the image's size, orientation and pending state so
     * the view holder can lay it out before the upload finishes.
     */
    private static ViewHolderBaseSchema getImageMessageItemHolderSchema(ConversationImageMessageSchema messageData,
                                                                        String messageId, String fromUserName, long timestamp) {
        MessageListItemViewHolder.HolderSchema holderData = new MessageListItemViewHolder.HolderSchema();
        holderData.id = messageId;
        holderData.type = MessageListItemViewHolder.class.getSimpleName();
        holderData.title = fromUserName;
        holderData.messageType = "image";
        holderData.messageImageUri = messageData.imageUri;
        holderData.state = messageData.state;
        holderData.height = messageData.h;
        holderData.width = messageData.w;
        holderData.orientation = messageData.o;
        holderData.backingData = messageData;
        holderData.imageUri = null;
        holderData.isMyMessage = true;
        holderData.time = Utils.getDateInFormat(timestamp, "h:mm a");
        return (ViewHolderBaseSchema) holderData;
    }

    /**
     * Builds the local video item. fileUri holds the content URI, which is the key the upload
     * callbacks compare with their localUri.
     */
    private static ViewHolderBaseSchema getFileMessageItemHolderSchema(ConversationVideoMessageSchema messageData,
                                                                       String messageId, String fromUserName, long timestamp) {
        MessageListItemViewHolder.HolderSchema holderData = new MessageListItemViewHolder.HolderSchema();
        holderData.id = messageId;
        holderData.type = MessageListItemViewHolder.class.getSimpleName();
        holderData.title = fromUserName;
        holderData.messageType = messageData.fileType;
        holderData.fileUri = messageData.fileLocalUri;
        holderData.fileName = messageData.fileName;
        holderData.state = messageData.state;
        holderData.backingData = messageData;
        holderData.isMyMessage = true;
        holderData.time = Utils.getDateInFormat(timestamp, "h:mm a");
        return (ViewHolderBaseSchema) holderData;
    }

    /**
     * Returns Uri.EMPTY for unknown queries and whenever a next-page URI cannot be built.
     */
    @Override
    public Uri getDataUri(QueryEnum q) {
        Uri uri = Uri.EMPTY;

        if (q == ConversationModel.ModelQueryEnum.CONVERSATION_FULL) {

            String announcementOrConversationId = NavigationHelper.getCustomPath1(mIntentUri);
            // Kid conversations are fetched by the student id in the second path segment. Any
            // other first segment is treated as an announcement id.
            if (announcementOrConversationId.equals("kidConversation")) {
                String studentId = NavigationHelper.getCustomPath2(mIntentUri);
                uri = NavigationHelper.getConversationUri("student",
                        studentId, "get");
            }
            else {
                uri = NavigationHelper.getConversationUri("announcement",
                        announcementOrConversationId, "get");
            }
        }

        else if (q == ConversationModel.ModelQueryEnum.CONVERSATION_NEXT) {

            if (mConversationModel == null)
                return uri;

            // Next pages request messages later than the model's last message timestamp. There is
            // none without an announcement id or for kid conversations.
            long nextTimestamp = mConversationModel.getLastMessageTimestamp();

            if (mAnnouncementId == null || mAnnouncementId.isEmpty())
                return uri;

            if (mAnnouncementId.equals("kidConversation"))
                return uri;

            uri = NavigationHelper.getConversationSetUri("later",
                    mAnnouncementId, nextTimestamp, "get");
        }
        return uri;
    }

    @Override
    public void onUserActionComplete(UserActionEnum userAction, Bundle data) {

        // Post new message event.
        if (userAction == ConversationModel.ModelUserActionEnum.POST_MESSAGE) {
            // The status message is shown as a toast for both success and failure.
            boolean isSuccess = data.getBoolean("isSuccess");
            String errorMessage = data.getString("statusMsg");

            String announcementId = data.getString("announcementId");
            if (isSuccess && announcementId != null) {
                // A successful post may return the announcement id, which later posts and
                // next-page queries then use.
                mAnnouncementId = announcementId;
            }
            Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT).show();
        }

        // Image upload finished.
        else if (userAction == ConversationModel.ModelUserActionEnum.IMAGE_UPLOADED) {
            // The success flag is read but not checked, so the item is updated and marked final
            // whatever the result.
            data.getBoolean("isSuccess");

            String localUri = data.getString("imageUri");
            String uploadedImageUri = data.getString("uploadedImageUri");

            updateTheListViewWithUploadedImageUri(localUri, uploadedImageUri);
        }

        // Video upload finished.
        else if (userAction == ConversationModel.ModelUserActionEnum.VIDEO_UPLOADED) {
            // A failed video upload shows a toast and leaves the item pending. The toast is
            // skipped when the fragment is detached.
            boolean isSuccess = data.getBoolean("isSuccess");
            if (!isSuccess) {
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "Video couldn't be sent", Toast.LENGTH_SHORT).show();
                }
                return;
            }

            String localUri = data.getString("localUri");
            String serverUri = data.getString("serverUri");
            String thumbnail = data.getString("thumbnailUri");

            updateTheListViewWithUploadedVideoUri(localUri, serverUri, thumbnail);
        }

        else if (userAction == ConversationModel.ModelUserActionEnum.UPDATE_VIDEO_UPLOAD_PERCENTAGE) {

            // Progress events carry the local URI so the right pending video item can show its
            // percentage.
            String localUri = data.getString("localUri");
            int percentage = data.getInt("uploadPercentage");

            updateTheVideoUploadPercentage(percentage, localUri);
        }
    }

    /**
     * Updates only the first image item whose URI equals the local URI. It swaps in the uploaded
     * URI, marks it final and redraws that item. If nothing matches, the list is left unchanged.
     */
    private void updateTheListViewWithUploadedImageUri(String localUri, String uploadedImageUri) {
        List<MessageListItemViewHolder.HolderSchema> dataList = (List<MessageListItemViewHolder.HolderSchema>) (List) mAdapter.getItemsFromHolderType(MessageListItemViewHolder.class.getSimpleName());
        for (MessageListItemViewHolder.HolderSchema holderSchema : dataList) {
            if (holderSchema != null && holderSchema.type.equals(MessageListItemViewHolder.class.getSimpleName())
                    && holderSchema.messageType != null && holderSchema.messageType.equals("image")
                    && holderSchema.messageImageUri.equals(localUri)) {
                holderSchema.messageImageUri = uploadedImageUri;
                holderSchema.state = "final";
                mAdapter.changed(holderSchema);
                return;
            }
        }
    }

    /**
     * After the swap fileUri holds the server URI, so later events for the old local URI no longer
     * match this item.
     */
    private void updateTheListViewWithUploadedVideoUri(String localUri, String serverUri, String thumbnail) {
        List<MessageListItemViewHolder.HolderSchema> dataList = (List<MessageListItemViewHolder.HolderSchema>) (List) mAdapter.getItemsFromHolderType(MessageListItemViewHolder.class.getSimpleName());
        for (MessageListItemViewHolder.HolderSchema holderSchema : dataList) {
            if (holderSchema != null && holderSchema.type != null && holderSchema.type.equals(MessageListItemViewHolder.class.getSimpleName())
                    && holderSchema.messageType != null && holderSchema.messageType.equals("mp4")
                    && holderSchema.fileUri.equals(localUri)) {
                holderSchema.fileUri = serverUri;
                holderSchema.thumbnailUri = thumbnail;
                holderSchema.state = "final";
                mAdapter.changed(holderSchema);
                return;
            }
        }
    }

    /**
     * Sets the upload percentage on the first pending mp4 item whose fileUri matches and redraws
     * it. Nothing changes if the upload has already finished, since fileUri then holds the server
     * URI.
     */
    private void updateTheVideoUploadPercentage(int percentage, String localUri) {
        List<MessageListItemViewHolder.HolderSchema> dataList = (List<MessageListItemViewHolder.HolderSchema>) (List) mAdapter.getItemsFromHolderType(MessageListItemViewHolder.class.getSimpleName());
        for (MessageListItemViewHolder.HolderSchema holderSchema : dataList) {
            if (holderSchema != null && holderSchema.type != null && holderSchema.type.equals(MessageListItemViewHolder.class.getSimpleName())
                    && holderSchema.messageType != null && holderSchema.messageType.equals("mp4")
                    && holderSchema.fileUri.equals(localUri)) {

                holderSchema.uploadPercentage = percentage;
                mAdapter.changed(holderSchema);
                return;
            }
        }
    }

    /**
     * Builds the seen record with the current user and time and sends it as UPDATE_LASTSEEN. When
     * called from scheduleNotificationUpdate it runs on the worker thread.
     */
    public void updateLastSeenOnExit() {
        ParseUser user = ParseUser.getCurrentUser();

        AnnouncementObject.ChatMessageSeenMeta seenMeta = new AnnouncementObject.ChatMessageSeenMeta();
        seenMeta.memberName = user.getString("entityName");
        seenMeta.memberId = user.getObjectId();
        seenMeta.memberIcon = user.getString("smallImageUri");
        seenMeta.timestamp = Utils.getCurrentTimestamp();

        Bundle userFormData = new Bundle();
        fireOnConnectionStateChangeEvent(ConversationModel.ModelUserActionEnum.UPDATE_LASTSEEN,
                seenMeta,
                userFormData);
    }

    private void addChannelsToNotificationBroadcastReceiver() {
        if (mChannels != null && mChannels.size() > 0) {
            // Registers this fragment for every channel in one call. With no channels, nothing is
            // registered.
            NotificationBroadcastReceiverSingleton.getInstance().registerToBroadcastReceiver(mChannels, (NotificationBroadcastReceiverInterface) this);
        }
    }

    private void removeChannelsFromNotificationBroadcastReceiver() {
        if (mChannels != null && mChannels.size() > 0) {
            NotificationBroadcastReceiverSingleton.getInstance().removeFromBroadcastReceiver(mChannels);
        }
    }

    /**
     * Substring test on the whole path: "/a/clip.mp4" gives "mp4" and "/a/clip.mov" gives null,
     * while "/mp4s/clip.mov" also gives "mp4".
     */
    private String getFileType(String fileUri) {

        if (fileUri.contains("mp4")) {
            return "mp4";
        }
        return null;
    }

    @Override
    public void onNotificationReceived(JSONObject jsonObject) {
        // The notification payload is ignored; any notification on a registered channel triggers a
        // reload of newer messages.
        loadLaterConversations();
    }

    /**
     * Asks each listener to run the CONVERSATION_NEXT query. getDataUri builds its URI, and the
     * result comes back through the CONVERSATION_NEXT branch of displayData.
     */
    public void loadLaterConversations() {

        ConversationModel.ModelUserActionEnum userAction = ConversationModel.ModelUserActionEnum.LOAD_NEXT;
        Bundle data = new Bundle();
        data.putInt("RUN_QUERY_ID", ConversationModel.ModelQueryEnum.CONVERSATION_NEXT.getId());

        for (UpdatableView.UserActionListener listener : mListeners) {
            listener.onUserAction(userAction, null, data);
        }
    }


}
