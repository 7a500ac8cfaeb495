/*
 * Shows the announcement rows in a RecyclerView and turns user gestures into actions for the
 * presenter listeners. When the model reports the ANNOUNCEMENTS_ALL query, displayData builds a
 * fresh adapter from the model's row list and wires row clicks. A click on an announcement preview
 * goes through onContentMenuItemSelected, which puts the announcement's objectId into a Bundle and
 * passes the action to every registered listener. reload sends RELOAD with the query id the same
 * way, and a completed RELOAD reported back calls reload. getDataUri derives the query URI from
 * mIntentUri, so the intent URI must be set before any query runs.
 */
package com.ixrevik.konnect.c1.activities.announcements.dashboard;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.datalayer.provider.AppContentContract;
import com.ixrevik.konnect.c1.framework.FragmentBase;
import com.ixrevik.konnect.c1.framework.MixedDataListSchema;
import com.ixrevik.konnect.c1.framework.MixedListAdapter;
import com.ixrevik.konnect.c1.framework.OnItemClickListener;
import com.ixrevik.konnect.c1.framework.loadermvp.QueryEnum;
import com.ixrevik.konnect.c1.framework.loadermvp.UpdatableView;
import com.ixrevik.konnect.c1.framework.loadermvp.UserActionEnum;
import com.ixrevik.konnect.c1.schemas.response.Communication.FeedItemSchema;
import com.ixrevik.konnect.c1.util.LogUtils;
import com.ixrevik.konnect.c1.util.NavigationHelper;
import com.ixrevik.konnect.c1.viewholders.AnnouncementPreviewItemViewHolder;
import com.ixrevik.konnect.c1.viewholders.ViewHolderBase;
import com.ixrevik.konnect.c1.viewholders.ViewHolderBaseSchema;

import java.util.ArrayList;
import java.util.List;

public class AnnouncementsFragment extends FragmentBase<AnnouncementsModel>

        implements View.OnClickListener {


    private static final String TAG = LogUtils.makeLogTag(AnnouncementsFragment.class);
    private RecyclerView mNotificationsListView;
    private MixedListAdapter mAdapter;
    private LinearLayoutManager mListLayoutManager;
    private CheckBox mCheckBox;
    private boolean mIsConnected;
    private MenuItem mSaveMenuItem;
    private MixedDataListSchema mNotificationsList;
    /**
     * Backing FeedItemSchema of the row last acted on; it is set together with
     * mActiveMenuHolderData in onContentMenuItemSelected.
     */
    Object mActiveMenuConnectionData;
    AnnouncementPreviewItemViewHolder.HolderSchema mActiveMenuHolderData;
    /**
     * Filled through addListener; each action is sent to every listener in the order they were
     * added.
     */
    private List<UpdatableView.UserActionListener> mListeners = new ArrayList<>();
    private AppContentContract.Profile.Schema mProfileData;

    @Override
    public Context getContext() {

        // Returns the hosting activity, which is null while the fragment is not attached.
        return getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the framework attaches the view this method returns.
        View qualityMatrixOptionView =  inflater.inflate(R.layout.announcements_frag, container, false);

        getActivity();
        mNotificationsListView = (RecyclerView) qualityMatrixOptionView.findViewById(R.id.notifications_list);
        mCheckBox = (CheckBox) qualityMatrixOptionView.findViewById(R.id.checkbox);
        // A default LinearLayoutManager lays the rows out as a single vertical list.
        mListLayoutManager = new LinearLayoutManager(getContext());
        mNotificationsListView.setLayoutManager(mListLayoutManager);
        mIsConnected = false;


        return qualityMatrixOptionView;
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        switch (viewId) {
            case R.id.checkbox:
                break;

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        manageAppBarAndFragmentOverlap(R.id.main_content);

    }

    @Override
    public void addListener(UpdatableView.UserActionListener listener) {
        mListeners.add(listener);
    } // end of addListener

    @Override
    public void displayData(AnnouncementsModel announcementsModel, QueryEnum queryEnum) {
        if (queryEnum
                == AnnouncementsModel.ModelQueryEnum.ANNOUNCEMENTS_ALL) {
            // The model's list is null when the loader produced no response.
            mNotificationsList = announcementsModel.getNotificationsData();
            mAdapter = new MixedListAdapter(getContext(), mNotificationsList);
            // Passing false to swapAdapter leaves the current view holders in place for the new
            // adapter to reuse, instead of recycling them.
            mNotificationsListView.swapAdapter(mAdapter, false);
            mAdapter.setOnItemClickListener(new OnItemClickListener() {

                @Override
                public void onItemClick(View view, int position, Object itemData,
                                        ViewHolderBase.UserActions userAction) {
                    // Rows are told apart by the type string, which the model sets to the view
                    // holder's simple class name. The new-announcement and filler rows are
                    // therefore ignored here.
                    if (((ViewHolderBaseSchema) itemData).type.
                            equals(AnnouncementPreviewItemViewHolder.class.getSimpleName())) {
                        onContentMenuItemSelected(userAction, itemData);
                    }
                }
            });
        }
    } // end of displayData

    /**
     * Always returns true. The holder's backingData is the FeedItemSchema the model stored for
     * that row, and only REMOVE is mapped to a model action.
     */
    public boolean onContentMenuItemSelected(ViewHolderBase.UserActions userAction, Object data) {
        mActiveMenuHolderData = (AnnouncementPreviewItemViewHolder.HolderSchema)data;
        mActiveMenuConnectionData = mActiveMenuHolderData.backingData;
        AnnouncementsModel.ModelUserActionEnum potentialUserAction = null;
        switch(userAction) {
            case REMOVE:
                potentialUserAction = AnnouncementsModel.ModelUserActionEnum.REMOVE;
                break;
        }
        fireOnConnectionStateChangeEvent(potentialUserAction, mActiveMenuConnectionData);
        return true;
    }

    private void fireOnConnectionStateChangeEvent(AnnouncementsModel.ModelUserActionEnum userAction,
                                                  Object data) {
        showProgressBar();
        // Fire change connection event
        FeedItemSchema connectionData = (FeedItemSchema)data;
        Bundle extras = new Bundle();
        // Stored under the key that AnnouncementsModel.requestModelUpdate reads when the removal
        // is confirmed.
        extras.putString("announcementId", connectionData.objectId);

        for (UpdatableView.UserActionListener listener : mListeners) {
            listener.onUserAction(userAction, data, extras);
        }
    }

    @Override
    public void reload() {

        // Does nothing when the fragment is not attached to an activity.
        if (isAdded() == false) {
            return;
        }
        // Fire reload event
        AnnouncementsModel.ModelUserActionEnum userAction =
                AnnouncementsModel.ModelUserActionEnum.RELOAD;
        Bundle extras = new Bundle();
        // Carries the id of the query to rerun, 3 for ANNOUNCEMENTS_ALL; no data object is sent.
        extras.putInt("RUN_QUERY_ID",
                AnnouncementsModel.ModelQueryEnum.ANNOUNCEMENTS_ALL.getId());
        for (UpdatableView.UserActionListener listener : mListeners) {
            listener.onUserAction(userAction, null, extras);
        }
    }

    @Override
    public Uri getDataUri(QueryEnum queryEnum) {
        // Any query other than ANNOUNCEMENTS_ALL gets Uri.EMPTY.
        Uri uri = Uri.EMPTY;

            if (queryEnum ==
                    AnnouncementsModel.ModelQueryEnum.ANNOUNCEMENTS_ALL) {

                String ctxType = NavigationHelper.getCtxType(mIntentUri);
                String ctxId = NavigationHelper.getCtxId(mIntentUri);
                String type = NavigationHelper.getType(mIntentUri);
                String id = NavigationHelper.getId(mIntentUri);
                // hasAdd defaults to true when the intent URI lacks it. It is copied onto the
                // content URI, and the model reads the same key from the loader URI to decide
                // whether to add the new-announcement row.
                boolean hasAddButton = NavigationHelper.getBooleanParamValue(mIntentUri,
                        "hasAdd", true);
                uri = NavigationHelper.getContentUri("announcement",
                        ctxType, ctxId, type, id);
                uri = NavigationHelper.addParam(uri, "hasAdd",
                        String.valueOf(hasAddButton));
            }
        return uri;
    } // end of getDataUri

    @Override
    public void onUserActionComplete(UserActionEnum userAction, Bundle extras) {
        if (userAction
                == AnnouncementsModel.ModelUserActionEnum.RELOAD) {
            // Other completed actions need no view update here.
            reload();
        }
    } // end of onUserActionComplete

    @Override
    public void displayErrorMessage(QueryEnum queryEnum) {
    } // end of displayErrorMessage


} // end of class
