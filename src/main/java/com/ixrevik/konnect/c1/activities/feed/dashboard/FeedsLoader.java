/*
 * Loads feed data in the background by calling Parse Cloud functions and parsing the JSON reply
 * into a FeedResponse. loadInBackground chooses the function from the type in the query URI:
 * "student", "user" (the device's installation channels), "school", or any other owner type. Each
 * static sync method builds a string parameter map that includes the installation id, calls the
 * function synchronously, and returns null if the call throws ParseException. AppProfiler start
 * and end marks, named after the method, surround each call.
 */
package com.ixrevik.konnect.c1.activities.feed.dashboard;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.ixrevik.konnect.c1.framework.GenericAsyncTaskLoader;
import com.ixrevik.konnect.c1.schemas.response.Communication.FeedResponse;
import com.ixrevik.konnect.c1.util.AppProfiler;
import com.ixrevik.konnect.c1.util.NavigationHelper;
import com.ixrevik.konnect.c1.util.Utils;
import com.parse.ParseCloud;
import com.parse.ParseException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FeedsLoader extends GenericAsyncTaskLoader {
    /**
     * Query URI from the constructor; its type and id are read again on each load.
     */
    private Uri mQueryUri;

    public FeedsLoader(Context context, Uri queryUri, Bundle args) {
        super(context);
        mQueryUri = queryUri;
    }

    @Override
    public Object loadInBackground() {
        // type must not be null, because equals is called on it.
        String type = NavigationHelper.getType(mQueryUri);
        String typeId = NavigationHelper.getId(mQueryUri);

        if (type.equals("student")) {
            // The result is stored in the inherited mDataObject and returned; it is null when the
            // server call fails.
            mDataObject = getStudentFeedsFromServer(type, typeId);
        } else if (type.equals("user")) {
            mDataObject = getUserFeedsFromServer(type, typeId);
        } else if (type.equals("school")) {
            // The school branch calls the sync method directly with only the id, without an outer
            // profiling wrapper.
            mDataObject = getSchoolFeedsFromServerSync(typeId);
        } else {
            mDataObject = getFeedsFromServer(type, typeId);
        }

        return mDataObject;
    }

    private FeedResponse getFeedsFromServer (String ownerType,
                                             String ownerId) {
        AppProfiler.getInstance().markS("FeedsLoader:getFeedsFromServer");
        FeedResponse feedResponse = getFeedsFromServerSync(ownerType, ownerId);
        AppProfiler.getInstance().markE("FeedsLoader:getFeedsFromServer", true);
        return feedResponse;
    }

    private FeedResponse getStudentFeedsFromServer(String type, String typeId) {
        AppProfiler.getInstance().markS("FeedsLoader:getStudentFeedsFromServer");
        FeedResponse feedResponse = getFeedsForStudentSync(type, typeId);
        AppProfiler.getInstance().markE("FeedsLoader:getStudentFeedsFromServer", true);
        return feedResponse;
    }

    private FeedResponse getUserFeedsFromServer(String type, String typeId) {
        AppProfiler.getInstance().markS("FeedsLoader:getUserFeedsFromServer");
        FeedResponse feedResponse = null;
        List<String> installationChannels = Utils.getInstallationChannels();
        // When the device has no installation channels, no request is made and null is returned.
        if (installationChannels != null  &&  installationChannels.size() >= 1) {
            feedResponse = getFeedsForGivenChannelsSync(installationChannels);
            AppProfiler.getInstance().markE("FeedsLoader:getUserFeedsFromServer", true);
        }
        return feedResponse;
    }

    public static FeedResponse getFeedsForGivenChannelsSync(List<String> channels) {
        AppProfiler.getInstance().markS("FeedsLoader:getFeedsForGivenChannelsSync");
        Map<String, String> params = new HashMap<String, String>();
        // Channels are sent as one comma-joined string; for example, ["a","b"] becomes "a,b".
        params.put("channels", TextUtils.join(",", channels));
        params.put("installationId", Utils.getInstallationId());
        try {
            // callFunction blocks the calling thread, which is why these methods run from
            // loadInBackground.
            String response = ParseCloud.callFunction("getFeedResponseForChannel", params);
            FeedResponse feedResponse = Utils.fromJson(response, FeedResponse.class);
            AppProfiler.getInstance().markE("FeedsLoader:getFeedsForGivenChannelsSync", true);
            return feedResponse;
        } catch (ParseException e) {
            // The end mark is recorded on failure too, so every start mark is closed.
            AppProfiler.getInstance().markE("FeedsLoader:getFeedsForGivenChannelsSync", true);
            // The ParseException is not passed on; callers only see null.
            return  null;

        }

    }

    /**
     * Sends the owner type and id as given, with the installation id, to the generic feed
     * function.
     */
    public static FeedResponse getFeedsFromServerSync (String ownerType,
                                              String ownerId) {
        AppProfiler.getInstance().markS("FeedsLoader:getFeedsFromServerSync");
        Map<String, String> params = new HashMap<String, String>();
        params.put("ownerType", ownerType);
        params.put("ownerId", ownerId);
        params.put("installationId", Utils.getInstallationId());
        try {
            String response = ParseCloud.callFunction("getFeedsFromServer", params);
            FeedResponse feedResponse = Utils.fromJson(response, FeedResponse.class);
            AppProfiler.getInstance().markE("FeedsLoader:getFeedsFromServerSync", true);
            return feedResponse;
        } catch (ParseException e) {
            AppProfiler.getInstance().markE("FeedsLoader:getFeedsFromServerSync", true);
            return  null;
        }
    }

    /**
     * Sends the profile type and id, with the installation id, to the student feed function.
     */
    public static FeedResponse getFeedsForStudentSync (String profileType,
                                                       String profileId) {
        AppProfiler.getInstance().markS("FeedsLoader:getFeedsForStudentSync");
        Map<String, String> params = new HashMap<String, String>();
        params.put("profileType", profileType);
        params.put("profileId", profileId);
        params.put("installationId", Utils.getInstallationId());
        try {
            String response = ParseCloud.callFunction("getFeedsForStudent", params);
            FeedResponse feedResponse = Utils.fromJson(response, FeedResponse.class);
            AppProfiler.getInstance().markE("FeedsLoader:getFeedsForStudentSync", true);
            return feedResponse;
        } catch (ParseException e) {
            AppProfiler.getInstance().markE("FeedsLoader:getFeedsForStudentSync", true);
            return  null;
        }


    }

    /**
     * Sends only the school id and the installation id.
     */
    public static FeedResponse getSchoolFeedsFromServerSync(String schoolId) {
        AppProfiler.getInstance().markS("FeedsLoader:getSchoolFeedsFromServerSync");
        Map<String, String> params = new HashMap<String, String>();
        params.put("schoolId", schoolId);
        params.put("installationId", Utils.getInstallationId());
        try {
            String response = ParseCloud.callFunction("getFeedsForSchool", params);
            FeedResponse feedResponse = Utils.fromJson(response, FeedResponse.class);
            AppProfiler.getInstance().markE("FeedsLoader:getSchoolFeedsFromServerSync", true);
            return feedResponse;
        } catch (ParseException e) {
            AppProfiler.getInstance().markE("FeedsLoader:getSchoolFeedsFromServerSync", true);
            return  null;
        }

    }
}
