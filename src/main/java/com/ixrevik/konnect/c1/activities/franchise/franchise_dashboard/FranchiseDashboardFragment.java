/*
 * Shows the franchise dashboard as a single-column vertical list. setIntentUri stores the fragment
 * URI and parses its context and profile parts. getDataUri rebuilds the dashboard URI from those
 * parts for the PROFILE_ID query. displayData wraps the model's mixed list in a new adapter, so it
 * relies on the RecyclerView created in onCreateView, and the list has no adapter until the first
 * result arrives.
 */
package com.ixrevik.konnect.c1.activities.franchise.franchise_dashboard;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.framework.FragmentBase;
import com.ixrevik.konnect.c1.framework.MixedDataListSchema;
import com.ixrevik.konnect.c1.framework.MixedListAdapter;
import com.ixrevik.konnect.c1.framework.loadermvp.QueryEnum;
import com.ixrevik.konnect.c1.framework.loadermvp.UpdatableView;
import com.ixrevik.konnect.c1.util.LogUtils;
import com.ixrevik.konnect.c1.util.NavigationHelper;

public class FranchiseDashboardFragment extends FragmentBase<FranchiseDashboardModel> {

    private static final String TAG = LogUtils.makeLogTag(FranchiseDashboardFragment.class);
    private MixedListAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private StaggeredGridLayoutManager mStaggeredLayoutManager;
    private String mProfileType;
    private String mProfileId;
    private String mCtxType;
    private String mCtxId;

    @Override
    public Context getContext() {
        return getActivity();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.franchise_dashboard_frag, container, false);

        Context ctx = getActivity();
        mRecyclerView = (RecyclerView) root.findViewById(R.id.main_list);
        // One span with vertical orientation gives a plain single-column list.
        mStaggeredLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);

        mRecyclerView.setLayoutManager(mStaggeredLayoutManager);

        return root;
    }


    private void fireOnConnectionStateChangeEvent(boolean state){
        if(!isAdded())
            return;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void addListener(UpdatableView.UserActionListener listener) {
        mListeners.add(listener);
    }

    @Override
    public void displayData(FranchiseDashboardModel model, QueryEnum query) {

        if (query == FranchiseDashboardModel.ModelQueryEnum.PROFILE_ID) {
            MixedDataListSchema data = model.getData();
            mAdapter = new MixedListAdapter(getContext(), data);
            // Each result replaces the previous adapter. Passing false keeps the current item
            // views for reuse instead of removing and recycling them.
            mRecyclerView.swapAdapter(mAdapter, false);
        }
    }

    @Override
    public Uri getDataUri(QueryEnum query) {
        // Queries other than PROFILE_ID get Uri.EMPTY.
        Uri uri = Uri.EMPTY;

        if (query == FranchiseDashboardModel.ModelQueryEnum.PROFILE_ID)
            uri = NavigationHelper.getDashboardUri(mCtxType, mCtxId,  mProfileType,mProfileId);
        return uri;
    }

    @Override
    public void setIntentUri(Uri intentUri) {
        this.mIntentUri = intentUri;
        // A null URI is still stored, but the previously parsed fields are left as they were.
        if(intentUri != null) {
            this.mCtxType = NavigationHelper.getCtxType(intentUri);
            this.mCtxId = NavigationHelper.getCtxId(intentUri);
            this.mProfileType = NavigationHelper.getType(intentUri);
            this.mProfileId = NavigationHelper.getId(intentUri);
        }
    }
}
