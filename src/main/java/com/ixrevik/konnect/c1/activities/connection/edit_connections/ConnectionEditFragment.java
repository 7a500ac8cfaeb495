/*
 * Shows the connections of one profile as a vertical list and turns each entry's pop-up menu
 * choice into a user action for the model. setIntentUri parses the profile and context from the
 * launch URI, and getDataUri later builds the query URI from those fields. When the model delivers
 * the CONNECTION_OWNER_ID result, displayData rebuilds the adapter and wires item clicks to
 * onContentMenuItemSelected. That method records the chosen entry in shared fields and fires the
 * action to every listener. onUserActionComplete then uses the recorded entry to drop removed
 * items, shows the status and asks the model to reload.
 */
package com.ixrevik.konnect.c1.activities.connection.edit_connections;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.datalayer.provider.AppContentContract;
import com.ixrevik.konnect.c1.framework.FragmentBase;
import com.ixrevik.konnect.c1.framework.MixedDataListSchema;
import com.ixrevik.konnect.c1.framework.MixedListAdapter;
import com.ixrevik.konnect.c1.framework.OnItemClickListener;
import com.ixrevik.konnect.c1.framework.loadermvp.QueryEnum;
import com.ixrevik.konnect.c1.framework.loadermvp.UpdatableView;
import com.ixrevik.konnect.c1.framework.loadermvp.UserActionEnum;
import com.ixrevik.konnect.c1.schemas.response.Common.UserPermissionMeta;
import com.ixrevik.konnect.c1.util.LogUtils;
import com.ixrevik.konnect.c1.util.NavigationHelper;
import com.ixrevik.konnect.c1.util.Utils;
import com.ixrevik.konnect.c1.viewholders.ConnectionEditListItemViewHolder;
import com.ixrevik.konnect.c1.viewholders.ViewHolderBase;
import com.ixrevik.konnect.c1.viewholders.ViewHolderBaseSchema;

public class ConnectionEditFragment extends FragmentBase<ConnectionEditModel>  {
    private static final String TAG = LogUtils.makeLogTag(ConnectionEditFragment.class);

    private RecyclerView mSelectedListView;
    private MixedListAdapter mSelectedAdapter;
    private StaggeredGridLayoutManager             mStaggeredLayoutManager;

    private String                         mCtxType;
    private String                         mCtxId;
    private String                         mProfileType;
    private String                         mProfileId;
    private AppContentContract.Profile.Schema mProfileData;

    /**
     * Replaced on each CONNECTION_OWNER_ID result; the adapter is built over this list.
     */
    MixedDataListSchema mExistingConnectionList;
    /**
     * Holder of the entry whose menu was used most recently; onUserActionComplete removes exactly
     * this holder from the adapter after a successful removal.
     */
    ConnectionEditListItemViewHolder.HolderSchema mActiveMenuHolderData;
    /**
     * The backing object of that entry, passed to listeners as the target of the action and cast
     * to UserPermissionMeta when viewing a profile.
     */
    Object mActiveMenuConnectionData;

    private Uri                            mIntentUri;



    public ConnectionEditFragment () {
    }


    @Override
    public Context getContext() {
        return getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View ret = inflater.inflate(R.layout.connection_edit_frag, container, false);
        mSelectedListView = (RecyclerView) ret.findViewById(R.id.selected_list);
        // One column in vertical orientation makes the staggered grid behave as a plain vertical
        // list.
        mStaggeredLayoutManager = new StaggeredGridLayoutManager(
                1, StaggeredGridLayoutManager.VERTICAL);
        mSelectedListView.setLayoutManager(mStaggeredLayoutManager);
        return ret;
    }

    @Override
    public void onResume() {
        super.onResume();
        manageAppBarAndFragmentOverlap(R.id.main_content);
    }

    public void addListener(UpdatableView.UserActionListener listener) {
        mListeners.add(listener);
    }

    /**
     * Each result builds a fresh adapter and click listener rather than updating the old one.
     * Passing false to swapAdapter keeps the existing item views instead of removing and recycling
     * them. Only clicks on entries whose schema type is ConnectionEditListItemViewHolder reach the
     * menu handler, which is what makes its cast to HolderSchema hold.
     */
    @Override
    public void displayData(ConnectionEditModel model, QueryEnum queryId) {
        if (queryId == ConnectionEditModel.ModelQueryEnum.CONNECTION_OWNER_ID) {
            mExistingConnectionList = model.getConnections();
            mSelectedAdapter = new MixedListAdapter(getContext(), mExistingConnectionList);
            mSelectedListView.swapAdapter(mSelectedAdapter, false);
            mSelectedAdapter.setOnItemClickListener(new OnItemClickListener() {
                public void onItemClick(View itemView, int position, Object data, ViewHolderBase.UserActions action) {
                    if (((ViewHolderBaseSchema)data).type.equals("ConnectionEditListItemViewHolder")) {
                        onContentMenuItemSelected(action, data);
                    }
                }
            });
        }
    }

    /**
     * Any query other than CONNECTION_OWNER_ID gets Uri.EMPTY. The connection type is derived from
     * this profile's type and the first custom path segment of the intent URI. The hasAdd flag
     * defaults to true when the intent URI lacks it and is copied onto the result as the text
     * "true" or "false".
     */
    @Override
    public Uri getDataUri(QueryEnum queryId) {
        Uri uri = Uri.EMPTY;
        if (queryId == ConnectionEditModel.ModelQueryEnum.CONNECTION_OWNER_ID) {
            String profileType1 = NavigationHelper.getCustomPath1(mIntentUri);
            String connectionType = Utils.getConnectionTypeFromEntity1ToEntity2(mProfileType, profileType1);
            boolean hasAdd = NavigationHelper.getBooleanParamValue(mIntentUri, "hasAdd", true);
            uri = NavigationHelper.getConnectionUri(mCtxType, mCtxId, mProfileType, mProfileId, connectionType);
            uri = NavigationHelper.addParam(uri, "hasAdd", String.valueOf(hasAdd));
        }
        return uri;
    }

    /**
     * A null URI is stored but leaves the four context and profile fields at their previous
     * values, which are null if the fields were never set.
     */
    public void setIntentUri(Uri uri) {
        mIntentUri = uri;
        if (mIntentUri != null) {
            mCtxType = NavigationHelper.getCtxType(mIntentUri);
            mCtxId = NavigationHelper.getCtxId(mIntentUri);

            mProfileType = NavigationHelper.getType(mIntentUri);
            mProfileId = NavigationHelper.getId(mIntentUri);

            // Show the plus?
            NavigationHelper.getBooleanParamValue(mIntentUri, "hasAdd", true);
        }
    }


    /*
     * Called when an entry of the UserActions menu (the pop up menu next to a user or role)
     * is selected. The event is passed on to our listeners.
     */
    public boolean onContentMenuItemSelected(ViewHolderBase.UserActions action, Object data) {
        // data must be a ConnectionEditListItemViewHolder.HolderSchema; the click listener in
        // displayData only forwards entries of that type.
        mActiveMenuHolderData = (ConnectionEditListItemViewHolder.HolderSchema)data;
        mActiveMenuConnectionData = mActiveMenuHolderData.backingData;
        // Any action the switch does not list leaves this as INVALID and is still fired to the
        // listeners.
        ConnectionEditModel.ModelUserActionEnum ema = ConnectionEditModel.ModelUserActionEnum.INVALID;
        // Sent to listeners as membershipType; only the three role actions switch it to "role".
        String adminActionType = "user"; // default
        switch (action) {
            // Viewing navigates away and returns early, so no action is fired and the progress bar
            // is not shown.
            case VIEW:
                onViewProfile(mActiveMenuConnectionData);
                return true;
            case VIEW_ROLE:
                return true;
            case ADD_ADMIN:
                ema = ConnectionEditModel.ModelUserActionEnum.ADD_ADMIN;
                break;
            case REMOVE:
                ema = ConnectionEditModel.ModelUserActionEnum.REMOVE_CONNECTIONS;
                break;
            case GRANT:
                ema = ConnectionEditModel.ModelUserActionEnum.GRANT_ADMIN;
                break;
            case REVOKE:
                ema = ConnectionEditModel.ModelUserActionEnum.REVOKE_ADMIN;
                break;
            case GRANT_HEAD:
                ema = ConnectionEditModel.ModelUserActionEnum.GRANT_HEAD;
                break;
            case REVOKE_HEAD:
                ema = ConnectionEditModel.ModelUserActionEnum.REVOKE_HEAD;
                break;
            case MAKE_TEACHER:
                ema = ConnectionEditModel.ModelUserActionEnum.MAKE_TEACHER;
                break;
            case REMOVE_TEACHER:
                ema = ConnectionEditModel.ModelUserActionEnum.REMOVE_TEACHER;
                break;
            case REMOVE_ROLE:
                ema = ConnectionEditModel.ModelUserActionEnum.REMOVE_ROLE;
                adminActionType = "role";
                break;
            case GRANT_ROLE:
                ema = ConnectionEditModel.ModelUserActionEnum.GRANT_ROLE;
                adminActionType = "role";
                break;
            case REVOKE_ROLE:
                ema = ConnectionEditModel.ModelUserActionEnum.REVOKE_ROLE;
                adminActionType = "role";
                break;
        }
        fireOnConnectionStateChangeEvent(
                ema, mActiveMenuConnectionData /* who we are operating on (user or role) */,
                adminActionType
                );
        return true;
    }

    private void fireOnConnectionStateChangeEvent(ConnectionEditModel.ModelUserActionEnum type,
                                               Object data, String adminActionType) {
        // Without this guard a detached fragment would show the progress bar and notify listeners
        // with no screen to update.
        if (!isAdded()) return;
        showProgressBar();
        Bundle bundle = new Bundle();
        // The bundle identifies the profile whose connections are being edited, while data names
        // the user or role being changed.
        bundle.putString("entityType", mProfileType);
        bundle.putString("entityId", mProfileId);
        bundle.putString("membershipType", adminActionType);
            /*
             * This should lead to a onUserActionComplete event when done.
             */
        for (UpdatableView.UserActionListener listener : mListeners) {
            listener.onUserAction(type, data, bundle);
        }

    }

    /**
     * The RELOAD action carries no target object; RUN_QUERY_ID holds the numeric id of
     * CONNECTION_OWNER_ID, so the listener can tell which query to run again.
     */
    public void reload() { // Reload the existing connection screen
        if (!isAdded()) return;
        ConnectionEditModel.ModelUserActionEnum type = ConnectionEditModel.ModelUserActionEnum.RELOAD;
        Bundle bundle = new Bundle();
        bundle.putInt("RUN_QUERY_ID", ConnectionEditModel.ModelQueryEnum.CONNECTION_OWNER_ID.getId());
        /*
         * This should lead to a onUserActionComplete event when done.
         */
        for (UpdatableView.UserActionListener listener : mListeners) {
            listener.onUserAction(type, null, bundle);
        }

    }

    /**
     * data must not be null, and statusMsg supplies the toast text. Only a successful
     * REMOVE_CONNECTIONS or REMOVE_ROLE removes an item, namely the holder recorded by the last
     * menu selection. Other actions and failures keep the list as it is. Every completion still
     * toasts, hides the progress bar and reloads.
     */
    public void onUserActionComplete(
            UserActionEnum action, Bundle data) {
        String          status = data.getString("statusMsg");
        if (data.getBoolean("isSuccess") &&
                ((action == ConnectionEditModel.ModelUserActionEnum.REMOVE_CONNECTIONS) ||
                (action == ConnectionEditModel.ModelUserActionEnum.REMOVE_ROLE))) {
            // Remove the item from the list once the removal succeeded
            mSelectedAdapter.removed(mActiveMenuHolderData);
        }
        // Display status
        Toast.makeText(getActivity(),
                status,
                Toast.LENGTH_LONG)
                .show();
        hideProgressBar();
        reload();
    }

    /**
     * data must be a UserPermissionMeta; its entityType and objectId select the dashboard that is
     * opened.
     */
    public void onViewProfile(Object data) {
        UserPermissionMeta meta = (UserPermissionMeta)data;
        Uri uri = NavigationHelper.getDashboardUri(meta.entityType, meta.objectId);
        NavigationHelper.navigateToUri(getContext(), uri);
    }
}
