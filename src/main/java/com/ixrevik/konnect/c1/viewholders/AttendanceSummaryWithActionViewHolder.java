/*
 * Renders an attendance summary row with a date, present and absent counts, and a button whose
 * label can be replaced for each item. The constructor makes both the button and the whole item
 * view call this holder's onClick, and createViewHolder registers the caller's item listener right
 * after building the holder. onBind fills the texts from the schema and tags the root with that
 * schema.
 */
package com.ixrevik.konnect.c1.viewholders;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.framework.OnItemClickListener;

public class AttendanceSummaryWithActionViewHolder extends ViewHolderBase implements View.OnClickListener, IViewHolder {

    public static final int ViewType = 1051;

    public View mRoot;

    public TextView mDateTextView,  mPresentCountTextView, mAbsentCountTextView;
    public Button mTakeAttendanceButton;


    public AttendanceSummaryWithActionViewHolder(Context context, View view) {
        super(context, view);
        this.mContext = context;
        mRoot = view;

        mDateTextView = itemView.findViewById(R.id.dateTextView);
        mPresentCountTextView = itemView.findViewById(R.id.presentCountTextView);
        mAbsentCountTextView = itemView.findViewById(R.id.absentCountTextView);
        mTakeAttendanceButton = itemView.findViewById(R.id.takeAttendanceButton);

        // The action button and the row share one click handler, so a tap on either goes through
        // this holder's onClick.
        mTakeAttendanceButton.setOnClickListener(this);
        itemView.setOnClickListener(this);

    }

    public static AttendanceSummaryWithActionViewHolder createViewHolder(Context context, ViewGroup parent, OnItemClickListener listener)
    {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.attendance_summary_with_action_view_holder, parent, false);

        AttendanceSummaryWithActionViewHolder viewholder = new AttendanceSummaryWithActionViewHolder(context, view);
        viewholder.setOnItemClickListener(listener);

        return viewholder;
    }

    @Override
    public void onBind(Context context, int position, Object data) {

        HolderSchema content = (HolderSchema) data;

        mDateTextView.setText(content.dateString);
        // The counts are held as Strings, so setText shows them as text; an int here would be read
        // as a string resource id.
        mAbsentCountTextView.setText(content.totalAbsentCount);
        mPresentCountTextView.setText(content.totalPresentCount);

        // With a null actionTitle the button keeps its current text, which is the layout's default
        // or the label from an earlier bind of this recycled holder.
        if(content.actionTitle != null)
        {
            mTakeAttendanceButton.setText(content.actionTitle);
        }

        setOnItemClickListener(mItemClickListener);


        // Tagging the root with the schema ties the shown row to its data.
        mViewRoot.setTag(content);



    }

    public static class HolderSchema extends ViewHolderBaseSchema
    {
        /**
         * All four values are display strings that are already formatted; onBind does no
         * formatting of its own.
         */
        public String dateString, totalPresentCount, totalAbsentCount, actionTitle;

        public HolderSchema()
        {
            super();
        }

    }
}
