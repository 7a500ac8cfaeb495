/*
 * Shows the curriculum dashboard as a RecyclerView list. The presenter asks getDataUri for the
 * load URI, which is built from the context type and id in the intent URI. Once the model has
 * parsed the response, the presenter calls displayData, which wraps the model's
 * MixedDataListSchema in a fresh MixedListAdapter. Completing a user action hides the progress
 * dialog and triggers a reload.
 */
package com.ixrevik.konnect.c1.activities.curriculum.dashboard;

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

public class CurriculumDashboardFragment extends FragmentBase<CurriculumDashboardModel> {
    private static final String TAG = LogUtils.makeLogTag(CurriculumDashboardFragment.class);
    private RecyclerView mList;
    private MixedListAdapter mListAdapter;
    private MixedDataListSchema mListData;
    private LinearLayoutManager mListLayoutManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        // The layout comes from getFragmentLayoutId, so a subclass can substitute its own layout
        // by overriding that method.
        mRoot = inflater.inflate(getFragmentLayoutId(), container, false);
        mList = (RecyclerView) mRoot.findViewById(R.id.list);
        mListLayoutManager = new LinearLayoutManager(getContext());
        mList.setLayoutManager(mListLayoutManager);

        return mRoot;
    }

    @Override
    public Uri getDataUri(QueryEnum queryId) {
        // Any query other than LOAD gets Uri.EMPTY.
        Uri reqDataUri = Uri.EMPTY;
        if(queryId == ModelQueryEnumBase.LOAD){
            // mIntentUri is set by the hosting activity in onCreate. Its context type and id are
            // passed, together with the "get" action, to build the dashboard data URI.
            String userType = NavigationHelper.getCtxType(mIntentUri);
            String userId   = NavigationHelper.getCtxId(mIntentUri);
            reqDataUri = NavigationHelper.getCurriculumDashboardDataUri(userType, userId, "get");
        }
        return reqDataUri;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title is applied again on every resume, so it is restored when the user returns to
        // this screen.
        setActivityTitle();
    }

    private void setActivityTitle() {
        setActivityTitle("Curriculum");
    }

    @Override
    public void displayData(CurriculumDashboardModel model, QueryEnum queryId) {
        // A new adapter is built on every call rather than the old one being updated. Passing
        // false to swapAdapter keeps the existing item views available for reuse instead of
        // recycling them all at once.
        mListData = model.getData();
        mListAdapter = new MixedListAdapter(getContext(), mListData);
        mList.swapAdapter(mListAdapter, false);
        // The click listener does nothing, whatever the item, position or action.
        mListAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, Object dataObj, ViewHolderBase.UserActions action) {
                //Nothing to do
            }
        });
    }

    @Override
    public void onUserActionComplete(UserActionEnum action, Bundle resultData) {
        super.onUserActionComplete(action, resultData);
        boolean isSuccess = resultData.getBoolean("isSuccess");
        // The dialog is hidden and the data reloaded whatever the result, so the list shows the
        // state as it stands after the action.
        hideProgressDialog();
        reload();

    }

    /**
     * This is the layout inflated in onCreateView.
     */
    public int getFragmentLayoutId() {
        return R.layout.curriculum_dashboard_frag;
    }

    @Override
    public int getMainContentId() {
        return R.id.main_content;
    }
}
