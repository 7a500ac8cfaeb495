/*
 * Displays one curriculum's topics in a RecyclerView. getDataUri builds the fetch URI for the LOAD
 * query from the context type, context id and id in the intent URI. displayData fills the list
 * from the model's data. The list is filled once per fragment instance, because mDataLoaded makes
 * later displayData calls return without touching the list.
 */
package com.ixrevik.konnect.c1.activities.curriculum.module_view;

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
import com.ixrevik.konnect.c1.util.LogUtils;
import com.ixrevik.konnect.c1.util.NavigationHelper;

public class CurriculumModuleViewFragment extends FragmentBase<CurriculumModuleViewModel> {
    /**
     * Because the field is public and static, the layout it names is shared by every instance and
     * can be changed from outside the class.
     */
    public static int                               FragmentLayoutId = R.layout.curriculum_module_view_frag;
    private static final String                     TAG = LogUtils.makeLogTag(CurriculumModuleViewFragment.class);
    private RecyclerView                            mList;
    private MixedListAdapter                        mListAdapter;
    private MixedDataListSchema                     mListData;
    private LinearLayoutManager                     mListLayoutManager;
    /**
     * The flag is set by the first displayData and never cleared in this class, so the first
     * loaded data stays on screen for the fragment's lifetime.
     */
    boolean mDataLoaded = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        super.onCreateView(inflater, container, savedState);
        mRoot = inflater.inflate(FragmentLayoutId, container, false);
        mList = (RecyclerView) mRoot.findViewById(R.id.list);
        mListLayoutManager = new LinearLayoutManager(getContext());
        mList.setLayoutManager(mListLayoutManager);
        return mRoot;
    }

    @Override
    public void onResume() {
        super.onResume();
        setActivityTitle();
    }

    private void setActivityTitle() {
        setActivityTitle("Curriculum");
    }

    @Override
    public void displayData(CurriculumModuleViewModel model, QueryEnum queryId) {
        if (mDataLoaded) {
            return;
        }
        mDataLoaded  = true;
        mListData    = model.getData();
        mListAdapter = new MixedListAdapter(getContext(), mListData);
        // Passing false keeps the existing item views available for reuse instead of recycling
        // them all at once.
        mList.swapAdapter(mListAdapter, false);
    }

    @Override
    public Uri getDataUri(QueryEnum queryId) {
        // Any query other than LOAD gets Uri.EMPTY.
        Uri    fetchUri     = Uri.EMPTY;
        if(queryId == ModelQueryEnumBase.LOAD) {
            // The context type, context id and curriculum id come from mIntentUri, which the
            // activity sets before registering the presenter. The "get" action selects the fetch
            // form of the curriculum URI.
            fetchUri = NavigationHelper.getCurriculumUpdateDataUri(NavigationHelper.getCtxType(mIntentUri),
                    NavigationHelper.getCtxId(mIntentUri), NavigationHelper.getId(mIntentUri), "get");
        }
        return fetchUri;
    }

    @Override
    public int getMainContentId() {
        return R.id.main_content;
    }
}
