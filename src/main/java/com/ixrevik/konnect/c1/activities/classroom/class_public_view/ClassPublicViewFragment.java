/*
 * Shows a class's public view as a single vertical RecyclerView list. For the profile query,
 * getDataUri rebuilds the loader URI from the intent URI's four parts. When the model has read the
 * result, displayData takes the model's list of mixed row schemas and shows it through a new
 * MixedListAdapter. Each new result replaces the adapter and its data completely.
 */
package com.ixrevik.konnect.c1.activities.classroom.class_public_view;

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

public class ClassPublicViewFragment extends FragmentBase<ClassPublicViewModel> {
    private static final String TAG = LogUtils.makeLogTag(ClassPublicViewFragment.class);

    private LinearLayoutManager mListLayoutManager;
    private RecyclerView mListView;

    private String mCtxId;
    private String mCtxType;
    private String mProfileId;
    private String mProfileType;

    private SchoolProfileResponse mDashboardData;

    private MixedDataListSchema mListData;
    private MixedListAdapter mListAdapter;

    public ClassPublicViewFragment() {
    }

    @Override
    public Context getContext() {
        // The hosting activity serves as the context, so this is null while the fragment is not
        // attached.
        return getActivity();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.simple_list_frag, container, false);
        Context ctx = getActivity();
        mListView = (RecyclerView) root.findViewById(R.id.list);
        // The layout manager is created with its default vertical orientation, so the rows stack
        // top to bottom.
        mListLayoutManager = new LinearLayoutManager(getContext());
        mListView.setLayoutManager(mListLayoutManager);

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        manageAppBarAndFragmentOverlap(R.id.main_content);
    }

    @Override
    public void displayData(ClassPublicViewModel model, QueryEnum query) {
        if(query == ClassPublicViewModel.ModelQueryEnum.PROFILE_ID) {
            // The model builds a new list on each successful read. A new adapter is made for it
            // here instead of updating the old adapter.
            mListData = model.getData();
            mListAdapter = new MixedListAdapter(getContext(), mListData);
            // Passing false tells swapAdapter not to remove and recycle the views already shown
            // before the new adapter is attached.
            mListView.swapAdapter(mListAdapter, false);
            // The listener is attached to the new adapter after each swap, and its handler has an
            // empty body, so clicks on rows trigger nothing here.
            mListAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(View item, int position, Object data, ViewHolderBase.UserActions action) {
                }
            });
        }
    }

    @Override
    public Uri getDataUri(QueryEnum query) {
        // Queries other than the profile query get Uri.EMPTY, not null.
        Uri uri = Uri.EMPTY;

        // The four fields are parsed again on every call, so they always match the current intent
        // URI.
        mCtxType = NavigationHelper.getCtxType(mIntentUri);
        mCtxId = NavigationHelper.getCtxId(mIntentUri);
        mProfileType = NavigationHelper.getType(mIntentUri);
        mProfileId = NavigationHelper.getId(mIntentUri);

        if(query == ClassPublicViewModel.ModelQueryEnum.PROFILE_ID) {
            // The public view URI is built from the same context and profile parts as the invoking
            // URI.
            uri = NavigationHelper.getPublicViewUri(mCtxType, mCtxId, mProfileType, mProfileId);
        }

        return uri;
    }

}
