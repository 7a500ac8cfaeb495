/*
 * Shows one student's fee dashboard. displayData handles the PROFILE_ID result: it sets the
 * student name as the activity subtitle and builds a new adapter from the model's rows. getDataUri
 * builds the URI to load from the intent URI's context type and id, and adds classId when the
 * intent carries one.
 */
package com.ixrevik.konnect.c1.activities.fee.fee_student_dashboard;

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
import com.ixrevik.konnect.c1.schemas.response.Fee.StudentFeeResponse;
import com.ixrevik.konnect.c1.util.LogUtils;
import com.ixrevik.konnect.c1.util.NavigationHelper;
import com.ixrevik.konnect.c1.viewholders.ViewHolderBase;

public class FeeStudentDashboardFragment extends FragmentBase<FeeStudentDashboardModel> {

    private static final String TAG = LogUtils.makeLogTag(FeeStudentDashboardFragment.class);

    private RecyclerView mListView;
    private MixedListAdapter mListAdapter;
    private MixedDataListSchema mListData;
    private LinearLayoutManager mListLayoutManager;
    private String mCtxType;
    private String mCtxId;


    /**
     * Returns the hosting activity, so this is null while the fragment is not attached.
     */
    @Override
    public Context getContext() {
        return getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fee_student_dashboard_frag,
                container, false);

        // The layout manager is set here so the adapter swapped in by displayData can lay out its
        // rows.
        mListView = (RecyclerView) view.findViewById(R.id.list);

        mListLayoutManager = new LinearLayoutManager(getContext());
        mListView.setLayoutManager(mListLayoutManager);

        return view;
    }

    @Override
    public void onResume() {

        super.onResume();

        // Make sure the header section of the fragment always
        // shows below the app bar displayed on top of the fragment
        manageAppBarAndFragmentOverlap(R.id.main_content);
    }

    private void showData() {

        // Without data the subtitle is left unchanged.
        if (null == mDashboardData) {
            return;
        }

        setActivitySubtitle(mDashboardData.studentName);

    }

    private StudentFeeResponse mDashboardData;

    @Override
    public void displayData(FeeStudentDashboardModel model, QueryEnum query) {


        // Results for any other query are ignored.
        if (query == FeeStudentDashboardModel.ModelQueryEnum.PROFILE_ID) {

            mDashboardData = model.getProfileData();

            showData();


            mListData = model.getData();

            // Each load makes a new adapter. Passing false to swapAdapter keeps the old views
            // instead of recycling them all.
            mListAdapter = new MixedListAdapter(getContext(), mListData);
            mListView.swapAdapter(mListAdapter, false);

            // The listener is attached to each new adapter, and its handler does nothing with the
            // tap.
            mListAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position, Object data, ViewHolderBase.UserActions action) {
                }
            });
        }
    }

    @Override
    public Uri getDataUri(QueryEnum query) {

        // Stays EMPTY for any query other than PROFILE_ID.
        Uri uri = Uri.EMPTY;

        // Re-read from mIntentUri on every call, so this URI must be set (through setIntentUri)
        // before loading starts. Example: an intent with classId=c1 gives the student fee URI plus
        // classId=c1; without classId the parameter is left out.
        mCtxType = NavigationHelper.getCtxType(mIntentUri);
        mCtxId = NavigationHelper.getCtxId(mIntentUri);
        String classId = NavigationHelper.getParamValue(mIntentUri, "classId");

        if (query == FeeStudentDashboardModel.ModelQueryEnum.PROFILE_ID) {

            uri = NavigationHelper.getFeeUri(mCtxType, mCtxId, "get");
            if (classId != null)
                uri = NavigationHelper.addParam(uri, "classId", classId);
        }
        return uri;
    }
}
