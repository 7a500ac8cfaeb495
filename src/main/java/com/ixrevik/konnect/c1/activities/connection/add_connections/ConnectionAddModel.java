/*
 * Supplies data and performs actions for the connection-add screen under the loader-MVP framework.
 * For its one query, it creates a MembershipCandidatesLoader and stores the loaded
 * MembershipCandidatesResponse, which the fragment fetches through getConnections. For
 * UPDATE_CONNECTIONS, it splits the selected items into user ids and role ids and sends them with
 * Utils.addMembersToResource. When the Parse callback returns, it reports the outcome to every
 * registered listener in a result bundle.
 */
package com.ixrevik.konnect.c1.activities.connection.add_connections;

import android.content.Context;
import android.content.Loader;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.ixrevik.konnect.c1.datalayer.provider.AppContentContract;
import com.ixrevik.konnect.c1.framework.loadermvp.Model;
import com.ixrevik.konnect.c1.framework.loadermvp.QueryEnum;
import com.ixrevik.konnect.c1.framework.loadermvp.UserActionEnum;
import com.ixrevik.konnect.c1.loaders.MembershipCandidatesLoader;
import com.ixrevik.konnect.c1.schemas.response.Common.MembershipCandidatesResponse;
import com.ixrevik.konnect.c1.schemas.response.Common.SearchItemSchema;
import com.ixrevik.konnect.c1.schemas.response.Common.UserPermissionMeta;
import com.ixrevik.konnect.c1.util.LogUtils;
import com.ixrevik.konnect.c1.util.Utils;
import com.ixrevik.konnect.c1.viewholders.DefaultRemovableListItemViewHolder;
import com.parse.FunctionCallback;
import com.parse.ParseException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Model responsible for handling group connections underlying activity
 */
public class ConnectionAddModel implements Model<Object> {
    // Creating Debug Tag
    private static final String TAG = LogUtils.makeLogTag(ConnectionAddModel.class);
    private final Context mContext;
    private MembershipCandidatesResponse membershipCandidatesResponse;
    private boolean mIsConnected;
    private List<Model.ModelEventsListener> mListeners;
    private List<UserPermissionMeta> mMemberList;
    /**
     * The profile data for the current entity profile
     */
    private AppContentContract.Profile.Schema mProfileData;
    /**
     * Declared without entries.
     */
    private Map<String, AppContentContract.Profile.Schema> profileDataList = new HashMap<>();

    public ConnectionAddModel(Context context) {
        // set context
        mContext = context;

        // setup value containers for data
        mMemberList = new ArrayList<>();
        // initialize data to be fetched later
        mIsConnected = false;
        mListeners = new ArrayList<>();
    }

    @Override
    public void addListener(Model.ModelEventsListener resultListener) {
        mListeners.add(resultListener);
    }

    public AppContentContract.Profile.Schema getProfileData() {
        return mProfileData;
    }

    public boolean isConnected() {
        return mIsConnected;
    }

    public MembershipCandidatesResponse getConnections() {
        return membershipCandidatesResponse;
    }

    public List<UserPermissionMeta> getMembers() {
        return mMemberList;
    }

    /*==================================================================================================================*
    *                          Base Class Override Methods
    *===================================================================================================================*/

    @Override
    public boolean readDataFromLoaderObject(Object data, QueryEnum query, Uri intentUri) {
        // Only CONNECTION_OWNER_ID is read; any other query returns false.
        if (query == ModelQueryEnum.CONNECTION_OWNER_ID) {
            return handleConnectionIdQueryReponse(data, query);
        } else {
            return false;
        }
    }

    private boolean handleConnectionIdQueryReponse(Object data, QueryEnum query) {
        // Null loader data returns false and leaves the previously stored response in place.
        if (data == null) {
            return false;
        }

        membershipCandidatesResponse = (MembershipCandidatesResponse) data;
        return true;
    }

    @Override
    public Loader<Object> createLoader(int queryEnumId, Uri intentUri, @Nullable Bundle args) {
        // The match is on the numeric id (1); any other id gets no loader.
        if (queryEnumId == ModelQueryEnum.CONNECTION_OWNER_ID.getId()) {
            return new MembershipCandidatesLoader(mContext, intentUri, args);
        } else {
            return null;
        }
    }


    @Override
    public QueryEnum[] getQueries() {
        // The array has one entry, CONNECTION_OWNER_ID.
        return ModelQueryEnum.values();
    }

    @Override
    public boolean requestModelUpdate(UserActionEnum action, @Nullable Object object, @Nullable Bundle args) {
        if (ModelUserActionEnum.UPDATE_CONNECTIONS == action) {
            return postGroupDataToServer(object, args);
        }
        // Any other action returns true without doing anything.
        return true;
    }

    /**
     * object must be a list of HolderSchema whose backingData is a SearchItemSchema. args must
     * carry entityType and entityId, as the fragment's metadata bundle does. The method returns
     * true at once; the real outcome arrives later through the callback.
     */
    private boolean postGroupDataToServer(@Nullable Object object, @Nullable Bundle args) {
        List<DefaultRemovableListItemViewHolder.HolderSchema> members
                = (List<DefaultRemovableListItemViewHolder.HolderSchema>) object;

        List<String> userIds = new ArrayList<>();
        List<String> roleIds = new ArrayList<>();
        SearchItemSchema backingData;

        // Filter out users and roleIds
        Iterator<DefaultRemovableListItemViewHolder.HolderSchema> iterator = members.iterator();
        while (iterator.hasNext()) {
            backingData = (SearchItemSchema) iterator.next().backingData;
            // Items whose type is neither "user" nor "role" are dropped. For example, a user u1, a
            // role "editors" and a user u2 give userIds [u1, u2] and roleIds ["editors"].
            if (backingData.entityType.equals("user")) {
                userIds.add(backingData.objectId);
            } else if (backingData.entityType.equals("role")) {
                roleIds.add(backingData.objectId);
            }
        }

        // Send the data to backend along with role id's and user id's
        Utils.addMembersToResource(userIds, roleIds, args.getString("entityType"),
                args.getString("entityId"), false, new FunctionCallback<Boolean>() {
                    @Override
                    public void done(Boolean aBoolean, ParseException e) {
                        // Check if error occurred or created
                        if (e != null) {
                            fireConnectionAddedEvent(false, "failed",
                                    "Data couldn't be saved. Please try later");
                        } else {
                            fireConnectionAddedEvent(true, "created", "Created successfully");
                        }
                    }
                });
        return true;
    }

    /**
     * Each listener gets the same bundle, tagged with UPDATE_CONNECTIONS, and null as the third
     * argument.
     */
    private void fireConnectionAddedEvent(boolean isSuccess, String statusCode, String statusMsg) {
        Bundle results = new Bundle();
        results.putBoolean("isSuccess", isSuccess);
        results.putString("statusCode", statusCode);
        results.putString("statusMsg", statusMsg);
        for (Model.ModelEventsListener listener : mListeners) {
            listener.onModelUserActionFinished(ModelUserActionEnum.UPDATE_CONNECTIONS, results, null);
        }
    }

    /*==================================================================================================================*
    *                          Query and Action enumerations
    *===================================================================================================================*/

    public static enum ModelQueryEnum implements QueryEnum {
        /**
         * The projection is null because the loader returns a response object, not cursor columns.
         */
        CONNECTION_OWNER_ID(1, null);

        private int id;
        private String[] projection;

        ModelQueryEnum(int id, String[] projection) {
            this.id = id;
            this.projection = projection;
        }

        public int getId() {
            return id;
        }

        public String[] getProjection() {
            return projection;
        }
    }

    public static enum ModelUserActionEnum implements UserActionEnum {
        //  action enum for adding connections
        UPDATE_CONNECTIONS(1);

        /**
         * The numeric id reported by getId.
         */
        private int id;

        ModelUserActionEnum(int id) {
            this.id = id;
        }

        public int getId() {
            return this.id;
        }
    }
}
