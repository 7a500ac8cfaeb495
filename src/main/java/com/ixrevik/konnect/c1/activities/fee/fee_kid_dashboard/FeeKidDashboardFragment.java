/*
 * Displays the fee dashboard and reports that it was seen. When the PROFILE_ID query finishes,
 * displayData takes the model's response and row list, sets the activity subtitle and swaps in a
 * new adapter. It then schedules a last-seen update one second later on a single-thread executor
 * that all instances share. That update builds seen metadata from the current Parse user and
 * passes it, with the context type and id from mIntentUri, to every registered user-action
 * listener as UPDATE_LASTSEEN. getDataUri builds the fee URI that the PROFILE_ID load uses.
 */
package com.ixrevik.konnect.c1.activities.fee.fee_kid_dashboard;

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
import com.ixrevik.konnect.c1.framework.loadermvp.UpdatableView;
import com.ixrevik.konnect.c1.schemas.parse.AnnouncementObject;
import com.ixrevik.konnect.c1.schemas.response.Fee.StudentFeeResponse;
import com.ixrevik.konnect.c1.util.LogUtils;
import com.ixrevik.konnect.c1.util.NavigationHelper;
import com.ixrevik.konnect.c1.util.Utils;
import com.ixrevik.konnect.c1.viewholders.ViewHolderBase;
import com.parse.ParseUser;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class FeeKidDashboardFragment extends FragmentBase<FeeKidDashboardModel> {

    private static final String TAG = LogUtils.makeLogTag(FeeKidDashboardFragment.class);

    private LinearLayoutManager mListLayoutManager;

    private RecyclerView mListView;

    private String mCtxType;
    private String mCtxId;

    private StudentFeeResponse mDashboardData;

    /*Scheduling code*/
    private static final ScheduledExecutorService worker =
            Executors.newSingleThreadScheduledExecutor();
    private static ScheduledFuture mScheduleFuture;

    private MixedDataListSchema mListData;

    private MixedListAdapter mListAdapter;

    @Override
    public Context getContext() {
        return getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fee_kid_dashboard_frag, container, false);

        mListView = (RecyclerView) rootView.findViewById(R.id.list);

        mListLayoutManager = new LinearLayoutManager(getContext());
        mListView.setLayoutManager(mListLayoutManager);


        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        manageAppBarAndFragmentOverlap(R.id.main_content);
    }

    private void showData() {
        // Until a response has arrived there is no student name to show, so nothing changes.
        if(mDashboardData == null) {
            return;
        }

        setActivitySubtitle(mDashboardData.studentName);
    }

    @Override
    public void displayData(FeeKidDashboardModel model, QueryEnum query) {
        if(query == FeeKidDashboardModel.ModelQueryEnum.PROFILE_ID) {
            // Each completed load replaces the stored response and builds a fresh adapter. Passing
            // false to swapAdapter keeps the current views instead of removing and recycling them.
            mDashboardData = model.getProfileData();
            showData();

            mListData = model.getData();

            mListAdapter = new MixedListAdapter(getContext(), mListData);
            mListView.swapAdapter(mListAdapter, false);

            mListAdapter.setOnItemClickListener(new OnItemClickListener() {

                @Override
                public void onItemClick(View v, int position, Object obj, ViewHolderBase.UserActions action) {
                }
            });

            // Every completed PROFILE_ID load leads to one last-seen report.
            scheduleNotificationUpdate();
        }
    }

    /*Code to Update last Seen */
    public void scheduleNotificationUpdate() {
        // The one-element array lets the task compare itself with its own future, which only
        // exists after schedule returns.
        final ScheduledFuture[] self = new ScheduledFuture[1];
        Runnable task = new Runnable() {
            @Override
            public void run() {
                updateLastSeenOnExit();
                synchronized (FeeKidDashboardFragment.class) {
                    // The task cancels the shared future only if it is still its own. A newer
                    // schedule made meanwhile stays pending.
                    if (mScheduleFuture == self[0]) {
                        mScheduleFuture.cancel(true);
                    }
                }
            }
        };

        // Cancelling the pending task before scheduling collapses bursts. If two loads finish 0.5
        // s apart, the first task is cancelled and a single update runs 1 s after the second load.
        synchronized (FeeKidDashboardFragment.class) {
            if(mScheduleFuture != null) {
                mScheduleFuture.cancel(true);
            }

            mScheduleFuture = worker.schedule(task, 1, TimeUnit.SECONDS);
            self[0] = mScheduleFuture;
        }
    }

    /*Func To update Last Seen*/
    public void updateLastSeenOnExit() {
        // The member name and icon come from the Parse user fields "entityName" and
        // "smallImageUri"; the timestamp is taken when the task runs.
        ParseUser currentUser = ParseUser.getCurrentUser();

        AnnouncementObject.ChatMessageSeenMeta chatMessageSeenMeta =
                new AnnouncementObject.ChatMessageSeenMeta();
        chatMessageSeenMeta.memberName = currentUser.getString("entityName");
        chatMessageSeenMeta.memberId = currentUser.getObjectId();
        chatMessageSeenMeta.memberIcon = currentUser.getString("smallImageUri");
        chatMessageSeenMeta.timestamp = Utils.getCurrentTimestamp();

        fireOnConnectionStateChangeEvent(FeeKidDashboardModel.ModelUserActionEnum.UPDATE_LASTSEEN,
                chatMessageSeenMeta);
    }

    /**
     * If the fragment is no longer added, for example when the delayed task fires after it has
     * been detached, nothing is sent. Otherwise a bundle with "ctxType" and "ctxId", taken from
     * mIntentUri, goes to each listener.
     */
    private void fireOnConnectionStateChangeEvent(FeeKidDashboardModel.ModelUserActionEnum uae, Object obj) {
        // Signal model with context type and id
        if (!isAdded()) return;

        Bundle bundle = new Bundle();
        bundle.putString("ctxType", NavigationHelper.getType(mIntentUri));
        bundle.putString("ctxId" , NavigationHelper.getId(mIntentUri));


        for (UpdatableView.UserActionListener listener : mListeners) {
            listener.onUserAction(uae, obj, bundle);
        }
    }

    @Override
    public Uri getDataUri(QueryEnum query) {
        Uri uri = Uri.EMPTY;

        // The context type and id are reread from mIntentUri on every call. Any query other than
        // PROFILE_ID gets Uri.EMPTY.
        mCtxType = NavigationHelper.getCtxType(mIntentUri);
        mCtxId   = NavigationHelper.getCtxId(mIntentUri);

        if(query == FeeKidDashboardModel.ModelQueryEnum.PROFILE_ID) {
            uri = NavigationHelper.getFeeUri(mCtxType, mCtxId, "get");
        }

        return uri;
    }
}
