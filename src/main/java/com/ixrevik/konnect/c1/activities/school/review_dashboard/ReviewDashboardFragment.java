/*
 * List view of the review dashboard. For the LOAD query it builds the request URI from the context
 * id in the intent URI. When a loaded ReviewDashboardModel arrives, displayData sets the activity
 * title and shows the model's mixed rows in a vertical RecyclerView through a new
 * MixedListAdapter.
 */
package com.ixrevik.konnect.c1.activities.school.review_dashboard;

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
import com.ixrevik.konnect.c1.util.LogUtils;
import com.ixrevik.konnect.c1.util.NavigationHelper;
import com.ixrevik.konnect.c1.viewholders.ViewHolderBase;

public class ReviewDashboardFragment extends FragmentBase<ReviewDashboardModel> {

    private static final String TAG = LogUtils.makeLogTag(ReviewDashboardFragment.class);
    private RecyclerView mList;
    private MixedDataListSchema mListData;

    private MixedListAdapter mListAdapter;
    private LinearLayoutManager mListLayoutManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(getFragmentLayoutId(), container, false);
        mList = (RecyclerView) mRoot.findViewById(R.id.listView);
        mListLayoutManager = new LinearLayoutManager(getContext());
        mList.setLayoutManager(mListLayoutManager);
        return mRoot;
    }

    @Override
    public Uri getDataUri(QueryEnum queryEnum) {
        // Any query other than LOAD yields Uri.EMPTY. For LOAD, the review dashboard URI for the
        // context id gets an extra "get" path segment.
        Uri result = Uri.EMPTY;
        if(queryEnum == ModelQueryEnumBase.LOAD) {
            Uri baseUri = NavigationHelper.getReviewDashboardUri(NavigationHelper.getCtxId(mIntentUri));
            result = NavigationHelper.addPath(baseUri, "get");
        }
        return result;
    }

    /**
     * A null title from the model leaves the current activity title unchanged.
     */
    void setPageTitle(ReviewDashboardModel data) {
        String titleText = data.getPageTitle();
        if(titleText != null) {
            setActivityTitle(titleText);
        }
    }

    @Override
    public void displayData(ReviewDashboardModel data, QueryEnum queryEnum) {
        setPageTitle(data);
        mListData = data.getData();
        mListAdapter = new MixedListAdapter(getContext(), mListData);
        mList.swapAdapter(mListAdapter, false);
        mListAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int viewPos, Object itemData, ViewHolderBase.UserActions viewId) {
            }
        });
    }

    /**
     * onCreateView inflates this layout, so it must contain a RecyclerView with id listView.
     */
    public int getFragmentLayoutId() {
        return R.layout.default_list_frag;
    }

    @Override
    public int getMainContentId() {
        return R.id.main_content;
    }
}
