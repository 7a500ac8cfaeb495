/*
 * Binds a school card row with a title, a subtitle, an optional meta title and an image, and makes
 * the whole row clickable. The constructor registers the holder itself as the row's click
 * listener. onBind fills the views, stores the schema as the item view's tag and passes
 * mItemClickListener back to setOnItemClickListener. The schema also carries website, contact,
 * location and email strings that onBind does not display.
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

public class SchoolCardViewHolder extends ViewHolderBase implements View.OnClickListener, IViewHolder {


    public TextView mTitleView;
    public ImageView mImageView;
    public TextView mSubTitleView;
    public LinearLayout mTopView;
    public final static int ViewType = 0x3e9;
    public TextView mMetaTitleView;
    public ListView mConnectionList;

    public SchoolCardViewHolder(Context context, View itemView) {
        super(context, itemView);
        mContext = context;
        mTitleView = (TextView) itemView.findViewById(R.id.title_view);
        mImageView = (ImageView) itemView.findViewById(R.id.image_view);
        mSubTitleView = (TextView) itemView.findViewById(R.id.subtitle_view);
        mMetaTitleView = (TextView) itemView.findViewById(R.id.metatitle_view);
        // Clicks anywhere on the row go to this holder's onClick.
        itemView.setOnClickListener(this);
        itemView.setClickable(true);
    }

    public static SchoolCardViewHolder createViewHolder(Context context, ViewGroup parent, OnItemClickListener onItemClickListener) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.school_card_container, parent, false);
        SchoolCardViewHolder holder = new SchoolCardViewHolder(context, view);
        holder.setOnItemClickListener(onItemClickListener);
        return holder;
    }

    public void onBind(Context context, final int position, Object data) {
        final HolderSchema holderSchema = (HolderSchema) data;
        mTitleView.setText(holderSchema.title);
        mSubTitleView.setText(holderSchema.subtitle);
        // Visibility is set in both branches because holders are reused: a row that hid the meta
        // title must show it again for the next item. Only null hides it; an empty string keeps
        // the view visible but blank.
        if (holderSchema.metatitle != null) {
            mMetaTitleView.setText(holderSchema.metatitle);
            mMetaTitleView.setVisibility(View.VISIBLE);
        } else {
            mMetaTitleView.setVisibility(View.GONE);
        }
        // Uses the inherited mImageLoader, since this class creates no loader of its own.
        Utils.loadImage(holderSchema.image, mImageView, mImageLoader);

        // The schema is tagged on itemView, the same view that received the click listener in the
        // constructor.
        itemView.setTag(holderSchema);
        // Runs on every bind, after the tag is set, passing the holder's current
        // mItemClickListener back through setOnItemClickListener.
        setOnItemClickListener(mItemClickListener);
    }

    // Holding Schema
    public static class HolderSchema extends ViewHolderBaseSchema {
        public String subtitle;
        public String metatitle;
        public String image;
        public String websiteUri;
        public String contact;
        public String location;
        public String email;

        public HolderSchema() {
        }
    }
}
