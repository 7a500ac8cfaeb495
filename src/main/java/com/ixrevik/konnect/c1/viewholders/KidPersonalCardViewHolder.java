/*
 * Renders the personal-details card with a title, a header image and a nested single-column list
 * built from the schema's details. onBind does nothing unless details is non-null. When it is,
 * onBind creates a new MixedListAdapter for the inner RecyclerView, sets the title and loads the
 * image. getKidPersonalCardViewHolderSchema shows how a details list is assembled from private
 * static helpers, which fill contact and header-value rows with fixed example text chosen by an
 * int. getSampleData sets only the type, title and image.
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
import com.ixrevik.konnect.c1.util.ImageLoader;
import com.ixrevik.konnect.c1.util.Utils;

import java.util.ArrayList;

public class KidPersonalCardViewHolder extends ViewHolderBase implements View.OnClickListener, IViewHolder {
    public static final int ViewType = 1009;
    private StaggeredGridLayoutManager mStaggeredLayoutManager;
    private RecyclerView mRecyclerView;
    private MixedListAdapter mAdapter;

    /**
     * Declared here, so code in this class uses this field rather than any inherited field of the
     * same name; the constructor sets it, and onBind hands it to the adapter.
     */
    private Context mContext;

    public TextView cardTitle;

    public boolean isDebugTest;

    public ImageButton settingsButton;

    public ImageView cardImage;

    public ImageLoader mImageLoader;

    public KidPersonalCardViewHolder(Context context, View v)
    {
        super(context, v);
        mContext = context;
        cardImage = (ImageView) itemView.findViewById(R.id.card_image);

        cardTitle = (TextView) itemView.findViewById(R.id.card_container_title);
        mRecyclerView = (RecyclerView) itemView.findViewById(R.id.card_container_list);
        // With one span and vertical orientation this is a plain single-column list, set up once
        // here so that binds only swap adapters.
        mStaggeredLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(mStaggeredLayoutManager);

        settingsButton = (ImageButton) itemView.findViewById(R.id.settingsButton);

        /* Kid personal details test Variable */
        isDebugTest = true;
    }


    public static KidPersonalCardViewHolder createViewHolder(Context context, ViewGroup parent, OnItemClickListener itemClickListener) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.kid_personal_card_container, parent, false);
        KidPersonalCardViewHolder vh = new KidPersonalCardViewHolder(context, v);
        vh.setOnItemClickListener(itemClickListener);

        return vh;
    }

    @Override
    public void onBind(Context context, int position, Object object) {

        final HolderSchema item = (KidPersonalCardViewHolder.HolderSchema) object;
        // With null details nothing changes, so a recycled holder keeps its previous title, image
        // and list.
        if (item.details != null) {
            mAdapter = new MixedListAdapter(mContext, item.details);
            mRecyclerView.setAdapter(mAdapter);

            cardTitle.setText(item.title);

            Utils.loadImage(item.image, cardImage, mImageLoader);

        }

    }

    public static class HolderSchema extends ViewHolderBaseSchema {
        public String onClickUri;
        public String image;
        /**
         * Redeclares title and hides the inherited field; onBind reads it through a HolderSchema
         * reference, so it sees this field.
         */
        public String title;

        public MixedDataListSchema details;
    }

    public static ViewHolderBaseSchema getKidPersonalCardViewHolderSchema() {
        KidPersonalCardViewHolder.HolderSchema schema = new KidPersonalCardViewHolder.HolderSchema();
        schema.type = "KidPersonalCardViewHolder";
        // The list's own id, type, title and clickUri are empty strings, and backingData is
        // whatever the fresh schema holds.
        MixedDataListSchema mixedDataListSchema = new MixedDataListSchema();

        mixedDataListSchema.id = "";
        mixedDataListSchema.type = "";
        mixedDataListSchema.title = "";
        mixedDataListSchema.clickUri = "";
        mixedDataListSchema.backingData = schema.backingData;
        mixedDataListSchema.dataList = new ArrayList<>();

        // Rows are added in this order: two contacts (type 0, then 1), then two header-value rows
        // (type 0, then 1), so the inner list shows four rows.
        ViewHolderBaseSchema contactcardSchema = getContactDetailHolderSchema(0);
        mixedDataListSchema.dataList.add(contactcardSchema);

        contactcardSchema = getContactDetailHolderSchema(1);
        mixedDataListSchema.dataList.add(contactcardSchema);

        ViewHolderBaseSchema headerValueCardSchema = getHeaderValueHolderSchema(0);
        mixedDataListSchema.dataList.add(headerValueCardSchema);

        headerValueCardSchema = getHeaderValueHolderSchema(1);
        mixedDataListSchema.dataList.add(headerValueCardSchema);

        // With details set, onBind builds the adapter from these four rows; the schema's title and
        // image are left unset.
        schema.details = mixedDataListSchema;
        return schema;
    }

    private static ViewHolderBaseSchema getHeaderValueHolderSchema(int type) {
        HeaderValueCardViewHolder.HolderSchema headerValueCardSchema = new HeaderValueCardViewHolder.HolderSchema();
        headerValueCardSchema.type = "HeaderValueCardViewHolder";

        // Only 0 and 1 fill heading and value; any other type returns a schema with only its type
        // set.
        if(type == 0) {
            headerValueCardSchema.heading = "Father's mail id";
            headerValueCardSchema.value = "parent@mail.example";
        } else if(type == 1) {
            headerValueCardSchema.heading = "Home Address";
            headerValueCardSchema.value = "Flat #1, Sample Street, Sample City - 000000";
        }

        return headerValueCardSchema;
    }

    private static ViewHolderBaseSchema getContactDetailHolderSchema(int type) {
        ContactCardViewHolder.HolderSchema contactcardSchema = new ContactCardViewHolder.HolderSchema();
        contactcardSchema.type = "ContactCardViewHolder";
        // Uses the same 0/1 selection, and these contact rows fill only heading and value.
        if(type == 0) {
            contactcardSchema.heading = "Father";
            contactcardSchema.value = "parent@mail.example";
        } else if(type == 1) {
            contactcardSchema.heading = "Uncle";
            contactcardSchema.value = "relative@company.example";
        }

        return contactcardSchema;
    }

    /**
     * Without details, onBind leaves the views unchanged for this sample; the image is the
     * drawable resource id written as a decimal string.
     */
    public static ViewHolderBaseSchema getSampleData() {
        HolderSchema schema = new HolderSchema();
        schema.type = KidPersonalCardViewHolder.class.getSimpleName();

        schema.title = "Personal Details";
        schema.image = String.valueOf(R.drawable.personal_dummy_background);
        return schema;
    }
}
