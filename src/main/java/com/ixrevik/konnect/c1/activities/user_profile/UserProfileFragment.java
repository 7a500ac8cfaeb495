package com.ixrevik.konnect.c1.activities.user_profile;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.framework.FragmentBase;
import com.ixrevik.konnect.c1.framework.MixedDataListSchema;
import com.ixrevik.konnect.c1.framework.MixedListAdapter;
import com.ixrevik.konnect.c1.framework.loadermvp.QueryEnum;
import com.ixrevik.konnect.c1.framework.loadermvp.UpdatableView;
import com.ixrevik.konnect.c1.framework.loadermvp.UserActionEnum;
import com.ixrevik.konnect.c1.schemas.response.User.UserProfileResponse;
import com.ixrevik.konnect.c1.util.LogUtils;
import com.ixrevik.konnect.c1.util.NavigationHelper;

import java.util.ArrayList;
import java.util.List;

public class UserProfileFragment extends FragmentBase<UserProfileModel> {

    private static final String TAG = LogUtils.makeLogTag(UserProfileFragment.class);

    private List<UpdatableView.UserActionListener> mListeners;

    // List view, adapter and layout manager
    private RecyclerView mListView;
    private MixedListAdapter mListAdapter;
    private LinearLayoutManager mListLayoutManager;
    private MixedDataListSchema mListData;

    // Context data
    private String mCtxType;
    private String mCtxId;

    // Profile data
    private String mProfileType;
    private String mProfileId;

    // current user flag
    private boolean mIsEditable;

    // Model data
    private UserProfileResponse userProfileData;
    private Uri mIntentUri;

    public UserProfileFragment() {
        mListeners = new ArrayList<>();
    }

    @Override
    public Context getContext() {
        // Returns the host activity, so this is null while the fragment is detached.
        return getActivity();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {

        // Inflate, find references and init views
        View rootView = inflater.inflate(R.layout.user_profile_frag, container, false);

        Context ctx = getActivity();

        // Create member list view
        mListView = (RecyclerView) rootView.findViewById(R.id.user_details_list);
        mListLayoutManager = new LinearLayoutManager(getContext());
        mListView.setLayoutManager(mListLayoutManager);

        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();
        manageAppBarAndFragmentOverlap(R.id.main_content);
    }

    @Override
    public void reload() {

        // reload can arrive through onUserActionComplete after the fragment has left its activity.
        // Without this check, the listeners would be asked to run a query for a screen that is
        // gone.
        if (!isAdded())
            return;

        UserProfileModel.ModelUserActionEnum userAction = UserProfileModel.ModelUserActionEnum.RELOAD;
        // RELOAD carries the id of the model query to run in its bundle
        Bundle userActionBundle = new Bundle();
        // This id must equal ModelQueryEnum.PROFILE_ID's id, which is 2.
        userActionBundle.putInt("RUN_QUERY_ID", UserProfileModel.ModelQueryEnum.PROFILE_ID.getId());

        // Every listener receives the same bundle instance. A null object is passed because RELOAD
        // needs only the query id.
        for(UpdatableView.UserActionListener listener: mListeners){
            listener.onUserAction(
                    userAction,
                    null,
                    userActionBundle);
        }
    }

    @Override
    public void addListener(UpdatableView.UserActionListener listener) {
        mListeners.add(listener);
    }

    @Override
    public void displayData(UserProfileModel model, QueryEnum queryId) {

        setActivityTitle("Profile");
        mListData = model.getData();
        // A new adapter is built on each load rather than updating the old one.
        mListAdapter = new MixedListAdapter(getContext(), mListData);

        // false leaves the current item views in place instead of recycling them all during the
        // swap.
        mListView.swapAdapter(mListAdapter, false);
    }

    @Override
    public void displayErrorMessage(QueryEnum queryEnum) {

    }

    @Override
    public Uri  getDataUri(QueryEnum queryEnum) {

        Uri uri = Uri.EMPTY;

        // Only PROFILE_ID has a data uri. Any other query gets Uri.EMPTY.
        if(queryEnum ==
                UserProfileModel.ModelQueryEnum.PROFILE_ID){

            uri = NavigationHelper.getProfileUri(mCtxType, mCtxId, mProfileType, mProfileId);

        }

        return uri;
    }

    /**
     * Stores the intent uri and decodes its context and profile components.
     */
    public void setIntentUri(Uri intentUri) {
        // Until this runs, the four context and profile fields are null, and getDataUri builds its
        // uri from them.
        super.setIntentUri(intentUri);

        // Decode uri components
        mCtxType = NavigationHelper.getCtxType(intentUri);
        mCtxId = NavigationHelper.getCtxId(intentUri);
        mProfileType = NavigationHelper.getType(intentUri);
        mProfileId = NavigationHelper.getId(intentUri);
    }

    @Override
    public void onUserActionComplete(UserActionEnum userActionEnum, Bundle bundle) {

        if(userActionEnum == UserProfileModel.ModelUserActionEnum.RELOAD){
            reload();
        }
    }
}
