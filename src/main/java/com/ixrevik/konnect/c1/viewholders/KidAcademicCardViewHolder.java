/*
 * Shows a titled card whose body is a vertical list of nested rows described by a
 * MixedDataListSchema. onBind builds a fresh MixedListAdapter from details and attaches it to the
 * inner RecyclerView, which uses a one-column StaggeredGridLayoutManager. Static and private
 * builders produce schemas for the card and fixed header/value and contact rows.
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

public class KidAcademicCardViewHolder extends ViewHolderBase implements View.OnClickListener, IViewHolder {

    public static class HolderSchema extends ViewHolderBaseSchema {
        public String onClickUri;
        public String title;
        public String image;

        public MixedDataListSchema details;
    }

    public static final int ViewType = 1008;

    /**
     * Field initializers run after the super constructor call, so the inherited itemView is
     * already set when these lookups run.
     */
    public ImageView cardImage = (ImageView) itemView.findViewById(R.id.card_image);
    public TextView cardTitle = (TextView) itemView.findViewById(R.id.card_container_title);
    /**
     * Assigned in the constructor rather than by an initializer.
     */
    public ImageButton settingsButton;

    private RecyclerView mRecyclerView;
    private StaggeredGridLayoutManager mStaggeredLayoutManager;
    private MixedListAdapter mAdapter;

    public KidAcademicCardViewHolder(Context context, View itemView) {
        super(context, itemView);
        mRecyclerView = (RecyclerView) itemView.findViewById(R.id.card_container_list);
        // One vertical column, so nested rows stack like a plain list.
        mStaggeredLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);

        mRecyclerView.setLayoutManager(mStaggeredLayoutManager);
        settingsButton = (ImageButton) itemView.findViewById(R.id.settingsButton);
    }

    public static KidAcademicCardViewHolder createViewHolder(Context context, ViewGroup parent, OnItemClickListener listener) {
        View mView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.kid_academic_card_container, parent, false);
        KidAcademicCardViewHolder holder = new KidAcademicCardViewHolder(context, mView);
        holder.setOnItemClickListener(listener);
        return holder;
    }

    @Override
    public void onBind(Context context, int position, Object data) {
        HolderSchema holderData = (HolderSchema) data;

        // When details is null neither the list nor the title is updated, so a recycled holder
        // keeps its previous content.
        if (holderData.details != null) {
            // A new adapter is created on every bind; none is reused across posts.
            mAdapter = new MixedListAdapter(mContext, holderData.details);
            mRecyclerView.setAdapter(mAdapter);

            cardTitle.setText(holderData.title);
        }
    }

    /**
     * Returns a schema with only its type set.
     */
    public static ViewHolderBaseSchema getKidAcademicCardViewHolderSchema() {
        HolderSchema cardViewHolder = new HolderSchema();
        cardViewHolder.type = "KidAcademicCardViewHolder";

        return cardViewHolder;
    }

    /**
     * Positions 0, 1 and 2 give fixed header/value rows; any other position returns a schema with
     * only its type set.
     */
    private ViewHolderBaseSchema getHeaderValueHolderSchema(int position) {
        HeaderValueCardViewHolder.HolderSchema headerValueHolder = new HeaderValueCardViewHolder.HolderSchema();
        headerValueHolder.type = "HeaderValueCardViewHolder";

        if (position == 0) {
            headerValueHolder.heading = "Admission Date";
            headerValueHolder.value = "21/11/2011";
        } else if (position == 1) {
            headerValueHolder.heading = "Class";
            headerValueHolder.value = "Preschool Kids";
        } else if (position == 2) {
            headerValueHolder.heading = "Other Activities";
            headerValueHolder.value = "Music, Dance, Swimming";
        }

        return headerValueHolder;
    }

    /**
     * Builds one fixed contact row with heading, name, email and phone.
     */
    private ViewHolderBaseSchema getContactDetailHolderSchema() {
        ContactCardViewHolder.HolderSchema holderData = new ContactCardViewHolder.HolderSchema();
        holderData.type = "ContactCardViewHolder";

        holderData.heading = "Teacher";
        holderData.value = "Mr. Alex T";
        holderData.email = "teacher@school.example";
        holderData.phone = "5550100199";

        return holderData;
    }

    /**
     * The image is the drawable resource id as a string; details stays null, so binding this
     * sample leaves the list and title unchanged.
     */
    public static ViewHolderBaseSchema getSampleData() {
        HolderSchema holderData = new HolderSchema();
        holderData.type = KidAcademicCardViewHolder.class.getSimpleName();
        holderData.title = "Academic Details";
        holderData.image = String.valueOf(R.drawable.academic_dummy_background);

        return holderData;
    }
}
