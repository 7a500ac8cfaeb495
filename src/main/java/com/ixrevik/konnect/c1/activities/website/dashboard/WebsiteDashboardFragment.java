/*
 * Shows the website dashboard as a scrolling list. Its load URI is built from the type and id
 * segments of the URI that opened the screen. When the presenter delivers a loaded
 * WebsiteDashboardModel, displayData swaps in a new MixedListAdapter over the model's list. After
 * any completed user action the progress dialog is hidden and the data is reloaded.
 */
package com.ixrevik.konnect.c1.activities.website.dashboard;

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
import com.ixrevik.konnect.c1.framework.loadermvp.ModelQueryEnumBase;
import com.ixrevik.konnect.c1.framework.loadermvp.QueryEnum;
import com.ixrevik.konnect.c1.framework.loadermvp.UserActionEnum;
import com.ixrevik.konnect.c1.util.LogUtils;
import com.ixrevik.konnect.c1.util.NavigationHelper;
import com.ixrevik.konnect.c1.viewholders.ViewHolderBase;

public class WebsiteDashboardFragment extends FragmentBase<WebsiteDashboardModel> {
    private static final String TAG = LogUtils.makeLogTag(WebsiteDashboardFragment.class);
    
    private RecyclerView mList;
    private LinearLayoutManager mListLayoutManager;
    private MixedListAdapter mListAdapter;
    private MixedDataListSchema mListData;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The root view goes into the inherited mRoot field, and the RecyclerView gets a vertical
        // linear layout before any data arrives.
        mRoot = inflater.inflate(getFragmentLayoutId(), container, false);
        mList = (RecyclerView) mRoot.findViewById(R.id.list);
        mListLayoutManager = new LinearLayoutManager(getContext());
        mList.setLayoutManager(mListLayoutManager);

        return mRoot;
    }

    @Override
    public Uri getDataUri(QueryEnum qc) {
        Uri uri = Uri.EMPTY;
        // Only the LOAD query has a data URI. It is assembled under "/website" from the intent
        // URI's type and id, followed by "dashboard" and "get". Every other query gets Uri.EMPTY.
        if (qc == ModelQueryEnumBase.LOAD) {
            uri = NavigationHelper.getCustomDataUri(
                    "/website",
                    new String[]{NavigationHelper.getType(mIntentUri),
                            NavigationHelper.getId(mIntentUri), "dashboard", "get"});
        }
        return uri;
    }

    public int getFragmentLayoutId() {
        return R.layout.website_dashboard_fragment;
    }

    @Override
    public int getMainContentId(){return R.id.main_content;}


    @Override
    public void onResume() {
        // The title is set again on every resume, so it is restored when the user returns from
        // another screen.
        super.onResume();
        setActivityTitle();
    }

    private void setActivityTitle(){
        String header = "Website";
        setActivityTitle(header);
    }

    @Override
    public void displayData(WebsiteDashboardModel data,QueryEnum qc) {
        // A new adapter is built on each delivery, so a reload fully replaces the list rather than
        // merging into it. Passing false to swapAdapter keeps the existing views available for
        // reuse.
        mListData = data.getData();
        mListAdapter = new MixedListAdapter(getContext(), mListData);
        mList.swapAdapter(mListAdapter, false);
        OnItemClickListener clickListener = new OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position, Object tag, ViewHolderBase.UserActions action) {

            }
        };
        mListAdapter.setOnItemClickListener(clickListener);
    }

    @Override
    public void onUserActionComplete(UserActionEnum userAction, Bundle returnVals) {
        super.onUserActionComplete(userAction,returnVals);
        returnVals.getBoolean("isSuccess");
        // Every completed action dismisses the progress dialog and triggers a reload, whatever the
        // bundle holds.
        hideProgressDialog();

        reload();
    }

}
