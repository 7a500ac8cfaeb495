/*
 * Shows the students of a class or school as a one-column list, lets the user open a student's
 * dashboard or remove a student, and exports a report over a chosen date range. setIntentUri must
 * run before getDataUri, because it fills the context and profile fields that the data URI is
 * built from. When the model delivers the CONNECTION_OWNER_ID query, displayData installs a fresh
 * adapter and sends clicks on student rows to onContentMenuItemSelected. That method either
 * navigates or hands REMOVE_STUDENTS to the registered listeners. Removal and export results come
 * back through onUserActionComplete, which shows a toast, drops the removed row and re-enables the
 * export button.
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

/**
 * Edit Relationship List Fragment
 */
public class EditSchoolStudentsFragment extends FragmentBase<EditSchoolStudentsModel>
        implements View.OnClickListener {

    private static final String TAG = LogUtils.makeLogTag(EditSchoolStudentsFragment.class);
    /**
     * Copied from the model on each displayData call; nothing else in this class reads it.
     */
    private boolean mIsCurrentUserAdmin = false;
    private RecyclerView mSelectedListView;
    private MixedListAdapter mSelectedAdapter;
    /**
     * The list the model built; it is replaced each time the owner query is delivered.
     */
    MixedDataListSchema mExistingConnectionList;


    /**
     * The row last acted on, as its student data and its holder schema; both are set by
     * onContentMenuItemSelected before it dispatches the action.
     */
    KidProfileResponse mActiveMenuConnectionData;
    ClassStudentEditListItemViewHolder.HolderSchema mActiveMenuHolderData;

    /********Override Fragment Lifecycle methods */
    private StaggeredGridLayoutManager mStaggeredLayoutManager;
    /**
     * Context and profile values parsed from the intent URI in setIntentUri; they stay null until
     * a non-null URI arrives, and both getDataUri and the remove bundle read them.
     */
    private String mCtxId;
    private String mCtxType;

    /**
     * Returns the host activity, so it is null while the fragment is detached.
     */
    @Override
    public Context getContext() {
        return getActivity();
    }

    private String mProfileId;
    private String mProfileType;

    /**
     * No adapter is set here; displayData supplies one once the model has data, so the list is
     * empty until then.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.edit_students_fragment, container, false);

        mSelectedListView = (RecyclerView) rootView.findViewById(R.id.selected_list);
        mStaggeredLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        mSelectedListView.setLayoutManager(mStaggeredLayoutManager);
        return rootView;
    }

    @Override
    public void onClick(View v) {

        // No view id is handled, so clicks routed here have no effect.
        switch (v.getId()) {
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, not only on first creation.
        manageAppBarAndFragmentOverlap(R.id.main_content);
    }

    /******** End Overrides  */


    /********* Model interactions *************/

    @Override
    public void addListener(UpdatableView.UserActionListener listener)
    {
        // The remove path loops over this list directly, so a listener must be added before a row
        // can be removed.
        mListeners.add(listener);
    }

    /**
     * Only the CONNECTION_OWNER_ID query is handled. Each delivery builds a new adapter, and
     * swapAdapter with false lets the RecyclerView reuse the item views it already has.
     */
    @Override
    public void displayData(EditSchoolStudentsModel model, QueryEnum queryId)
    {
        mIsCurrentUserAdmin = model.isCurrentUserAdmin();
        if(queryId == EditSchoolStudentsModel.ModelQueryEnum.CONNECTION_OWNER_ID) {
            mExistingConnectionList = model.getData();

            mSelectedAdapter = new MixedListAdapter(getContext(), mExistingConnectionList);
            mSelectedListView.swapAdapter(mSelectedAdapter, false);

            mSelectedAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(View itemView, int position, Object listItem, ViewHolderBase.UserActions action) {
                    
                    // Only rows whose schema type equals the student holder's simple name are
                    // passed on, so rows of any other type do nothing when clicked.
                    ViewHolderBaseSchema data = (ViewHolderBaseSchema) listItem;

                    if (data.type.equals(ClassStudentEditListItemViewHolder.class.getSimpleName()))
                    {
                        onContentMenuItemSelected(action, listItem);
                    }
                    
                }
            });

        }

    }

    /**
     * Query errors are not shown to the user.
     */
    @Override
    public void displayErrorMessage(QueryEnum queryId)
    {

    }

    private MenuItem mExportButtonView;

    @Override
    public void onTopRightMenuItemClicked(MenuItem item) {

        // Kept so that export can disable the item and enable it again later; only export_menu
        // starts anything.
        mExportButtonView = item;

        if(item.getItemId() == R.id.export_menu ) {
            onExportMenuPressed();
            return;
        }

    }

    /**
     * The export is sent only when the dialog completes with a start and end value; closing it any
     * other way sends nothing.
     */
    public void onExportMenuPressed() {

        ReportExportConfirmDialog alert = new ReportExportConfirmDialog(getContext());
        alert.setOnCompleteListener(new ReportExportConfirmDialog.OnCompleteInterface() {
            @Override
            public void complete(long start, long end) {
                fireExportReportEvent(start, end);
            }
        });

        alert.show();
    }

    private void fireExportReportEvent(long start, long end)
    {
        // The keys written here are the ones the model's EXPORT_REPORT branch reads, and the data
        // argument is null. The export button stays disabled until onUserActionComplete sees
        // EXPORT_REPORT.
        Bundle bundle = new Bundle();
        bundle.putLong("startDate", start);
        bundle.putLong("endDate", end);

        // Fire event to Controller
        String ctxType = NavigationHelper.getCtxType(mIntentUri);
        String ctxId = NavigationHelper.getCtxId(mIntentUri);

        String type = NavigationHelper.getType(mIntentUri);
        String id = NavigationHelper.getId(mIntentUri);

        // Milliseconds since the epoch as text; the model sends it as timestamp and also builds
        // the export URI from it.
        String requestTime = String.valueOf(System.currentTimeMillis());

        bundle.putString("ctxType", ctxType);
        bundle.putString("ctxId", ctxId);

        bundle.putString("type", type);
        bundle.putString("id", id);

        bundle.putString("type", type);
        bundle.putString("id", id);

        bundle.putString("requestTime", requestTime);

        this.fireUserActionEvent(EditSchoolStudentsModel.ModelUserActionEnum.EXPORT_REPORT, null, bundle);

        // Disable while report is being generated
        disableInteractiveButtons();
    }

    @Override
    public Uri getDataUri(QueryEnum id) {

        // Unknown query ids get Uri.EMPTY. The students URI uses the fields set in setIntentUri.
        Uri retUri = Uri.EMPTY;
        if(id == EditSchoolStudentsModel.ModelQueryEnum.CONNECTION_OWNER_ID) {
            retUri = NavigationHelper.getConnectionUri(mCtxType, mCtxId, mProfileType, mProfileId, "students");
        }

        return retUri;
    }

    @Override
    public void setIntentUri(Uri data)
    {
        mIntentUri = data;

        // A null URI is stored, but the four parsed fields keep their earlier values.
        if(mIntentUri != null)
        {
            mCtxId = NavigationHelper.getCtxId(data);
            mCtxType = NavigationHelper.getCtxType(data);

            mProfileId = NavigationHelper.getId(data);
            mProfileType = NavigationHelper.getType(data);
        }
    }

    public void disableInteractiveButtons() {

        // Only has an effect once the menu has been clicked at least once, because the item is
        // captured there; the progress dialog stays up until enableInteractiveButtons hides it.
        if (mExportButtonView != null) mExportButtonView.setEnabled(false);

        if (mExportButtonView != null) mExportButtonView.setEnabled(false);

        showProgressDialog("Downloading ...");
    }

    public void enableInteractiveButtons() {

        if (mExportButtonView != null) mExportButtonView.setEnabled(true);

        if (mExportButtonView != null) mExportButtonView.setEnabled(true);

        hideProgressDialog();
    }

    @Override
    public void onUserActionComplete(UserActionEnum action, Bundle resultData) {

        // A successful REMOVE_STUDENTS shows "<name> archived" and drops the row whose holder id
        // equals studentId; every other case starts with "Operation failed". For EXPORT_REPORT
        // that text is then replaced by one chosen from exportDone, so an export never shows
        // "Operation failed".
        String msg = null;
        boolean isSuccess = resultData.getBoolean("isSuccess");
        if (isSuccess) {

            String connectionName = resultData.getString("name");

            if (action == EditSchoolStudentsModel.ModelUserActionEnum.REMOVE_STUDENTS) {
                msg = connectionName + " archived";
                // Removes the row of the student that this result is for.
                ViewHolderBaseSchema row = mSelectedAdapter.getItemValueWithHolderId(resultData.getString("studentId"));
                // A null row means no row has that id, so nothing is removed.
                if (row != null) {
                    mSelectedAdapter.removed(row);
                }
            }
            else {
                msg = "Operation failed";
            }
        }
        else {
            msg = "Operation failed";
        }

        if (action == EditSchoolStudentsModel.ModelUserActionEnum.EXPORT_REPORT) {

            // Re-enables the button and hides the progress dialog whatever the outcome.
            enableInteractiveButtons();

            boolean exportSuccess = resultData.getBoolean("exportDone");
            if (exportSuccess) {
                msg = "Download completed";
            }
            else {
                msg = "Download Failed";
            }
        }

        if (msg != null) {
            Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Casts the item to the student holder schema and its backing data to KidProfileResponse, so
     * it may only be given student rows. CLICK opens the dashboard, REMOVE asks the model to
     * remove, and any other action only records the active row; it always returns true.
     */
    public boolean onContentMenuItemSelected(ViewHolderBase.UserActions action, Object listItem) {
        mActiveMenuHolderData = (ClassStudentEditListItemViewHolder.HolderSchema) listItem;
        mActiveMenuConnectionData = (KidProfileResponse) mActiveMenuHolderData.backingData;
        switch (action) {
            case CLICK:
                onViewProfile(mActiveMenuConnectionData);
                break;
            case REMOVE:
                onRemoveMember(mActiveMenuConnectionData);
            default:
                break;
        }

        return true;

    }

    private void fireOnConnectionStateChangeEvent(EditSchoolStudentsModel.ModelUserActionEnum userAction, KidProfileResponse data) {

        Bundle bundle = new Bundle();

        // Returns without notifying anyone when the fragment is not attached. Otherwise the model
        // uses profileType to choose between the class path and the school path.
        if(!isAdded()) return;

        bundle.putString("profileType", mProfileType);
        bundle.putString("profileId", mProfileId);

        for (UpdatableView.UserActionListener listener : mListeners)
        {
            listener.onUserAction(userAction, data, bundle);
        }

    }

    public void onViewProfile(KidProfileResponse data) {

        // The dashboard URI is built from the student's entityType and objectId.
        String type = data.entityType;
        String id = data.objectId;

        Uri modelUri = NavigationHelper.getDashboardUri(type, id);

        NavigationHelper.navigateToUri(getContext(), modelUri);

    }

    public void onRemoveMember(KidProfileResponse data) {
        // remove member
        fireOnConnectionStateChangeEvent(EditSchoolStudentsModel.ModelUserActionEnum.REMOVE_STUDENTS, data);

    }


}
