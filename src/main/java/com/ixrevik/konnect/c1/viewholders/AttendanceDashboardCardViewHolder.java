/*
 * Binds an attendance summary card for one date. It shows present and absent counts, an optional
 * title row, a three-column grid of absent students, and a take-attendance button that appears
 * only when both counts are "0". onBind converts the schema's StudentAttendanceMeta list into a
 * MixedDataListSchema of square-item schemas through the two private helpers. It then wraps that
 * list in a fresh MixedListAdapter and swaps it into the embedded RecyclerView. Both the button
 * and the whole card send clicks to this holder's onClick.
 */
package com.ixrevik.konnect.c1.viewholders;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.framework.MixedDataListSchema;
import com.ixrevik.konnect.c1.framework.MixedListAdapter;
import com.ixrevik.konnect.c1.framework.OnItemClickListener;
import com.ixrevik.konnect.c1.schemas.response.Student.StudentAttendanceMeta;
import com.ixrevik.konnect.c1.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class AttendanceDashboardCardViewHolder extends ViewHolderBase
        implements View.OnClickListener, IViewHolder {
    public static final int ViewType = 1028;

    public View mRoot;
    public TextView mDateTextView;
    public TextView mPresentCountTextView;
    public TextView mAbsentCountTextView;

    public LinearLayout mAbsentBlockRoot;
    public Button mTakeAttendanceButton;
    public View mTitleRow;

    private RecyclerView mList;
    private MixedListAdapter mListAdapter;

    private StaggeredGridLayoutManager mListLayoutManager;

    public AttendanceDashboardCardViewHolder(Context context, View view) {
        super(context, view);
        mContext = context;
        mRoot = view;

        mTitleRow = itemView.findViewById(R.id.title_row);
        mDateTextView = itemView.findViewById(R.id.dateTextView);
        mPresentCountTextView = itemView.findViewById(R.id.presentCountTextView);
        mAbsentCountTextView = itemView.findViewById(R.id.absentCountTextView);

        mList = (RecyclerView) itemView.findViewById(R.id.edit_list);
        mAbsentBlockRoot = (LinearLayout) itemView.findViewById(R.id.absentee_list);
        mTakeAttendanceButton = (Button) itemView.findViewById(R.id.takeAttendanceButton);

        // Absent students are laid out three per row, scrolling vertically.
        mListLayoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        mList.setLayoutManager(mListLayoutManager);

        mTakeAttendanceButton.setOnClickListener(this);
        itemView.setOnClickListener(this);
    }

    public static AttendanceDashboardCardViewHolder createViewHolder(
            Context context,
            ViewGroup parent,
            OnItemClickListener onItemClickListener) {
        View newView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.attendance_dashboard_card_container, parent, false);

        AttendanceDashboardCardViewHolder holder = new AttendanceDashboardCardViewHolder(context, newView);
        holder.setOnItemClickListener(onItemClickListener);
        return holder;
    }

    @Override
    public void onBind(Context context, int type, Object holderSchema) {
        final HolderSchema holderData = (HolderSchema) holderSchema;

        if (holderData.showTitleRow) {
            mTitleRow.setVisibility(View.VISIBLE);
        }
        else {
            mTitleRow.setVisibility(View.GONE);
        }

        mDateTextView.setText(holderData.dateString);
        // The counts are strings: they go straight into the text views and are compared as strings
        // further down.
        mAbsentCountTextView.setText(holderData.totalAbsentCount);
        mPresentCountTextView.setText(holderData.totalPresentCount);

        // The absent block is shown only when showAbsentStudents is set and the list has at least
        // one entry. Failing either check hides the block, which clears one left over from a
        // recycled card.
        if (holderData.showAbsentStudents) {
            if (holderData.absentStudents != null && holderData.absentStudents.size() > 0) {
                MixedDataListSchema list =
                        getMixedDataFromAbsentStudentList(holderData.absentStudents);

                // A new adapter is created on every bind. swapAdapter with false lets the
                // RecyclerView reuse its current child views for the new adapter instead of
                // removing and recycling them first.
                mListAdapter = new MixedListAdapter(context, list);
                mListAdapter.enableSelection(false);
                mList.swapAdapter(mListAdapter, false);
                mAbsentBlockRoot.setVisibility(View.VISIBLE);
            }
            else {
                mAbsentBlockRoot.setVisibility(View.GONE);
            }
        }
        else {
            mAbsentBlockRoot.setVisibility(View.GONE);
        }

        // This is an exact string comparison: the button shows for "0" and "0" but not for "00" or
        // " 0". Both counts must be non-null here, since equals is called on them.
        if (holderData.totalAbsentCount.equals("0") && holderData.totalPresentCount.equals("0")) {
            mTakeAttendanceButton.setVisibility(View.VISIBLE);
        }
        else {
            mTakeAttendanceButton.setVisibility(View.GONE);
        }

        setOnItemClickListener(mItemClickListener);
        mViewRoot.setTag(holderData);
    }

    /**
     * The wrapper's id, type, title and clickUri are empty strings, and each student becomes one
     * entry, kept in input order.
     */
    private MixedDataListSchema getMixedDataFromAbsentStudentList(List<StudentAttendanceMeta> data) {
        MixedDataListSchema list = new MixedDataListSchema();
        list.id = "";
        list.type = "";
        list.title = "";
        list.clickUri = "";
        list.dataList = new ArrayList<>();

        for (StudentAttendanceMeta studentData: data) {
            ViewHolderBaseSchema holderSchema = getKidHolderSchemaFromStudentData(studentData);
            list.dataList.add(holderSchema);
        }
        return list;
    }

    /**
     * Each student becomes a DefaultSquareItemViewHolder schema, typed by that class's simple
     * name, with the student's name as its title.
     */
    private ViewHolderBaseSchema getKidHolderSchemaFromStudentData(StudentAttendanceMeta data) {
        DefaultSquareItemViewHolder.HolderSchema holderData = new DefaultSquareItemViewHolder.HolderSchema();
        holderData.type = DefaultSquareItemViewHolder.class.getSimpleName();
        holderData.title = data.name;
        String examImageUri = data.imageUri;
        // Only URIs starting with "http" are kept. Null or anything else, such as a relative path,
        // is passed as null to Utils.getEntityIcon together with the "student" kind.
        if (examImageUri == null || !examImageUri.startsWith("http")) {
            examImageUri = null;
        }
        holderData.imageUri = Utils.getEntityIcon("student", examImageUri);
        return holderData;
    }

    /**
     * showAbsentStudents and showTitleRow default to true, so a schema that leaves them unset
     * shows both the title row and any absent students.
     */
    public static class HolderSchema extends ViewHolderBaseSchema {
        public String dateString;
        public boolean showAbsentStudents = true;
        public boolean showTitleRow = true;

        public List<StudentAttendanceMeta> absentStudents;
        public String totalAbsentCount;
        public String totalPresentCount;
    }
}
