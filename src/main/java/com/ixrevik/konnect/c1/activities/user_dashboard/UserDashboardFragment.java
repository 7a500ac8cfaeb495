/*
 * Displays the user dashboard as a single-column list, turning whatever UserDashboardModel
 * delivers into a fresh MixedListAdapter. getDataUri maps the LOAD_ALL query to a dashboard URI
 * derived from this fragment's own intent URI. reload asks every registered presenter listener to
 * rerun that query. While resumed, the fragment listens on the current user's notification channel
 * and reloads on each notification it receives.
 */
package com.ixrevik.konnect.c1.activities.user_dashboard;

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
import com.ixrevik.konnect.c1.framework.loadermvp.QueryEnum;
import com.ixrevik.konnect.c1.framework.loadermvp.UpdatableView;
import com.ixrevik.konnect.c1.notification_broadcast_receiver.NotificationBroadcastReceiverInterface;
import com.ixrevik.konnect.c1.notification_broadcast_receiver.NotificationBroadcastReceiverSingleton;
import com.ixrevik.konnect.c1.util.AppProfiler;
import com.ixrevik.konnect.c1.util.LogUtils;
import com.ixrevik.konnect.c1.util.NavigationHelper;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class UserDashboardFragment extends FragmentBase<UserDashboardModel> implements NotificationBroadcastReceiverInterface {

    private static final String TAG = LogUtils.makeLogTag(UserDashboardFragment.class);
    private StaggeredGridLayoutManager mStaggeredLayoutManager;
    private RecyclerView mRecyclerView;
    private MixedListAdapter mAdapter;

    /**
     * Static, so it is shared by every instance for the life of the process: the AppBoot profiling
     * mark is ended only on the first data delivery, even if the fragment is recreated.
     */
    private static boolean isFirstLoad  = true;
    private List<String> mNotificationChannels;

    @Override
    public View onCreateView(LayoutInflater inflator, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflator.inflate(R.layout.user_dashboard_frag, container, false);
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.user_dashboard_list);
        mStaggeredLayoutManager =
                     new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(mStaggeredLayoutManager);
        return rootView;
    }


    @Override
    public void displayData(UserDashboardModel userDashboardModel, QueryEnum queryEnum) {
        MixedDataListSchema mixedDataListSchema = userDashboardModel.getData();
        // A new adapter is built for each delivery; swapAdapter with false keeps the current item
        // views for reuse by the new adapter instead of removing and recycling them.
        mAdapter = new MixedListAdapter(getContext(), mixedDataListSchema);
        mRecyclerView.swapAdapter(mAdapter, false);
        if(isFirstLoad){
            AppProfiler.getInstance().markE("AppBoot");
            isFirstLoad = false;
        }

    }

    @Override
    public Uri getDataUri(QueryEnum queryEnum){

        // Any query other than LOAD_ALL gets Uri.EMPTY.
        Uri uriToReturn = Uri.EMPTY;

        // Get ctx and profile from the intent uri
        String ctxType = NavigationHelper.getCtxType(mIntentUri);
        String ctxId = NavigationHelper.getCtxId(mIntentUri);
        String profileType  = NavigationHelper.getType(mIntentUri);
        String profileId = NavigationHelper.getId(mIntentUri);

        if(queryEnum == UserDashboardModel.ModelQueryEnum.LOAD_ALL){
            // The context and profile parsed from the intent URI are carried into the dashboard
            // URI, so the data requested is for the same user the tab was opened for.
            uriToReturn = NavigationHelper.getDashboardUri(ctxType, ctxId, profileType, profileId);
        }
        return uriToReturn;
    }


    @Override
    public void reload() {
        // Before the fragment is attached, no action is sent.
        if (!isAdded()) {
            // Not yet attached to Activity
            return;
        }
        UserDashboardModel.ModelUserActionEnum muae = UserDashboardModel.ModelUserActionEnum.RELOAD;

        Bundle params = new Bundle();
        // RUN_QUERY_ID names the query to rerun, here the ID of LOAD_ALL; with no listeners
        // registered the loop does nothing.
        params.putInt("RUN_QUERY_ID", UserDashboardModel.ModelQueryEnum.LOAD_ALL.getId());

        for (UpdatableView.UserActionListener listener : mListeners) {
            listener.onUserAction(muae, null, params);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        String currentUserId = ParseUser.getCurrentUser().getObjectId();
        mNotificationChannels = new ArrayList<>();
        // The channel name is "user_" plus the object ID; for example, an ID of X1 gives user_X1.
        mNotificationChannels.add("user" + '_' + currentUserId);
        // Register for notifications on the current user's channel
        NotificationBroadcastReceiverSingleton.getInstance().
                registerToBroadcastReceiver(mNotificationChannels, this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregister from the receiver while paused
        NotificationBroadcastReceiverSingleton.getInstance().
                removeFromBroadcastReceiver(mNotificationChannels);
    }


    @Override
    public void onNotificationReceived(JSONObject jsonObject)  {
        // The payload is not read: any notification on the channel triggers a full LOAD_ALL
        // reload, which reload skips if the fragment is detached.
        reload();

    }
}
