/*
 * Binds a vertical school card with a title, a subtitle and an image, and makes the whole row
 * clickable with the holder as its click listener. onBind fills the three views, tags the item
 * view with the schema and passes mItemClickListener back to setOnItemClickListener. The schema
 * also carries website, contact, location and email strings that this bind does not display.
 */
package com.ixrevik.konnect.c1.viewholders;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.framework.OnItemClickListener;
import com.ixrevik.konnect.c1.util.Utils;

public class SchoolVerticalCardViewHolder extends ViewHolderBase implements View.OnClickListener, IViewHolder {


    public TextView mTitleView;
    public ImageView mImageView;
    public TextView mSubTitleView;
    public LinearLayout mTopView;
    public final static int ViewType = 0x416;
    public ListView mConnectionList;

    public SchoolVerticalCardViewHolder(Context context, View itemView) {
        super(context, itemView);
        mContext = context;
        mTitleView = (TextView) itemView.findViewById(R.id.title_view);
        mImageView = (ImageView) itemView.findViewById(R.id.image_view);
        mSubTitleView = (TextView) itemView.findViewById(R.id.subtitle_view);
        // Clicks anywhere on the row go to this holder's onClick; setClickable after it only
        // repeats what setOnClickListener already does.
        itemView.setOnClickListener(this);
        itemView.setClickable(true);
    }

    public static SchoolVerticalCardViewHolder createViewHolder(Context context, ViewGroup parent, OnItemClickListener onItemClickListener) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.school_vertical_card_container, parent, false);
        SchoolVerticalCardViewHolder holder = new SchoolVerticalCardViewHolder(context, view);
        holder.setOnItemClickListener(onItemClickListener);
        return holder;
    }

    public void onBind(Context context, final int position, Object data) {
        final HolderSchema holderData = (HolderSchema) data;
        // Title and subtitle are set even when null, which clears text left from a previous item
        // in a recycled row.
        mTitleView.setText(holderData.title);
        mSubTitleView.setText(holderData.subtitle);
        // Uses the inherited mImageLoader, since this class creates no loader of its own.
        Utils.loadImage(holderData.image, mImageView, mImageLoader);

        // The schema is tagged on itemView, the same view that received the click listener in the
        // constructor.
        itemView.setTag(holderData);
        // Runs on every bind, after the tag is set, passing the holder's current
        // mItemClickListener back through setOnItemClickListener.
        setOnItemClickListener(mItemClickListener);
    }

    // Holding Schema
    public static class HolderSchema extends ViewHolderBaseSchema {
        public String subtitle;
        public String image;
        /**
         * websiteUri, contact, location and email travel with the schema as plain strings; nothing
         * here checks their format.
         */
        public String websiteUri;
        public String contact;
        public String location;
        public String email;

        public HolderSchema() {
        }
    }
}
