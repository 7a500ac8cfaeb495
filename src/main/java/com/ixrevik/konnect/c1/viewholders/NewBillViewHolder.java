/*
 * Shows a bill action tile with a title and an image from a HolderSchema. createViewHolder
 * inflates the tile and attaches the listener, and the constructor makes the whole row clickable
 * with the holder as its click listener. onBind sets the title, loads the image through
 * Utils.loadImage and keeps the schema as itemView's tag.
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

public class NewBillViewHolder extends ViewHolderBase
        implements View.OnClickListener, IViewHolder {

    /**
     * Row type id 1076 for the bill tile.
     */
    public static final int ViewType = 1076;

    public LinearLayout mTopView;
    public TextView mTitleView;
    public ImageView mImageView;

    public NewBillViewHolder(Context context, View view) {
        super(context, view);
        mContext = context;

        mTitleView = (TextView) itemView.findViewById(R.id.action_title);
        mImageView = (ImageView) itemView.findViewById(R.id.action_image);

        // The holder handles clicks on the whole row, and setClickable marks the row as clickable.
        itemView.setOnClickListener(this);
        itemView.setClickable(true);
    }

    public static NewBillViewHolder createViewHolder(Context context, ViewGroup parent, OnItemClickListener listener) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.new_bill_container, parent, false);
        NewBillViewHolder holder = new NewBillViewHolder(context, view);
        holder.setOnItemClickListener(listener);

        return holder;
    }

    @Override
    public void onBind(Context context, int position, Object object) {
        // The cast requires NewBillViewHolder.HolderSchema; title comes from the inherited field
        // and image is the only added one.
        final HolderSchema holderData = (HolderSchema)object;

        mTitleView.setText(holderData.title);
        Utils.loadImage(holderData.image, mImageView, mImageLoader);
        // This holder puts its tag on itemView, where several other holders here use mViewRoot.
        itemView.setTag(holderData);
        setOnItemClickListener(mItemClickListener);
    }

    public static class HolderSchema extends ViewHolderBaseSchema {
        public String image;
    }
}
