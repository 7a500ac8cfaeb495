/*
 * Binds a tile showing an image at the schema's width and height with a caption, plus an optional
 * cross button for removal. The row itself is clickable with this holder as its handler. The cross
 * button is shown only when isRemovable is set, and it reports a REMOVE action with the schema
 * read from the item view's tag. onBind stores that tag before anything else, so the cross
 * button's handler finds the schema of the current bind.
 */
package com.ixrevik.konnect.c1.viewholders;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.framework.OnItemClickListener;
import com.ixrevik.konnect.c1.util.Utils;

public class SocialImageViewHolder extends ViewHolderBase implements View.OnClickListener, IViewHolder {
    public final static int ViewType = 1000 + 38;
    // Views
    public ImageView mImageView;
    public TextView mCaptionText;
    public ImageView mCrossButton;


    /**
     * The defaults give an empty caption and a tile without the cross button.
     */
    public static class HolderSchema extends ViewHolderBaseSchema {
        public int width;
        public int height;
        public String imageUri;
        public String caption;
        public boolean isRemovable;
        public String uploadedImageUri;
        public Bitmap bitmap;
        public Bitmap.CompressFormat format;
        public HolderSchema()
        {
            super();
            this.caption = "";
            this.isRemovable = false;
        }
    }

    public SocialImageViewHolder(Context context, View itemView) {
        super(context, itemView);

        itemView.setClickable(true);
        itemView.setOnClickListener(this);

        mImageView = (ImageView) itemView.findViewById(R.id.image);
        mCaptionText = (TextView) itemView.findViewById(R.id.caption_text);
        mCrossButton = (ImageView) itemView.findViewById(R.id.button_cross);

    }

    public static SocialImageViewHolder createViewHolder(Context mContext, ViewGroup parent, OnItemClickListener listener) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.social_image_view_holder, parent, false);
        SocialImageViewHolder rowViewHolder = new SocialImageViewHolder(mContext, view);
        return rowViewHolder;
    }

    @Override
    public void onBind(Context context, int position, Object item) {
        final HolderSchema holderData = (HolderSchema) item;
        mViewRoot.setTag(holderData);
        // Update views
        mCaptionText.setText(holderData.title);
        // Width and height are passed to the loader together with the uri, so the image request
        // uses the schema's dimensions.
        Utils.loadImage(mContext,holderData.imageUri,mImageView,mImageLoader, holderData.width, holderData.height);
        setOnItemClickListener(mItemClickListener);
        if (holderData.isRemovable)
        {
            mCrossButton.setVisibility(View.VISIBLE);
            mCrossButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read from the layout at tap time rather than captured at
                    // bind time, so it stays correct after items above it are added or removed.
                    int position = getLayoutPosition();
                    // Without a listener the tap is ignored.
                    if (mItemClickListener != null)
                    {
                        HolderSchema tagData = (HolderSchema) (itemView.getTag());
                        mItemClickListener.onItemClick(itemView,position,tagData,UserActions.REMOVE);
                    }
                }
            });
        }
        else
            mCrossButton.setVisibility(View.GONE);
        // Replaces the title set earlier, so the caption, empty by default, is the text that stays
        // on screen.
        mCaptionText.setText(holderData.caption);

    }
}
