/*
 * Builds the row schema for a pdf post preview and fills the same fields as the image preview,
 * using the pdf view holder type. Context parts from the click uri set the subtitle rules and
 * rebuild the click target for this post. Each attached item becomes an entry with its uri,
 * thumbnail and uploaded flag. Admins get Remove and Send as SMS menu entries.
 */
package com.ixrevik.konnect.c1.activities.feed.viewfactory;

import android.net.Uri;

import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.schemas.parse.AnnouncementObject;
import com.ixrevik.konnect.c1.schemas.response.Communication.FeedItemSchema;
import com.ixrevik.konnect.c1.util.NavigationHelper;
import com.ixrevik.konnect.c1.viewholders.PdfFeedPreviewItemViewHolder;
import com.ixrevik.konnect.c1.viewholders.ViewHolderBase;
import com.ixrevik.konnect.c1.viewholders.ViewHolderBaseSchema;
import com.ixrevik.konnect.c1.viewholders.ViewHolderMenuSchema;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class PdfFeedPreviewBlock extends FeedPreviewBlockViewBase implements FeedPreviewBlockInterface {

    private static PdfFeedPreviewBlock singleton = null;

    private PdfFeedPreviewBlock() {
    }

    public static PdfFeedPreviewBlock getInstance() {
        if (singleton == null) {
            singleton = new PdfFeedPreviewBlock();
        }
        return singleton;
    }

    @Override
    public ViewHolderBaseSchema getViewSchema(FeedItemSchema backingData, Uri clickUri, boolean hasAdminAccess) {
        // ctx, ctxId, contextType and contextTypeId come from the incoming uri. contextType
        // chooses the subtitle form, and all four, with objectId, build clickUri at the end.
        String ctx = NavigationHelper.getCtxType(clickUri);
        String ctxId = NavigationHelper.getCtxId(clickUri);
        String contextType = NavigationHelper.getType(clickUri);
        String contextTypeId = NavigationHelper.getId(clickUri);

        PdfFeedPreviewItemViewHolder.HolderSchema itemSchema = new PdfFeedPreviewItemViewHolder.HolderSchema();

        itemSchema.type = PdfFeedPreviewItemViewHolder.class.getSimpleName();
        // Date(long) reads createdAt as milliseconds since the epoch. The pattern shows month,
        // day, year and 12-hour time with AM/PM in the default locale.
        Date dateVal = new Date(backingData.createdAt);
        SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy  hh:mm a");
        itemSchema.metaText = dateFormat.format(dateVal);
        itemSchema.title = backingData.ownerName;
        // Null or empty channels count as group-wide too, so the subtitle then omits recipient
        // names.
        boolean isGroupFeed = isGroupFeed(backingData.channels);
        String senderIcon = backingData.ownerIconId;
        itemSchema.backingData = backingData;
        itemSchema.subTitle = getSubtitleForFeedTile(backingData.senderName, contextType, backingData.studentMetaList, isGroupFeed);
        itemSchema.entityItems = getEntityListItems(backingData.studentMetaList);
        itemSchema.previewText = backingData.message;
        itemSchema.state = backingData.state;
        itemSchema.hasAdminAccess = hasAdminAccess;
        itemSchema.feedId = backingData.objectId;
        itemSchema.feedType = backingData.feedType;
        itemSchema.hasAllRecipient = isGroupFeed;

        itemSchema.itemsList = new ArrayList<>();
        if (contextType.equals("student") && backingData.ownerName != null
                && !backingData.ownerName.isEmpty() && backingData.ownerIconId != null && !backingData.ownerIconId.isEmpty()) {
            itemSchema.title = backingData.ownerName;
            senderIcon = backingData.ownerIconId;
        }
        itemSchema.senderIcon = senderIcon;
        if (backingData.itemsList != null) {
            for (AnnouncementObject.SocialItem item : backingData.itemsList) {
                PdfFeedPreviewItemViewHolder.HolderSchema.FeedItemData itemData = new PdfFeedPreviewItemViewHolder.HolderSchema.FeedItemData();
                itemData.itemUri = item.itemUri;
                itemData.thumbnailUri = item.thumbnailUri;
                // An entry is marked uploaded only for an itemUri beginning with http: or https:,
                // so any other scheme marks it pending. itemUri must be non-null.
                itemData.isUploaded = (item.itemUri.startsWith("http:") || item.itemUri.startsWith("https:")) ? true : false;

                itemSchema.itemsList.add(itemData);
            }
        }

        // Only admins get menu entries. Otherwise menuItems is not set here and keeps the schema's
        // own default.
        if (hasAdminAccess) {
            itemSchema.menuItems = new ArrayList<>();

            ViewHolderMenuSchema menuItem;

            // Add delete
            menuItem = new ViewHolderMenuSchema();
            menuItem.id = R.id.menu_remove_feed;
            menuItem.action = ViewHolderBase.UserActions.REMOVE;
            menuItem.title = "Remove";
            itemSchema.menuItems.add(menuItem);

            // Send as SMS
            menuItem = new ViewHolderMenuSchema();
            menuItem.id = R.id.menu_send_sms;
            menuItem.action = ViewHolderBase.UserActions.SEND_SMS;
            menuItem.title = "Send as SMS";
            itemSchema.menuItems.add(menuItem);
        }

        // The click target points to the feed view for this post, reusing the incoming uri's four
        // context parts.
        itemSchema.clickUri = NavigationHelper.getFeedViewUri(ctx, ctxId, contextType, contextTypeId, backingData.objectId);

        return itemSchema;
    }
}
