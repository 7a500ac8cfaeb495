/*
 * Supplies the data for the feed-creation screen and sends the finished post to the server. On
 * load, createLoader makes a ResponseLoader that parses a FeedCreateResponse, and
 * readDataFromLoaderObject turns it into a recipient selector item plus a divider, stored as
 * mData. When the presenter asks for CREATED, postDataToServerImpl reads the form's
 * MixedDataListSchema and the moreArgs bundle. It builds one JSON payload from channels, student
 * metadata, image items and context fields, and sends it asynchronously. Success or failure goes
 * to every registered listener through onModelUserActionFinished in a Bundle with isSuccess,
 * statusCode and statusMsg.
 */
package com.ixrevik.konnect.c1.activities.feed.create;

import android.content.Context;
import android.content.Loader;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixrevik.konnect.c1.datalayer.provider.AppContentContract;
import com.ixrevik.konnect.c1.framework.MixedDataListSchema;
import com.ixrevik.konnect.c1.framework.loadermvp.Model;
import com.ixrevik.konnect.c1.framework.loadermvp.ModelQueryEnumBase;
import com.ixrevik.konnect.c1.framework.loadermvp.QueryEnum;
import com.ixrevik.konnect.c1.framework.loadermvp.UserActionEnum;
import com.ixrevik.konnect.c1.loaders.ResponseLoader;
import com.ixrevik.konnect.c1.schemas.parse.UserObject;
import com.ixrevik.konnect.c1.schemas.response.Common.ParseRelationMeta;
import com.ixrevik.konnect.c1.schemas.response.Communication.FeedCreateItemSchema;
import com.ixrevik.konnect.c1.schemas.response.Communication.FeedCreateResponse;
import com.ixrevik.konnect.c1.schemas.response.Kid.KidProfileResponse;
import com.ixrevik.konnect.c1.ui.widget.SelectionDialog;
import com.ixrevik.konnect.c1.util.FeedSyncUtils;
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

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedsCreateModel implements Model<Object> {
    private static final String TAG = LogUtils.makeLogTag(FeedsCreateModel.class);
    private final Context mContext;
    private List<ModelEventsListener> mListeners;
    /**
     * Set only in readDataFromLoaderObject, so it stays null until the loader has delivered.
     */
    private MixedDataListSchema mData;
    private ViewHolderBaseSchema selectionActionItem;
    private Map<String, AppContentContract.Profile.Schema> profileDataList = new HashMap<>();
    private AppContentContract.Profile.Schema mProfileData;

    public FeedsCreateModel(Context context) {
        mContext = context;
        mListeners = new ArrayList<>();
    }
    public MixedDataListSchema getData() {
        return mData;
    }
    public ViewHolderBaseSchema getSelectionActionItem() { return selectionActionItem;}

    @Override
    public void addListener(ModelEventsListener listener) {
        mListeners.add(listener);
    }

    public AppContentContract.Profile.Schema getProfileData() {return mProfileData;}

    @Override
    public boolean requestModelUpdate(UserActionEnum action, @Nullable Object argsObject, @Nullable Bundle moreArgs) {
        // Only CREATED is handled; any other action, IMAGE_SAVED included, returns false. True
        // means the post was started, not that the server accepted it.
        boolean isDone = false;
        if (ModelUserActionEnum.CREATED == action) {
            postGroupDataToServer(argsObject, moreArgs);
            isDone = true;
        }
        return isDone;
    }

    private String getEditTextValue(MixedDataListSchema data, String id) {
        // Finds the list item whose holder id matches and extracts its text.
        return EditTextListItemViewHolder.getValue(data.getItemValueWithHolderId(id));
    }

    private boolean postGroupDataToServer(@Nullable Object argsObject, @Nullable Bundle moreArgs) {
        return postDataToServerImpl(argsObject, moreArgs);
    }

    private boolean postDataToServerImpl(final @Nullable Object argsObject, final @Nullable Bundle moreArgs) {
        // argsObject must be the form's MixedDataListSchema holding a
        // SelectionDialogItemViewHolder item, and moreArgs must be non-null; both are used without
        // checks.
        final MixedDataListSchema data = (MixedDataListSchema) argsObject;

        SelectionDialogItemViewHolder.HolderSchema selectorData = (SelectionDialogItemViewHolder.HolderSchema)
                data.getItemOfType(SelectionDialogItemViewHolder.class.getSimpleName());
        String shareChannel;
        List<String> channels = new ArrayList<>();
        // Each selected entity becomes a channel name: a class with id "c7" gives
        // "guardians_class_c7", while a student "s3" gives "admins_student_s3".
        for(SelectionDialog.SelectionEntitySchema selection : selectorData.selectedSet) {
            if(selection.entityType.equals("school") || selection.entityType.equals("class")) {
                shareChannel = "guardians" + "_" + selection.entityType + "_" + selection.entityId;
            } else {
                shareChannel = "admins" + "_" + selection.entityType + "_" + selection.entityId;
            }
            channels.add(shareChannel);
        }

        // When the whole class or school entry is selected, student metadata comes from every
        // listed entity; otherwise only from the selected ones. Entries that are not students are
        // skipped either way.
        boolean allItemsSelected = selectorData.isCollectionRepresentorSelected;
        List<SelectionDialog.SelectionEntitySchema> selectedList = allItemsSelected?selectorData.selectionSet:selectorData.selectedSet;
        FeedCreateItemSchema createParamsJ = new FeedCreateItemSchema();
        createParamsJ.studentMetaList = new ArrayList<>();
        for(SelectionDialog.SelectionEntitySchema selection : selectedList) {
            if (!selection.entityType.equals("student")) {
                continue;
            }
            ParseRelationMeta student = new ParseRelationMeta();
            student.objectId = selection.entityId;
            student.entityType = selection.entityType;
            student.entityName = selection.entityName;
            student.icon = selection.smallImageUri;
            createParamsJ.studentMetaList.add(student);
        }
        // Serialized to a string here, so the payload carries it as a nested JSON string rather
        // than an object.
        String createParamsJson = Utils.toJson(createParamsJ, FeedCreateItemSchema.class);

        List<ViewHolderBaseSchema> items = data.getItemsOfType(EditableImageWithCaptionViewHolder.class.getSimpleName());
        // The post text is the edit-text item with holder id "body".
        String feedDescription = getEditTextValue(data, "body");

        String ctxType = moreArgs.getString("ctxType");
        String ctxId = moreArgs.getString("ctxId");
        String ownerId = moreArgs.getString("id");
        UserObject user = (UserObject) ParseUser.getCurrentUser();


        ArrayList<String> feedItems = new ArrayList<>();
        for (ViewHolderBaseSchema item : items) {
            EditableImageWithCaptionViewHolder.HolderSchema _item = (EditableImageWithCaptionViewHolder.HolderSchema) item;
            // Image slots with no URI are left out of the payload.
            if (_item.itemUri != null) {
                FeedSocialItem feedItem = new FeedSocialItem();
                feedItem.itemUri = _item.itemUri;
                feedItem.caption = _item.captionData;
                feedItem.h = _item.imageHeight;
                feedItem.w = _item.imageWidth;
                feedItem.o = _item.imageOrientation;
                // For a quarter-turn orientation the dimensions are swapped to match the upright
                // image: width 4000, height 3000 and o=90 give h=4000, w=3000.
                if(feedItem.o == 90 || feedItem.o == 270) {
                    feedItem.h = _item.imageWidth;
                    feedItem.w = _item.imageHeight;
                }
                // Every item starts as pending; the feed image sync adapter is started once the
                // server call succeeds.
                feedItem.state = "pending";
                feedItems.add(feedItem.toJson());
            }
        }
        JSONArray feedItemsJsonA = new JSONArray(feedItems);
        // Channels passed in moreArgs are added after the ones taken from the recipient selection;
        // the "channels" key is required.
        channels.addAll(moreArgs.getStringArrayList("channels"));
        JSONArray channelsJsonA = new JSONArray(channels);
        JSONObject dataJson = new JSONObject();
        try {
            dataJson.put("senderId", user.getObjectId());
            String icon = user.getSmallImageUri();
            // A post with no image items is marked final right away; with any image it starts
            // pending.
            String itemsState = (feedItems.size() > 0)?"pending":"final";
            // senderIconId is left out when the user has no small image.
            if(icon != null) {
                dataJson.put("senderIconId", icon);
            }
            dataJson.put("senderName", user.getEntityName());
            dataJson.put("ctxType", ctxType);
            dataJson.put("ctxId", ctxId);
            dataJson.put("entityType", "feed");
            dataJson.put("ownerType", moreArgs.getString("type"));
            dataJson.put("ownerId", ownerId);
            dataJson.put("message", feedDescription);
            dataJson.put("state", itemsState);
            dataJson.put("installationId", Utils.getInstallationId());
            dataJson.put("channels", channelsJsonA);
            dataJson.put("itemsList", feedItemsJsonA);
            dataJson.put("createParamsJson", createParamsJson);
            dataJson.put("feedType", moreArgs.getString("feedType"));
        } catch (JSONException e) {
            onAnnouncementCreatedEvent(false, "failed", "Data couldn't be saved. Please try later");
            return false;
        }

        // The server call is asynchronous: an error produces the failure event, while success
        // first starts the image sync and then reports "created". The return value below only
        // means the request went out.
        Utils.createParseCommunicationObjectASync("feed", dataJson.toString(), new FunctionCallback<Object>() {
            @Override
            public void done(Object object, ParseException e) {
                if(e != null) {
                    onAnnouncementCreatedEvent(false, "failed", "Data couldn't be saved. Please try later");
                    return;
                }
                FeedSyncUtils.startFeedImageSyncAdapter(mContext);
                onAnnouncementCreatedEvent(true, "created", "Created successfully");
            }
        });
        return true;
    }

    /**
     * Listeners are told in the order they were added, and each one always receives the CREATED
     * action id, whatever the outcome.
     */
    private void onAnnouncementCreatedEvent(boolean isSuccess, String statusCode, String statusMsg) {
        Bundle args = new Bundle();
        args.putBoolean("isSuccess", isSuccess);
        args.putString("statusCode", statusCode);
        args.putString("statusMsg", statusMsg);
        for (ModelEventsListener listener : mListeners) {
            listener.onModelUserActionFinished(ModelUserActionEnum.CREATED,
                    args, null /*userActionModelObject*/ );
        }
    }

    @Override
    public Loader<Object> createLoader(int id, Uri uri, @Nullable Bundle bundle) {
        // Any id other than LOAD gets a null loader.
        Loader<Object> loader = null;
        if (id == ModelQueryEnumBase.LOAD.getId()) {
            ResponseLoader.Query q = new ResponseLoader.Query();
            q.uri = uri;
            // The TypeToken keeps the generic type so ResponseLoader can parse the response into a
            // FeedCreateResponse.
            Type loaderClassType = new TypeToken<FeedCreateResponse>(){}.getType();
            q.classType = loaderClassType;
            loader = new ResponseLoader(mContext, q);
        }
        return loader;
    }

    /**
     * Returns the model-specific query list (CONNECTION_CURR_ID), while getQueries returns only
     * LOAD.
     */
    public QueryEnum[] getQueries8() {
        return ModelQueryEnum.values();
    }

    @Override
    public QueryEnum[] getQueries() {
        return new QueryEnum[]{ModelQueryEnumBase.LOAD};
    }

    @Override
    public boolean readDataFromLoaderObject(Object object, QueryEnum queryEnum, Uri ctx) {
        FeedCreateResponse p = (FeedCreateResponse) object;
        // The selector is built twice, once here and once inside mData, so the two are separate
        // objects and a change to one does not affect the other.
        selectionActionItem =  getSelectionActionItem(p, ctx);
        mData = getMixedDataForActivityScenario(p, ctx);
        return true;
    }

    public enum ModelUserActionEnum implements UserActionEnum {
        /**
         * Ids 2 and 3 identify these actions to the presenter.
         */
        CREATED(2),
        IMAGE_SAVED(3);

        private int id;

        ModelUserActionEnum(int id) {
            this.id = id;
        }

        @Override
        public int getId() { return id; }
    }

    public enum ModelQueryEnum implements QueryEnum {
        CONNECTION_CURR_ID(3, null);

        private int id;
        private String[] projection;

        ModelQueryEnum(int id, String[] projection) {
            this.id = id;
            this.projection = projection;
        }

        @Override
        public int getId() { return id; }

        @Override
        public String[] getProjection() {return projection;}
    }

    private MixedDataListSchema getMixedDataForActivityScenario(FeedCreateResponse p, Uri ctx) {
        MixedDataListSchema mixedData = new MixedDataListSchema();
        mixedData.dataList = new ArrayList<>();
        // The list order is the recipient selector first, then a divider.
        mixedData.dataList.add(getSelectionActionItem(p, ctx));
        mixedData.dataList.add(DividerItemViewHolder.getDividerData());
        return mixedData;
    }

    private ViewHolderBaseSchema  getSelectionActionItem(FeedCreateResponse response, Uri ctx) {
        List<SelectionDialog.SelectionEntitySchema> selectionList = new ArrayList<>();
        List<SelectionDialog.SelectionEntitySchema> selectedList = new ArrayList<>();
        SelectionDialogItemViewHolder.HolderSchema holderSchema = new SelectionDialogItemViewHolder.HolderSchema();
        // With a null response or student list, both lists stay empty, so the selector is marked
        // invalid and has no choices.
        if (response != null && response.studentList != null) {
            // The whole class or school is the first, preselected entry
            SelectionDialog.SelectionEntitySchema selection = new SelectionDialog.SelectionEntitySchema();
            String entityType = NavigationHelper.getCtxType(ctx);
            selection.entityType = entityType;
            selection.entityId = NavigationHelper.getCtxId(ctx);
            // Any context type other than "class" is labeled "School".
            selection.entityName = entityType.equals("class")?"Class":"School";
            selection.smallImageUri = Utils.getEntityIcon(entityType, null);
            selection.representsCollection = true;
            // The whole-collection entry starts selected, so the first selected set holds one
            // entry and the selector is valid before the user changes anything.
            selection.isSelected = true;
            selectionList.add(selection);
            if (selection.isSelected) {
                holderSchema.isCollectionRepresentorSelected = true;
                selectedList.add(selection);
            }
            for (KidProfileResponse student : response.studentList) {
                selection = new SelectionDialog.SelectionEntitySchema();
                selection.entityType = student.entityType;
                selection.entityId = student.objectId;
                selection.entityName = student.entityName;
                // Students start unselected, so by default none are added to selectedList.
                selection.isSelected = false;
                selection.smallImageUri = Utils.getEntityIcon(student.entityType, student.smallImageUri);
                selectionList.add(selection);
                if (selection.isSelected) {
                    selectedList.add(selection);
                }
            }
        }

        holderSchema.type = SelectionDialogItemViewHolder.class.getSimpleName();
        holderSchema.prefixText = "Recipients";
        holderSchema.id = "recipients";
        holderSchema.title = SelectionDialogItemViewHolder.getSelectedItemString(selectedList);
        holderSchema.selectionSet = selectionList;
        holderSchema.selectedSet = selectedList;
        // backingData is the same list object as selectionSet.
        holderSchema.backingData = selectionList;
        // The form can be saved only when at least one recipient is selected.
        holderSchema.isValid = !selectedList.isEmpty();
        holderSchema.defaultText = "Click to select";
        return holderSchema;
    }

    /**
     * One image entry of a post, stored as a Gson JSON string in the payload's itemsList; fromJson
     * reverses toJson. thumbnailUri is not set here, and Gson leaves null fields out by default.
     */
    public static class FeedSocialItem implements Serializable {
        public String itemUri;
        public String caption;
        public int h;
        public int w;
        public int o;
        public String state;
        public String thumbnailUri;

        public String toJson() {
            Gson gson = new Gson();
            return gson.toJson(this, FeedSocialItem.class);
        }

        public static FeedSocialItem fromJson(String json) {
            Gson gson = new Gson();
            return gson.fromJson(json, FeedSocialItem.class);
        }
    }

    /**
     * Same fields and Gson round-trip as FeedSocialItem, except that the URI field is named
     * imageUri.
     */
    public static class FeedSocialImage implements Serializable {
        public String imageUri;
        public String caption;
        public int h;
        public int w;
        public int o;
        public String state;
        public String thumbnailUri;

        public String toJson() {
            Gson gson = new Gson();
            return gson.toJson(this, FeedSocialImage.class);
        }

        public static FeedSocialImage fromJson(String json) {
            Gson gson = new Gson();
            return gson.fromJson(json, FeedSocialImage.class);
        }
    }

}
