/*
 * Shows the attendance sheet as a 3-column grid: a full-width summary card first, then one
 * selectable card per student, where selected means present. It builds the URI used to load the
 * data and sets up the adapter when the model delivers a list. On save it turns the adapter's
 * selections into an AttendanceDetails. That object is sent to the registered listeners as a SAVE
 * action, and the outcome comes back through onUserActionComplete. The save menu item and progress
 * bar are toggled around that round trip.
 */
package com.ixrevik.konnect.c1.activities.classroom.attendance;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.framework.FragmentBase;
import com.ixrevik.konnect.c1.framework.MixedDataListSchema;
import com.ixrevik.konnect.c1.framework.MixedListAdapter;
import com.ixrevik.konnect.c1.framework.OnItemClickListener;
import com.ixrevik.konnect.c1.framework.loadermvp.QueryEnum;
import com.ixrevik.konnect.c1.framework.loadermvp.UpdatableView;
import com.ixrevik.konnect.c1.framework.loadermvp.UserActionEnum;
import com.ixrevik.konnect.c1.schemas.response.Kid.KidProfileResponse;
import com.ixrevik.konnect.c1.schemas.response.Student.AttendanceDetails;
import com.ixrevik.konnect.c1.schemas.response.Student.StudentAttendanceMeta;
import com.ixrevik.konnect.c1.util.LogUtils;
import com.ixrevik.konnect.c1.util.NavigationHelper;
import com.ixrevik.konnect.c1.util.Utils;
import com.ixrevik.konnect.c1.viewholders.AttendanceDashboardCardViewHolder;
import com.ixrevik.konnect.c1.viewholders.AttendanceSelectionCardViewHolder;
import com.ixrevik.konnect.c1.viewholders.ViewHolderBase;
import com.ixrevik.konnect.c1.viewholders.ViewHolderBaseSchema;
import com.parse.ParseUser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AttendanceFragment extends FragmentBase<AttendanceModel> {
    private static final String TAG = LogUtils.makeLogTag(AttendanceFragment.class);

    private Uri mIntentUri;
    private String dateStr;
    private TextView dateTextView;
    private String mAttendanceId = null;

    private MixedListAdapter mAdapter;

    private RecyclerView mRecyclerView;
    private GridLayoutManager mListLayoutManager;
    private AttendanceDashboardCardViewHolder.HolderSchema mAttendanceSummary;

    @Override
    public Context getContext() {
        return (Context) getActivity();
    }

    private MenuItem mSaveMenuItem;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.school_class_attendance_frag, container,
                false);

        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.class_attendance_list);
        dateTextView = (TextView) rootView.findViewById(R.id.dateTextView);
        // Three spans per row; the span lookup set in displayData widens the summary card to all
        // three.
        mListLayoutManager = new GridLayoutManager(getContext(), 3, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(mListLayoutManager);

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
    public void displayErrorMessage(QueryEnum loaderId) {

    }

    @Override
    public void displayData(AttendanceModel dataModel, QueryEnum loaderId) {

        // A new adapter is built on every delivery, so earlier selections are replaced by the
        // isSelected flags of the fresh data.
        MixedDataListSchema data = dataModel.getData();

        mAdapter = new MixedListAdapter(getContext(), data);

        mAdapter.enableSelection(true);
        mRecyclerView.swapAdapter(mAdapter, false);

        // The first entry is the attendance summary card
        if (data.dataList.size() > 0) {
            mAttendanceSummary = (AttendanceDashboardCardViewHolder.HolderSchema) data.dataList.get(0);
        }

        mListLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Runs for every position, so each item must be a ViewHolderBaseSchema with a
                // non-null type.
                ViewHolderBaseSchema schema = (ViewHolderBaseSchema) (mAdapter.getItemDataAtPos(position));

                if (schema.type.equals(AttendanceDashboardCardViewHolder.class.getSimpleName())) {
                    return 3;
                } else
                    return 1;
            }

        });


        mAdapter.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(View v, int position, Object data, ViewHolderBase.UserActions action) {

                ViewHolderBaseSchema schema = (ViewHolderBaseSchema) data;
                if (!schema.type.equals(AttendanceSelectionCardViewHolder.class.getSimpleName()))
                    return;

                AttendanceSelectionCardViewHolder.HolderSchema cSchema = (AttendanceSelectionCardViewHolder.HolderSchema)
                        schema;

                // The item count minus one excludes the summary card; with 31 items and 25
                // selected this gives 30 students, 25 present and 5 absent.
                int totCnt = mAdapter.getItemCount() - 1;
                int presCnt = mAdapter.getSelectedItemCount();
                int absnCnt = totCnt - presCnt;

                mAttendanceSummary.totalPresentCount = String.valueOf(presCnt);
                mAttendanceSummary.totalAbsentCount = String.valueOf(absnCnt);
                // The summary card's counts are rewritten as strings on every student click, and
                // changed() asks the adapter to redraw that card.
                mAdapter.changed(mAttendanceSummary);

                // The toast depends on the isPresent flag set when the list was built; this
                // listener does not change that flag.
                if (cSchema.isPresent) {
                    String kidName = cSchema.title;
                    String msg = kidName + " is marked absent.";
                    Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
                }
            }
        });


    }

    @Override
    public Uri getDataUri(QueryEnum loaderId) {

        Uri sourceUri = Uri.EMPTY;

        String entityTypePath = NavigationHelper.getCtxType(mIntentUri);
        String entityIdPath = NavigationHelper.getCtxId(mIntentUri);

        String pEntityTypePath = NavigationHelper.getType(mIntentUri);
        String pEntityIdPath = NavigationHelper.getId(mIntentUri);

        // LOAD_NEW asks for the "students" of the entity named in the intent URI, within its
        // context entity; LOAD reuses the intent URI itself. Any other loader id yields Uri.EMPTY.
        if (loaderId == AttendanceModel.ModelQueryEnum.LOAD_NEW) {
            String parType = "students";

            sourceUri = NavigationHelper.getProfileUri(entityTypePath, entityIdPath,
                    pEntityTypePath, pEntityIdPath, parType);

        } else if (loaderId == AttendanceModel.ModelQueryEnum.LOAD) {
            sourceUri = getIntentUri();
        }


        return sourceUri;
    }


    /**
     * Builds the sheet's date from the first three custom path segments of the URI as year, month
     * and day; the model calls it too, to date the summary card.
     */
    public static Date getDateFromIntentUri(Uri intentUri) {


        String attendanceYear = NavigationHelper.getCustomPath1(intentUri);
        String attendanceMonth = NavigationHelper.getCustomPath2(intentUri);
        String attendanceDay = NavigationHelper.getCustomPath3(intentUri);

        int day = -1;

        // The day segment may be missing, empty or the literal "null"; in those cases day stays -1
        // and is still passed on, while year and month must parse or parseInt throws.
        if (attendanceDay != null && !attendanceDay.isEmpty() && !"null".equals(attendanceDay)) {

            day = Integer.parseInt(attendanceDay);
        }

        int year = Integer.parseInt(attendanceYear);
        int month = Integer.parseInt(attendanceMonth);

        // The deprecated Date constructor counts years from 1900, so 2015 becomes 115, and it
        // normalises out-of-range fields instead of rejecting them.
        Date currentDate = new Date(year - 1900, month, day);

        return currentDate;

    }

    @Override
    public void setIntentUri(Uri intentUri) {
        // dateTextView is created in onCreateView, so this must run after the fragment's view
        // exists.
        super.setIntentUri(intentUri);

        mIntentUri = intentUri;
        Date currentDate = getDateFromIntentUri(mIntentUri);
        SimpleDateFormat format = new SimpleDateFormat("E, MMMM d, y");
        dateStr = format.format(currentDate);

        dateTextView.setText(dateStr);
        mAttendanceId = NavigationHelper.getParamValue(mIntentUri, "attendanceId");

    }

    @Override
    public void onUserActionComplete(UserActionEnum userActionEnum, Bundle result) {

        // Only save results are handled; other actions, empty results and results that arrive
        // after the user has left the screen are ignored.
        if (userActionEnum != AttendanceModel.ModelUserActionEnum.SAVE || result == null || getActivity() == null) {
            return;
        }

        // These keys match those that AttendanceModel.fireOnAttendanceComplete puts into the
        // bundle.
        boolean isSuccess = result.getBoolean("isSuccess");
        String statusCode = result.getString("statusCode");
        String statusMsg = result.getString("statusMsg");

        Toast.makeText(getActivity(), statusMsg, Toast.LENGTH_LONG).show();

        if (isSuccess) {
            // After a successful save the list is disabled and the save item stays disabled; after
            // a failure the item is enabled again so the user can retry.
            mAdapter.disableList();
        } else
            enableSaveButton();

        if (mProgresssBar != null) {
            mProgresssBar.setVisibility(View.GONE);
            getActivity().setProgressBarIndeterminateVisibility(false);
        }

    }


    public void disableSaveButton() {
        // mSaveMenuItem is assigned in onSaveMenuButtonPressed before this runs; it is null until
        // the save item has been pressed once.
        mSaveMenuItem.setEnabled(false);
        showProgressBar();
    }

    public void enableSaveButton() {
        mSaveMenuItem.setEnabled(true);

        hideProgressBar();
    }



    /**
     * Sends the SAVE action with the prepared data to every listener added through addListener;
     * AttendanceModel handles SAVE in requestModelUpdate. Nothing is sent if the fragment is
     * detached.
     */
    private void fireOnConnectionStateChangeEvent(Object data, Bundle result) {

        if (!isAdded()) {
            return;
        }

        AttendanceModel.ModelUserActionEnum userActionEnum = AttendanceModel.ModelUserActionEnum.SAVE;

        for (UpdatableView.UserActionListener listener : mListeners) {
            listener.onUserAction(userActionEnum, data, result);
        }
    }

    /**
     * Builds the payload to save: one StudentAttendanceMeta per student card, marked present when
     * the card's adapter position is among the selected items. The teacher id comes from the
     * logged-in Parse user, and class, school and date come from the intent URI.
     */
    public AttendanceDetails prepareGetPostData() {

        AttendanceDetails attendanceDetails = new AttendanceDetails();

        attendanceDetails.attendanceId = mAttendanceId;
        attendanceDetails.teacherId = ParseUser.getCurrentUser().getObjectId();

        attendanceDetails.classId = NavigationHelper.getId(getIntentUri());
        attendanceDetails.schoolId = NavigationHelper.getCtxId(getIntentUri());
        attendanceDetails.date = getDateFromIntentUri(getIntentUri());

        attendanceDetails.studentAttendanceMetaList = new ArrayList<StudentAttendanceMeta>();

        List<Integer> items = mAdapter.getSelectedItems();

        // Positions are walked from 0, including the summary card, which is skipped by the type
        // check, so positions line up with getSelectedItems.
        for (int pos = 0; pos < mAdapter.getItemCount(); pos++) {

            Boolean isPresent = false;

            StudentAttendanceMeta attendanceMeta = new StudentAttendanceMeta();

            Object obj = mAdapter.getItemDataAtPos(pos);
            ViewHolderBaseSchema sch = (ViewHolderBaseSchema) obj;

            if (!sch.type.equals(AttendanceSelectionCardViewHolder.class.getSimpleName()))
                continue;

            AttendanceSelectionCardViewHolder.HolderSchema schema = (AttendanceSelectionCardViewHolder.HolderSchema) sch;

            KidProfileResponse kidProfileResponse = null;
            StudentAttendanceMeta metaData = null;

            // New attendance is backed by kid profiles, an existing one by its stored entries
            if (mAttendanceId == null || mAttendanceId.isEmpty()) {

                kidProfileResponse = (KidProfileResponse) schema.backingData;

                attendanceMeta.entityId = kidProfileResponse.objectId;
                attendanceMeta.name = kidProfileResponse.entityName;
                attendanceMeta.imageUri = Utils.getEntityIcon(kidProfileResponse.entityType, kidProfileResponse
                        .smallImageUri);

            } else {

                metaData = (StudentAttendanceMeta) schema.backingData;

                attendanceMeta.entityId = metaData.entityId;
                attendanceMeta.name = metaData.name;
                attendanceMeta.imageUri = metaData.imageUri;
            }

            // With selected positions [1, 3], the students at positions 1 and 3 are present and
            // every other student card is absent.
            if (items.indexOf(pos) != -1) {
                isPresent = true;
            }

            attendanceMeta.isPresent = isPresent;

            attendanceDetails.studentAttendanceMetaList.add(attendanceMeta);

        }

        return attendanceDetails;
    }

    public void onSaveMenuButtonPressed(MenuItem item) {

        // The item is stored before the adapter check so the enable and disable calls have it
        // later; with no data loaded yet the press does nothing else.
        mSaveMenuItem = item;

        if (mAdapter == null)
            return;


        String msg = "Saving...";
        Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();

        disableSaveButton();
        fireOnConnectionStateChangeEvent(prepareGetPostData(), null);
    }

}
