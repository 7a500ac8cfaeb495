/*
 * Shows a payment entry with a title, an image and a red badge counting unseen bills. The item
 * view is clickable and handled by this holder. onBind fills the views from a HolderSchema, tags
 * the item view with it and decides whether the badge shows.
 */
package com.ixrevik.konnect.c1.viewholders;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.framework.OnItemClickListener;
import com.ixrevik.konnect.c1.util.Utils;

public class KidPaymentViewHolder extends ViewHolderBase implements View.OnClickListener, IViewHolder {
    public static final int ViewType = 1087;

    public TextView mTitleView;
    public ImageView mImageView;
    public TextView mPendingCount;

    public KidPaymentViewHolder(Context context, View v) {
        super(context, v);
        mContext = context;
        mTitleView = (TextView) itemView.findViewById(R.id.title_view);
        mImageView = (ImageView) itemView.findViewById(R.id.image_view);
        mPendingCount = (TextView) itemView.findViewById(R.id.pendingCount);

        itemView.setOnClickListener(this);
        itemView.setClickable(true);
    }

    public static KidPaymentViewHolder createViewHolder(Context context, ViewGroup parent, OnItemClickListener itemClickListener) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.kid_payment_container, parent, false);
        KidPaymentViewHolder vh = new KidPaymentViewHolder(context, v);
        vh.setOnItemClickListener(itemClickListener);

        return vh;
    }

    @Override
    public void onBind(Context context, int position, Object object) {

        final HolderSchema item = (KidPaymentViewHolder.HolderSchema) object;

        mTitleView.setText(item.title);

        Utils.loadImage(item.image, mImageView, mImageLoader);

        itemView.setTag(item);

        // The badge is hidden only for the exact string "0": "3" shows a red "3", "00" shows "00",
        // and null shows an empty red badge.
        if(item.unseenBillCount != null && item.unseenBillCount.equals("0")) {
            mPendingCount.setVisibility(View.GONE);
        } else {
            mPendingCount.setVisibility(View.VISIBLE);
            mPendingCount.setText(item.unseenBillCount);
            // The red circle background is applied again on every bind where the badge is visible.
            mPendingCount.setBackground(mContext.getResources().getDrawable(R.drawable.icon_circle_red));
        }

        setOnItemClickListener(mItemClickListener);
    }

    public static class HolderSchema extends ViewHolderBaseSchema {
        public String image;
        /**
         * This is a string, not a number, so onBind compares it as text.
         */
        public String unseenBillCount;
    }
}
