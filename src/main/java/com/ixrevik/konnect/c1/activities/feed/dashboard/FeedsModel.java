/*
 * Loads one response object of feed items and turns it into a MixedDataListSchema of view blocks,
 * and handles the remove and send-as-SMS user actions on single feeds. The framework asks
 * getQueries for the supported query and calls createLoader with its id (3), which starts a
 * FeedsLoader. It then passes the result to readDataFromLoaderObject, which builds the list into
 * mFeedData; getNotificationsData returns it. requestModelUpdate sends REMOVE to a Yes/No dialog
 * followed by a Parse cloud delete, after which fireReloadEvent tells every listener to reload. It
 * sends SEND_SMS to a typed confirmation dialog that posts the request through ResponseLoader.
 */
package com.ixrevik.konnect.c1.activities.feed.dashboard;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Loader;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.activities.feed.viewfactory.FeedsPreviewViewBlockFactory;
import com.ixrevik.konnect.c1.framework.MixedDataListSchema;
import com.ixrevik.konnect.c1.framework.loadermvp.Model;
import com.ixrevik.konnect.c1.framework.loadermvp.QueryEnum;
import com.ixrevik.konnect.c1.framework.loadermvp.UserActionEnum;
import com.ixrevik.konnect.c1.loaders.ResponseLoader;
import com.ixrevik.konnect.c1.schemas.response.Communication.FeedItemSchema;
import com.ixrevik.konnect.c1.schemas.response.Communication.FeedResponse;
import com.ixrevik.konnect.c1.ui.widget.ConfirmAndExecuteDialog;
import com.ixrevik.konnect.c1.util.LogUtils;
import com.ixrevik.konnect.c1.util.NavigationHelper;
import com.ixrevik.konnect.c1.viewholders.FillerItemViewHolder;
import com.ixrevik.konnect.c1.viewholders.NewFeedViewHolder;
import com.ixrevik.konnect.c1.viewholders.ViewHolderBaseSchema;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Model for the feed list: loads the feeds and handles remove and send-as-SMS actions.
 */
public class FeedsModel implements Model<Object> {
    private static final String TAG = LogUtils.makeLogTag(FeedsModel.class);

    /**
     * FEEDS_ALL is the only query, so values() in getQueries returns just it, and createLoader
     * compares the requested loader id against its id of 3.
     */
    public enum ModelQueryEnum implements QueryEnum {
        FEEDS_ALL(3, null);

        /**
         * Loader id that createLoader matches; a different id gives no loader.
         */
        private int id;
        private String[] projection;

        ModelQueryEnum(int id, String[] projection) {
            this.id = id;
            this.projection = projection;
        }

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
     * RELOAD is only sent out to listeners by fireReloadEvent; requestModelUpdate handles only
     * SEND_SMS and REMOVE and returns false for RELOAD.
     */
    public enum ModelUserActionEnum implements UserActionEnum {
        RELOAD(0),
        SEND_SMS(1),
        REMOVE(2),
        ;

        private int id;
        ModelUserActionEnum(int id) {
            this.id = id;
        }
        @Override
        public int getId() {
            return this.id;
        }
    }
    /**
     * Filled through addListener; after every removal attempt, whether it succeeds or fails, each
     * entry gets a RELOAD event in registration order.
     */
    private List<ModelEventsListener> mListeners;
    private final Context mContext;
    /**
     * Null until the first FEEDS_ALL result is read, and set back to null when the loader delivers
     * a null response.
     */
    private MixedDataListSchema mFeedData;

    public FeedsModel(Context context) {
        this.mContext = context;
        mListeners = new ArrayList<ModelEventsListener>();
    }

    @Override
    public void addListener(ModelEventsListener listener) {
        mListeners.add(listener);
    }

    /**
     * Returns the list from the most recent FEEDS_ALL load, so callers must handle null before the
     * first load or after an empty result.
     */
    public MixedDataListSchema getNotificationsData() {
        return mFeedData;
    }

    @Override
    public boolean readDataFromLoaderObject(Object data, QueryEnum queryEnum, Uri queryUri) {
        // Any other query leaves mFeedData unchanged and returns false.
        if (queryEnum == ModelQueryEnum.FEEDS_ALL) {
            mFeedData = getFeedsDataFromLoaderObject(data, queryUri);
            return true;
        }
        return false;
    }

    /**
     * Builds the list: an optional "add" block for admins, one preview block per feed,
     * and a filler block when there are fewer than 10 feeds.
     */
    private MixedDataListSchema getFeedsDataFromLoaderObject(Object data, Uri queryUri) {
        // The loader object must be a FeedResponse or null; null makes the whole list null instead
        // of an empty list.
        FeedResponse feeds = (FeedResponse) data;
        if (feeds == null) return null;

        MixedDataListSchema mixedListData = new MixedDataListSchema();
        // The list header carries empty strings only, and the raw response is kept in backingData
        // next to the built blocks.
        mixedListData.id = "";
        mixedListData.type = "";
        mixedListData.title = "";
        mixedListData.clickUri = ""; // Not clickable
        mixedListData.backingData = feeds;
        mixedListData.dataList = new ArrayList<ViewHolderBaseSchema>();

        // The add block needs both the URI's hasAdd value (true is passed as the default argument)
        // and admin access in the response.
        Boolean hasAdd = NavigationHelper.getBooleanParamValue(queryUri,
                "hasAdd", true);
        if (hasAdd && feeds.hasAdminAccess) {
            mixedListData.dataList.add(getNewAncmtItem(queryUri));
        }

        if (feeds.feedList != null && !feeds.feedList.isEmpty()) {
            // Blocks keep the order of feedList; self feeds and feeds with a null or empty sender
            // name add nothing.
            for (FeedItemSchema feedItemSchema : feeds.feedList) {
                // Do not show self feeds
                if(feedItemSchema.isSelfChat){ continue; }
                // Skip feeds without a sender name
                if (feedItemSchema.senderName == null || feedItemSchema.senderName.isEmpty()) {
                    continue;
                }
                // The admin flag goes to the factory as well, so each preview block is built
                // knowing whether the viewer has admin access.
                ViewHolderBaseSchema viewSchema =
                        FeedsPreviewViewBlockFactory.getInstance()
                        .getFeedPreviewBlockForFeedItem(
                                feedItemSchema, queryUri, feeds.hasAdminAccess);
                mixedListData.dataList.add(viewSchema);
            }
        }

        // The count uses the raw feedList size, before any skips. For example, 12 feeds of which 5
        // are skipped show 7 blocks and no filler, while a null list shows only the filler, plus
        // the add block for admins.
        if (feeds.feedList == null || feeds.feedList.size() < 10) {
            mixedListData.dataList.add(getFillerObject(queryUri, feeds.hasAdminAccess));
        }

        return mixedListData;
    }

    /**
     * Builds the block that opens the create screen, using a URI made from the query's context
     * type and id, its profile type and id, and the kind "feed".
     */
    private ViewHolderBaseSchema getNewAncmtItem(Uri queryUri) {
        String ctxType = NavigationHelper.getCtxType(queryUri);
        String ctxId = NavigationHelper.getCtxId(queryUri);

        String profileType = NavigationHelper.getType(queryUri);
        String profileId = NavigationHelper.getId(queryUri);

        Uri intentUri = NavigationHelper.getCreateUri(
                ctxType, ctxId, profileType, profileId, "feed");

        NewFeedViewHolder.HolderSchema addAncmtDataBlock = new NewFeedViewHolder.HolderSchema();
        addAncmtDataBlock.type = NewFeedViewHolder.class.getSimpleName();
        // The profile type is placed in the text, so "class" gives "Click to update ongoing class
        // activities."
        addAncmtDataBlock.title = "Click to update ongoing " + profileType + " activities.";
        // The image is stored as the drawable resource id turned into a string, not as a URL.
        addAncmtDataBlock.image = String.valueOf(R.drawable.add_icon_accent);
        addAncmtDataBlock.clickUri = intentUri;

        return addAncmtDataBlock;
    }

    /**
     * Picks the filler kind and text from the profile type, with wording for posting when the
     * viewer is an admin and wording for viewing otherwise.
     */
    private ViewHolderBaseSchema getFillerObject(Uri queryUri, boolean hasAdminAccess){
        String profileType = NavigationHelper.getType(queryUri);

        FillerItemViewHolder.HolderSchema fillerSchema = new FillerItemViewHolder.HolderSchema();
        fillerSchema.type = FillerItemViewHolder.class.getSimpleName();

        // For a profile type other than school, class or student, the filler keeps only its type
        // and has no filler kind or text.
        if(profileType.equals("school")){
            fillerSchema.fillerType = FillerItemViewHolder.FillerType.FILLER_SCHOOL_FEED;
            fillerSchema.fillerMetaText = hasAdminAccess? "Post ongoing school activities to parents and teachers." : "Check ongoing school activities.";
        } else if(profileType.equals("class")){
            fillerSchema.fillerType = FillerItemViewHolder.FillerType.FILLER_CLASS_FEED;
            fillerSchema.fillerMetaText = hasAdminAccess? "Post ongoing class activities to parents and teachers." : "Check ongoing class activities.";
        } else if(profileType.equals("student")){
            // Student profiles get the same text whether or not the viewer is an admin.
            fillerSchema.fillerType = FillerItemViewHolder.FillerType.FILLER_KIDS_FEED;
            fillerSchema.fillerMetaText = "Check school and class activities related to your kid.";
        }
        return fillerSchema;
    }

    @Override
    public Loader<Object> createLoader(int id, Uri queryUri, @Nullable Bundle extras) {
        // Any id other than FEEDS_ALL's returns null.
        Loader<Object> loader = null;
        if (id == ModelQueryEnum.FEEDS_ALL.getId()) {
            loader = new FeedsLoader(mContext, queryUri, extras);
        }
        return loader;
    }

    @Override
    public QueryEnum[] getQueries() {
        return ModelQueryEnum.values();
    }

    @Override
    public boolean requestModelUpdate(UserActionEnum uae, @Nullable Object object, @Nullable Bundle extras) {
        // Both handled actions return true as soon as their dialog is shown, before the user
        // answers.
        if(uae == ModelUserActionEnum.REMOVE){
            return handleRemoveFeedUserAction(extras);
        } else if(uae == ModelUserActionEnum.SEND_SMS){
            return handleSendSmsUserAction(object, extras);
        }
        return false;
    }

    private boolean handleRemoveFeedUserAction(@Nullable final Bundle args){

        // Nothing is deleted unless the user taps Yes; No only closes the dialog.
        new AlertDialog.Builder(mContext)
                .setMessage("Are you sure you want to remove this feed?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The feed id is read from args when Yes is tapped, not when the dialog is
                        // built.
                        String feedId = args.getString("feedId");
                        removeFeedObject(feedId);
                    }
                }).setNegativeButton("No", null).show();

        return true;
    }

    private boolean handleSendSmsUserAction(@Nullable Object object, @Nullable final Bundle args){
        // The feed id is read once, before the dialog opens, and captured for the later
        // executeCallback.
        final String feedId = args.getString("feedId");

        ConfirmAndExecuteDialog dialog = new ConfirmAndExecuteDialog(mContext, "YES",
            "Type YES to send", "SEND", "Send this feed as SMS");

        dialog.show();

        // The callbacks are attached after show(); executeCallback sends the request and finish
        // reports its outcome as a toast.
        dialog.setDialogResult(new ConfirmAndExecuteDialog.ConfirmAndExecuteDialogCallbacks() {
            @Override
            public void finish(boolean result) {
                if(!result){
                    Toast.makeText(mContext, "Failed, please try again", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mContext, "SMS sent successfully", Toast.LENGTH_SHORT).show();
                }
            }


            @Override
            public void executeCallback(final FunctionCallback<Boolean> resultCallback) {
                // Turns the String response into the Boolean result the dialog expects: success
                // means no exception, and the response text is ignored.
                FunctionCallback<String> callback = new FunctionCallback<String>(){
                    @Override
                    public void done(String o, com.parse.ParseException e) {
                        resultCallback.done(e == null, e);

                    }
                };
                ResponseLoader.Query query = new ResponseLoader.Query();
                // The target URI is built from the feed id alone, and the query is posted with no
                // other fields set.
                query.uri = NavigationHelper.getSendSmsForFeedUri(feedId);
                ResponseLoader.postResponse(query, callback);
            }
        });

        return true;
    }

    public boolean sendSmsImpl(String feedId){

        return true;
    }

    /**
     * Asks the "deleteObject" cloud function to delete the feed entity and returns true without
     * waiting. On failure a message is shown and a reload is fired.
     */
    private boolean removeFeedObject(String feedId){
        // The cloud function gets the entity kind "feed" and the feed id under these two keys.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("entityType", "feed");
        params.put("entityId", feedId);
        // The call runs in the background, so this method returns true before the delete has
        // finished.
        ParseCloud.callFunctionInBackground("deleteObject", params, new FunctionCallback<ParseObject>() {
            public void done(ParseObject results, ParseException e) {
                if (e == null) {
                    Toast.makeText(mContext, "Feed removed successfully!", Toast.LENGTH_LONG).show();
                    // Ask listeners to reload the feed list
                    fireReloadEvent();
                } else {
                    Toast.makeText(mContext, "Could not remove feed. Please try again.", Toast.LENGTH_LONG).show();
                    // Listeners reload on failure too, so the list is fetched again after every
                    // removal attempt.
                    fireReloadEvent();
                }
            }
        });

        return true;
    }


    /**
     * Sends RELOAD with an empty Bundle and a null third argument to every registered listener.
     */
    private void fireReloadEvent(){
        final Bundle args = new Bundle();
        for (ModelEventsListener eventListener: mListeners) {
            eventListener.onModelUserActionFinished(ModelUserActionEnum.RELOAD, args, null);
        }
    }

}
