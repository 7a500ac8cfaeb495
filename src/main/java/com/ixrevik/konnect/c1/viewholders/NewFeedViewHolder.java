/*
 * Shows a feed tile with a title and an image. The schema also carries subtitle, meta title,
 * contact, e-mail, location and website fields; this holder does not display them, but they stay
 * reachable through itemView's tag after onBind. createViewHolder inflates the tile and attaches
 * the listener, and the constructor makes the row clickable with the holder as its click listener.
 */
package com.ixrevik.konnect.c1.viewholders;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.framework.OnItemClickListener;
import com.ixrevik.konnect.c1.util.Utils;

public class NewFeedViewHolder extends ViewHolderBase implements View.OnClickListener, IViewHolder {

    /**
     * Row type id 1045 for the feed tile.
     */
    public static final int ViewType = 1045;

    public LinearLayout mTopView;
    public TextView mTitleView;
    public ImageView mImageView;

    /**
     * Only the inherited title and image are displayed; the other fields travel with the bound
     * object for whatever reads the tag.
     */
    public static class HolderSchema extends ViewHolderBaseSchema {
        public String image;
        public String subtitle;
        public String metatitle;
        public String contact;
        public String email;
        public String location;
        public String websiteUri;
    }

    public NewFeedViewHolder(Context context, View view) {
        super(context, view);
        mContext = context;

        mTitleView = (TextView) itemView.findViewById(R.id.title_view);
        mImageView = (ImageView) itemView.findViewById(R.id.image_view);

        // The holder handles clicks on the whole row, and setClickable marks the row as clickable.
        itemView.setOnClickListener(this);
        itemView.setClickable(true);
    }

    public static NewFeedViewHolder createViewHolder(Context context, ViewGroup parent, OnItemClickListener listener) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.new_feed_container, parent, false);
        NewFeedViewHolder holder = new NewFeedViewHolder(context, view);
        holder.setOnItemClickListener(listener);

        return holder;
    }

    @Override
    public void onBind(Context context, int position, Object object) {
        final HolderSchema holderData = (HolderSchema)object;

        mTitleView.setText(holderData.title);
        // The image string and the base's mImageLoader go to Utils.loadImage, the same call the
        // other card holders here use.
        Utils.loadImage(holderData.image, mImageView, mImageLoader);
        // The whole schema, including the fields not shown, is stored on itemView.
        itemView.setTag(holderData);
        setOnItemClickListener(mItemClickListener);
    }
}
