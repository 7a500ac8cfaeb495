/*
 * Background loader for one feed. It reads the feed id from the query URI with
 * NavigationHelper.getCustomPath1, fetches the FeedItemSchema through Utils.getFeedFromFeedId, and
 * times the fetch between AppProfiler start and end marks. The result is stored in the inherited
 * mDataObject and returned.
 */
package com.ixrevik.konnect.c1.activities.feed.feedview;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.ixrevik.konnect.c1.framework.GenericAsyncTaskLoader;
import com.ixrevik.konnect.c1.schemas.response.Communication.FeedItemSchema;
import com.ixrevik.konnect.c1.util.AppProfiler;
import com.ixrevik.konnect.c1.util.NavigationHelper;
import com.ixrevik.konnect.c1.util.Utils;

public class FeedViewLoader extends GenericAsyncTaskLoader {
    private Uri mQueryUri;

    public FeedViewLoader(Context context, Uri queryUri, Bundle extras) {
        super(context);
        this.mQueryUri = queryUri;
    }

    @Override
    public Object loadInBackground() {
        String feedId = NavigationHelper.getCustomPath1(mQueryUri);
        // The result is kept in mDataObject as well as returned.
        mDataObject = getFeedFromFeedId(feedId);
        return mDataObject;
    }

    FeedItemSchema getFeedFromFeedId(String feedId){
        // The start and end marks use the same label string, "FeedViewLoader:getFeedFromFeedId".
        AppProfiler.getInstance().markS("FeedViewLoader" + ":" + "getFeedFromFeedId");
        FeedItemSchema feed = Utils.getFeedFromFeedId(feedId);
        AppProfiler.getInstance().markE("FeedViewLoader" + ":" + "getFeedFromFeedId");
        return feed;
    }
}
