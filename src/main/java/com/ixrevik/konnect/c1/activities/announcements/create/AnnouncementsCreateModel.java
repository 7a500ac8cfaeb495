/*
 * Builds the screen model for composing an announcement and sends the finished announcement to the
 * Parse server. A loader fetches an AnnouncementCreateResponse, and readDataFromLoaderObject turns
 * its member list into a recipient-selection item plus a divider for the list UI. When the
 * presenter reports the CREATED action, image items that hold a local URI are uploaded first, and
 * then the subject, body, recipients and channels are packed into JSON and posted asynchronously.
 * Progress and the final outcome reach every registered listener as IMAGE_SAVED and CREATED
 * events. The argument bundle must carry "ctxType", "ctxId", "type", "id" and, when a group
 * recipient is chosen, "channels".
 */
package com.ixrevik.konnect.c1.activities.announcements.create;

import android.content.Context;
import android.content.Loader;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.google.gson.reflect.TypeToken;
import com.ixrevik.konnect.c1.datalayer.provider.AppContentContract;
import com.ixrevik.konnect.c1.framework.FileUploadParseOperation;
import com.ixrevik.konnect.c1.framework.MixedDataListSchema;
import com.ixrevik.konnect.c1.framework.OnFileUploadCompleted;
import com.ixrevik.konnect.c1.framework.loadermvp.Model;
import com.ixrevik.konnect.c1.framework.loadermvp.ModelQueryEnumBase;
import com.ixrevik.konnect.c1.framework.loadermvp.QueryEnum;
import com.ixrevik.konnect.c1.framework.loadermvp.UserActionEnum;
import com.ixrevik.konnect.c1.loaders.ResponseLoader;
import com.ixrevik.konnect.c1.schemas.parse.UserObject;
import com.ixrevik.konnect.c1.schemas.response.Common.ParseRelationMeta;
import com.ixrevik.konnect.c1.schemas.response.Common.PersonInfo;
import com.ixrevik.konnect.c1.schemas.response.Communication.AnnouncementCreateItemSchema;
import com.ixrevik.konnect.c1.schemas.response.Communication.AnnouncementCreateResponse;
import com.ixrevik.konnect.c1.ui.widget.SelectionDialog;
import com.ixrevik.konnect.c1.util.LogUtils;
import com.ixrevik.konnect.c1.util.NavigationHelper;
import com.ixrevik.konnect.c1.util.Utils;
import com.ixrevik.konnect.c1.viewholders.DividerItemViewHolder;
import com.ixrevik.konnect.c1.viewholders.EditTextListItemViewHolder;
import com.ixrevik.konnect.c1.viewholders.EditableImageWithCaptionViewHolder;
import com.ixrevik.konnect.c1.viewholders.SelectionDialogItemViewHolder;
import com.ixrevik.konnect.c1.viewholders.ViewHolderBaseSchema;
import com.parse.FunctionCallback;
import com.parse.ParseException;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listeners are held in registration order and each one receives every event; the list data passed
 * to requestModelUpdate is used for posting, not the mData field.
 */
public class AnnouncementsCreateModel implements Model<Object> {
    private final Context mContext;
    /**
     * Filled only through addListener; events are fanned out to every entry in this list.
     */
    private List<ModelEventsListener> mListeners;
    private MixedDataListSchema mData;
    /**
     * Set by readDataFromLoaderObject from a separate call to getSelectionActionItem, so it is a
     * different object from the recipient item stored inside mData.
     */
    private ViewHolderBaseSchema selectionActionItem;
    private AppContentContract.Profile.Schema mProfileData;
    /**
     * Starts false in the constructor and is read through isConnected.
     */
    private boolean mIsConnected;
    private Map<String, AppContentContract.Profile.Schema> profileDataList = new HashMap<>();



    /**
     * Query ids for this model; its single constant carries id 3 and a null projection.
     */
    public static enum ModelQueryEnum implements QueryEnum {
        CONNECTION_CURR_ID(3, null);

        // ------ Member variables ------
        private int id;
        private String[] projection;

        // ------ Constructors ------
        ModelQueryEnum(int id, String[] proj) {
            this.id = id;
            projection = proj;
        }

        // ------ Base overrides ------
        @Override
        public int getId() {
            return this.id;
        }

        @Override
        public String[] getProjection() {
            return this.projection;
        }
    }

    /**
     * User actions this model reports back: CREATED for the send outcome and IMAGE_SAVED for
     * upload progress.
     */
    public static enum ModelUserActionEnum implements UserActionEnum {
        CREATED(2),
        IMAGE_SAVED(3);

        // ------ Member variables ------
        private int id;

        // ------ Constructors ------
        ModelUserActionEnum(int id) {
            this.id = id;
        }

        @Override
        public int getId() {
            return this.id;
        }
    }

    private static final String TAG = LogUtils.makeLogTag(AnnouncementsCreateModel.class);

    public AnnouncementsCreateModel(Context context) {
        this.mContext = context;

        mIsConnected = false;

        mListeners = new ArrayList<>();
    }

    @Override
    public void addListener(ModelEventsListener listener) {
        mListeners.add(listener);
    }

    public MixedDataListSchema getData() {
        return mData;
    }
    public ViewHolderBaseSchema getSelectionActionItem(){return selectionActionItem;}


    public AppContentContract.Profile.Schema getProfileData() {
        return mProfileData;
    }

    public boolean isConnected() {
        return mIsConnected;
    }


    /**
     * Only the shared LOAD query id yields a loader, which parses the response at the given URI
     * into an AnnouncementCreateResponse through the Gson type token; any other id returns null.
     */
    @Override
    public Loader<Object> createLoader(int queryId, Uri uri, @Nullable Bundle args) {
        ResponseLoader loader = null;

        if (queryId == ModelQueryEnumBase.LOAD.getId()) {
            ResponseLoader.Query query = new ResponseLoader.Query();
            query.uri = uri;
            query.classType = new TypeToken<AnnouncementCreateResponse>(){}.getType();

            loader = new ResponseLoader(mContext, query);
        }

        return loader;
    }

    /**
     * Only LOAD is returned here, so it is the only query the framework starts for this model.
     */
    @Override
    public QueryEnum[] getQueries() {
        return new QueryEnum[]{ModelQueryEnumBase.LOAD};
    }

    /**
     * Only CREATED starts any work, and the send result arrives later through listener events, so
     * the return value is false whatever the action.
     */
    @Override
    public boolean requestModelUpdate(UserActionEnum userAction, @Nullable Object data, @Nullable Bundle args) {
        if (ModelUserActionEnum.CREATED == userAction) {
            //NOTE: Post data concurrently to PARSE SERVER
            postGroupDataToServer(data, args);
        }

        return false;
    }

    /**
     * Looks up the list item whose holder id matches, e.g. "body" or "subject", and reads its text
     * through the edit-text holder.
     */
    private String getEditTextValue(MixedDataListSchema listData, String editTextViewId) {
        return EditTextListItemViewHolder.getValue(listData.getItemValueWithHolderId(editTextViewId));
    }

    //NOTE: Check and upload all the images and then post data concurrently to PARSE SERVER
    private boolean postGroupDataToServer(@Nullable Object data, @Nullable Bundle args) {
        MixedDataListSchema listData = (MixedDataListSchema)data;
        List<ViewHolderBaseSchema> list = listData.getItemsOfType(EditableImageWithCaptionViewHolder.class.getSimpleName());
        // With no image items the post goes straight to the server; otherwise the post waits for
        // the uploads to finish.
        if (list.size() > 0) {
            //NOTE: Gather all the images on device that needs to be uploaded
            List<FileUploadParseOperation.UploadImageMeta> upload_local_image_list = new ArrayList<>();
            for (ViewHolderBaseSchema itemBase : list) {
                EditableImageWithCaptionViewHolder.HolderSchema holderSchema = (EditableImageWithCaptionViewHolder.HolderSchema) itemBase;
                // Items without a local URI are left out of the upload list.
                if (holderSchema.itemUri != null) {//NOTE: This is image that needs to be uploaded to server
                    //------ Upload image to server ------
                    FileUploadParseOperation.UploadImageMeta imageMeta = new FileUploadParseOperation.UploadImageMeta();
                    imageMeta.imageUri = holderSchema.itemUri;
                    imageMeta.width = holderSchema.imageWidth;
                    imageMeta.height = holderSchema.imageHeight;
                    upload_local_image_list.add(imageMeta);
                }
            }
            //NOTE: Upload these images and then post the announcement once the uploads complete
            FileUploadParseOperation fileUploadOperation = new FileUploadParseOperation(mContext, new OnFileUploadCompleted() {
                // Runs once the uploads finish and continues with the same data and args, so the
                // post happens only after every upload result is known.
                @Override
                public void onFileUploadCompleted(List<FileUploadParseOperation.UploadedImageMeta> uploaded_image_list) {
                    //NOTE: Update the uploaded image URI of each entity and continue
                    afterFileUploadComplete(data, args, uploaded_image_list);
                }

                @Override
                public void onFileUploadProgressUpdate(int progress) {
                    onImageSavedEvent(true, progress);
                }
            });
            fileUploadOperation.execute(upload_local_image_list);


            // True here only means the upload was started, not that the announcement was created.
            return true;
        }
        else {
            //NOTE: Place data concurrently to PARSE SERVER

            return postDataToServerImpl(data, args);
        }
    }

    /**
     * Pairs uploaded results with image items by position: the n-th image item takes the n-th
     * result. With two items and results [uri1, null], the second item gets null, so nothing is
     * posted and listeners get a "failed" CREATED event.
     */
    public void afterFileUploadComplete(@Nullable Object data, @Nullable Bundle args, List<FileUploadParseOperation.UploadedImageMeta> uploadedImageList) {
        boolean isUploadComplete = true;//NOTE: Assume that all images are uploaded
        MixedDataListSchema listData = (MixedDataListSchema)data;
        int index = 0;
        List<ViewHolderBaseSchema> list = listData.getItemsOfType(EditableImageWithCaptionViewHolder.class.getSimpleName());
        for (ViewHolderBaseSchema itemBase : list) {
            EditableImageWithCaptionViewHolder.HolderSchema holderSchema = (EditableImageWithCaptionViewHolder.HolderSchema) itemBase;
            // The uploaded URI is stored on the holder itself, so the item keeps it after this
            // method returns.
            holderSchema.uploadedImageUri = uploadedImageList.get(index).imageUri;
            if (holderSchema.uploadedImageUri == null) {//NOTE: This image wasn't uploaded properly
                isUploadComplete = false;//NOTE: Image Uploading is incomplete
            }
            index = index + 1;
        }
        if (isUploadComplete) {
            //NOTE: Post data concurrently to PARSE SERVER
            postDataToServerImpl(data, args);
        }
        else {
            onAnnouncementCreatedEvent(false, "failed", "Announcement couldn't be sent");
        }
    }

    //NOTE: Post data concurrently to PARSE SERVER
    private boolean postDataToServerImpl(@Nullable Object data, @Nullable Bundle args) {

        MixedDataListSchema listData = (MixedDataListSchema)data;
        // The recipient item is found by its holder type name; its selectedSet and selectionSet
        // drive both the channels and the member list.
        SelectionDialogItemViewHolder.HolderSchema selectionActionItem =
                (SelectionDialogItemViewHolder.HolderSchema) listData.getItemOfType(SelectionDialogItemViewHolder.class.getSimpleName());
        List<String> channelList = new ArrayList<>();
        // The owner's entry (a school, class or group) becomes the fragment's two channels, e.g.
        // "admins_school_s1" and "members_school_s1", and a user "u7" gives "user_u7".
        for (SelectionDialog.SelectionEntitySchema selectionItem : selectionActionItem.selectedSet) {
            if (selectionItem.representsCollection) {
                // A collection entry adds every channel string the caller placed in args under
                // "channels".
                channelList.addAll(args.getStringArrayList("channels"));
            }
            else {
                channelList.add("user_" + selectionItem.entityId);
            }
        }
        // When the group entry is selected, every entry offered in the dialog is taken, not just
        // the checked ones. For example, selectionSet [Group, A, B] with Group selected gives A
        // and B as members, because the loop below keeps only "user" entries.
        List<SelectionDialog.SelectionEntitySchema> selectedPersonList = selectionActionItem.isCollectionRepresentorSelected ?
                selectionActionItem.selectionSet : selectionActionItem.selectedSet;
        AnnouncementCreateItemSchema createItemSchema = new AnnouncementCreateItemSchema();

        //----- Collect the selected users as members -----
        createItemSchema.memberMetaList = new ArrayList<>();
        for (int i = 0; i < selectedPersonList.size(); i++) {
            SelectionDialog.SelectionEntitySchema selectionItem = selectedPersonList.get(i);
            if (selectionItem.entityType.equals("user")) {
                ParseRelationMeta profileMeta = new ParseRelationMeta();
                profileMeta.objectId = selectionItem.entityId;
                profileMeta.entityType = selectionItem.entityType;
                profileMeta.entityName = selectionItem.entityName;
                profileMeta.icon = selectionItem.smallImageUri;
                createItemSchema.memberMetaList.add(profileMeta);
            }
        }

        // The member list is serialized to a JSON string and sent as a single field inside the
        // payload.
        String createParamsJson = Utils.toJson(createItemSchema, AnnouncementCreateItemSchema.class);

        //------ get fields from view ------
        String body = getEditTextValue(listData, "body");
        String subject = getEditTextValue(listData, "subject");



        //------ Read fields from bundle extra data ------
        Bundle fragmentArgData = args;
        // These four keys are read straight from the bundle, so args must be non-null on this
        // path.
        String ctxType = fragmentArgData.getString("ctxType");
        String ctxId = fragmentArgData.getString("ctxId");
        String ownerType = fragmentArgData.getString("type");
        String ownerId = fragmentArgData.getString("id");

        // The current Parse user is cast to UserObject to read the sender id, icon and name.
        UserObject currentUser = (UserObject) ParseUser.getCurrentUser();

        JSONArray channelLists = new JSONArray(channelList);
        JSONObject sendData = new JSONObject();

        try {
            sendData.put("senderId", currentUser.getObjectId());
            String senderIconId = currentUser.getSmallImageUri();
            // The icon key is left out of the payload when the sender has no small image.
            if (senderIconId != null) {
                sendData.put("senderIconId", senderIconId);
            }
            sendData.put("senderName", currentUser.getEntityName());
            sendData.put("ctxType", ctxType);
            sendData.put("ctxId", ctxId);
            sendData.put("entityType", "announcement");
            sendData.put("ownerType", ownerType);
            sendData.put("ownerId", ownerId);
            sendData.put("subject", subject);
            sendData.put("message", body);
            sendData.put("channels", channelLists);
            sendData.put("createParamsJson", createParamsJson);

        } catch (JSONException e) {
            // A JSON failure reports "failed" to listeners and returns false before any network
            // call is made.
            onAnnouncementCreatedEvent(false, "failed", "Data couldn't be saved. Please try later");
            return false;
        }



        //NOTE: Create the announcement on the server asynchronously
        Utils.createParseAnnouncementObjectASync("announcement", sendData.toString(), new FunctionCallback<String>() {
            @Override
            public void done(String result, ParseException e) {
                if (e != null) {
                    onAnnouncementCreatedEvent(false, "failed", "Data couldn't be saved. Please try later");
                }
                else {
                    onAnnouncementCreatedEvent(true, "created", "Created successfully");
                }
            }
        });
        // Returns as soon as the async call is started; the actual outcome comes only through the
        // callback above.
        return true;
    }

    /**
     * The caller passes the upload progress as the second argument, so listeners find the progress
     * value under the "index" key.
     */
    private void onImageSavedEvent(boolean isSuccess, int index) {
        //NOTE: Inform listeners of the image upload progress
        Bundle userActionData = new Bundle();
        userActionData.putBoolean("isSuccess", isSuccess);
        userActionData.putInt("index", index);

        for (ModelEventsListener listener : mListeners) {
            listener.onModelUserActionFinished(ModelUserActionEnum.IMAGE_SAVED, userActionData, null);
        }
    }

    /**
     * Listeners read "isSuccess", "statusCode" ("created" or "failed") and a message string from
     * the bundle.
     */
    private void onAnnouncementCreatedEvent(boolean isSuccess, String statusCode, String statusMsg) {
        //NOTE: Inform listeners of the creation result
        Bundle userActionData = new Bundle();
        userActionData.putBoolean("isSuccess", isSuccess);
        userActionData.putString("statusCode", statusCode);
        userActionData.putString("statusMsg", statusMsg);

        for (ModelEventsListener listener : mListeners) {
            listener.onModelUserActionFinished(ModelUserActionEnum.CREATED, userActionData, null);
        }
    }

    /**
     * Each call replaces both the recipient item and the list data with fresh objects built from
     * the new response.
     */
    @Override
    public boolean readDataFromLoaderObject(Object container, QueryEnum query, Uri queryUri) {
        AnnouncementCreateResponse responseObj = (AnnouncementCreateResponse) container;

        this.selectionActionItem = getSelectionActionItem(responseObj, queryUri);
        this.mData = getMixedDataForActivityScenario(responseObj, queryUri);



        return true;
    }

    /**
     * The list holds the recipient item first and a divider second; the body and subject fields
     * read later by getEditTextValue are not added here.
     */
    private MixedDataListSchema getMixedDataForActivityScenario(AnnouncementCreateResponse resultSet, Uri queryUri) {
        MixedDataListSchema itemData = new MixedDataListSchema();
        itemData.dataList = new ArrayList<>();

        //--- Add 1st item ------
        itemData.dataList.add(getSelectionActionItem(resultSet, queryUri));
        //------ Add divider ------
        itemData.dataList.add(DividerItemViewHolder.getDividerData());

        return itemData;
    }

    private ViewHolderBaseSchema getSelectionActionItem(AnnouncementCreateResponse resultSet, Uri queryUri) {
        // Only addType "activity" hides the group entry; a missing addType or any other value
        // keeps it and selects it.
        String addType = NavigationHelper.getParamValue(queryUri, "addType");


        boolean isSignInScenario = true;
        if (addType != null) {
            if (addType.equals("activity")) {
                isSignInScenario = false;
            }
        }

        List<SelectionDialog.SelectionEntitySchema> selectionEntityList = new ArrayList<>();
        List<SelectionDialog.SelectionEntitySchema> selectedList = new ArrayList<>();

        SelectionDialogItemViewHolder.HolderSchema activityActionData = new SelectionDialogItemViewHolder.HolderSchema();


        //------ Read data from resultset ------
        if (resultSet != null && resultSet.memberList != null) {
            // The group entry takes its type and id from the query URI's context and stands for
            // the whole collection.
            SelectionDialog.SelectionEntitySchema groupRecipient = new SelectionDialog.SelectionEntitySchema();
            groupRecipient.entityType = NavigationHelper.getCtxType(queryUri);
            groupRecipient.entityId = NavigationHelper.getCtxId(queryUri);
            groupRecipient.entityName = "Group";
            groupRecipient.smallImageUri = Utils.getEntityIcon(groupRecipient.entityType, null);
            groupRecipient.representsCollection = true;
            groupRecipient.isSelected = true;

            if (isSignInScenario) {
                selectionEntityList.add(groupRecipient);

                // Always true here because isSelected was just set, so in this case the group
                // entry starts both selected and marked as the collection representative.
                if (groupRecipient.isSelected) {
                    activityActionData.isCollectionRepresentorSelected = true;
                    selectedList.add(groupRecipient);
                }
            }

            for (int i = 0; i < resultSet.memberList.size(); i++) {
                PersonInfo obj = resultSet.memberList.get(i);
                SelectionDialog.SelectionEntitySchema recipient = new SelectionDialog.SelectionEntitySchema();
                recipient.entityType = "user";
                recipient.entityId = obj.id;
                recipient.entityName = obj.name;
                // Members start unchecked, so the group entry is the only preselected recipient.
                recipient.isSelected = false;
                recipient.smallImageUri = Utils.getEntityIcon("user", obj.icon);
                selectionEntityList.add(recipient);

                if (recipient.isSelected) {
                    selectedList.add(recipient);
                }
            }
        }

        activityActionData.type = SelectionDialogItemViewHolder.class.getSimpleName();
        activityActionData.prefixText = "Recipients";
        activityActionData.id = "recipients";
        // The title is built from the initially selected entries, so it names the group, or
        // nothing with addType "activity".
        activityActionData.title = SelectionDialogItemViewHolder.getSelectedItemString(selectedList);

        activityActionData.selectionSet = selectionEntityList;
        activityActionData.selectedSet = selectedList;
        activityActionData.backingData = selectionEntityList;

        // Valid only when something is selected, which in this code means the group entry was
        // added; with addType "activity" the item starts invalid.
        activityActionData.isValid = !selectedList.isEmpty();


        activityActionData.defaultText = "Click to select";

        return activityActionData;
    }
}
