/*
 * Shows the kid's guardians and turns row menu actions into model requests. setIntentUri splits
 * the intent URI into context and profile ids, and getDataUri uses them to build the PROFILE query
 * URI. displayData shows the model's connection list in a one-column RecyclerView. A Resend Invite
 * choice from a row menu shows the progress bar and sends a RESEND action to every registered
 * listener with the profile id. onUserActionComplete later hides the bar again and shows a toast
 * when an invite succeeds.
 */
package com.ixrevik.konnect.c1.activities.kid.kid_guardians;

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
import com.ixrevik.konnect.c1.activities.kid.kid_guardians.KidGuardiansModel.ModelQueryEnum;
import com.ixrevik.konnect.c1.datalayer.provider.AppContentContract;
import com.ixrevik.konnect.c1.framework.FragmentBase;
import com.ixrevik.konnect.c1.framework.MixedDataListSchema;
import com.ixrevik.konnect.c1.framework.MixedListAdapter;
import com.ixrevik.konnect.c1.framework.OnItemClickListener;
import com.ixrevik.konnect.c1.framework.loadermvp.QueryEnum;
import com.ixrevik.konnect.c1.framework.loadermvp.UpdatableView;
import com.ixrevik.konnect.c1.framework.loadermvp.UpdatableView.UserActionListener;
import com.ixrevik.konnect.c1.framework.loadermvp.UserActionEnum;
import com.ixrevik.konnect.c1.util.LogUtils;
import com.ixrevik.konnect.c1.util.NavigationHelper;
import com.ixrevik.konnect.c1.viewholders.DefaultListItemViewHolder;
import com.ixrevik.konnect.c1.viewholders.ViewHolderBase.UserActions;

public class KidGuardiansFragment extends FragmentBase<KidGuardiansModel> {
    private static final String TAG = LogUtils.makeLogTag(KidGuardiansFragment.class);

    private RecyclerView mSelectedListView;
    private StaggeredGridLayoutManager mStaggeredLayoutManager;
    private MixedListAdapter mSelectedAdapter;

    /**
     * Backing object of the row last acted on; for guardian rows this is the PersonInfo the model
     * stored in backingData.
     */
    Object mActiveMenuData;

    private AppContentContract.Profile.Schema mProfileData;
    private Uri mIntentUri;
    private String mCtxId, mCtxType, mProfileId, mProfileType;
    MixedDataListSchema mExistingConnectionList;
    DefaultListItemViewHolder.HolderSchema mActiveMenuHolderData;

    @Override
    public Context getContext() {
        return getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.kid_guardian_frag, container, false);

        mSelectedListView = (RecyclerView) rootView.findViewById(R.id.selected_list);
        // A span count of 1 with vertical orientation makes the staggered grid a plain
        // single-column list.
        mSelectedListView.setLayoutManager(mStaggeredLayoutManager = new StaggeredGridLayoutManager(1,
                StaggeredGridLayoutManager.VERTICAL));

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        manageAppBarAndFragmentOverlap(R.id.main_content);
    }

    @Override
    public void addListener(UpdatableView.UserActionListener listener) {
        // Every listener added here receives each RESEND and RELOAD action that this fragment
        // fires.
        mListeners.add(listener);
    }

    @Override
    public void displayData(KidGuardiansModel model, QueryEnum queryEnum) {
        if (queryEnum == ModelQueryEnum.PROFILE) {
            mExistingConnectionList = model.getConnections();
            // A new adapter is built on each PROFILE load, so rows always come from the latest
            // model list.
            mSelectedAdapter = new MixedListAdapter(getContext(), mExistingConnectionList);
            mSelectedListView.swapAdapter(mSelectedAdapter, false);
            mSelectedAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(View v, int position, Object data, UserActions action) {
                    // A plain row tap (CLICK) is ignored here; only menu actions such as VIEW,
                    // EDIT or RESEND go on, and of those only RESEND reaches the model.
                    if (action != UserActions.CLICK) {
                        onContentMenuItemSelected(action, data);
                    }
                }
            });
        }
    }

    @Override
    public Uri getDataUri(QueryEnum queryEnum) {
        // Any query other than PROFILE gets Uri.EMPTY.
        Uri uri = Uri.EMPTY;
        if (queryEnum == ModelQueryEnum.PROFILE) {
            // If setIntentUri got a null URI, the ids stay null when they are passed here.
            uri = NavigationHelper.getProfileUri(mCtxType, mCtxId, mProfileType, mProfileId);
        }
        return uri;
    }

    @Override
    public void setIntentUri(Uri uri) {
        mIntentUri = uri;
        // A null URI keeps the ids that were parsed before.
        if (uri != null) {
            mCtxType = NavigationHelper.getCtxType(mIntentUri);
            mCtxId = NavigationHelper.getCtxId(mIntentUri);
            mProfileType = NavigationHelper.getType(mIntentUri);
            mProfileId = NavigationHelper.getId(mIntentUri);
        }
    }

    public boolean onContentMenuItemSelected(UserActions action, Object data) {
        // The cast expects a DefaultListItemViewHolder.HolderSchema, the row type the model builds
        // for each guardian.
        mActiveMenuHolderData = (DefaultListItemViewHolder.HolderSchema) data;
        mActiveMenuData = mActiveMenuHolderData.backingData;
        KidGuardiansModel.ModelUserActionEnum modelUserActionEnum = KidGuardiansModel.ModelUserActionEnum.INVALID;
        // Only RESEND maps to a model action; every other action stays INVALID, so nothing is
        // sent, yet the method still returns true.
        switch (action) {
            case RESEND:
                modelUserActionEnum = KidGuardiansModel.ModelUserActionEnum.RESEND;
                break;
            default:
                break;
        }

        if (modelUserActionEnum != KidGuardiansModel.ModelUserActionEnum.INVALID) { //was a backend connection change event
            fireOnConnectionStateChangeEvent(modelUserActionEnum, mActiveMenuData, "user");
        }

        return true;
    }

    private void fireOnConnectionStateChangeEvent(KidGuardiansModel.ModelUserActionEnum modelUserActionEnum, Object data, String includeId) {
        // If the fragment is detached, it returns before showing the progress bar or telling any
        // listener.
        if (!isAdded()) {
            return;
        }

        // The progress bar shown here is hidden in onUserActionComplete once the model replies.
        showProgressBar();

        Bundle args = new Bundle();
        // The model's requestModelUpdate reads entityId to build the invite URI together with the
        // guardian's id.
        args.putString("entityId", mProfileId);

        //Let the listeners indicate status of this request once the model has given its
        //final response
        for (UserActionListener listener : mListeners) {
            listener.onUserAction(modelUserActionEnum, data, args);
        }
    }

    @Override
    public void reload() {
        if (!isAdded()) {
            return;
        }

        KidGuardiansModel.ModelUserActionEnum modelUserActionEnum = KidGuardiansModel.ModelUserActionEnum.RELOAD;
        Bundle args = new Bundle();
        // RELOAD carries no data; the args name the PROFILE query (id 1) under RUN_QUERY_ID as the
        // query to run.
        args.putInt("RUN_QUERY_ID", ModelQueryEnum.PROFILE.getId());

        for (UserActionListener listener : mListeners) {
            listener.onUserAction(modelUserActionEnum, null, args);
        }
    }

    @Override
    public void onUserActionComplete(UserActionEnum action, Bundle extras) {
        // These keys match the ones the model's fireConnectionAddedEvent puts into extras.
        String statusMsg = extras.getString("statusMsg");
        boolean isSuccess = extras.getBoolean("isSuccess");

        // The toast appears only for a RESEND reported as successful, but the progress bar is
        // hidden after every completion.
        if (isSuccess && action == KidGuardiansModel.ModelUserActionEnum.RESEND) {
            Toast.makeText(getActivity(), statusMsg, Toast.LENGTH_LONG).show();
        }

        hideProgressBar();
    }
}
