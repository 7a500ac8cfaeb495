/*
 * Fills a fixed academic details template from a HolderSchema of plain strings. Admission date,
 * class and activities each show "NA" when null, and the teacher contact block is shown only when
 * a teacher name is present. getSampleData builds a fully filled schema.
 */
package com.ixrevik.konnect.c1.viewholders;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.framework.OnItemClickListener;

public class KidAcademicDetailsViewHolder extends ViewHolderBase implements View.OnClickListener, IViewHolder {

    public static final int ViewType = 1021;

    public static class HolderSchema extends ViewHolderBaseSchema {
        public String admissionDate;
        public String className;
        public String activities;
        public String teacherName;
        public String teacherMail;
        /**
         * Neither URI field is read by onBind; only the plain mail and phone strings are
         * displayed.
         */
        public String teacherMailUri;
        public String teacherPhone;
        public String teacherPhoneUri;
    }

    /**
     * Field initializers run after the super constructor call, so the inherited itemView is
     * already set for these lookups.
     */
    public TextView admissionDate = (TextView) itemView.findViewById(R.id.admission_value);
    public TextView className = (TextView) itemView.findViewById(R.id.class_value);
    public TextView activities = (TextView) itemView.findViewById(R.id.activities_value);
    public TextView teacherName = (TextView) itemView.findViewById(R.id.teacher_name);
    public TextView teacherMail = (TextView) itemView.findViewById(R.id.teacher_email);
    public TextView teacherPhone = (TextView) itemView.findViewById(R.id.teacher_phone);
    /**
     * Hidden when the schema has no teacher name.
     */
    public RelativeLayout teacherContactLayout = (RelativeLayout) itemView.findViewById(R.id.teacher_contact);

    public KidAcademicDetailsViewHolder(Context context, View itemView) {
        super(context, itemView);
    }

    public static KidAcademicDetailsViewHolder createViewHolder(Context context, ViewGroup parent, OnItemClickListener listener) {
        View mView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.kid_academic_details_template, parent, false);
        KidAcademicDetailsViewHolder holder = new KidAcademicDetailsViewHolder(context, mView);
        holder.setOnItemClickListener(listener);
        return holder;
    }

    @Override
    public void onBind(Context context, int position, Object data) {
        HolderSchema holderData = (HolderSchema) data;

        // Only null falls back to "NA"; an empty string is shown as is.
        if (holderData.admissionDate != null) {
            admissionDate.setText(holderData.admissionDate);
        } else {
            admissionDate.setText("NA");
        }

        if (holderData.className != null) {
            className.setText(holderData.className);
        } else {
            className.setText("NA");
        }


        if (holderData.activities != null) {
            activities.setText(holderData.activities);
        } else {
            activities.setText("NA");
        }


        // The teacher name alone decides visibility; mail and phone are set as given, even when
        // null.
        if (holderData.teacherName != null) {
            teacherContactLayout.setVisibility(View.VISIBLE);
            teacherName.setText(holderData.teacherName);
            teacherMail.setText(holderData.teacherMail);
            teacherPhone.setText(holderData.teacherPhone);
        } else {
            teacherContactLayout.setVisibility(View.GONE);
        }

        // Stores the bound data on the root view so other code can read which schema the card
        // shows.
        mViewRoot.setTag(holderData);
    }

    /**
     * Sample schema with every displayed field set; the mail and phone URI fields stay null.
     */
    public static ViewHolderBaseSchema getSampleData() {
        HolderSchema holderData = new HolderSchema();
        holderData.type = KidAcademicDetailsViewHolder.class.getSimpleName();

        holderData.admissionDate = "21/11/2015";
        holderData.className = "Preschool A";
        holderData.activities = "Music, Dance, Swimming";

        holderData.teacherName = "Mr. Alex T";
        holderData.teacherMail = "teacher@school.example";
        holderData.teacherPhone = "+91-5550100199";

        return holderData;
    }
}
