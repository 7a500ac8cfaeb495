/*
 * The HOME tab view for a school. When the presenter delivers the PROFILE_ID result from
 * SchoolDashboardModel, it sets the activity title and subtitle from the profile and puts in a
 * fresh list adapter over the model's list data. Taps on image feed preview items become user
 * actions sent with the feed's id to every registered listener. A finished RELOAD action starts a
 * new PROFILE_ID request. getDataUri rebuilds the dashboard URI from this fragment's intent URI so
 * the presenter knows what to load.
 */
package com.ixrevik.konnect.c1.activities.school.school_dashboard;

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
import com.ixrevik.konnect.c1.framework.OnItemClickListener;
import com.ixrevik.konnect.c1.framework.loadermvp.QueryEnum;
import com.ixrevik.konnect.c1.framework.loadermvp.UpdatableView;
import com.ixrevik.konnect.c1.framework.loadermvp.UserActionEnum;
import com.ixrevik.konnect.c1.schemas.response.Communication.FeedItemSchema;
import com.ixrevik.konnect.c1.schemas.response.School.SchoolProfileResponse;
import com.ixrevik.konnect.c1.util.LogUtils;
import com.ixrevik.konnect.c1.util.NavigationHelper;
import com.ixrevik.konnect.c1.viewholders.ImagesFeedPreviewItemViewHolder;
import com.ixrevik.konnect.c1.viewholders.ViewHolderBase;
import com.ixrevik.konnect.c1.viewholders.ViewHolderBaseSchema;

public class SchoolDashboardFragment extends FragmentBase<SchoolDashboardModel> {
    private static final String TAG = LogUtils.makeLogTag(SchoolDashboardFragment.class);
    private RecyclerView mListView;
    private LinearLayoutManager mListLayoutManager;
    /**
     * Null until the first PROFILE_ID result arrives; showData does nothing while it is null.
     */
    private SchoolProfileResponse mDashboardData;
    private MixedDataListSchema mListData;
    private MixedListAdapter mListAdapter;
    private String mCtxType;
    private String mCtxId;
    private String mProfileType;
    private String mProfileId;
    @Override
    public Context getContext() {
        return getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState) {
        View outerView = inflater.inflate(R.layout.school_dashboard_frag, container, false);
        getActivity();
        mListView = outerView.findViewById(R.id.list);

        mListLayoutManager = new LinearLayoutManager(getContext());
        mListView.setLayoutManager(mListLayoutManager);
        return outerView;
    }

    private void showData()    {
        if (mDashboardData == null) {
            return;
        }
        String title = mDashboardData.entityName;
        String address = mDashboardData.cityName;
        String area    = mDashboardData.area;
        // Example: area "North" and city "Riverside" give "North . Riverside"; a null field shows
        // up as the text "null".
        String subtitle =    area + " . " + address;
        setActivityTitle(title);
        setActivitySubtitle(subtitle);

    }

    @Override
    public void displayData(SchoolDashboardModel model, QueryEnum queryEnum) {
        if(queryEnum== SchoolDashboardModel.ModelQueryEnum.PROFILE_ID) {
            mDashboardData = model.getProfileData();
            showData();
            mListData = model.getData();
            // A new adapter is built on every PROFILE_ID result, so the click listener below must
            // be attached again each time.
            mListAdapter = new MixedListAdapter(getContext(), mListData);
            mListView.swapAdapter(mListAdapter, false);
            mListAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(View v, int position, Object data, ViewHolderBase.UserActions action) {
                    ViewHolderBaseSchema holder = (ViewHolderBaseSchema )data;
                    // Only image feed preview items forward clicks; taps on every other item type
                    // are ignored.
                    if(holder.type.equals(ImagesFeedPreviewItemViewHolder.class.getSimpleName())){
                        onContentMenuItemSelected(action, data);
                    }
                }
            });
        }
    }

    /**
     * The holder and its backing data from the last menu action, kept in fields after the
     * dispatch.
     */
    ImagesFeedPreviewItemViewHolder.HolderSchema mActiveMenuHolderData;
    Object mActiveMenuConnectionData ;
    public boolean   onContentMenuItemSelected(ViewHolderBase.UserActions action, Object data) {
        SchoolDashboardModel.ModelUserActionEnum userAction = null;
        // data must be an image preview holder schema, and its backingData must be a
        // FeedItemSchema for the cast in the dispatch method.
        mActiveMenuHolderData = (ImagesFeedPreviewItemViewHolder.HolderSchema)data;
        mActiveMenuConnectionData = mActiveMenuHolderData.backingData;
        // Only REMOVE maps to a model action; any other action is still sent to listeners, with a
        // null action.
        switch (action) {
            case REMOVE:
                userAction = SchoolDashboardModel.ModelUserActionEnum.REMOVE;
                break;
            default:
                userAction = null;
                break;
        }
        fireOnConnectionStateChangeEvent(userAction, mActiveMenuConnectionData);
        return true;
    }

    private void  fireOnConnectionStateChangeEvent(SchoolDashboardModel.ModelUserActionEnum userAction, Object data){
        // The progress bar is shown before listeners are notified, for every dispatched action.
        showProgressBar();
        FeedItemSchema feedItem = (FeedItemSchema)data;
        Bundle outData = new Bundle();
        // Listeners receive the feed's objectId under "feedId", together with the raw feed object.
        outData.putString("feedId", feedItem.objectId);
        for (UpdatableView.UserActionListener listener : mListeners) {
            listener.onUserAction(userAction, data, outData);
        }
    }

    @Override
    public void onUserActionComplete(UserActionEnum action, Bundle resultData) {
        // Only RELOAD completions refresh the view; other completions, REMOVE among them, do
        // nothing here.
        if (action == SchoolDashboardModel.ModelUserActionEnum.RELOAD) {
            reload();
        }
    }

    @Override
    public void reload() {
        // Returns early when the fragment is not attached to an activity, so no reload request is
        // sent.
        if (!isAdded()) {
            return;
        }
        SchoolDashboardModel.ModelUserActionEnum action = SchoolDashboardModel.ModelUserActionEnum.RELOAD;
        Bundle data = new Bundle();
        // The RELOAD request carries PROFILE_ID's id under RUN_QUERY_ID, naming the query the
        // presenter should run again.
        data.putInt("RUN_QUERY_ID", SchoolDashboardModel.ModelQueryEnum.PROFILE_ID.getId());
        for (UpdatableView.UserActionListener listener : mListeners) {
            listener.onUserAction(action, null, data);
        }
    }

    @Override
    public Uri getDataUri(QueryEnum userAction)   {

        // Any query other than PROFILE_ID gets Uri.EMPTY; the id fields are parsed from mIntentUri
        // again on every call.
        Uri uri = Uri.EMPTY;
        mCtxType = NavigationHelper.getCtxType(mIntentUri);
        mCtxId = NavigationHelper.getCtxId(mIntentUri);
        mProfileType = NavigationHelper.getType(mIntentUri);
        mProfileId = NavigationHelper.getId(mIntentUri);
        if (userAction== SchoolDashboardModel.ModelQueryEnum.PROFILE_ID)   {
            uri = NavigationHelper.getDashboardUriV2(mCtxType, mCtxId, mProfileType, mProfileId );
        }
        return uri;
    }

}
