/*
 * Shows a square dashboard tile with an image, a title and an optional pending-count bubble.
 * onBind picks one of two image sizes from the schema, resizes the image view's layout params to
 * that size and loads the image. It shows the bubble, with a background drawable chosen by the
 * schema, only when the count is not "0".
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

public class ChatDashboardSquareItemViewHolder extends ViewHolderBase implements View.OnClickListener, IViewHolder {

    public static final int ViewType = 1064;
    private ImageView mImageView;
    private TextView mTitleText, mPendingCountText;

    public ChatDashboardSquareItemViewHolder(Context context, View View) {
        super(context, View);

        itemView.setClickable(true);

        mImageView = itemView.findViewById(R.id.profile_icon);
        mTitleText = itemView.findViewById(R.id.title_text);
        mPendingCountText = itemView.findViewById(R.id.pendingCount);

        itemView.setOnClickListener(this);

    }

    public static ChatDashboardSquareItemViewHolder createViewHolder(Context context, ViewGroup parent, OnItemClickListener listener)
    {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_dashboard_square_viewholder_item, parent, false);

        ChatDashboardSquareItemViewHolder viewholder = new ChatDashboardSquareItemViewHolder(context, view);
        viewholder.setOnItemClickListener(listener);

        return viewholder;
    }

    @Override
    public void onBind(Context context, int position, Object data) {

        HolderSchema content = (HolderSchema) data;

        mTitleText.setText(content.title);

        // Extra-large is the default; only an imageSize of exactly "small" switches to the large
        // dimension, and any other value keeps extra-large.
        int imageSize =  mContext.getResources().getDimensionPixelSize(R.dimen.action_item_image_size_xlarge);

        // imageSize starts as "", so this check works when the field is left unset; setting it to
        // null would make equals throw.
        if(content.imageSize.equals("small")) {
            imageSize = mContext.getResources().getDimensionPixelSize(R.dimen.action_item_image_size_large);
        }

        // pendingCount is compared as text, so only the exact string "0" hides the bubble. The
        // field has no default, so it must be set before binding or equals throws.
        if(content.pendingCount.equals("0"))
        {
            mPendingCountText.setVisibility(View.GONE);
        }
        else
        {
            mPendingCountText.setVisibility(View.VISIBLE);
            mPendingCountText.setText(content.pendingCount);
            // backgroundResId must name a drawable; its int default is 0, which is never a valid
            // resource id.
            mPendingCountText.setBackground(mContext.getResources().getDrawable(content.backgroundResId));

        }


        // The layout params are changed in place, so each bind overwrites the size left by the
        // previous item.
        mImageView.getLayoutParams().height = imageSize;
        mImageView.getLayoutParams().width = imageSize;

        Utils.loadImage(content.imageUri, mImageView, mImageLoader);

        setOnItemClickListener(mItemClickListener);

        mViewRoot.setTag(content);

    }


    /**
     * Returns a DefaultSquareItemViewHolder schema with sample text rather than one of this
     * class's own schemas.
     */
    public static ViewHolderBaseSchema getSampleData()
    {

        DefaultSquareItemViewHolder.HolderSchema content = new DefaultSquareItemViewHolder.HolderSchema();
        content.type = DefaultSquareItemViewHolder.class.getSimpleName();
        content.title = "Sample Singh";
        content.backingData = null;
        content.subTitle = null;

        return content;
    }

    public static class HolderSchema extends ViewHolderBaseSchema
    {
        public String imageUri, imageSize = "", subTitle;
        public int backgroundResId;
        public String pendingCount;
    }
}
