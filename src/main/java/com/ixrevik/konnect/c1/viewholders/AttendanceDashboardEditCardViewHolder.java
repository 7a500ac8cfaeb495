/*
 * Binds an editable attendance summary card showing the date and the present and absent counts.
 * Its attendance button opens AttendanceActivity with the schema's intentUri as the intent data.
 * The holder builds its own ImageLoader, and createViewHolder returns it without attaching an item
 * click listener. The schema itself carries the Context used to start the activity.
 */
package com.ixrevik.konnect.c1.viewholders;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.activities.classroom.attendance.AttendanceActivity;
import com.ixrevik.konnect.c1.framework.OnItemClickListener;
import com.ixrevik.konnect.c1.util.ImageLoader;

public class AttendanceDashboardEditCardViewHolder extends ViewHolderBase
        implements View.OnClickListener, IViewHolder {
    public static final int ViewType = 1031;

    public View mRoot;
    public LinearLayout mTopView;
    public TextView mDateTextView;
    public TextView mPresentCountTextView;
    public TextView mAbsentCountTextView;
    public Button mAttendanceButton;

    public AttendanceDashboardEditCardViewHolder(Context context, View view) {
        super(context, view);
        mContext = context;
        mRoot = view;

        mImageLoader = new ImageLoader(mContext);

        mTopView = (LinearLayout) itemView.findViewById(R.id.top_view);
        mDateTextView = (TextView) itemView.findViewById(R.id.dateTextView);
        mPresentCountTextView = (TextView) itemView.findViewById(R.id.presentCountTextView);
        mAbsentCountTextView = (TextView) itemView.findViewById(R.id.absentCountTextView);
        mAttendanceButton = (Button) itemView.findViewById(R.id.attendanceButton);
    }

    public static AttendanceDashboardEditCardViewHolder createViewHolder(
            Context context,
            ViewGroup parent,
            OnItemClickListener onItemClickListener) {
        View newView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.attendance_dashboard_edit_card_container, parent, false);

        AttendanceDashboardEditCardViewHolder holder = new AttendanceDashboardEditCardViewHolder(context, newView);
        return holder;
    }

    @Override
    public void onBind(Context context, int type, Object holderSchema) {
        final HolderSchema holderData = (HolderSchema) holderSchema;
        mDateTextView.setText(holderData.dateString);
        mAbsentCountTextView.setText(holderData.totalAbsentCount);
        mPresentCountTextView.setText(holderData.totalPresentCount);

        // The button listener is replaced on every bind and captures the current schema. A
        // recycled card therefore opens the activity for the item it now shows.
        mAttendanceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The intent is built with the bind context but started through
                // holderData.context. That field must therefore be set before the button is
                // tapped.
                Intent attendanceIntent =
                        new Intent(context, AttendanceActivity.class);

                attendanceIntent.setData(holderData.intentUri);
                holderData.context.startActivity(attendanceIntent);
            }
        });
    }

    /**
     * intentUri becomes the intent's data. When it is null, the intent carries no data.
     */
    public static class HolderSchema extends ViewHolderBaseSchema {
        public Context context;
        public String dateString;
        public String totalAbsentCount;
        public String totalPresentCount;
        public Uri intentUri;
    }
}
