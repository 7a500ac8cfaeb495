/*
 * Picks the preview row builder for a post from its feedType string and returns that builder's row
 * schema. A missing feedType counts as text, and text and images posts share the images builder.
 * Video and pdf posts each have their own builder.
 */
package com.ixrevik.konnect.c1.activities.feed.viewfactory;

import android.net.Uri;

import com.ixrevik.konnect.c1.schemas.response.Communication.FeedItemSchema;
import com.ixrevik.konnect.c1.viewholders.ViewHolderBaseSchema;

public class FeedsPreviewViewBlockFactory {

    enum FeedType {
        text,
        images,
        video,
        pdf
    }

    private static FeedsPreviewViewBlockFactory singleton = null;

    private FeedsPreviewViewBlockFactory() {
    }

    public static FeedsPreviewViewBlockFactory getInstance() {
        if (singleton == null) {
            singleton = new FeedsPreviewViewBlockFactory();
        }

        return singleton;
    }

    public ViewHolderBaseSchema getFeedPreviewBlockForFeedItem(FeedItemSchema backingData, Uri clickUri, boolean hasAdminAccess) {
        ViewHolderBaseSchema viewBlock = null;
        FeedType type = null;
        String typeStr = (backingData.feedType != null) ? backingData.feedType : "text";
        // valueOf needs an exact, case-sensitive match to a constant name, so any other string,
        // such as "Images", throws IllegalArgumentException. backingData itself must be non-null.
        type = FeedType.valueOf(typeStr);

        if (type == FeedType.images || type == FeedType.text) {
            viewBlock = ImagesFeedPreviewBlock.getInstance().getViewSchema(backingData, clickUri, hasAdminAccess);
        } else if (type == FeedType.video) {
            viewBlock = VideoFeedPreviewBlock.getInstance().getViewSchema(backingData, clickUri, hasAdminAccess);
        } else if (type == FeedType.pdf) {
            viewBlock = PdfFeedPreviewBlock.getInstance().getViewSchema(backingData, clickUri, hasAdminAccess);
        }
        return viewBlock;
    }
}
