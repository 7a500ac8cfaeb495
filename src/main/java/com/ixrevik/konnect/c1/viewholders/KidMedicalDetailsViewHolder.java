/*
 * Binds a fixed medical-details template: age, blood group, two doctor entries with heading, name,
 * email and phone, and allergies. The constructor looks up the eleven text views once. onBind
 * copies the eleven matching schema strings into them one to one and tags the root view with the
 * schema. getSampleData returns a fully filled example schema.
 */
package com.ixrevik.konnect.c1.viewholders;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.framework.OnItemClickListener;

public class KidMedicalDetailsViewHolder extends ViewHolderBase implements View.OnClickListener, IViewHolder {
    public static final int ViewType = 1023;

    public TextView bloodGroup;
    public TextView kidAge;

    public TextView doctor1;
    public TextView doctorName1;
    public TextView doctorMail1;
    public TextView doctorPhone1;

    public TextView doctor2;
    public TextView doctorName2;
    public TextView doctorMail2;
    public TextView doctorPhone2;

    public TextView allergies;

    public KidMedicalDetailsViewHolder(Context context, View v) {
        super(context, v);

        kidAge = (TextView) itemView.findViewById(R.id.age);
        bloodGroup = (TextView) itemView.findViewById(R.id.blood_group);

        doctor1 = (TextView) itemView.findViewById(R.id.doctor_heading1);
        doctorName1 = (TextView) itemView.findViewById(R.id.doctor_name1);
        doctorMail1 = (TextView) itemView.findViewById(R.id.doctor_email1);
        doctorPhone1 = (TextView) itemView.findViewById(R.id.doctor_phone1);

        doctor2 = (TextView) itemView.findViewById(R.id.doctor_heading2);
        doctorName2 = (TextView) itemView.findViewById(R.id.doctor_name2);
        doctorMail2 = (TextView) itemView.findViewById(R.id.doctor_email2);
        doctorPhone2 = (TextView) itemView.findViewById(R.id.doctor_phone2);

        allergies = (TextView) itemView.findViewById(R.id.allergies_value);
    }

    public static KidMedicalDetailsViewHolder createViewHolder(Context context, ViewGroup parent, OnItemClickListener itemClickListener) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.kid_medical_details_template, parent, false);
        KidMedicalDetailsViewHolder vh = new KidMedicalDetailsViewHolder(context, v);
        vh.setOnItemClickListener(itemClickListener);
        return vh;
    }

    @Override
    public void onBind(Context context, int position, Object object) {
        // A schema of another type throws ClassCastException here.
        final HolderSchema item = (KidMedicalDetailsViewHolder.HolderSchema) object;

        // TextView shows a null string as empty text, so an unset schema field blanks its view
        // rather than keeping a recycled value.
        kidAge.setText(item.kidAge);
        bloodGroup.setText(item.bloodGroup);

        doctor1.setText(item.doctor1);
        doctorName1.setText(item.doctorName1);
        doctorMail1.setText(item.doctorMail1);
        doctorPhone1.setText(item.doctorPhone1);

        doctor2.setText(item.doctor2);
        doctorName2.setText(item.doctorName2);
        doctorMail2.setText(item.doctorMail2);
        doctorPhone2.setText(item.doctorPhone2);

        allergies.setText(item.allergies);

        // Tags the root view with the schema so it can be read back from the view.
        mViewRoot.setTag(item);
    }

    public static class HolderSchema extends ViewHolderBaseSchema {
        public String kidAge;
        public String bloodGroup;

        /**
         * doctor1 and doctor2 hold the heading line shown above each doctor's name, mail and
         * phone.
         */
        public String doctor1;
        public String doctorName1;
        /**
         * The ClickUri fields are carried in the schema, but onBind does not read any of them.
         */
        public String doctorMailClickUri1;
        public String doctorMail1;
        public String doctorPhoneClickUri1;
        public String doctorPhone1;

        public String doctor2;
        public String doctorName2;
        public String doctorMailClickUri2;
        public String doctorMail2;
        public String doctorPhoneClickUri2;
        public String doctorPhone2;

        public String allergies;
    }

    public static ViewHolderBaseSchema getSampleData() {
        HolderSchema schema = new HolderSchema();
        schema.type = KidMedicalDetailsViewHolder.class.getSimpleName();

        // The age is a string, so the leading zero in "07" is shown as written.
        schema.kidAge = "07";
        schema.bloodGroup = "O+";
        schema.doctor1 = "School Doctor";
        schema.doctorName1 = "Dr. D Octor";
        schema.doctorMail1 = "clinic@mail.example";
        schema.doctorPhone1 = "+91-5550102030";

        schema.doctor2 = "Family Doctor";
        schema.doctorName2 = "Dr. Doctor";
        schema.doctorMail2 = "clinic@mail.example";
        schema.doctorPhone2 = "+91-5550102030";

        schema.allergies = "None";

        return schema;
    }
}
