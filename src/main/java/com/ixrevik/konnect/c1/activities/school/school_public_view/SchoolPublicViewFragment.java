/*
 * Body of the school public view: a RecyclerView list filled from the model. The loader framework
 * asks getDataUri for the profile query's URI, which is built from the activity's intent URI. Once
 * the model has read the result, the framework calls displayData, which wraps the model's mixed
 * row list in a new MixedListAdapter. Both methods ignore any query other than PROFILE_ID.
 */
package com.ixrevik.konnect.c1.activities.school.school_public_view;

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
import com.ixrevik.konnect.c1.schemas.response.School.SchoolProfileResponse;
import com.ixrevik.konnect.c1.util.LogUtils;
import com.ixrevik.konnect.c1.util.NavigationHelper;
import com.ixrevik.konnect.c1.viewholders.ViewHolderBase;

public class SchoolPublicViewFragment extends FragmentBase<SchoolPublicViewModel> {
    /**
     * Returns the hosting activity, so it is null while the fragment is detached.
     */
    @Override
    public Context getContext() {
        return getActivity();
    }

    private static final String TAG = LogUtils.makeLogTag(SchoolPublicViewFragment.class);
    private RecyclerView mListView;
    private String mCtxType;
    private String mCtxId;
    private String mProfileType;
    private String mProfileId;
    private SchoolProfileResponse mDashboardData;
    private MixedListAdapter mListAdapter;
    private MixedDataListSchema mListData;
    private LinearLayoutManager mListLayoutManager;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Not attached here; the container adds the returned view itself.
        View rootView = inflater.inflate(R.layout.simple_list_frag, container, false);
        getActivity();

        mListView = (RecyclerView) rootView.findViewById(R.id.list);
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
    public void displayData(SchoolPublicViewModel model, QueryEnum queryEnum) {

        if(queryEnum == SchoolPublicViewModel.ModelQueryEnum.PROFILE_ID){
            mListData = model.getData();
            mListAdapter = new MixedListAdapter(getContext(), mListData);
            // A fresh adapter is made for each result; with false, the views already on screen are
            // not force-recycled during the swap.
            mListView.swapAdapter(mListAdapter, false);
            mListAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(View itemView, int position, Object backingData, ViewHolderBase.UserActions userAction) {

                }
            });
        }
    }

    @Override
    public Uri getDataUri(QueryEnum queryEnum) {
        // Uri.EMPTY is what any query other than PROFILE_ID gets.
        Uri result = Uri.EMPTY;
        // The identifiers are parsed again on every call, so mIntentUri must already be set, which
        // the activity does in onCreate before adding the presenter.
        mCtxType = NavigationHelper.getCtxType(mIntentUri);
        mCtxId = NavigationHelper.getCtxId(mIntentUri);
        mProfileType = NavigationHelper.getType(mIntentUri);
        mProfileId = NavigationHelper.getId(mIntentUri);

        if(queryEnum == SchoolPublicViewModel.ModelQueryEnum.PROFILE_ID){
            result = NavigationHelper.getPublicViewUri(mCtxType, mCtxId, mProfileType, mProfileId);
        }
        return result;
    }
}
