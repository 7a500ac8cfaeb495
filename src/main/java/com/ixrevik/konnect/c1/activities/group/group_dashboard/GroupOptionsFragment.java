/*
 * Options tab that shows a list built by GroupOptionsModel in a RecyclerView and closes the
 * activity when the FINISH action completes. onCreateView sets up the RecyclerView with a linear
 * layout. getDataUri derives the profile Uri for PROFILE_ID from the fragment's intent Uri. When
 * that query responds, displayData builds a MixedListAdapter over model.getListData() and swaps it
 * into the list.
 */
package com.ixrevik.konnect.c1.activities.group.group_dashboard;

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
import com.ixrevik.konnect.c1.framework.loadermvp.UserActionEnum;
import com.ixrevik.konnect.c1.util.LogUtils;
import com.ixrevik.konnect.c1.util.NavigationHelper;
import com.ixrevik.konnect.c1.viewholders.ViewHolderBase;

public class GroupOptionsFragment extends FragmentBase<GroupOptionsModel> {
    private static final String TAG = LogUtils.makeLogTag(GroupOptionsFragment.class);

    // RecyclerView based implementation
    private RecyclerView mListView;
    private MixedListAdapter mListAdapter;
    private LinearLayoutManager mListLayoutManager;
    private MixedDataListSchema mListData;
    private String mCtxType;
    private String mCtxId;
    private String mProfileType;
    private String mProfileId;

    @Override
    public Context getContext() {
        // The hosting activity serves as the context for the layout manager and the list adapter.
        return getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.default_create_frag, container, false);

        // Initialize the RecyclerView
        mListView = (RecyclerView) view.findViewById(R.id.edit_list);
        // LinearLayoutManager lays the items out in a single vertical list by default.
        mListLayoutManager = new LinearLayoutManager(getContext());
        mListView.setLayoutManager(mListLayoutManager);


        return view;
    }

    @Override
    public void displayData(GroupOptionsModel model, QueryEnum query) {
        // Invoked when the loader for the profile query responds
        if (query == GroupOptionsModel.ModelQueryEnum.PROFILE_ID) {

            mListData = model.getListData();
            // Init the adapter
            mListAdapter = new MixedListAdapter(getContext(), mListData);
            // Passing false to swapAdapter lets the RecyclerView keep its current item views for
            // change animations instead of recycling them all at once.
            mListView.swapAdapter(mListAdapter, false);
            mListAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position, Object data, ViewHolderBase.UserActions actionId) {
                }
            });
        }
    }

    @Override
    public Uri getDataUri(QueryEnum querySeq) {
        // Any query other than PROFILE_ID gets Uri.EMPTY.
        Uri uri = Uri.EMPTY;

        // The parts are recomputed from mIntentUri on every call, so the intent Uri must be set
        // before the loader asks for a data Uri.
        mCtxType = NavigationHelper.getCtxType(mIntentUri);
        mCtxId = NavigationHelper.getCtxId(mIntentUri);
        mProfileType = NavigationHelper.getType(mIntentUri);
        mProfileId = NavigationHelper.getId(mIntentUri);

        if (querySeq == GroupOptionsModel.ModelQueryEnum.PROFILE_ID)
            uri = NavigationHelper.getProfileUri(mCtxType, mCtxId, mProfileType, mProfileId);

        return uri;
    }

    @Override
    public void onUserActionComplete(UserActionEnum action, Bundle args) {
        // Only FINISH is handled here; other completed actions such as RELOAD have no effect in
        // this fragment.
        if (action == GroupOptionsModel.ModelUserActionEnum.FINISH) {
            getActivity().finish();
        }
    }

}
