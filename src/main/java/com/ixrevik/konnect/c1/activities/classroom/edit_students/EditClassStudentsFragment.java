/*
 * Lists a class's students, lets the user open or remove one, and exports a report for a chosen
 * date range. setIntentUri reads the context and profile type and id from the intent URI, and
 * getDataUri turns them into the connection URI for CONNECTION_OWNER_ID, whose result displayData
 * shows. Row taps go through onContentMenuItemSelected. Removals and exports go out as user-action
 * events and come back through onUserActionComplete, which updates the list or the menu and shows
 * a toast. While an export runs, the export item is disabled and a progress dialog is shown.
 */
package com.ixrevik.konnect.c1.activities.classroom.edit_students;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.framework.FragmentBase;
import com.ixrevik.konnect.c1.framework.MixedDataListSchema;
import com.ixrevik.konnect.c1.framework.MixedListAdapter;
import com.ixrevik.konnect.c1.framework.OnItemClickListener;
import com.ixrevik.konnect.c1.framework.loadermvp.QueryEnum;
import com.ixrevik.konnect.c1.framework.loadermvp.UpdatableView;
import com.ixrevik.konnect.c1.framework.loadermvp.UserActionEnum;
import com.ixrevik.konnect.c1.schemas.response.Kid.KidProfileResponse;
import com.ixrevik.konnect.c1.ui.widget.ReportExportConfirmDialog;
import com.ixrevik.konnect.c1.util.LogUtils;
import com.ixrevik.konnect.c1.util.NavigationHelper;
import com.ixrevik.konnect.c1.viewholders.ClassStudentEditListItemViewHolder;
import com.ixrevik.konnect.c1.viewholders.ViewHolderBase;
import com.ixrevik.konnect.c1.viewholders.ViewHolderBaseSchema;

public class EditClassStudentsFragment extends FragmentBase<EditClassStudentsModel> implements View.OnClickListener{
    private static final String TAG = LogUtils.makeLogTag(EditClassStudentsFragment.class);
    private RecyclerView mSelectedListView;
    private   MixedListAdapter mSelectedAdapter;
    private StaggeredGridLayoutManager mStaggeredLayoutManager;
    /**
     * The row last acted on; it is set by onContentMenuItemSelected together with
     * mActiveMenuConnectionData.
     */
    ClassStudentEditListItemViewHolder.HolderSchema mActiveMenuHolderData;

    private String mCtxType;
    private String mCtxId;
    private String mProfileType;
    private String mProfileId;
    /**
     * Refreshed from the model on every displayData call, whatever the query.
     */
    private boolean mIsCurrentUserAdmin = false;
    MixedDataListSchema mExistingConnectionList;
    /**
     * Stays null until a top-right menu item is clicked; the enable and disable methods then
     * toggle it.
     */
    private MenuItem mExportButtonView;

    public EditClassStudentsFragment() { }

    @Override
    public Context getContext() { return getActivity(); }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.edit_students_fragment, container, false);


        mSelectedListView = (RecyclerView) view.findViewById(R.id.selected_list);
        mStaggeredLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        mSelectedListView.setLayoutManager(mStaggeredLayoutManager);

        return view;
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    @Override
    public void onResume() {
        super.onResume();
        manageAppBarAndFragmentOverlap(R.id.main_content);
    }

    @Override
    public void addListener(UpdatableView.UserActionListener listener) {
        mListeners.add(listener);
    }


    @Override
    public void displayData(EditClassStudentsModel data, QueryEnum queryEnum) {
        // The admin flag is read before the query check, so it updates for every query.
        mIsCurrentUserAdmin = data.isCurrentUserAdmin();
        if (queryEnum == EditClassStudentsModel.ModelQueryEnum.CONNECTION_OWNER_ID) {
            mExistingConnectionList = data.getData();
            mSelectedAdapter = new MixedListAdapter(getContext(), mExistingConnectionList);
            mSelectedListView.swapAdapter(mSelectedAdapter, false);

            mSelectedAdapter.setOnItemClickListener(new OnItemClickListener(){
                @Override
                public void onItemClick(View view, int position, Object data, ViewHolderBase.UserActions actions) {

                    // data is the Delegatable ViewHolderBaseSchema
                    ViewHolderBaseSchema holderSchema = (ViewHolderBaseSchema)data;
                    // Only rows of the ClassStudentEditListItemViewHolder type are handled, and
                    // taps on other rows are ignored. This also keeps the HolderSchema cast in
                    // onContentMenuItemSelected valid.
                    if (holderSchema.type.equals( ClassStudentEditListItemViewHolder.class.getSimpleName() )) {
                        onContentMenuItemSelected(actions, data);
                    }
                }
            });
        }
    }

    @Override
    public void displayErrorMessage(QueryEnum queryEnum) {

    }

    @Override
    public void onTopRightMenuItemClicked(MenuItem item) {
        // The item is stored before its id is checked, so whichever item was clicked last is the
        // one disabled during an export.
        mExportButtonView = item;
        int itemId = item.getItemId();
        if (itemId == R.id.export_menu) {
            onExportMenuPressed();
        }
    }


    public void onExportMenuPressed() {
        // The dialog hands back the chosen start and end dates as longs, and only its complete
        // callback starts the export.
        ReportExportConfirmDialog reportExportConfirmDialog = new ReportExportConfirmDialog(getContext());
        reportExportConfirmDialog.setOnCompleteListener(new ReportExportConfirmDialog.OnCompleteInterface() {
            @Override
            public void complete(long startDate, long endDate ) {
                fireExportReportEvent(startDate, endDate);
            }
        });
        reportExportConfirmDialog.show();

    }

    private void fireExportReportEvent(long start, long end) {
        // The bundle carries the date range, the parent context and the connected entity taken
        // from the intent URI, and the current time in milliseconds as the string "requestTime".
        Bundle params = new Bundle();
        params.putLong("startDate", start);
        params.putLong("endDate", end);

        String parentType = NavigationHelper.getCtxType(mIntentUri);
        String parentId = NavigationHelper.getCtxId(mIntentUri);
        String connectedType = NavigationHelper.getType(mIntentUri);
        String connectedId = NavigationHelper.getId(mIntentUri);
        String requestTime = String.valueOf(System.currentTimeMillis());

        params.putString("ctxType", parentType);
        params.putString("ctxId", parentId);
        params.putString("type", connectedType);
        params.putString("id", connectedId);

        params.putString("type", connectedType);
        params.putString("id", connectedId);
        params.putString("requestTime", requestTime);

        // No connection object is passed; everything travels in params. The buttons are disabled
        // right after firing and come back on when onUserActionComplete gets the EXPORT_REPORT
        // result.
        fireUserActionEvent(EditClassStudentsModel.ModelUserActionEnum.EXPORT_REPORT, null, params);
        disableInteractiveButtons();
    }

    @Override
    public Uri getDataUri(QueryEnum id) {
        Uri retUri = Uri.EMPTY;
        if (id == EditClassStudentsModel.ModelQueryEnum.CONNECTION_OWNER_ID) {
            // If setIntentUri received null, these four fields are still null and are passed as
            // null.
            retUri = NavigationHelper.getConnectionUri(mCtxType, mCtxId, mProfileType, mProfileId, "students");
        }
        return retUri;
    }

    @Override
    public void setIntentUri(Uri uri) {
        mIntentUri = uri;
        // A null URI leaves the earlier context and profile fields unchanged.
        if (mIntentUri != null) {
            mCtxId = NavigationHelper.getCtxId(mIntentUri);
            mCtxType = NavigationHelper.getCtxType(mIntentUri);
            mProfileId = NavigationHelper.getId(mIntentUri);
            mProfileType = NavigationHelper.getType(mIntentUri);
        }
    }

    public void disableInteractiveButtons() {
        if (mExportButtonView != null) { mExportButtonView.setEnabled(false); }
        if (mExportButtonView != null) { mExportButtonView.setEnabled(false); }
        showProgressDialog("Downloading ...");
    }

    public void enableInteractiveButtons() {
        if (mExportButtonView != null) { mExportButtonView.setEnabled(true); }
        if (mExportButtonView != null) { mExportButtonView.setEnabled(true); }
        hideProgressDialog();
    }


    @Override
    public void onUserActionComplete(UserActionEnum userAction, Bundle responseParams) {

        // getBoolean returns false when the key is missing, so a result without "isSuccess" counts
        // as a failure.
        boolean isSuccess = responseParams.getBoolean("isSuccess");
        String nameToDisplay = null;
        // Example: a successful REMOVE_STUDENTS result with name "X" shows "X deleted". A
        // successful result for any other action, or any failed result, shows "Operation failed"
        // unless the export branch below replaces it.
        if (isSuccess) {
            String displayName = responseParams.getString("name");
            if (userAction == EditClassStudentsModel.ModelUserActionEnum.REMOVE_STUDENTS) {
                nameToDisplay = displayName + " deleted";
                // Removes the row of the student that this result is for.
                ViewHolderBaseSchema row = mSelectedAdapter.getItemValueWithHolderId(responseParams.getString("studentId"));
                if (row != null) {
                    mSelectedAdapter.removed(row);
                }
            } else {
                nameToDisplay = "Operation failed";
            }
        } else {
            nameToDisplay = "Operation failed";
        }
        // For exports, the message is set only from the "exportDone" flag and replaces whatever
        // text was chosen above; the buttons are re-enabled whatever the outcome.
        if (userAction == EditClassStudentsModel.ModelUserActionEnum.EXPORT_REPORT) {
            enableInteractiveButtons();
            if (responseParams.getBoolean("exportDone")) {
                nameToDisplay = "Download completed";
            } else {
                nameToDisplay =  "Download Failed";
            }
        }
        if (nameToDisplay != null) {
            Toast.makeText(getActivity(), nameToDisplay, Toast.LENGTH_LONG).show();
        }
    }



    public boolean onContentMenuItemSelected(ViewHolderBase.UserActions action, Object data) {
        // Every call reports the action as consumed, even one that is neither CLICK nor REMOVE.
        boolean isConsumed = true; // default is consumed

        mActiveMenuHolderData = (ClassStudentEditListItemViewHolder.HolderSchema)data;
        // Assumes that the backingData of a student row is a KidProfileResponse.
        mActiveMenuConnectionData = (KidProfileResponse) mActiveMenuHolderData.backingData;

        switch(action) {
            case CLICK:
                onViewProfile(mActiveMenuConnectionData);
                break;
            case REMOVE:
                onRemoveMember(mActiveMenuConnectionData);
                break;
        }
        return isConsumed;
    }

    private void fireOnConnectionStateChangeEvent(EditClassStudentsModel.ModelUserActionEnum event, KidProfileResponse connection) {

        // If the fragment is not attached, no listener gets the event.
        if (!isAdded()) {
            return;
        }
        Bundle bundle = new Bundle();
        // The bundle holds this screen's own profile type and id from the intent URI; the student
        // being acted on travels as the event object.
        bundle.putString("profileType", mProfileType);
        bundle.putString("profileId", mProfileId);
        for (UpdatableView.UserActionListener listener : mListeners) {
            listener.onUserAction(event, connection, bundle);
        }
    }

    KidProfileResponse mActiveMenuConnectionData;
    public void onViewProfile(KidProfileResponse connectionData) {

        // go to dashboard
        Uri dashboardUri = NavigationHelper.getDashboardUri(connectionData.entityType, connectionData.objectId);
        NavigationHelper.navigateToUri(getContext(), dashboardUri);
    }

    public void onRemoveMember(KidProfileResponse connectionData) {

        // Only the event is fired here. The row disappears later, in onUserActionComplete, when a
        // successful REMOVE_STUDENTS result with a matching studentId comes back.
        fireOnConnectionStateChangeEvent(EditClassStudentsModel.ModelUserActionEnum.REMOVE_STUDENTS, connectionData);
    }

}
