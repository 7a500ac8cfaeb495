/*
 * Shows the supported template categories as a single-column vertical list. onCreateView inflates
 * the list layout and stores it in the base-class field mRoot. getDataUri builds the LOAD request
 * from the school id carried in the intent URI. displayData is then called with the loaded model
 * and rebuilds the adapter from the model's rows.
 */
package com.ixrevik.konnect.c1.activities.school.templates.template_select;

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
import com.ixrevik.konnect.c1.framework.loadermvp.ModelQueryEnumBase;
import com.ixrevik.konnect.c1.framework.loadermvp.QueryEnum;
import com.ixrevik.konnect.c1.util.NavigationHelper;

public class TemplateSelectFragment extends FragmentBase<TemplateSelectModel> {

    // listView - to get the reference
    private RecyclerView mMixedDataListView;
    private StaggeredGridLayoutManager mStaggeredLayoutManager;
    private MixedListAdapter mAdapter;
    private MixedDataListSchema mMixedDataList;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.default_list_frag, container, false);
        mMixedDataListView = (RecyclerView) view.findViewById(R.id.listView);
        // A span count of 1 with vertical orientation makes the staggered grid behave as a plain
        // one-column list.
        mStaggeredLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        mMixedDataListView.setLayoutManager(mStaggeredLayoutManager);
        mRoot = view;
        return view;
    }

    @Override
    public void displayData(TemplateSelectModel model, QueryEnum queryEnum) {
        mMixedDataList = model.getMixedListData();
        mAdapter = new MixedListAdapter(getContext(), mMixedDataList);
        // Each call builds a fresh adapter from the model's latest list and swaps it in, so a
        // reload replaces every old row rather than merging with them.
        mMixedDataListView.swapAdapter(mAdapter, false);
    }

    @Override
    public Uri getDataUri(QueryEnum queryEnum) {
        // Any query other than LOAD gets Uri.EMPTY.
        Uri dataUri = Uri.EMPTY;
        if (queryEnum == ModelQueryEnumBase.LOAD) {
            String schoolId = NavigationHelper.getCtxId(mIntentUri);
            // For a school id of "42", the sub-paths are template/school/42/meta/get. The same id
            // is also added as a schoolId query parameter, which the model later reads back from
            // the query URI to build each row's click target.
            Uri uri = NavigationHelper.getUriFromSubPaths(new String[]{"template", "school", schoolId, "meta", "get"});
            dataUri = NavigationHelper.addParam(uri, "schoolId", schoolId);
        }
        return dataUri;
    }

    @Override
    public int getMainContentId() {
        return R.id.main_content;
    }
}
