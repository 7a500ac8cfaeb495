/*
 * Shows a child's contact card with up to two parent or guardian entries and a home address,
 * filling views looked up from the inflated layout with values from a HolderSchema.
 * createViewHolder inflates the template, builds the holder and attaches the click listener.
 * onBind then casts the bound object to HolderSchema and copies its strings into the text views. A
 * parent block is collapsed when that parent's name is null, and a null address shows "NA".
 * getSampleData builds a filled schema whose type is the class's simple name.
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

public class KidPersonalDetailsViewHolder extends ViewHolderBase
        implements View.OnClickListener, IViewHolder {

    /**
     * Row type id for this holder; each holder in this package has its own number, and this one is
     * 1022.
     */
    public static final int ViewType = 1022;

    // display view elements.
    public TextView parentRelation1 ,parentName1 , parentPhone1 , parentMail1;
    public TextView parentRelation2 ,parentName2 ,parentPhone2,parentMail2;
    public TextView address;
    public RelativeLayout parentContactLayout1 , parentContactLayout2;

    public KidPersonalDetailsViewHolder(Context context, View view) {
        super(context, view);

        // Views are looked up once here so that onBind only has to set text; the ids come from
        // kid_personal_details_template, the layout that createViewHolder inflates.
        parentRelation1 = (TextView)itemView.findViewById(R.id.parent_heading1);
        parentName1 = (TextView)itemView.findViewById(R.id.parent_name1);
        parentMail1 = (TextView)itemView.findViewById(R.id.parent_email1);
        parentPhone1 = (TextView)itemView.findViewById(R.id.parent_phone1);

        parentRelation2 = (TextView)itemView.findViewById(R.id.parent_heading2);
        parentName2 = (TextView)itemView.findViewById(R.id.parent_name2);
        parentMail2 = (TextView)itemView.findViewById(R.id.parent_email2);
        parentPhone2 = (TextView)itemView.findViewById(R.id.parent_phone2);

        address = (TextView)itemView.findViewById(R.id.address_value);

        parentContactLayout1 = (RelativeLayout)itemView.findViewById(R.id.parent_contact1);
        parentContactLayout2 = (RelativeLayout)itemView.findViewById(R.id.parent_contact2);


    }

    public static KidPersonalDetailsViewHolder createViewHolder(Context context, ViewGroup parent,
                                                                OnItemClickListener listener) {
        // Passing the parent with attachToRoot false gives the row the parent's layout params
        // without adding it to the parent, so the list can attach it itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.kid_personal_details_template, parent, false);
        KidPersonalDetailsViewHolder holder = new KidPersonalDetailsViewHolder(context, view);
        holder.setOnItemClickListener(listener);
        return holder;
    }

    @Override
    public void onBind(Context context, int position, Object object) {

        // The cast expects the schema built for this class, for example by getSampleData; any
        // other object type throws ClassCastException.
        HolderSchema itemData = (HolderSchema) object;

        // set Parent1 details
        if(itemData.parentName1!=null) {
            parentRelation1.setText(itemData.parentRelation1);
            parentName1.setText(itemData.parentName1);
            parentMail1.setText(itemData.parentMail1);
            parentPhone1.setText(itemData.parentPhone1);
        }
        else
        {
            // GONE removes the whole first contact block from the layout instead of leaving blank
            // space where it was.
            parentContactLayout1.setVisibility(View.GONE);
        }

        // set Parent2 details.
        if(itemData.parentName2!=null) {
            parentRelation2.setText(itemData.parentRelation2);
            parentName2.setText(itemData.parentName2);
            parentMail2.setText(itemData.parentMail2);
            parentPhone2.setText(itemData.parentPhone2);
        }
        else
        {
            parentContactLayout2.setVisibility(View.GONE);
        }

        // set address.
        if(itemData.address!=null) {
            address.setText(itemData.address);
        }
        else
        {
            // A null address shows the literal "NA" rather than an empty field.
            address.setText("NA");
        }

        // Keeps the bound schema reachable from the row's root view.
        mViewRoot.setTag(itemData);

    }

    public static class HolderSchema extends ViewHolderBaseSchema {
        public String parentRelation1 ;
        /**
         * The click URI fields travel with the schema, but onBind does not read them.
         */
        public String parentName1, parentMail1 , parentMailClickUri1, parentPhone1 , parentPhoneClickUri1;
        public String parentRelation2 ;
        public String parentName2 ;
        public String parentMail2 , parentMailClickUri2 , parentPhone2 ,parentPhoneClickUri2;
        public String address;

    }

    public static ViewHolderBaseSchema getSampleData() {
        HolderSchema holder = new HolderSchema();

        // type holds the class's simple name, here "KidPersonalDetailsViewHolder", the same form
        // the other sample factories in this package use.
        holder.type = KidPersonalDetailsViewHolder.class.getSimpleName();

        // parent1 details
        holder.parentRelation1 = "Father";
        holder.parentName1 = "Mr. Ravi M";
        holder.parentMail1 = "ravim@school.example";
        holder.parentPhone1 = "+91-0000000000";

        // parent2 details.
        holder.parentRelation2 = "Uncle";
        holder.parentName2 = "Mr. Anil Rao";
        holder.parentMail2 = "anilr@school.example";
        holder.parentPhone2 = "+91-0000000000";

        holder.address = "Flat #1, Plot #2, Sample Colony, Sample Town - 000000";

        return holder;
    }


}
