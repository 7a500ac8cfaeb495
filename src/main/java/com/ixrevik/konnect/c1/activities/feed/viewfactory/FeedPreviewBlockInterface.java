/*
 * Contract every feed preview builder meets: turn one post, its click uri and an admin flag into a
 * row schema.
 */
package com.ixrevik.konnect.c1.activities.feed.viewfactory;

import android.net.Uri;

import com.ixrevik.konnect.c1.schemas.response.Communication.FeedItemSchema;
import com.ixrevik.konnect.c1.viewholders.ViewHolderBaseSchema;

public interface FeedPreviewBlockInterface {

    public ViewHolderBaseSchema getViewSchema(FeedItemSchema backingData, Uri clickUri, boolean hasAdminAccess);
}
