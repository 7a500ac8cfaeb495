/*
 * Holds the announcement list for the dashboard and carries out its user actions. createLoader
 * starts an AnnouncementsLoader for query id 3. readDataFromLoaderObject turns the resulting
 * FeedResponse into a MixedDataListSchema of row schemas kept in mAnnouncementData, and the
 * fragment reads it back with getNotificationsData. The rows are an optional New Announcement row,
 * then one preview for each feed item that is not a self chat, then a filler row when the feed has
 * fewer than ten items. REMOVE asks for confirmation, calls the Parse cloud function deleteObject,
 * and then tells every model listener to RELOAD whatever the result.
 */
package com.ixrevik.konnect.c1.activities.announcements.dashboard;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Loader;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.framework.MixedDataListSchema;
import com.ixrevik.konnect.c1.framework.loadermvp.Model;
import com.ixrevik.konnect.c1.framework.loadermvp.QueryEnum;
import com.ixrevik.konnect.c1.framework.loadermvp.UserActionEnum;
import com.ixrevik.konnect.c1.schemas.parse.AnnouncementObject;
import com.ixrevik.konnect.c1.schemas.response.Communication.FeedItemSchema;
import com.ixrevik.konnect.c1.schemas.response.Communication.FeedResponse;
import com.ixrevik.konnect.c1.util.LogUtils;
import com.ixrevik.konnect.c1.util.NavigationHelper;
import com.ixrevik.konnect.c1.viewholders.AnnouncementPreviewItemViewHolder;
import com.ixrevik.konnect.c1.viewholders.FillerItemViewHolder;
import com.ixrevik.konnect.c1.viewholders.NewFeedViewHolder;
import com.ixrevik.konnect.c1.viewholders.ViewHolderBase;
import com.ixrevik.konnect.c1.viewholders.ViewHolderBaseSchema;
import com.ixrevik.konnect.c1.viewholders.ViewHolderMenuSchema;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class AnnouncementsModel implements Model<Object> {
    private static final String TAG = LogUtils.makeLogTag(AnnouncementsModel.class);
    /**
     * Used for the loader, the confirmation dialog and the toasts. The activity passes itself, and
     * the dialog needs an activity context.
     */
    private final Context mContext;
    /**
     * Model listeners; fireReloadEvent tells each of them RELOAD after a delete attempt.
     */
    private List<ModelEventsListener> mListeners;
    /**
     * Null until the first load, and null again whenever the loader returns no response.
     */
    private MixedDataListSchema mAnnouncementData;

    public AnnouncementsModel(Context context) {
        mContext = context;
        mListeners = new ArrayList<ModelEventsListener>();
    }

    @Override
    public void addListener(ModelEventsListener listener) {
        mListeners.add(listener);
    }

    public MixedDataListSchema getNotificationsData() {
        return mAnnouncementData;
    } // end of getNotificationsData

    public boolean readDataFromLoaderObject(Object data, QueryEnum queryEnum,
                                            Uri loaderUri) {

        // Only ANNOUNCEMENTS_ALL is parsed. For any other query the stored list is left as it was
        // and false is returned.
        if (queryEnum ==
                    ModelQueryEnum.ANNOUNCEMENTS_ALL ) {
                mAnnouncementData = getAnnouncementsDataFromLoaderObject(data, loaderUri);
                return true;
        }


        return false;
    }



    /**
     * Worked example: with hasAdd absent, admin access, and a feed of 4 items of which 1 is a self
     * chat, the list holds the New Announcement row, 3 previews and a filler, 5 rows in all.
     */
    private MixedDataListSchema getAnnouncementsDataFromLoaderObject(Object data,
                                                                      Uri loaderUri) {
        FeedResponse feedResponse = (FeedResponse)data;

        // A null response, which the loader gives for student and user targets, yields a null list
        // rather than an empty one.
        if (feedResponse == null) {
            return null;
        }

        MixedDataListSchema announcementDataSchema = new MixedDataListSchema();

        // The container itself carries no display fields; the raw response is kept as its
        // backingData.
        announcementDataSchema.id = "";
        announcementDataSchema.type = "";
        announcementDataSchema.title = "";
        announcementDataSchema.clickUri = "";
        announcementDataSchema.backingData = feedResponse;
        announcementDataSchema.dataList =
                new ArrayList<>();

        boolean hasNewAncmtItem = NavigationHelper.getBooleanParamValue(loaderUri,
                "hasAdd", true);

        // The New Announcement row needs both the hasAdd flag (true when absent) and admin access,
        // and when added it is always the first row.
        if (hasNewAncmtItem && feedResponse.hasAdminAccess) {
            announcementDataSchema.dataList.add(getNewAncmtItem(loaderUri));
        }

        if (feedResponse.feedList != null) {
            for (FeedItemSchema ancmtItem : feedResponse.feedList) {
                // Self-chat items are skipped but still count toward the filler threshold below.
                if (ancmtItem.isSelfChat == true) {
                    continue;
                }

                ViewHolderBaseSchema sectionItemSchema = getAnnoucementItemHolderSchemaFromConnection(
                        ancmtItem, loaderUri, feedResponse.hasAdminAccess);
                announcementDataSchema.dataList.add(sectionItemSchema);
            }
        }
        // Pad short lists with a filler item
        if (feedResponse.feedList == null || feedResponse.feedList.size() < 10) {
            ViewHolderBaseSchema fillerObject = getFillerObject(loaderUri, feedResponse.hasAdminAccess);
            announcementDataSchema.dataList.add(fillerObject);
        }


        return announcementDataSchema;
    } //end of getAnnouncementsDataFromLoaderObject

    private ViewHolderBaseSchema getFillerObject(Uri loaderUri, boolean hasAdminAccess) {
        NavigationHelper.getType(loaderUri);

        FillerItemViewHolder.HolderSchema fillerSchema = new FillerItemViewHolder.HolderSchema();
        fillerSchema.type = FillerItemViewHolder.class.getSimpleName();
        fillerSchema.fillerType = FillerItemViewHolder.FillerType.FILLER_GROUP;
        // Admins see a prompt to post; everyone else sees a prompt to check for announcements.
        fillerSchema.fillerMetaText = (hasAdminAccess == true) ?
                "Post important announcements here." :
                "Check for important announcements here.";

        return (ViewHolderBaseSchema) fillerSchema;
    } // end of getFillerObject

    private ViewHolderBaseSchema getNewAncmtItem(Uri loaderUri) {
        String ctxType = NavigationHelper.getCtxType(loaderUri);
        String ctxId = NavigationHelper.getCtxId(loaderUri);
        String type = NavigationHelper.getType(loaderUri);
        String id = NavigationHelper.getId(loaderUri);

        // Built from the context and target parts of the loader URI.
        Uri clickUri = NavigationHelper.getCreateUri(ctxType, ctxId, type, id, "announcement");

        NewFeedViewHolder.HolderSchema newAncmtHolderSchema = new NewFeedViewHolder.HolderSchema();
        newAncmtHolderSchema.type = NewFeedViewHolder.class.getSimpleName();
        newAncmtHolderSchema.title = "New Announcement";

        // The drawable resource id is stored as a decimal string in the image field.
        newAncmtHolderSchema.image = String.valueOf(R.drawable.add_icon_accent);
        newAncmtHolderSchema.clickUri = clickUri;

        return  newAncmtHolderSchema;
    } // end of getNewAncmtItem

    /**
     * Static and free of model state; builds one preview row from a feed item and the loader URI.
     */
    public static ViewHolderBaseSchema getAnnoucementItemHolderSchemaFromConnection(
            FeedItemSchema announcementData, Uri loaderUri, boolean hasAdminAccess) {
        AnnouncementPreviewItemViewHolder.HolderSchema announcementPreviewHolder =
                new AnnouncementPreviewItemViewHolder.HolderSchema();

        announcementPreviewHolder.type =
                AnnouncementPreviewItemViewHolder.class.getSimpleName();
        announcementPreviewHolder.title = announcementData.senderName;
        Date createdDate = new Date(announcementData.createdAt);
        // The pattern gives an abbreviated month, a two-digit day, a four-digit year, two spaces
        // and 12-hour time with an AM/PM marker, in the default locale and time zone.
        SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("MMM dd, yyyy  hh:mm a");
        String dateString = simpleDateFormat1.format(createdDate);
        announcementPreviewHolder.metaText = dateString;
        announcementPreviewHolder.senderIcon = announcementData.senderIconId;
        announcementPreviewHolder.backingData= announcementData;
        announcementPreviewHolder.messageText = announcementData.message;
        announcementPreviewHolder.subjectText = announcementData.subject;
        announcementPreviewHolder.hasAdminAccess = hasAdminAccess;
        announcementPreviewHolder.imageList = new ArrayList<>();
        if (announcementData.itemsList != null) {
            // Attachment URIs keep the order of itemsList; a null list leaves the image list
            // empty.
            for (AnnouncementObject.SocialItem socialItem : announcementData.itemsList) {
                announcementPreviewHolder.imageList.add(socialItem.itemUri);
            }
        }

        // Menu
        announcementPreviewHolder.menuItems = new ArrayList<>();
        // Each preview gets this single Remove entry regardless of hasAdminAccess, which is passed
        // to the holder separately.
        ViewHolderMenuSchema menuSchema = new ViewHolderMenuSchema();
        menuSchema.id = R.id.menu_remove_announcement;
        menuSchema.action = ViewHolderBase.UserActions.REMOVE;
        menuSchema.title = "Remove";
        announcementPreviewHolder.menuItems.add(menuSchema);

        String ctxType = NavigationHelper.getCtxType(loaderUri);
        String ctxId = NavigationHelper.getCtxId(loaderUri);
        String type = NavigationHelper.getType(loaderUri);
        String id = NavigationHelper.getId(loaderUri);

        // The click target is the conversation for this announcement's objectId, the same id the
        // fragment later sends for removal.
        announcementPreviewHolder.clickUri = NavigationHelper.getConversationUri(ctxType, ctxId, type, id,
                announcementData.objectId);

        return announcementPreviewHolder;
    }








    /**
     * Only REMOVE is handled. True is returned as soon as the dialog is shown, and nothing is
     * deleted unless Yes is pressed. Any other action, RELOAD included, returns false.
     */
    public boolean requestModelUpdate(UserActionEnum userAction, @Nullable Object data, @Nullable Bundle args) {
        if (userAction
                ==AnnouncementsModel.ModelUserActionEnum.REMOVE) {

            new AlertDialog.Builder(mContext)
                    .setMessage("Are you sure you want to remove this announcement?")
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // args is the Bundle the fragment built, read only when Yes is tapped;
                            // announcementId holds the item's objectId.
                            String ancmtId = args.getString("announcementId");
                            removeAnnouncementObject(ancmtId);
                        } // end of onClick
                    })
                    .setNegativeButton("No", null)
                    .show();




            return true;
        }
        return false;
    }

    public boolean removeAnnouncementObject(String objId) {
        // The cloud function receives the entity type and id as string parameters.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("entityType", "announcement");
        params.put("entityId", objId);
        // The delete runs in the background, so the true returned below means only that the
        // request was sent. On error a message is shown and a reload is fired.
        ParseCloud.callFunctionInBackground("deleteObject", params,
                new FunctionCallback<ParseObject>() {
                    @Override
                    public void done(ParseObject object, ParseException e) {
                        if  (e == null) {
                            Toast.makeText(mContext, "Announcement removed successfully!", Toast.LENGTH_LONG).show();
                            fireReloadEvent();
                        } else {
                            Toast.makeText(mContext, "Could not remove announcement. Please try again.", Toast.LENGTH_LONG).show();
                            fireReloadEvent();
                        }

                    } // end of done
                }); // end of callFunction
        return true;
    } // end of removeAnnouncementObject

    private void fireReloadEvent() {
        // RELOAD is sent with an empty Bundle and no data.
        Bundle extras = new Bundle();
        for (ModelEventsListener listener : mListeners) {
            listener.onModelUserActionFinished(ModelUserActionEnum.RELOAD, extras, null);
        }
    } // end of fireReloadEvent




    /**
     * Any id other than the ANNOUNCEMENTS_ALL id, 3, gets no loader.
     */
    public Loader<Object> createLoader(int id, Uri uri, @Nullable Bundle data) {
        if (id == AnnouncementsModel.ModelQueryEnum.
                ANNOUNCEMENTS_ALL.getId()
            ) {
            return new AnnouncementsLoader(mContext, uri, data);
        }
        return null;
    }

    public QueryEnum[] getQueries() {
        // One query, ANNOUNCEMENTS_ALL.
        return ModelQueryEnum.values();
    }

    public enum ModelQueryEnum implements QueryEnum {

        /**
         * Id 3 matches the RUN_QUERY_ID the fragment sends on reload and the id createLoader
         * checks. The projection is null because the loader fetches from the server rather than
         * querying columns.
         */
        ANNOUNCEMENTS_ALL(3, null);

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
            return this.projection;
        }
    } // end of Enum ModelQueryEnum

    public enum ModelUserActionEnum implements UserActionEnum {

        /**
         * These ids are returned through getId.
         */
        RELOAD(0),
        REMOVE(1);

        private int id;
        ModelUserActionEnum(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }
    }

}
