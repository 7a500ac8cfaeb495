/*
 * Shows a franchise profile's options as one RecyclerView list whose rows come from
 * FranchiseOptionsModel. setIntentUri pulls the context and profile identifiers out of the
 * launching URI. getDataUri turns them into the profile URI for the PROFILE_ID query. displayData
 * takes the model's built list and installs a fresh MixedListAdapter for it. When a FINISH user
 * action completes, the hosting activity is closed.
 */
package com.ixrevik.konnect.c1.activities.franchise.franchise_dashboard;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.datalayer.provider.AppContentContract;
import com.ixrevik.konnect.c1.framework.FragmentBase;
import com.ixrevik.konnect.c1.framework.MixedDataListSchema;
import com.ixrevik.konnect.c1.framework.MixedListAdapter;
import com.ixrevik.konnect.c1.framework.OnItemClickListener;
import com.ixrevik.konnect.c1.framework.loadermvp.QueryEnum;
import com.ixrevik.konnect.c1.framework.loadermvp.UserActionEnum;
import com.ixrevik.konnect.c1.util.LogUtils;
import com.ixrevik.konnect.c1.util.NavigationHelper;
import com.ixrevik.konnect.c1.viewholders.ViewHolderBase;

public class FranchiseOptionsFragment extends FragmentBase<FranchiseOptionsModel>
{
    // Debug
    private static final String TAG = LogUtils.makeLogTag(FranchiseOptionsFragment.class);

    // Views and UI

    private RecyclerView mListView;
    private LinearLayoutManager mListLayoutManager;
    private MixedListAdapter mListAdapter;
    // Data
    private MixedDataListSchema mListData;

    private AppContentContract.Profile.Schema mDashboardData;
    private String mCtxType;
    private String mCtxId;
    private String mProfileType;
    private String mProfileId;

    // Fragment lifecycle

    @Override
    public Context getContext()
    {
        // Answers with the hosting activity, so the layout manager and the adapter below are built
        // on the activity's Context; this is null while the fragment is not attached.
        return getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // The shared simple list layout is inflated with attachToRoot false, because the fragment
        // machinery attaches the returned view itself.
        View v = inflater.inflate(R.layout.simple_list_frag, container, false);

        getActivity();

        mListView = (RecyclerView) v.findViewById(R.id.list);

        // A LinearLayoutManager lays rows out in one vertical column; it is set here so the
        // RecyclerView can lay out the adapter that displayData installs later.
        mListLayoutManager = new LinearLayoutManager(getContext());
        mListView.setLayoutManager(mListLayoutManager);


        return v;
    }

    // Loading data and bindings information

    @Override
    public void displayData(FranchiseOptionsModel model, QueryEnum query)
    {
        // Only the PROFILE_ID query carries the options list; for any other query the current
        // adapter stays in place.
        if (query == FranchiseOptionsModel.ModelQueryEnum.PROFILE_ID)
        {
            // Set UI
            mListData = model.getData();
            // A new adapter is made for every delivery of model data.
            mListAdapter = new MixedListAdapter(getContext(), mListData);
            // Passing false keeps the views already on screen so the new adapter can reuse them,
            // instead of all of them being recycled first.
            mListView.swapAdapter(mListAdapter, false);

            // Set listener for item clicks
            mListAdapter.setOnItemClickListener(new OnItemClickListener()
            {
                @Override
                public void onItemClick(View v, int pos, Object backingData,
                        ViewHolderBase.UserActions action)
                {

                }
            });
        }
    }

    @Override
    public void setIntentUri(Uri uri)
    {
        super.setIntentUri(uri);

        // The context pair is cached here because getDataUri reads it only from these fields, not
        // from the URI.
        mCtxType = NavigationHelper.getCtxType(uri);
        mCtxId = NavigationHelper.getCtxId(uri);
        mProfileType = NavigationHelper.getType(uri);
        mProfileId = NavigationHelper.getId(uri);
    }

    @Override
    public Uri getDataUri(QueryEnum query)
    {
        // Any query other than PROFILE_ID gets Uri.EMPTY back.
        Uri uri = Uri.EMPTY;
        // Profile type and id are read again from mIntentUri, but mCtxType and mCtxId come only
        // from setIntentUri, so that method has to run first or the profile URI is built with null
        // context values.
        mProfileType = NavigationHelper.getType(mIntentUri);
        mProfileId = NavigationHelper.getId(mIntentUri);

        if (query == FranchiseOptionsModel.ModelQueryEnum.PROFILE_ID)
        {
            uri = NavigationHelper.getProfileUri( mCtxType, mCtxId, mProfileType, mProfileId);
        }

        return uri;
    }

    @Override
    public void onUserActionComplete(UserActionEnum action, Bundle data)
    {
        // FINISH closes the hosting activity; RELOAD and any other action are ignored here.
        if (action == FranchiseOptionsModel.ModelUserActionEnum.FINISH)
        {
            getActivity().finish();
        }
    }
}
