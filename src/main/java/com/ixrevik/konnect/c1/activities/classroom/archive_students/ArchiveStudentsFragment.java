/*
 * Shows a context's archived students as a single-column list and turns row actions into unarchive
 * requests or profile navigation. setIntentUri stores the context and profile ids from the launch
 * URI, and getDataUri later builds the query URI from them. displayData takes the loaded model,
 * replaces the adapter and routes row actions through onContentMenuItemSelected. A REMOVE action
 * is sent to every registered listener as UNARCHIVE_STUDENTS, and onUserActionComplete later drops
 * the unarchived row and shows a toast.
 */
package com.ixrevik.konnect.c1.activities.classroom.archive_students;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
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
import com.ixrevik.konnect.c1.util.LogUtils;
import com.ixrevik.konnect.c1.util.NavigationHelper;
import com.ixrevik.konnect.c1.viewholders.ClassStudentArchiveListItemViewHolder;
import com.ixrevik.konnect.c1.viewholders.ViewHolderBase;
import com.ixrevik.konnect.c1.viewholders.ViewHolderBaseSchema;

public class ArchiveStudentsFragment extends FragmentBase<ArchiveStudentsModel> implements View.OnClickListener {

    private static final String TAG =
            LogUtils.makeLogTag(ArchiveStudentsFragment.class);

    private String mCtxId;
    private String mCtxType;
    private String mProfileId;
    private String mProfileType;
    private boolean mIsCurrentUserAdmin = false;

    /**
     * List showing the archived students.
     */
    private RecyclerView mSelectedListView;

    /**
     * Grid layout manager that renders the views in a staggered grid.
     */
    private StaggeredGridLayoutManager mStaggeredLayoutManager;

    /**
     * Reference to the holder of the last acted-on list item.
     */
    ClassStudentArchiveListItemViewHolder.HolderSchema mActiveMenuHolderData;
    /**
     * Reference to the student backing the last acted-on list item.
     */
    KidProfileResponse mActiveMenuConnectionData;
    private MixedListAdapter mSelectedAdapter;
    MixedDataListSchema mExistingConnectionList;


    @Override
    public Context getContext() {
        return getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.archive_students_fragment, container, false);

        mSelectedListView = (RecyclerView) view.findViewById(R.id.selected_list);
        // A span count of one with vertical orientation renders the staggered grid as a plain
        // single column.
        mStaggeredLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        mSelectedListView.setLayoutManager(mStaggeredLayoutManager);

        return view;
    }


    @Override
    public void onClick(View view){
        view.getId();
    }


    @Override
    public void onResume() {
        super.onResume();
        manageAppBarAndFragmentOverlap(R.id.main_content);
    }

    @Override
    public void addListener(final UpdatableView.UserActionListener listener) {
        // Every listener added here receives the unarchive requests sent by
        // fireOnConnectionStateChangeEvent.
        mListeners.add(listener);
    }

    @Override
    public Uri getDataUri(QueryEnum query) {
        // Any query other than CONNECTION_OWNER_ID gets Uri.EMPTY. The connection URI combines the
        // four ids set by setIntentUri with the "students_archive" segment, so setIntentUri has to
        // run first or the ids are still null.
        Uri uri = Uri.EMPTY;
        if (query == ArchiveStudentsModel.ModelQueryEnum.CONNECTION_OWNER_ID) {
            uri = NavigationHelper.getConnectionUri(mCtxType, mCtxId, mProfileType, mProfileId,
                    "students_archive");
        }
        return uri;
    }

    @Override
    public void setIntentUri(Uri intentUri) {
        mIntentUri = intentUri;
        // A null URI is stored as given and leaves the four ids unchanged.
        if (intentUri != null) {
            mCtxId = NavigationHelper.getCtxId(intentUri);
            mCtxType = NavigationHelper.getCtxType(intentUri);
            mProfileId = NavigationHelper.getId(intentUri);
            mProfileType = NavigationHelper.getType(intentUri);
        }
    }

    @Override
    public void displayData(ArchiveStudentsModel data, QueryEnum query) {
        mIsCurrentUserAdmin = data.isCurrentUserAdmin();

        if (query == ArchiveStudentsModel.ModelQueryEnum.CONNECTION_OWNER_ID) {
            // Each load builds a new adapter instead of updating the old one. Passing false to
            // swapAdapter keeps the existing views rather than recycling them all.
            mExistingConnectionList = data.getData();
            mSelectedAdapter = new MixedListAdapter(getContext(),
                    mExistingConnectionList);
            mSelectedListView.swapAdapter(mSelectedAdapter, false);
            // The listener is attached to the new adapter. Only rows whose schema type equals the
            // archive list item's simple name reach onContentMenuItemSelected, so any other row
            // type is ignored.
            mSelectedAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(View v, int position, Object dataVH,
                                        ViewHolderBase.UserActions action) {
                    if(((ViewHolderBaseSchema) dataVH).type.equals(ClassStudentArchiveListItemViewHolder.class.getSimpleName())) {
                        onContentMenuItemSelected(action, dataVH);
                    }
                }
            });

        }
    }

    @Override
    public void displayErrorMessage(QueryEnum query) {

    }

    @Override
    public void onUserActionComplete(final UserActionEnum action, final Bundle results) {
        String msg;
        // Reads the model's completion bundle keys isSuccess, name and studentId. Every failure,
        // and a success for any action other than UNARCHIVE_STUDENTS, shows "Operation failed".
        // For a successful unarchive of a student whose name is N, the toast reads "N unarchived".
        // The row whose holder id equals studentId is also removed, and if no row matches, the
        // list stays as it is.
        if (results.getBoolean("isSuccess")) {
            String name = results.getString("name");
             if (action == ArchiveStudentsModel.ModelUserActionEnum.UNARCHIVE_STUDENTS) {
                msg = name + " unarchived";
                // Removes the row of the student that this result is for.
                ViewHolderBaseSchema row = mSelectedAdapter.getItemValueWithHolderId(results.getString("studentId"));
                if (row != null) {
                    mSelectedAdapter.removed(row);
                }
             } else {
                msg = "Operation failed";
             }
        } else {
        msg = "Operation failed";
        }
        if (msg != null) {
            Toast.makeText(getActivity(), msg,
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * data must be a ClassStudentArchiveListItemViewHolder.HolderSchema whose backingData is a
     * KidProfileResponse, or the casts throw ClassCastException. Both last-acted-on fields are set
     * for every action before the switch. REMOVE asks for an unarchive, CLICK opens the student's
     * dashboard, and the method returns true in every case.
     */
    public boolean onContentMenuItemSelected(ViewHolderBase.UserActions action, Object data) {
        boolean toReturn = true;
        mActiveMenuHolderData = (ClassStudentArchiveListItemViewHolder.HolderSchema) data;
        mActiveMenuConnectionData = (KidProfileResponse) mActiveMenuHolderData.backingData;
        switch (action) {
            case REMOVE:
                onRemoveMember(mActiveMenuConnectionData);
                break;
            case CLICK:
                onViewProfile(mActiveMenuConnectionData);
                break;
            default:
                break;
        }
        return toReturn;

    }


    private void fireOnConnectionStateChangeEvent(final ArchiveStudentsModel.ModelUserActionEnum action,
                                                  final KidProfileResponse connection) {
        // Nothing is sent once the fragment is no longer attached to its activity.
        if (!isAdded()) {
            return;
        }
        final Bundle data = new Bundle();
        // Listeners get the page's profile type and id next to the student object. The student's
        // id comes back later in the model's completion bundle.
        data.putString("profileType", mProfileType);
        data.putString("profileId", mProfileId);
        for (final UpdatableView.UserActionListener listener : mListeners) {
            listener.onUserAction(action, connection, data);
        }
    }

    /**
     * Opens the dashboard of the given student.
     */
    public void onViewProfile(KidProfileResponse existingConnectionData) {
        // Builds the target from the student's entityType and objectId, while the row's clickUri
        // in the model uses the context ids and entityId.
        Uri profileUri = NavigationHelper.getDashboardUri(
                existingConnectionData.entityType, existingConnectionData.objectId);
        NavigationHelper.navigateToUri(getContext(), profileUri);
    }

    public void onRemoveMember(KidProfileResponse existingConnectionData) {
        // The remove action on an archived row only fires UNARCHIVE_STUDENTS; the model decides
        // what happens next.
        fireOnConnectionStateChangeEvent(ArchiveStudentsModel.ModelUserActionEnum.UNARCHIVE_STUDENTS, existingConnectionData);
    }

}
