/*
 * Builds the view-holder schema for one video feed tile from a feed item and the screen's
 * navigation URI. Context and session ids are read from the URI and used for the subtitle and the
 * tile's click target, and the item's creation time is formatted into the meta text. Each attached
 * social item becomes a video entry flagged as uploaded when its URI is remote, and admins get
 * Remove and Send as SMS menu entries. One shared instance is handed out through getInstance.
 */
package com.ixrevik.konnect.c1.activities.feed.viewfactory;

import android.net.Uri;

import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.schemas.parse.AnnouncementObject;
import com.ixrevik.konnect.c1.schemas.response.Communication.FeedItemSchema;
import com.ixrevik.konnect.c1.util.NavigationHelper;
import com.ixrevik.konnect.c1.viewholders.VideoFeedPreviewItemViewHolder;
import com.ixrevik.konnect.c1.viewholders.ViewHolderBase;
import com.ixrevik.konnect.c1.viewholders.ViewHolderBaseSchema;
import com.ixrevik.konnect.c1.viewholders.ViewHolderMenuSchema;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class VideoFeedPreviewBlock extends FeedPreviewBlockViewBase implements FeedPreviewBlockInterface {

    /**
     * Shared instance, created on the first getInstance call and returned on every later one.
     */
    private static VideoFeedPreviewBlock singleton;

    /**
     * Private so that instances come only through getInstance.
     */
    private VideoFeedPreviewBlock() {
    }

    public static VideoFeedPreviewBlock getInstance() {
        if (singleton == null) {
            singleton = new VideoFeedPreviewBlock();
        }
        return singleton;
    }

    /**
     * Maps a feed item into a VideoFeedPreviewItemViewHolder schema: owner, message, state and ids
     * are copied across, the recipient flag and subtitle come from the base class helpers, and
     * isAdmin decides both hasAdminAccess and the menu entries.
     */
    @Override
    public ViewHolderBaseSchema getViewSchema(FeedItemSchema feedItem, Uri intentUri, boolean isAdmin) {
        String ctxType = NavigationHelper.getCtxType(intentUri);
        String ctxId = NavigationHelper.getCtxId(intentUri);
        // sessionType must be non-null, because it is compared with equals further down.
        String sessionType = NavigationHelper.getType(intentUri);
        String sessionId = NavigationHelper.getId(intentUri);
        VideoFeedPreviewItemViewHolder.HolderSchema holderSchema = new VideoFeedPreviewItemViewHolder.HolderSchema();
        holderSchema.type = VideoFeedPreviewItemViewHolder.class.getSimpleName();
        // createdAt is taken as milliseconds since the epoch; the pattern gives an abbreviated
        // month, two-digit day, four-digit year, two spaces, then 12-hour time with an AM/PM
        // marker, in the device's default locale and time zone.
        Date date = new Date(feedItem.createdAt);
        SimpleDateFormat format = new SimpleDateFormat("MMM dd, yyyy  hh:mm a");
        holderSchema.metaText = format.format(date);
        holderSchema.title = feedItem.ownerName;
        // Computed once and reused for both the subtitle text and the hasAllRecipient flag.
        boolean isAllRecipient = isGroupFeed(feedItem.channels);
        String senderIcon = feedItem.ownerIconId;

        holderSchema.backingData = feedItem;
        holderSchema.subTitle = getSubtitleForFeedTile(feedItem.senderName, sessionType, feedItem.studentMetaList, isAllRecipient);
        holderSchema.entityItems = getEntityListItems(feedItem.studentMetaList);
        holderSchema.previewText = feedItem.message;
        holderSchema.state = feedItem.state;
        holderSchema.hasAdminAccess = isAdmin;
        holderSchema.feedId = feedItem.objectId;
        holderSchema.feedType = feedItem.feedType;
        holderSchema.hasAllRecipient = isAllRecipient;

        holderSchema.itemsList = new ArrayList<>();
        // In student sessions the owner name and icon are applied only when both are non-empty;
        // otherwise the values set above stay.
        if (sessionType.equals("student")) {
            if(feedItem.ownerName != null && !feedItem.ownerName.isEmpty() && feedItem.ownerIconId != null && !feedItem.ownerIconId.isEmpty()) {
                holderSchema.title = feedItem.ownerName;
                senderIcon = feedItem.ownerIconId;
            }
        }

        holderSchema.senderIcon = senderIcon;

        // A null itemsList leaves holderSchema.itemsList as an empty list rather than null.
        if (feedItem.itemsList != null) {
            for (AnnouncementObject.SocialItem socialItem : feedItem.itemsList) {
                VideoFeedPreviewItemViewHolder.HolderSchema.FeedItemData feedItemData = new VideoFeedPreviewItemViewHolder.HolderSchema.FeedItemData();
                feedItemData.itemUri = socialItem.itemUri;
                feedItemData.thumbnailUri = socialItem.thumbnailUri;
                // Only http: and https: URIs count as uploaded, so a local content: or file: URI
                // gives false; itemUri must be non-null here.
                feedItemData.isUploaded = socialItem.itemUri.startsWith("http:") || socialItem.itemUri.startsWith("https:");
                holderSchema.itemsList.add(feedItemData);
            }
        }

        // Admins get exactly two entries, Remove first and Send as SMS second; for non-admins
        // menuItems is left unset.
        if (isAdmin) {
            holderSchema.menuItems = new ArrayList<ViewHolderMenuSchema>();
            final ViewHolderMenuSchema deleteMenuItem = new ViewHolderMenuSchema();
            deleteMenuItem.id = R.id.menu_remove_feed;
            deleteMenuItem.action = ViewHolderBase.UserActions.REMOVE;
            deleteMenuItem.title = "Remove";
            holderSchema.menuItems.add(deleteMenuItem);
            final ViewHolderMenuSchema smsMenuItem = new ViewHolderMenuSchema();
            smsMenuItem.id = R.id.menu_send_sms;
            smsMenuItem.action = ViewHolderBase.UserActions.SEND_SMS;
            smsMenuItem.title = "Send as SMS";
            holderSchema.menuItems.add(smsMenuItem);
        }

        // Tapping the tile opens the feed view for this item inside the same context and session
        // taken from the intent URI.
        holderSchema.clickUri = NavigationHelper.getFeedViewUri(ctxType, ctxId, sessionType, sessionId, feedItem.objectId);
        return holderSchema;
    }
}
