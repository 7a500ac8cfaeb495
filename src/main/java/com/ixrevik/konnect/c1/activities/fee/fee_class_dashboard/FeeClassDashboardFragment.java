/*
 * Shows a class's fee dashboard as one RecyclerView list. getDataUri turns the intent URI's
 * context type and id into the fee request URI for the LOAD query. displayData later takes the
 * built list and title from FeeClassDashboardModel and shows them through a MixedListAdapter.
 */
package com.ixrevik.konnect.c1.activities.fee.fee_class_dashboard;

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
import com.ixrevik.konnect.c1.framework.loadermvp.ModelQueryEnumBase;
import com.ixrevik.konnect.c1.framework.loadermvp.QueryEnum;
import com.ixrevik.konnect.c1.util.NavigationHelper;

public class FeeClassDashboardFragment extends FragmentBase<FeeClassDashboardModel> {
    private RecyclerView mListView;
    private MixedListAdapter mListAdapter;
    private LinearLayoutManager mListLayoutManager;
    private MixedDataListSchema mListData;

    private String mCtxType;
    private String mCtxId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fee_class_dashboard_frag, container, false);
        mListView = v.findViewById(R.id.list);
        mListLayoutManager = new LinearLayoutManager(getContext());
        mListView.setLayoutManager(mListLayoutManager);

        return v;
    }

    /**
     * Only LOAD results are shown. Each delivery builds a fresh adapter over the model's list and
     * swaps it in, so the list always mirrors the latest load.
     */
    public void displayData(FeeClassDashboardModel loaderObj, QueryEnum curQuery) {
        if (curQuery == ModelQueryEnumBase.LOAD) {
            setActivityTitle(loaderObj.getPageTitle());
            mListData = loaderObj.getData();
            mListAdapter = new MixedListAdapter(getContext(), mListData);
            mListView.swapAdapter(mListAdapter, false);
        }
    }

    /**
     * Also caches context type and id in fields on each call. Queries other than LOAD get
     * Uri.EMPTY.
     */
    public Uri getDataUri(QueryEnum curQuery) {
        Uri uri = Uri.EMPTY;
        mCtxType = NavigationHelper.getCtxType(mIntentUri);
        mCtxId = NavigationHelper.getCtxId(mIntentUri);
        String classId = mCtxId;

        if (curQuery == ModelQueryEnumBase.LOAD) {
            uri = NavigationHelper.getFeeUri(mCtxType, mCtxId, "get");
            // The context id is used as the class id. For example, ctxId "c7" yields the fee "get"
            // URI with classId=c7. No parameter is added when the id is null.
            if (classId != null) {
                uri = NavigationHelper.addParam(uri, "classId", classId);
            }
        }
        return uri;
    }

    @Override
    public int getMainContentId() {
        return R.id.main_content;
    }
}
