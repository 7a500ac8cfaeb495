/*
 * Loads the announcement feed on a background thread for the target type and id carried in the
 * query URI. For the types student and user it returns null and makes no server call. Otherwise it
 * makes a synchronous server request, timed by profiler start and end marks. The result is also
 * kept in the inherited mDataObject.
 */
package com.ixrevik.konnect.c1.activities.announcements.dashboard;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.ixrevik.konnect.c1.framework.GenericAsyncTaskLoader;
import com.ixrevik.konnect.c1.schemas.response.Communication.FeedResponse;
import com.ixrevik.konnect.c1.util.AppProfiler;
import com.ixrevik.konnect.c1.util.NavigationHelper;
import com.ixrevik.konnect.c1.util.Utils;

public class AnnouncementsLoader extends GenericAsyncTaskLoader {

    private Uri mQueryUri;

    public AnnouncementsLoader(Context context, Uri queryUri, Bundle extras) {
        super(context);
        mQueryUri = queryUri;

    }

    @Override
    public Object loadInBackground() {
        String type = NavigationHelper.getType(mQueryUri);
        String id = NavigationHelper.getId(mQueryUri);
        // getType must give a non-null string here, since equals is called on it.
        if (type.equals("student") || type.equals("user")) {
            mDataObject = null;
        } else {
            mDataObject = getAnnouncementsFromServer(type, id);
        }
        return mDataObject;


    } // end of loadInBackground

    FeedResponse getAnnouncementsFromServer(String type, String typeId) {
        AppProfiler profiler = AppProfiler.getInstance();
        // The start and end marks use the same label so the profiler can pair them.
        profiler.markS("FeedsLoader:getFeedsFromServer");
        FeedResponse feedResponse = Utils.getAnnouncementsFromServerSync(type, typeId);
        profiler.markE("FeedsLoader:getFeedsFromServer", true);
        return feedResponse;
    } // end of getAnnouncementsFromServer


} // end of class
