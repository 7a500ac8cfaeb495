/*
 * Binds a reward card row showing a child's name, a subtitle, a meta title and a picture. Each
 * holder builds its own ImageLoader from the context when constructed, and onBind hands the image
 * string, the ImageView and that loader to Utils.loadImage. getSampleData builds a demo schema
 * with only a title and an image, leaving the other texts null.
 */
package com.ixrevik.konnect.c1.viewholders;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.framework.OnItemClickListener;
import com.ixrevik.konnect.c1.util.ImageLoader;
import com.ixrevik.konnect.c1.util.Utils;

public class RewardCardViewHolder extends ViewHolderBase implements View.OnClickListener, IViewHolder {


    public TextView kidName;
    public ImageView kidImage;
    public TextView mSubtitleView;
    public TextView mMetaTitleView;
    public ImageButton settingsButton;
    /**
     * Created once per holder in the constructor and reused for every bind of this row.
     */
    public ImageLoader mImageLoader;

    private Context mContext;

    public final static int ViewType = 0x423;
    public RewardCardViewHolder(Context context, View itemView) {
        super(context, itemView);
        mImageLoader = new ImageLoader(context);
        mContext = context;
        kidName = (TextView) itemView.findViewById(R.id.kid_name);
        mSubtitleView = (TextView) itemView.findViewById(R.id.subtitle);
        mMetaTitleView = (TextView) itemView.findViewById(R.id.metatitle);
        kidImage = (ImageView) itemView.findViewById(R.id.kid_image);
        settingsButton = (ImageButton) itemView.findViewById(R.id.settingsButton);
    }

    public static RewardCardViewHolder createViewHolder(Context context, ViewGroup parent, OnItemClickListener onItemClickListener) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.reward_card_view_holder, parent, false);
        RewardCardViewHolder holder = new RewardCardViewHolder(context, view);
        holder.setOnItemClickListener(onItemClickListener);
        return holder;
    }

    public void onBind(Context context, final int position, Object data) {
        final HolderSchema holderData = (HolderSchema) data;
        // The name comes from the base schema's title field; subTitle and metaTitle are set even
        // when null, which clears text left from a previous item in a recycled row.
        kidName.setText(holderData.title);
        mSubtitleView.setText(holderData.subTitle);
        mMetaTitleView.setText(holderData.metaTitle);
        // The image string, the target view and this holder's own loader are passed together, so
        // each row loads through its own ImageLoader.
        Utils.loadImage(holderData.image, kidImage, mImageLoader);
        // The bound schema is kept as the root view's tag for later reads with getTag.
        mViewRoot.setTag(holderData);
    }

    /**
     * type is set here because this HolderSchema's constructor does not set it.
     */
    public static ViewHolderBaseSchema getSampleData() {
        HolderSchema holderSchema = new HolderSchema();
        holderSchema.type = RewardCardViewHolder.class.getSimpleName();
        holderSchema.title = "Aarav Mehta";
        // The sample image is a drawable resource id written as decimal text, carried in the same
        // String field as any other image value.
        holderSchema.image = String.valueOf(R.drawable.kid_dummy_image);
        return holderSchema;
    }

    // Holding Schema
    public static class HolderSchema extends ViewHolderBaseSchema {

        public String subTitle;
        public String metaTitle;
        public String image;
        public String clickUri;

        public HolderSchema() {
        }

    }
}
