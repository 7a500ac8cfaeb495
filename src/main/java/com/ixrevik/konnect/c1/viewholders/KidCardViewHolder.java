/*
 * Displays a child card with a title, one info line and an image from a HolderSchema. The whole
 * item view is clickable, and this holder handles its taps. createViewHolder inflates the layout
 * and passes on the listener. onBind copies the schema into the views and tags the item view with
 * it.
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

public class KidCardViewHolder extends ViewHolderBase implements View.OnClickListener, IViewHolder {
    public static final int ViewType = 1002;
    public LinearLayout mTopView;
    public TextView mTitleView;
    public TextView mInfoView1;
    public ImageView mImageView;

    public KidCardViewHolder(Context context, View v) {
        super(context, v);

        mTopView = (LinearLayout) itemView.findViewById(R.id.top_view);
        mTitleView = (TextView) itemView.findViewById(R.id.title_view);
        mImageView = (ImageView) itemView.findViewById(R.id.icon_view);
        mInfoView1 = (TextView) itemView.findViewById(R.id.info_view1);

        // Makes the whole row respond to taps, not just its child views, with this holder as the
        // handler.
        itemView.setClickable(true);
        itemView.setOnClickListener(this);
    }

    public static KidCardViewHolder createViewHolder(Context context, ViewGroup parent, OnItemClickListener listener) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.kid_card_container, parent, false);
        KidCardViewHolder vh = new KidCardViewHolder(context, v);
        vh.setOnItemClickListener(listener);
        return vh;
    }

    @Override
    public void onBind(Context context, int position, Object object) {
        final HolderSchema item = (HolderSchema) object;

        mTitleView.setText(item.title);
        mInfoView1.setText(item.info1);
        // Uses the image loader inherited from the base class, since this class does not create
        // one.
        Utils.loadImage(item.image, mImageView, mImageLoader);
        itemView.setTag(item);
        setOnItemClickListener(mItemClickListener);
    }

    /**
     * Apart from the inherited title, onBind shows only image and info1 from this schema.
     */
    public static class HolderSchema extends ViewHolderBaseSchema {
        public String iconUri;
        public String image;
        public String info1;
        public String contact;
        public String email;
        public String location;
        public String websiteUri;
    }
}
