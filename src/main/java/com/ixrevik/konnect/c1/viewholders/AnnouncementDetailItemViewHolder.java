/*
 * Binds an announcement row in a list. The constructor looks up the title, subtitle, preview,
 * sender icon and image views once, and onBind fills them from a HolderSchema each time the row is
 * shown. Images appear in two tiers: the image block is shown only when there is a first image
 * URI. Inside it, a second thumbnail with its caption is shown only when both that URI and the
 * caption are set. createViewHolder inflates the row layout and attaches the item click listener,
 * and getSampleData builds a minimal schema with only a title and subtitle.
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

public class AnnouncementDetailItemViewHolder extends ViewHolderBase
        implements View.OnClickListener, IViewHolder {
    public static final int ViewType = 1027;
    private ImageView mImageView;

    private TextView mTitleText;
    private TextView mSubTitleText;
    private TextView mPreviewText;
    private ImageView mFirstImage;
    private View mImagesWrapper;
    private View mMoreImageWrapper;
    private ImageView mMoreImageView;
    private TextView mMoreImageText;

    public AnnouncementDetailItemViewHolder(Context context, View view) {
        super(context, view);
        // The whole row is made clickable so taps reach this holder's onClick, which the
        // constructor registers as its last step.
        itemView.setClickable(true);
        mImageView = (ImageView) itemView.findViewById(R.id.profile_icon);
        mTitleText = (TextView) itemView.findViewById(R.id.title_text);
        mSubTitleText = (TextView) itemView.findViewById(R.id.subtitle_text);
        mPreviewText = (TextView) itemView.findViewById(R.id.preview_text);
        mFirstImage = (ImageView) itemView.findViewById(R.id.first_image);
        mImagesWrapper = itemView.findViewById(R.id.images_wrapper);
        mMoreImageWrapper = itemView.findViewById(R.id.more_images_wrapper);
        mMoreImageView = (ImageView) itemView.findViewById(R.id.more_images_thumbnail);
        mMoreImageText = (TextView) itemView.findViewById(R.id.more_images_text);
        itemView.setOnClickListener(this);
    }

    public static AnnouncementDetailItemViewHolder createViewHolder(
            Context context,
            ViewGroup parent,
            OnItemClickListener onItemClickListener
    ) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.feed_preview_item_viewholder, parent, false);
        AnnouncementDetailItemViewHolder holder = new AnnouncementDetailItemViewHolder(context, view);
        holder.setOnItemClickListener(onItemClickListener);
        return holder;
    }

    @Override
    public void onBind(Context context, int type, Object holderSchema) {
        // The schema passed in must be this class's HolderSchema; any other type fails the cast.
        final HolderSchema holderData = (HolderSchema)holderSchema;

        mTitleText.setText(holderData.title);
        mSubTitleText.setText(holderData.subTitle);
        mPreviewText.setText(holderData.previewText);
        // The sender icon and both images below go through the same Utils.loadImage helper with
        // the holder's image loader.
        Utils.loadImage(holderData.senderIcon, mImageView, mImageLoader);

        // Every branch sets the wrappers' visibility explicitly, so a recycled row never keeps
        // images from the item it showed before. For example, a first URI with no caption shows
        // the block but hides the extra thumbnail.
        if (holderData.firstImageUri != null) {
            mImagesWrapper.setVisibility(View.VISIBLE);
            Utils.loadImage(holderData.firstImageUri, mFirstImage, mImageLoader);

            if (holderData.moreImageUri != null && holderData.moreImagesText != null) {
                mMoreImageWrapper.setVisibility(View.VISIBLE);
                Utils.loadImage(holderData.moreImageUri, mMoreImageView, mImageLoader);
                mMoreImageText.setText(holderData.moreImagesText);
            }
            else {
                mMoreImageWrapper.setVisibility(View.GONE);
            }
        }
        else {
            mImagesWrapper.setVisibility(View.GONE);
        }

        setOnItemClickListener(mItemClickListener);
        // The root's tag is replaced on every bind, so it always holds the schema of the item
        // currently shown.
        mViewRoot.setTag(holderData);
    }

    /**
     * Fields read by onBind; the title comes from the base schema.
     */
    public static class HolderSchema extends ViewHolderBaseSchema {
        public String senderIcon;
        public String messageText;
        public String subTitle;
        public String firstImageUri;
        public String moreImageUri;
        public String moreImagesText;
        public String previewText;
    }

    public static ViewHolderBaseSchema getSampleData() {
        HolderSchema holderData = new HolderSchema();
        // The type string is the holder's simple class name. The image fields stay null, so
        // binding this sample hides the whole image block.
        holderData.type = AnnouncementDetailItemViewHolder.class.getSimpleName();
        holderData.title = "Sample Singh";
        holderData.backingData = null;
        holderData.subTitle = "Member";

        return holderData;
    }
}
