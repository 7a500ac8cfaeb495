/*
 * Builds the row schema for an image or text post preview. The incoming click uri is split into
 * context parts, which set the subtitle rules and rebuild the row's own click target for this
 * post. Header fields, recipient entities and one thumbnail entry per attached item are copied
 * from the post. Admins also get Remove and Send as SMS menu entries.
 */
package com.ixrevik.konnect.c1.activities.feed.viewfactory;

import android.net.Uri;

import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.schemas.parse.AnnouncementObject;
import com.ixrevik.konnect.c1.schemas.response.Communication.FeedItemSchema;
import com.ixrevik.konnect.c1.util.NavigationHelper;
import com.ixrevik.konnect.c1.viewholders.ImagesFeedPreviewItemViewHolder;
import com.ixrevik.konnect.c1.viewholders.ViewHolderBase;
import com.ixrevik.konnect.c1.viewholders.ViewHolderBaseSchema;
import com.ixrevik.konnect.c1.viewholders.ViewHolderMenuSchema;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ImagesFeedPreviewBlock extends FeedPreviewBlockViewBase implements FeedPreviewBlockInterface {

    private static ImagesFeedPreviewBlock singleton = null;

    private ImagesFeedPreviewBlock() {
    }

    public static ImagesFeedPreviewBlock getInstance() {
        if (singleton == null) {
            singleton = new ImagesFeedPreviewBlock();
        }
        return singleton;
    }

    @Override
    public ViewHolderBaseSchema getViewSchema(FeedItemSchema backingData, Uri clickUri, boolean hasAdminAccess) {
        // The four context parts are read once and used twice: contextType drives the subtitle,
        // and all four, with the post's objectId, form clickUri at the end.
        String ctx = NavigationHelper.getCtxType(clickUri);
        String ctxId = NavigationHelper.getCtxId(clickUri);
        String contextType = NavigationHelper.getType(clickUri);
        String contextTypeId = NavigationHelper.getId(clickUri);

        ImagesFeedPreviewItemViewHolder.HolderSchema itemSchema = new ImagesFeedPreviewItemViewHolder.HolderSchema();

        itemSchema.type = ImagesFeedPreviewItemViewHolder.class.getSimpleName();
        // createdAt is read as epoch milliseconds and printed in the default locale with the same
        // pattern the full feed header uses.
        Date dateVal = new Date(backingData.createdAt);
        SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy  hh:mm a");
        itemSchema.metaText = dateFormat.format(dateVal);
        itemSchema.title = backingData.ownerName;
        // Null or empty channels also count as group-wide, which leaves the recipient names out of
        // the subtitle.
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
                ImagesFeedPreviewItemViewHolder.HolderSchema.FeedItemData itemData = new ImagesFeedPreviewItemViewHolder.HolderSchema.FeedItemData();
                itemData.itemUri = item.itemUri;
                itemData.thumbnailUri = item.thumbnailUri;
                // An entry is marked uploaded only when its itemUri starts with http: or https:.
                // Any other scheme, such as file: or content:, marks it not uploaded. itemUri must
                // be non-null.
                itemData.isUploaded = (item.itemUri.startsWith("http:") || item.itemUri.startsWith("https:")) ? true : false;

                itemSchema.itemsList.add(itemData);
            }
        }

        // Menu entries exist only for admins. Without admin access, menuItems is not assigned
        // here, so the row keeps the schema's own default.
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

        // The row's click target is a new feed view uri for this post, built from the same context
        // parts as the incoming uri.
        itemSchema.clickUri = NavigationHelper.getFeedViewUri(ctx, ctxId, contextType, contextTypeId, backingData.objectId);

        return itemSchema;
    }
}
