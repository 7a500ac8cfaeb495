/*
 * Holds the group profile for the dashboard header and supplies the loader that fetches it.
 * createLoader builds a ResponseLoader for the PROFILE_ID query id that parses the response as a
 * GroupDashboardResponse. readDataFromLoaderObject keeps only that response's profileResponse,
 * which getProfileData then hands to GroupDashboardFragment.displayData. The two enums give the
 * query and user action ids the presenter setup refers to.
 */
package com.ixrevik.konnect.c1.activities.group.group_dashboard;

import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.google.common.reflect.TypeToken;
import com.ixrevik.konnect.c1.datalayer.provider.AppContentContract;
import com.ixrevik.konnect.c1.framework.loadermvp.Model;
import com.ixrevik.konnect.c1.framework.loadermvp.QueryEnum;
import com.ixrevik.konnect.c1.framework.loadermvp.UserActionEnum;
import com.ixrevik.konnect.c1.loaders.ResponseLoader;
import com.ixrevik.konnect.c1.schemas.response.Group.GroupDashboardResponse;
import com.ixrevik.konnect.c1.schemas.response.Group.GroupProfileResponse;
import com.ixrevik.konnect.c1.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class GroupDashboardModel implements Model<Object> {

    private static final String TAG = LogUtils.makeLogTag(GroupDashboardModel.class);
    private final Context mContext;
    /**
     * addListener appends with no duplicate check, so a listener added twice appears twice.
     */
    private List<ModelEventsListener> mListeners;
    private GroupProfileResponse mProfileData;

    public GroupDashboardModel(Context context) {
        mContext = context;
        mListeners = new ArrayList<>();
    }

    @Override
    public void addListener(ModelEventsListener listeners) {
        mListeners.add(listeners);
    }

    public GroupProfileResponse getProfileData() {
        return mProfileData;
    }

    @Override
    public boolean readDataFromLoaderObject(Object response, QueryEnum query, Uri uri) {
        // The result is false for any other query, or when the response or its profileResponse is
        // null; mProfileData then keeps its previous value, which starts as null.
        boolean readStatus = false;
        if (query == GroupDashboardModel.ModelQueryEnum.PROFILE_ID) {
            // The cast matches the type named by the TypeToken in createLoader; any other object
            // type would throw ClassCastException here.
            GroupDashboardResponse groupDashboardResponse = (GroupDashboardResponse) response;

            if (groupDashboardResponse != null && groupDashboardResponse.profileResponse != null) {
                mProfileData = groupDashboardResponse.profileResponse;
                readStatus = true;
            }
        }
        return readStatus;
    }

    @Override
    public Loader<Object> createLoader(int query, Uri uri, @Nullable Bundle args) {
        ResponseLoader loader = null;

        // The loader framework passes the query as an int id, so it is compared with PROFILE_ID's
        // id of 2; any other id returns a null loader.
        if (query == GroupDashboardModel.ModelQueryEnum.PROFILE_ID.getId()) {
            ResponseLoader.Query q = new ResponseLoader.Query();
            q.uri = uri;
            // The anonymous TypeToken subclass keeps the GroupDashboardResponse type available at
            // runtime, so ResponseLoader knows which class to produce.
            q.classType = new TypeToken<GroupDashboardResponse>() {
            }.getType();
            loader = new ResponseLoader(mContext, q);
        }

        return loader;
    }

    @VisibleForTesting
    public CursorLoader getCursorLoaderInstance(Context context, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Wraps the CursorLoader constructor in its own method so tests can reach or replace it.
        return new CursorLoader(context, uri, projection, selection, selectionArgs, sortOrder);
    }

    @Override
    public QueryEnum[] getQueries() {
        // Returns every ModelQueryEnum constant, which here is only PROFILE_ID.
        return ModelQueryEnum.values();
    }

    @Override
    public boolean requestModelUpdate(UserActionEnum userAction, @Nullable Object data, @Nullable Bundle args) {
        // Any user action is accepted and reported as handled, without changing mProfileData.
        return true;
    }

    public enum ModelQueryEnum implements QueryEnum {
        /**
         * The id 2 is the value createLoader compares against the int query it receives.
         */
        PROFILE_ID(2, AppContentContract.Profile.PROJECTION),
        ;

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
            return projection;
        }
    }

    public enum ModelUserActionEnum implements UserActionEnum {
        RELOAD(2);

        private int id;

        ModelUserActionEnum(int id) {
            this.id = id;
        }

        @Override
        public int getId() {
            return id;
        }
    }
}
