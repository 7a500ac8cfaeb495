/*
 * Shows the signed-in user's notifications in a one-column RecyclerView and tracks when they have
 * been seen. When the presenter delivers the all-notifications query, displayData rebuilds the
 * adapter and starts a two-second check loop. The loop waits for the fragment to be in view, then
 * sends the first list item's backing data to the listeners as an UPDATE_NOTIFICATIONS_TIMESTAMP
 * action. A successful completion of that action zeroes the stored unseen count and clears the
 * system notifications. Between onResume and onPause the fragment listens on the installation's
 * push channels, and any push triggers a RELOAD of the same query.
 */
package com.ixrevik.konnect.c1.activities.notifications;

import android.app.NotificationManager;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.datalayer.provider.AppContentContract;
import com.ixrevik.konnect.c1.framework.FragmentBase;
import com.ixrevik.konnect.c1.framework.MixedDataListSchema;
import com.ixrevik.konnect.c1.framework.MixedListAdapter;
import com.ixrevik.konnect.c1.framework.loadermvp.QueryEnum;
import com.ixrevik.konnect.c1.framework.loadermvp.UpdatableView;
import com.ixrevik.konnect.c1.framework.loadermvp.UserActionEnum;
import com.ixrevik.konnect.c1.notification_broadcast_receiver.NotificationBroadcastReceiverInterface;
import com.ixrevik.konnect.c1.notification_broadcast_receiver.NotificationBroadcastReceiverSingleton;
import com.ixrevik.konnect.c1.util.LogUtils;
import com.ixrevik.konnect.c1.util.Utils;
import com.ixrevik.konnect.c1.viewholders.ViewHolderBaseSchema;
import com.parse.ParseUser;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class NotificationsFragment extends FragmentBase<NotificationsModel>
        implements NotificationBroadcastReceiverInterface {

    private static final String TAG = LogUtils.makeLogTag(NotificationsFragment.class);
    private MixedDataListSchema mNotificationsList;
    private MixedListAdapter mAdapter;
    private RecyclerView mNotificationsListView;
    private StaggeredGridLayoutManager mStaggeredLayoutManager;
    /**
     * One worker thread is shared by every instance. It only waits out the delay and then posts
     * the real work to the main thread.
     */
    private static final ScheduledExecutorService worker =
            Executors.newSingleThreadScheduledExecutor();
    private List<String> mNotificationChannels;
    /**
     * This field is static, so every instance shares it. It marks which scheduled check is the
     * current one, and any older check that runs later returns at once.
     */
    private static ScheduledFuture mScheduleFuture;
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    @Override
    public Context getContext() {
        return getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.notifications_frag, container, false);
        Context context = getActivity();
        mNotificationsListView = (RecyclerView) root.findViewById(R.id.notifications_list);
        // A staggered grid with one vertical span lays the items out as a plain list.
        mStaggeredLayoutManager = new StaggeredGridLayoutManager(1,
                StaggeredGridLayoutManager.VERTICAL);
        mNotificationsListView.setLayoutManager(mStaggeredLayoutManager);
        return root;
    }

    @Override
    public void displayData(NotificationsModel viewModel, QueryEnum queryEnum) {


        if(queryEnum == NotificationsModel.ModelQueryEnum.NOTIFICATIONS_ALL)
        {
            mNotificationsList = viewModel.getNotificationsData();
            mAdapter = new MixedListAdapter(getContext(), mNotificationsList);
            mNotificationsListView.swapAdapter(mAdapter, false);
            // The count from the model is written at once and the seen check restarts, cancelling
            // any check still pending from an earlier delivery.
            scheduleNotificationUpdate(viewModel.getUnseenNotifications());
        }
    }

    /**
     * The stored unseen count is written first. Then, every 2 seconds, the worker thread hands a
     * check to the main thread, which checks whether the fragment is in view. Until it is, and while
     * the fragment is added and this check is the latest one, the method reschedules itself and
     * rewrites the same count each time. Once it is in view, the backing data of adapter item 0 is
     * reported as the notification to mark seen.
     */
    private void scheduleNotificationUpdate(final int unseenNotifications)
    {
        Utils.updateNotificationsInSharedSettings(getContext(), unseenNotifications);

        // A one-slot array lets the anonymous task read its own future, which exists only after
        // worker.schedule returns below.
        final ScheduledFuture[] self = new ScheduledFuture[1];
        // Marks the newest notification as seen once the fragment is visible
        final Runnable task = new Runnable() {
            @Override
            public void run() {
                if (self[0] != mScheduleFuture || !isAdded()) {
                    return;
                }
                if (!getIfInview()) {
                    scheduleNotificationUpdate(unseenNotifications);
                } else
                {
                    // Item 0 is read as a ViewHolderBaseSchema. For a real row, its backingData is
                    // the NotificationItemResponse that the model posts to the server.
                    ViewHolderBaseSchema noti_item = (ViewHolderBaseSchema) mAdapter.getItemDataAtPos(0);
                    // The empty list's placeholder row has no notification behind it.
                    if (noti_item.backingData != null) {
                        fireOnConnectionStateChangeEvent(noti_item.backingData, null);
                    }
                    mScheduleFuture.cancel(true);
                }
            }
        };

        // Cancelling the previous future keeps at most one check waiting on the worker. The self
        // check inside the task covers a check that has already posted to the main thread.
        if (mScheduleFuture != null) {
            mScheduleFuture.cancel(true);
        }

        mScheduleFuture = worker.schedule(new Runnable() {
            @Override
            public void run() {
                sMainHandler.post(task);
            }
        }, 2, TimeUnit.SECONDS);
        self[0] = mScheduleFuture;
    }

    private void fireOnConnectionStateChangeEvent(Object noti_item, Bundle bundle)
    {
        // Listeners are not notified once the fragment is detached.
        if(!isAdded())
            return;

        NotificationsModel.ModelUserActionEnum eventType
                = NotificationsModel.ModelUserActionEnum.UPDATE_NOTIFICATIONS_TIMESTAMP;
        for (UpdatableView.UserActionListener listener : mListeners)
        {
            // Each listener receives the item as its data. The model casts it to
            // NotificationItemResponse and saves its createdAt as the user's last notification
            // time.
            listener.onUserAction(eventType, noti_item, bundle);
        }
    }

    @Override
    public Uri getDataUri(QueryEnum query) {
        // Queries other than NOTIFICATIONS_ALL get Uri.EMPTY. The all-notifications URI is built
        // from the current Parse user's object id, so a user must be signed in.
        Uri uri = Uri.EMPTY;
        if (query == NotificationsModel.ModelQueryEnum.NOTIFICATIONS_ALL) {
            uri = AppContentContract.Connection.buildUri(
                    "user",
                    ParseUser.getCurrentUser().getObjectId(),
                    "tentative");
        }
        return uri;
    }

    @Override
    public void onUserActionComplete(UserActionEnum event, Bundle bundle)
    {
        // Only a successful timestamp save clears this state. The model's save callback puts
        // isSuccess into the bundle.
        if(event == NotificationsModel.ModelUserActionEnum.UPDATE_NOTIFICATIONS_TIMESTAMP
                && bundle.getBoolean("isSuccess"))
        {
            Utils.updateNotificationsInSharedSettings(getContext(), 0);
            cancelAllNotifications();
        }
    }

    @Override
    public void reload()
    {
        if(!isAdded())
            return;

        NotificationsModel.ModelUserActionEnum eventType =
                NotificationsModel.ModelUserActionEnum.RELOAD;
        Bundle bundle = new Bundle();
        // The bundle names the query to rerun by its id, which is 3 for NOTIFICATIONS_ALL.
        bundle.putInt("RUN_QUERY_ID",
                NotificationsModel.ModelQueryEnum.NOTIFICATIONS_ALL.getId());
        for (UpdatableView.UserActionListener listener : mListeners)
        {
            listener.onUserAction(eventType, null, bundle);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        manageAppBarAndFragmentOverlap(R.id.main_content);
        // The channel list is kept in a field so that onPause removes exactly the list registered
        // here.
        mNotificationChannels = Utils.getInstallationChannels();
        NotificationBroadcastReceiverSingleton.getInstance().registerToBroadcastReceiver(
                mNotificationChannels, this);
    }

    @Override
    public void onPause() {
        super.onPause();
        NotificationBroadcastReceiverSingleton.getInstance()
                .removeFromBroadcastReceiver(mNotificationChannels);
    }


    @Override
    public void onNotificationReceived(JSONObject data) {
        // The push payload is ignored, and any push reloads the whole list.
        reload();
    }

    private void cancelAllNotifications()
    {
        // System notifications and their saved metadata are cleared only while the screen is
        // showing; otherwise they stay.
        if(getIfInview())
        {
            NotificationManager nManager = (NotificationManager) getActivity()
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            nManager.cancelAll();
            Utils.cleanNotificationSavedMetaData(getContext());
        }
    }
}
