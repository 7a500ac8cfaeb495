/*
 * Shows a web section's content as a list. onCreateView sets up a vertical RecyclerView,
 * getDataUri turns the intent URI into a server URI for the LOAD query, and displayData binds the
 * model's list data and page title when results arrive. After a user action completes, the
 * fragment hides the progress dialog and reloads.
 */
package com.ixrevik.konnect.c1.activities.website.web_section_view;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.activities.website.dashboard.WebsiteDashboardFragment;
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

public class WebSectionViewFragment extends FragmentBase<WebSectionViewModel> {

    private static final String TAG = LogUtils.makeLogTag(WebsiteDashboardFragment.class);

    private MixedListAdapter mListAdapter;
    private RecyclerView mList;
    private LinearLayoutManager mListLayoutManager;
    private MixedDataListSchema mListData;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(getFragmentLayoutId(), container, false);

        mList = (RecyclerView) mRoot.findViewById(R.id.list);

        mListLayoutManager = new LinearLayoutManager(getContext());
        mList.setLayoutManager(mListLayoutManager);


        return mRoot;
    }

    @Override
    public Uri getDataUri(QueryEnum loader) {
        // Stays Uri.EMPTY for any loader other than LOAD, or when the intent URI has neither a
        // propertyPath parameter nor a site id.
        Uri dataUri = Uri.EMPTY;
        if(loader == ModelQueryEnumBase.LOAD) {
            String ctxType = NavigationHelper.getCtxType(mIntentUri);
            String ctxId = NavigationHelper.getCtxId(mIntentUri);
            String siteId = NavigationHelper.getId(mIntentUri);

            String pagePath = NavigationHelper.getParamValue(mIntentUri, "propertyPath");
            // This is the fourth path segment (index 3) of the intent URI, and it is passed along
            // only in the page-path branch.
            String pageGUID = NavigationHelper.getPathSegment(mIntentUri, 3);

            // A page path wins over the site: with propertyPath present, the page URI is built
            // even if siteId is null; otherwise the site-level URI is used.
            if(pagePath != null)
                dataUri = NavigationHelper.getWebSectionServerPathUri(ctxType, ctxId, siteId, "get", pagePath, pageGUID);
            else if(siteId != null)
                dataUri = NavigationHelper.getWebSectionServerUri(ctxType, ctxId, siteId, "get");

        }
        return dataUri;
    }

    @Override
    public void displayData(WebSectionViewModel presenter, QueryEnum loader) {
        mListData = presenter.getData();
        // A fresh adapter is built on every result, and swapAdapter with false keeps the existing
        // views rather than removing and recycling them.
        mListAdapter = new MixedListAdapter(getContext(), mListData);
        mList.swapAdapter(mListAdapter, false);
        setActivityTitle(presenter.getPageTitle());
        mListAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View raw, int position, Object model, ViewHolderBase.UserActions action) {
            }
        });




    }


    @Override
    public void onUserActionComplete(UserActionEnum userAction, Bundle data) {
        super.onUserActionComplete(userAction, data);
        data.getBoolean("isSuccess");
        // Runs after every completed action, whatever its outcome, so the list is refetched from
        // the data URI.
        hideProgressDialog();
        reload();
    }


    /**
     * This layout is inflated in onCreateView and must contain the R.id.list RecyclerView.
     */
    public int getFragmentLayoutId() {
        return R.layout.website_dashboard_fragment;
    }

    @Override
    public int getMainContentId() {
        return R.id.main_content;
    }
}
