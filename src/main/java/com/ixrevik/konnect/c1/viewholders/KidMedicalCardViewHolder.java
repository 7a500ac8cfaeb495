/*
 * Shows a medical card whose body is a nested vertical list. onBind turns the schema's details
 * into a MixedListAdapter, puts it on the inner RecyclerView and sets the card title. The
 * constructor finds the views and gives the inner list its layout manager once, so later binds
 * only swap adapters. Static and private helpers build schemas, including contact rows and
 * header-value rows with fixed example text, that can go into a details list.
 */
package com.ixrevik.konnect.c1.viewholders;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.framework.MixedDataListSchema;
import com.ixrevik.konnect.c1.framework.MixedListAdapter;
import com.ixrevik.konnect.c1.framework.OnItemClickListener;

public class KidMedicalCardViewHolder extends ViewHolderBase implements View.OnClickListener, IViewHolder {
    public static final int ViewType = 1010;
    private StaggeredGridLayoutManager mStaggeredLayoutManager;
    private RecyclerView mRecyclerView;
    private MixedListAdapter mAdapter;

    public TextView cardTitle;

    public ImageButton settingsButton;

    public ImageView cardImage;

    public KidMedicalCardViewHolder(Context context, View v)
    {
        super(context, v);
        mContext = context;

        cardImage = (ImageView) itemView.findViewById(R.id.card_image);
        cardTitle = (TextView) itemView.findViewById(R.id.card_container_title);
        mRecyclerView = (RecyclerView) itemView.findViewById(R.id.card_container_list);
        // With one span and vertical orientation, the staggered grid lays out as a plain
        // single-column list.
        mStaggeredLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(mStaggeredLayoutManager);

        settingsButton = (ImageButton) itemView.findViewById(R.id.settingsButton);
    }


    public static KidMedicalCardViewHolder createViewHolder(Context context, ViewGroup parent, OnItemClickListener itemClickListener) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.kid_medical_card_container, parent, false);
        KidMedicalCardViewHolder vh = new KidMedicalCardViewHolder(context, v);
        vh.setOnItemClickListener(itemClickListener);

        return vh;
    }

    @Override
    public void onBind(Context context, int position, Object object) {

        final HolderSchema item = (HolderSchema) object;

        // When details is null nothing is updated, so a recycled holder keeps the adapter and
        // title from its previous bind.
        if (item.details != null) {
            // A new adapter is created on every bind instead of updating the old one.
            mAdapter = new MixedListAdapter(mContext, item.details);
            mRecyclerView.setAdapter(mAdapter);
            cardTitle.setText(item.title);
        }

    }

    public static class HolderSchema extends ViewHolderBaseSchema {
        public String onClickUri;
        public String image;
        /**
         * Redeclares title and hides the inherited field: reads through a HolderSchema reference
         * see this field, and reads through a ViewHolderBaseSchema reference see the inherited
         * one.
         */
        public String title;

        public MixedDataListSchema details;
    }

    /**
     * Returns a schema with only the type set, so its details are null and onBind leaves the views
     * unchanged.
     */
    public static ViewHolderBaseSchema getKidMedicalCardViewHolderSchema() {
        KidMedicalCardViewHolder.HolderSchema schema = new KidMedicalCardViewHolder.HolderSchema();
        schema.type = "KidMedicalCardViewHolder";
        return schema;
    }

    private ViewHolderBaseSchema getHeaderValueHolderSchema() {
        HeaderValueCardViewHolder.HolderSchema headerValueCardSchema = new HeaderValueCardViewHolder.HolderSchema();
        headerValueCardSchema.type = "HeaderValueCardViewHolder";
        headerValueCardSchema.heading = "Any Allergy";
        headerValueCardSchema.value = "None";
        return headerValueCardSchema;
    }


    /**
     * A type of 0 or 1 selects one of two filled contacts; any other value returns a contact
     * schema with only its type set.
     */
    private ViewHolderBaseSchema getContactDetailHolderSchema(int type) {
        ContactCardViewHolder.HolderSchema contactcardSchema = new ContactCardViewHolder.HolderSchema();
        contactcardSchema.type = "ContactCardViewHolder";
        if(type == 0) {
            contactcardSchema.heading = "Dr. Doctor";
            contactcardSchema.value = "School Doctor";
            contactcardSchema.email = "doctor@mail.example";
            contactcardSchema.phone = "5550102030";
        } else if(type == 1) {
            contactcardSchema.heading = "Dr. D";
            contactcardSchema.value = "Family Doctor";
            contactcardSchema.email = "doctor@mail.example";
            contactcardSchema.phone = "5550102030";
        }

        return contactcardSchema;
    }

    /**
     * No details are set, so binding this sample changes nothing; the image is the drawable
     * resource id written as a decimal string.
     */
    public static ViewHolderBaseSchema getSampleData() {
        HolderSchema schema = new HolderSchema();
        schema.type = KidMedicalCardViewHolder.class.getSimpleName();

        schema.title = "Medical Details";
        schema.image = String.valueOf(R.drawable.medical_dummy_background);

        return schema;
    }
}
