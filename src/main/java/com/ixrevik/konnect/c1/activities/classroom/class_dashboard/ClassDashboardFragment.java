/*
 * Shows the class dashboard tab of the class screen. getDataUri builds the request URI for the
 * PROFILE_ID query from the ids in this fragment's intent URI. When displayData receives that
 * query's result, it sets the activity title and subtitle from the profile. It then fills a
 * three-column grid in which square items take one column and every other item takes a full row.
 * onCreateView creates the layout manager that displayData uses, so the view has to exist before
 * data arrives.
 */
package com.ixrevik.konnect.c1.activities.classroom.class_dashboard;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.framework.FragmentBase;
import com.ixrevik.konnect.c1.framework.MixedDataListSchema;
import com.ixrevik.konnect.c1.framework.MixedListAdapter;
import com.ixrevik.konnect.c1.framework.OnItemClickListener;
import com.ixrevik.konnect.c1.framework.loadermvp.QueryEnum;
import com.ixrevik.konnect.c1.schemas.response.Classroom.ClassProfileResponse;
import com.ixrevik.konnect.c1.util.LogUtils;
import com.ixrevik.konnect.c1.util.NavigationHelper;
import com.ixrevik.konnect.c1.viewholders.DefaultSquareItemViewHolder;
import com.ixrevik.konnect.c1.viewholders.ViewHolderBase;
import com.ixrevik.konnect.c1.viewholders.ViewHolderBaseSchema;

// Fragment shown on class dashboard page
public class ClassDashboardFragment extends FragmentBase<ClassDashboardModel> {
    private static final String TAG = LogUtils.makeLogTag(ClassDashboardFragment.class);
    private RecyclerView mListView;
    private GridLayoutManager mListLayoutManager;
    private ClassProfileResponse mDashboardData;
    private MixedDataListSchema mListData;
    private MixedListAdapter mListAdapter;
    private String mCtxId;
    private String mCtxType;
    private String mProfileId;
    private String mProfileType;

    public ClassDashboardFragment() {
    }

    @Override
    public Context getContext() {
        return getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.school_dashboard_frag, container, false);

        mListView = (RecyclerView) view.findViewById(R.id.list);
        // Three spans per row; the span lookup in displayData returns 1 or 3 against this count.
        mListLayoutManager = new GridLayoutManager(getContext(), 3, GridLayoutManager.VERTICAL, false);
        mListView.setLayoutManager(mListLayoutManager);


        return view;
    }

    private void showData() {
        // With no profile data the activity title and subtitle are left unchanged.
        if (mDashboardData == null) return;
        setActivityTitle(mDashboardData.entityName);
        setActivitySubtitle(mDashboardData.schoolName);
    }

    @Override public void displayData(ClassDashboardModel model, QueryEnum id) {
        // Results for any other query id are ignored.
        if (id == ClassDashboardModel.ModelQueryEnum.PROFILE_ID) {
            mDashboardData = model.getProfileData();
            showData();
            mListData = model.getData();
            // A fresh adapter is built for every result and swapped in below.
            mListAdapter = new MixedListAdapter(getContext(), mListData);

            mListLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Each item is cast to ViewHolderBaseSchema and its type string is compared
                    // with DefaultSquareItemViewHolder's simple class name. For example, three
                    // square items fill one row of three, while a following non-square item takes
                    // all three spans and starts its own row.
                    ViewHolderBaseSchema data = (ViewHolderBaseSchema) mListAdapter.getItemDataAtPos(position);
                    if (data.type.equals(DefaultSquareItemViewHolder.class.getSimpleName())) {
                        // grid style
                        return 1;
                    } else {
                        //list style
                        return 3;
                    }
                }
            });

            mListView.swapAdapter(mListAdapter, false);

            mListAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position, Object data, ViewHolderBase.UserActions action) {
                }
            });

        }

    }

    @Override
    public Uri getDataUri(QueryEnum id) {
        Uri uri = Uri.EMPTY;
        // The context and profile ids are read again from the intent URI on every call.
        mCtxType = NavigationHelper.getCtxType(mIntentUri);
        mCtxId = NavigationHelper.getCtxId(mIntentUri);
        mProfileType = NavigationHelper.getType(mIntentUri);
        mProfileId = NavigationHelper.getId(mIntentUri);

        // Only PROFILE_ID gets a real URI; other query ids get Uri.EMPTY.
        if (id == ClassDashboardModel.ModelQueryEnum.PROFILE_ID) {
            uri = NavigationHelper.getDashboardUri(mCtxType, mCtxId, mProfileType, mProfileId);
            // The dashboard URI from NavigationHelper is passed through addCurrentTimeParamsToUri
            // before it is returned.
            uri = NavigationHelper.addCurrentTimeParamsToUri(uri);
        }

        return uri;
    }
}
