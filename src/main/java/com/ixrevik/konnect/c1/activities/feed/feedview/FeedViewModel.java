/*
 * Turns one loaded feed post into the row list a feed detail screen binds, and sends like updates
 * to a Parse cloud function. createLoader builds a FeedViewLoader for the FEED query id.
 * readDataFromLoaderObject takes the loaded object and stores a MixedDataListSchema in
 * mFeedImagesData, which getFeedImagesData returns. That list holds one header row followed by one
 * full-item row per social item, or a single filler row when nothing was loaded.
 * requestModelUpdate handles only the LIKE action and blocks on the cloud call.
 */
package com.ixrevik.konnect.c1.activities.feed.feedview;

import android.content.Context;
import android.content.Loader;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.ixrevik.konnect.c1.framework.MixedDataListSchema;
import com.ixrevik.konnect.c1.framework.loadermvp.Model;
import com.ixrevik.konnect.c1.framework.loadermvp.QueryEnum;
import com.ixrevik.konnect.c1.framework.loadermvp.UserActionEnum;
import com.ixrevik.konnect.c1.schemas.parse.AnnouncementObject;
import com.ixrevik.konnect.c1.schemas.response.Common.ParseRelationMeta;
import com.ixrevik.konnect.c1.schemas.response.Communication.FeedItemSchema;
import com.ixrevik.konnect.c1.ui.widget.EntityListDialog;
import com.ixrevik.konnect.c1.util.LogUtils;
import com.ixrevik.konnect.c1.util.NavigationHelper;
import com.ixrevik.konnect.c1.viewholders.FeedFullItemViewHolder;
import com.ixrevik.konnect.c1.viewholders.FeedHeaderItemViewHolder;
import com.ixrevik.konnect.c1.viewholders.FillerItemViewHolder;
import com.ixrevik.konnect.c1.viewholders.ViewHolderBaseSchema;
import com.parse.ParseCloud;
import com.parse.ParseException;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class FeedViewModel implements Model<Object> {

    /**
     * Loader queries this model serves. FEED's id 3 is the value createLoader matches, and its
     * projection is null.
     */
    public enum ModelQueryEnum implements QueryEnum {
        FEED(3, null);

        private int id;
        private String [] projection;
        ModelQueryEnum (int id, String [] projection) {
            this.id = id;
            this.projection = projection;
        }
        @Override
        public int getId() {
            return this.id;
        }

        @Override
        public String [] getProjection() {
            return this.projection;
        }
    }

    /**
     * User actions this model knows. Only LIKE is handled in requestModelUpdate, so RELOAD and
     * DOWNLOAD return false there.
     */
    public enum ModelUserActionEnum implements UserActionEnum {
        RELOAD(2),
        DOWNLOAD(3),
        LIKE(4);
        private int id;
        ModelUserActionEnum(int id) {
            this.id = id;
        }
        @Override
        public int getId() {
            return id;
        }
    }

    private static final String TAG = LogUtils.makeLogTag(FeedViewModel.class);

    private final Context mContext;
    private List<Model.ModelEventsListener> mListeners;

    /**
     * Rows for the screen. It is null until readDataFromLoaderObject has run for the FEED query,
     * and each load replaces it wholesale.
     */
    private MixedDataListSchema mFeedImagesData;

    public FeedViewModel(Context context) {
        mContext = context;
        mListeners = new ArrayList<>();
    }

    @Override
    public void addListener(ModelEventsListener modelEventsListener) {
        mListeners.add(modelEventsListener);
    }

    public MixedDataListSchema getFeedImagesData() {
        return mFeedImagesData;
    }

    /**
     * Sets the model data for the feed query; a null loader object yields filler data.
     * Returns false for any other query.
     */
    @Override
    public boolean readDataFromLoaderObject(Object loaderObject, QueryEnum queryEnum, Uri uri) {
        if (queryEnum == ModelQueryEnum.FEED) {
            // The cast comes before the null check. A null loader object casts fine and reaches
            // the filler branch, while a non-null object of another type throws
            // ClassCastException.
            FeedItemSchema obj = (FeedItemSchema)loaderObject;
            if (obj == null) {
                mFeedImagesData = getFillerDataForEmptyFeed();
                return true;
            } else {
                mFeedImagesData = getFeedImagesDataFromLoaderObject(loaderObject, uri);
                return true;
            }
        }
        return false;
    }

    /**
     * Position 0 is always the header, then one FeedFullItemViewHolder row follows per entry of
     * feedItem.itemsList, in order, so a post with 3 images yields 4 rows. The list-level id,
     * type, title and clickUri are blank strings, and backingData keeps the whole post. itemsList
     * must be non-null, because the for-each loop below reads it directly.
     */
    private MixedDataListSchema getFeedImagesDataFromLoaderObject(Object loaderObject, Uri uri) {
        FeedItemSchema feedItem = (FeedItemSchema)loaderObject;
        if (feedItem == null) {
            return null;
        }
        MixedDataListSchema data = new MixedDataListSchema();
        data.id = "";
        data.type = "";
        data.title = "";
        data.clickUri = "";
        data.backingData = feedItem;
        data.dataList = new ArrayList<>();

        // 1. Add header item
        ViewHolderBaseSchema headerItem = getFeedHeaderHolderSchema(feedItem, uri);
        data.dataList.add(headerItem);

        boolean isPendingFeed = false;
        // A post whose state is "pending" marks every image row with isPendingFeed; this is
        // separate from each item's own pending-upload flag.
        if (feedItem != null && feedItem.state != null && feedItem.state.equals("pending")) {
            isPendingFeed = true;
        }
        // 2. Add list of images.
        for (AnnouncementObject.SocialItem s : feedItem.itemsList) {
            ViewHolderBaseSchema item = getFeedImageHolderSchema(s, uri, isPendingFeed);
            data.dataList.add(item);
        }

        return data;
    }

    /**
     * Single-row list shown when no post was loaded, using the no-feed filler type and text.
     * backingData stays null.
     */
    private MixedDataListSchema getFillerDataForEmptyFeed() {
        MixedDataListSchema data = new MixedDataListSchema();
        data.id = "";
        data.type = "";
        data.title = "";
        data.clickUri = "";
        data.backingData = null;
        data.dataList = new ArrayList<>();

        // 1. Add filler items.
        ViewHolderBaseSchema fillerItem = getFillerObject();
        data.dataList.add(fillerItem);
        return data;

    }
    /**
     * Public and static, so it builds the header without a model instance. The subtitle depends on
     * the context type read from the uri and on whether the post went to a whole class or school.
     * The recipient list fills entityItems.
     */
    public static ViewHolderBaseSchema getFeedHeaderHolderSchema(FeedItemSchema feedItem, Uri uri) {
        String contextType = NavigationHelper.getType(uri);
        FeedHeaderItemViewHolder.HolderSchema headerSchema = new FeedHeaderItemViewHolder.HolderSchema();

        boolean isGroupFeed = isGroupFeed(feedItem.channels);

        headerSchema.type = FeedHeaderItemViewHolder.class.getSimpleName();
        headerSchema.title = feedItem.ownerName;
        headerSchema.subTitle = getSubtitleForFeedTile(feedItem.senderName, contextType, feedItem.studentMetaList, isGroupFeed);
        headerSchema.entityItems = getEntityListItems(feedItem.studentMetaList);
        // createdAt goes to Date(long), so it is read as milliseconds since the epoch. The pattern
        // prints the month abbreviation, day and year, two spaces, then 12-hour time with AM/PM,
        // in the device's default locale.
        Date dateVal = new Date(feedItem.createdAt);
        SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy  hh:mm a");
        headerSchema.metaText = dateFormat.format(dateVal);
        headerSchema.previewText = feedItem.message;

        headerSchema.senderIcon = feedItem.ownerIconId;
        headerSchema.hasAllRecipient = isGroupFeed;

        return headerSchema;

    }

    /**
     * Maps each recipient meta, in order, to an EntitySchema for the recipient dialog. Null input
     * gives an empty list, not null.
     */
    private static List<EntityListDialog.EntitySchema> getEntityListItems(List<ParseRelationMeta> studentMetaList) {
        List<EntityListDialog.EntitySchema> entityList = new ArrayList<>();

        if (studentMetaList == null) {
            return entityList;
        }
        for (ParseRelationMeta meta : studentMetaList) {
            EntityListDialog.EntitySchema entitySchema = new EntityListDialog.EntitySchema();
            entitySchema.entityId = meta.objectId;
            entitySchema.entityName = meta.entityName;
            entitySchema.entityType = meta.entityType;
            entitySchema.smallImageUri = meta.icon;
            entityList.add(entitySchema);
        }

        return entityList;
    }

    /**
     * A post counts as group-wide when any channel name contains guardians_class_ or
     * guardians_school_, and also when channels is null or empty. Only a non-empty list with no
     * such channel returns false.
     */
    private static boolean isGroupFeed(List<String> channels) {
        if (channels != null && channels.size() > 0) {
            for (String channel : channels) {
                if (channel.contains("guardians_class_") ||
                        channel.contains("guardians_school_")) {
                    return true;
                }
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * Returns null for a missing or empty sender, or for a contextType ending in student;
     * contextType must be non-null. Group posts, and posts with no recipients, stop at "S shared a
     * post." Otherwise the names are wrapped in font tags: one recipient A gives "S shared a post
     * with A." and two give "with A and B."
     */
    private static String getSubtitleForFeedTile(String senderName, String contextType, List<ParseRelationMeta> studentMetaList, boolean isGroupFeed) {
        if (senderName == null || senderName.isEmpty()) {
            return null;
        }
        String feedTile;
        if (contextType.endsWith("student")) {
            return null;

        } else {
            feedTile =  senderName + " shared a post";
        }

        if (isGroupFeed || studentMetaList == null || studentMetaList.size() == 0) {
            feedTile += ".";
        } else if (studentMetaList.size() == 1) {
            feedTile += " with <font color='#0097A7'>" + studentMetaList.get(0).entityName + "</font>" + ".";
        } else if (studentMetaList.size() == 2) {
            feedTile += " with "
                    + "<font color='#0097A7'>" + studentMetaList.get(0).entityName + "</font>"
                    + " and "
                    + "<font color='#0097A7'>" + studentMetaList.get(1).entityName + "</font>"
                    + ".";
        } else {
            // Two names are printed, so the count covers the rest. With 5 recipients A through E
            // the subtitle ends "with A, B and 3 more."
            int size = studentMetaList.size() - 2;
            feedTile +=  " with "
                    + "<font color='#0097A7'>" + studentMetaList.get(0).entityName + "</font>"
                    + ", "
                    + "<font color='#0097A7'>" + studentMetaList.get(1).entityName + "</font>"
                    + " and "
                    + "<font color='#0097A7'>" + size + " more</font>"
                    + ".";
        }

        return feedTile;
    }

    /**
     * feedItem must be non-null, because its fields are read directly below. hasPendingUpload
     * comes from the item's own state, while isPendingFeed comes from the parent post.
     */
    private static ViewHolderBaseSchema getFeedImageHolderSchema(AnnouncementObject.SocialItem feedItem, Uri uri, boolean isPendingFeed) {
        FeedFullItemViewHolder.HolderSchema itemSchema = new FeedFullItemViewHolder.HolderSchema();

        boolean hasPendingUpload = (feedItem != null && feedItem.state != null
                && feedItem.state.equals("pending"));

        itemSchema.type = FeedFullItemViewHolder.class.getSimpleName();
        itemSchema.title = feedItem.caption;
        itemSchema.itemUri = feedItem.itemUri;
        itemSchema.imageH = feedItem.h;
        itemSchema.imageW = feedItem.w;
        itemSchema.isLiked = feedItem.isLiked;
        itemSchema.likeCount = feedItem.likeCount;
        itemSchema.hasPendingUpload = hasPendingUpload;
        itemSchema.isPendingFeed = isPendingFeed;
        itemSchema.backingData = feedItem;

        return itemSchema;

    }

    private ViewHolderBaseSchema getFillerObject() {
        FillerItemViewHolder.HolderSchema fillerItem = new FillerItemViewHolder.HolderSchema();
        fillerItem.type = FillerItemViewHolder.class.getSimpleName();
        fillerItem.fillerType = FillerItemViewHolder.FillerType.FILLER_NO_FEED_AVAILABLE;
        fillerItem.fillerMetaText = "Feed not available";
        return fillerItem;
    }


    /**
     * Returns null for any id other than FEED's, so only query id 3 gets a loader.
     */
    @Override
    public Loader<Object> createLoader(int id, Uri uri, @Nullable Bundle selectorArgs) {
        Loader loader = null;
        if (id == ModelQueryEnum.FEED.getId()) {
            loader = new FeedViewLoader(mContext, uri, selectorArgs);
        }

        return loader;
    }

    @Override
    public QueryEnum[] getQueries() {
        return ModelQueryEnum.values();
    }

    /**
     * For LIKE, it sends feedId and itemUri from selectorArgs to the updateFeedLikeMeta cloud
     * function and returns true on success; selectorArgs must be non-null for LIKE. callFunction
     * is the synchronous Parse call, so it blocks the calling thread. A ParseException is printed
     * and reported as false. Every other action returns false without doing anything.
     */
    @Override
    public boolean requestModelUpdate(UserActionEnum actionEnum, @Nullable Object userInput, @Nullable Bundle selectorArgs) {
        boolean ret = false;
        if (ModelUserActionEnum.LIKE == actionEnum) {
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("feedId", selectorArgs.get("feedId"));
            params.put("itemUri", selectorArgs.get("itemUri"));
            try {
                ParseCloud.callFunction("updateFeedLikeMeta", params);
                ret = true;
            } catch (ParseException e) {
                e.printStackTrace();
                ret = false;
            }
        }
        return ret;
    }
}
