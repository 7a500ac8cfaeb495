/*
 * Shows a single-column list of a profile's connections, filled from a ConnectionsModel.
 * setIntentUri reads the context, profile and connection-type values from the intent Uri.
 * getDataUri later turns those values into the connection query Uri, adding a "hasAdd" flag. When
 * the model has built its list, displayData wraps it in a fresh adapter and swaps that adapter
 * into the RecyclerView created in onCreateView. So onCreateView must have run before any data
 * arrives.
 */
package com.ixrevik.konnect.c1.fragments.connection;

import android.app.Activity;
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
import com.ixrevik.konnect.c1.util.LogUtils;
import com.ixrevik.konnect.c1.util.NavigationHelper;

public class ConnectionsFragment extends FragmentBase<ConnectionsModel>
{
    //~ Static Fields/Initializers ---------------------------------------------------------------------------------------------------------------
    @SuppressWarnings ("unused")
    private final static String TAG = LogUtils.makeLogTag(ConnectionsFragment.class);

    //~ Instance Fields --------------------------------------------------------------------------------------------------------------------------
    private String                        mCtxType;
    private String                        mCtxId;
    private String                        mProfileType;
    private String                        mProfileId;
    private String                        mConnectionType;

    private MixedDataListSchema           mMixedDataList;
    private RecyclerView                  mMixedDataListView;
    private MixedListAdapter              mAdapter;
    private StaggeredGridLayoutManager    mStaggeredLayoutManager;

    //~ Methods ----------------------------------------------------------------------------------------------------------------------------------
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout.
        View rootView = inflater.inflate(R.layout.connections_frag, container, false);
        Activity activity = getActivity();

        // Kept as a field because displayData swaps each new adapter into this same view.
        mMixedDataListView = (RecyclerView)rootView.findViewById(R.id.connections_list);

        // Single-column vertical layout manager.
        mStaggeredLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);

        // Set the layout manager to the RecyclerView
        mMixedDataListView.setLayoutManager(mStaggeredLayoutManager);

        // Store the Root view
        mRoot = rootView;

        return rootView;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // The id of the main content container is passed on every resume, not only on the first
        // one.
        int appbarLayoutResid = R.id.main_content;

        manageAppBarAndFragmentOverlap(appbarLayoutResid);
    }

    @Override
    public void displayData(ConnectionsModel newModel, QueryEnum obj)
    {
        // Only the owner-id query's result is displayed; results for any other query are ignored.
        if (obj == ConnectionsModel.ModelQueryEnum.CONNECTION_OWNER_ID)
        {
            mMixedDataList = newModel.getMixedListData();
            mAdapter = new MixedListAdapter(getContext(), mMixedDataList);
            // A new adapter is built per result; passing false to swapAdapter leaves the existing
            // item views in place rather than removing and recycling them first.
            mMixedDataListView.swapAdapter(mAdapter, false);
        }
    }

    @Override
    public Uri getDataUri(QueryEnum obj)
    {
        // Any query other than the owner-id one yields Uri.EMPTY.
        Uri uri = Uri.EMPTY;

        if (obj == ConnectionsModel.ModelQueryEnum.CONNECTION_OWNER_ID)
        {
            // Defaults to false here, so an intent without "hasAdd" produces "hasAdd=false" in the
            // data Uri. The model then reads false and adds no "Add" item, even though the model's
            // own default is true.
            boolean hasAddActionItem = NavigationHelper.getBooleanParamValue(mIntentUri, "hasAdd", false);

            uri = NavigationHelper.getConnectionUri(mCtxType, mCtxId, mProfileType, mProfileId, mConnectionType);

            uri = NavigationHelper.addParam(uri, "hasAdd", String.valueOf(hasAddActionItem));
        }

        return uri;
    }

    // ~ Set/Get Methods ---------------------------------------------------------------------------------
    @Override
    public void setIntentUri(Uri intentUri)
    {
        // The base call runs first so that mIntentUri is stored, because getDataUri reads the
        // "hasAdd" flag from it.
        super.setIntentUri(intentUri);

        mCtxType = NavigationHelper.getCtxType(intentUri);
        mCtxId = NavigationHelper.getCtxId(intentUri);
        mProfileType = NavigationHelper.getType(intentUri);
        mProfileId = NavigationHelper.getId(intentUri);
        // The first custom path segment is taken as the connection type.
        mConnectionType = NavigationHelper.getCustomPath1(intentUri);
    }

    public static ConnectionsFragment findInstance(Activity activity)
    {
        // Uses the platform fragment manager and casts the result, so it yields null when no
        // fragment has that id.
        return (ConnectionsFragment)activity.getFragmentManager().findFragmentById(R.id.connections_frag);
    }

}
