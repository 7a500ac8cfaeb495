/*
 * Shows the attendance cards for the month URI the activity supplies, as a RecyclerView backed by
 * a MixedListAdapter. The activity passes the URI in through setIntentUri. getDataUri returns that
 * URI for the LOAD_ALL query, and displayData later receives the model whose data was built from
 * that load. reload sends the RELOAD user action to every listener added through addListener, and
 * that is how a month change leads to a new load.
 */
package com.ixrevik.konnect.c1.activities.classroom.view_attendance;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.activities.conversation.ConversationModel;
import com.ixrevik.konnect.c1.framework.FragmentBase;
import com.ixrevik.konnect.c1.framework.MixedDataListSchema;
import com.ixrevik.konnect.c1.framework.MixedListAdapter;
import com.ixrevik.konnect.c1.framework.loadermvp.QueryEnum;
import com.ixrevik.konnect.c1.framework.loadermvp.UpdatableView;
import com.ixrevik.konnect.c1.framework.loadermvp.UserActionEnum;
import com.ixrevik.konnect.c1.util.LogUtils;
import com.ixrevik.konnect.c1.util.NavigationHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ViewAttendanceFragment extends FragmentBase<ViewAttendanceModel> {

    private static final String TAG = LogUtils.makeLogTag(ViewAttendanceFragment.class);

    private LinearLayoutManager mListLayoutManager;

    /**
     * Filled only through addListener; both reload paths send their action to every entry here.
     */
    private List<UpdatableView.UserActionListener> mListeners =
            new ArrayList<UpdatableView.UserActionListener>();

    private boolean isListView;
    private RecyclerView mRecyclerView;
    private View mEmptyView;
    private List<Object> mObjects;
    private Uri mIntentUri;
    private MixedListAdapter mAdapter;
    private String mProfileType;
    private String mProfileId;
    private String mCtxType;
    private String mCtxId;
    private Date date;
    private String dateStr;
    private int refreshIndex;
    private String year;
    private String month;

    @Override
    public Context getContext() {
        return getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.school_class_view_attendance_frag, container, false);

        mEmptyView = rootView.findViewById(android.R.id.empty);
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.class_attendance_list);

        // Set up a linear layout manager to use in the list view
        mListLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, true);
        mListLayoutManager.setStackFromEnd(true);
        mRecyclerView.setLayoutManager(mListLayoutManager);

        // Reset whenever the view is recreated; it numbers the adapters built in displayData.
        refreshIndex = 0;

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void addListener(UpdatableView.UserActionListener listener) {
        mListeners.add(listener);
    }

    @Override
    public void onUserActionComplete(UserActionEnum userAction, Bundle args) {
    }

    @Override
    public void displayData(ViewAttendanceModel model, QueryEnum loadFinishedForQueryEnum) {
        // Each result gets a brand-new adapter rather than an update to the old one. The names run
        // "MixedListAdapter_0", "MixedListAdapter_1" and so on, one per displayData call.
        MixedDataListSchema mixedData = model.getData();
        mObjects = mixedData.dataList;

        mAdapter = new MixedListAdapter(getContext(), mixedData);
        mAdapter.setAdapterName("MixedListAdapter_" + String.valueOf(refreshIndex));
        refreshIndex += 1;
        mAdapter.enableSelection(true);

        // Passing false to swapAdapter keeps the current item views so they can be recycled into
        // the new adapter instead of being removed first.
        mRecyclerView.swapAdapter(mAdapter, false);
    }

    @Override
    public Uri getDataUri(QueryEnum queryEnum) {
        // Any query other than LOAD_ALL gets Uri.EMPTY.
        Uri uri = Uri.EMPTY;

        if (queryEnum == ViewAttendanceModel.ModelQueryEnum.LOAD_ALL) {
            uri = mIntentUri;
        }

        return uri;
    }

    @Override
    public void displayErrorMessage(QueryEnum loadFinishedForQueryEnum) {

    }

    @Override
    public void setIntentUri(Uri uri) {
        super.setIntentUri(uri);
        mIntentUri = uri;
        mProfileType = NavigationHelper.getType(mIntentUri);
        mProfileId = NavigationHelper.getId(mIntentUri);
        mCtxType = NavigationHelper.getCtxType(mIntentUri);
        mCtxId = NavigationHelper.getCtxId(mIntentUri);
        year = NavigationHelper.getCustomPath1(mIntentUri);
        month = NavigationHelper.getCustomPath2(mIntentUri);
    }

    /**
     * Sends RELOAD with the given data and no bundle to each listener, and returns without doing
     * anything while the fragment isn't attached.
     */
    private void fireOnConnectionStateChangeEvent(Object data) {
        if (!isAdded()) {
            return;
        }

        UserActionEnum reloadAction = ViewAttendanceModel.ModelUserActionEnum.RELOAD;
        for (UpdatableView.UserActionListener l : mListeners) {
            l.onUserAction(reloadAction, data, null);
        }
    }

    @Override
    public void reload() {
        // Skipped while the fragment isn't attached to an activity, so listeners are never called
        // without one.
        if (!isAdded()) {
            return;
        }

        UserActionEnum reloadAction = ViewAttendanceModel.ModelUserActionEnum.RELOAD;
        Bundle args = new Bundle();
        // The bundle carries RUN_QUERY_ID set to the id of ConversationModel's CONVERSATION_FULL
        // query.
        args.putInt("RUN_QUERY_ID",
                ConversationModel.ModelQueryEnum.CONVERSATION_FULL.getId());
        for (UpdatableView.UserActionListener l : mListeners) {
            l.onUserAction(reloadAction, null, args);
        }
    }
}
