/*
 * Binds a feed post preview: sender icon and title, one square image, optional preview, meta and
 * HTML subtitle text, an upload progress bar and, for admins, a pop-up menu. onBind reads a
 * HolderSchema whose itemsList drives both the image, from its first entry, and the progress, from
 * the share of entries marked uploaded. getProgressStatus turns that share into a whole
 * percentage, and any value below 100 keeps the bar and loading layer visible. Tapping the
 * subtitle can open an EntityListDialog of the schema's entityItems.
 */
package com.ixrevik.konnect.c1.viewholders;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.Glide;
import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.framework.MixedDataListSchema;
import com.ixrevik.konnect.c1.framework.MixedListAdapter;
import com.ixrevik.konnect.c1.framework.OnItemClickListener;
import com.ixrevik.konnect.c1.ui.widget.EntityListDialog;
import com.ixrevik.konnect.c1.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class VideoFeedPreviewItemViewHolder extends ViewHolderBase implements View.OnClickListener, IViewHolder {
    public static final int ViewType = 1119;
    private TextView mTitleText;
    private TextView mPreviewText;
    private TextView mSubtitleText;
    private TextView mMetaText;
    private ImageView mImageView;
    private ImageView mPopUpMenu;
    private ProgressBar mProgressBar;
    private ImageView singleImageView;
    private LinearLayout singleImageViewLayout;
    private ImageView mLoadingLayer;

    /**
     * Registers this holder as the row's click handler; every view looked up here must exist in
     * feed_preview_item_viewholder.
     */
    private VideoFeedPreviewItemViewHolder(Context context, View convertView) {
        super(context, convertView);
        itemView.setClickable(true);
        mImageView = (ImageView) itemView.findViewById(R.id.profile_icon);
        mTitleText = (TextView) itemView.findViewById(R.id.title_text);
        mPreviewText = (TextView) itemView.findViewById(R.id.preview_text);
        mSubtitleText = (TextView) itemView.findViewById(R.id.text_subtitle);
        mMetaText = (TextView) itemView.findViewById(R.id.meta_text);
        mProgressBar = (ProgressBar) itemView.findViewById(R.id.progress);
        mLoadingLayer = (ImageView) itemView.findViewById(R.id.loadingLayer);
        singleImageView = (ImageView) itemView.findViewById(R.id.singleImageView);
        singleImageViewLayout = (LinearLayout) itemView.findViewById(R.id.singleImageViewLayout);
        mPopUpMenu = (ImageView) itemView.findViewById(R.id.pop_up_menu);
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(1, 1);
        itemView.setOnClickListener(this);
    }

    public static VideoFeedPreviewItemViewHolder createViewHolder(Context context, ViewGroup parent, OnItemClickListener listener) {
        View convertView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.feed_preview_item_viewholder, parent, false);
        VideoFeedPreviewItemViewHolder holder = new VideoFeedPreviewItemViewHolder(context, convertView);
        holder.setOnItemClickListener(listener);
        return holder;
    }

    @Override
    public void onBind(Context context, int position, Object object) {
        // Does not call super.onBind; the cast requires this class's HolderSchema.
        final VideoFeedPreviewItemViewHolder.HolderSchema holderData = (VideoFeedPreviewItemViewHolder.HolderSchema) object;
        mTitleText.setText(holderData.title);
        Utils.loadImage(holderData.senderIcon, mImageView, mImageLoader);

        // The image is a square as wide as the display, e.g. 1080 by 1080 px on a 1080 px wide
        // screen.
        int displayWidth = Utils.getDisplayWidth(mContext);
        Drawable drawable = new ColorDrawable(context.getResources().getColor(R.color.lighter_gray));

        {
            ViewGroup.LayoutParams imageParams = singleImageView.getLayoutParams();
            imageParams.height = displayWidth;
            imageParams.width = displayWidth;

            singleImageViewLayout.setVisibility(View.VISIBLE);
            // Only the first entry is shown, and itemsList must hold at least one entry with a
            // non-null itemUri, since get(0) and startsWith run before any size check.
            HolderSchema.FeedItemData itemData = holderData.itemsList.get(0);
            //if it is local data show that else show thumbnail.
            String toLoad = itemData.itemUri.startsWith("content://media/external") ? itemData.itemUri : itemData.thumbnailUri;
            Glide.with(mContext).load(toLoad).into(singleImageView);
        }

        // An empty list counts as fully uploaded. With 2 of 3 uploaded the result is 66, so the
        // bar shows; it reaches 100 and hides only when all entries are uploaded.
        int progress = holderData.itemsList.size() == 0? 100 : getProgressStatus(holderData.itemsList);
        if (progress < 100) {
            mProgressBar.setVisibility(ProgressBar.VISIBLE);
            // Squashes the bar to a quarter of its height.
            mProgressBar.setScaleY(0.25f);
            mProgressBar.setProgress(progress);
            mLoadingLayer.setVisibility(ProgressBar.VISIBLE);
        }
        else
        {
            mProgressBar.setVisibility(ProgressBar.GONE);
            mLoadingLayer.setVisibility(ProgressBar.GONE);
        }

        if (holderData.isFullMode) {
            if (holderData.imagesData != null) {
                MixedListAdapter adapter = new MixedListAdapter(context, holderData.imagesData);
                adapter.enableSelection(false);
                adapter.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(View item, int itemID, Object backingObj, UserActions action) {
                    }
                });
            }
        }

        // previewText is hidden when null or empty, but metaText only when null, so an empty
        // metaText leaves a visible blank view.
        if ((holderData.previewText != null) && (!holderData.previewText.isEmpty())) {
            mPreviewText.setVisibility(View.VISIBLE);
            mPreviewText.setText(holderData.previewText);
        } else {
            mPreviewText.setVisibility(View.GONE);
        }
        if (holderData.metaText != null) {
            mMetaText.setVisibility(View.VISIBLE);
            mMetaText.setText(holderData.metaText);
        } else {
            mMetaText.setVisibility(View.GONE);
        }
        if (holderData.hasAdminAccess) {
            // Captured because inside the anonymous listener this refers to the listener;
            // createPopUpMenu receives the tapped view and this holder.
            final VideoFeedPreviewItemViewHolder holder = this;
            mPopUpMenu.setVisibility(View.VISIBLE);
            mPopUpMenu.setTag(holderData);
            mPopUpMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    createPopUpMenu(v, holder).show();
                }
            });
        } else {
            mPopUpMenu.setVisibility(View.GONE);
        }
        if ((holderData.subTitle != null) && (!holderData.subTitle.isEmpty())) {
            mSubtitleText.setVisibility(View.VISIBLE);
            // subTitle is parsed as HTML, so markup such as bold tags shows as styling.
            mSubtitleText.setText(Html.fromHtml(holderData.subTitle));
            mSubtitleText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog opens only when hasAllRecipient is false and entityItems lists
                    // more than two entities; otherwise the tap does nothing. entityItems must be
                    // non-null whenever hasAllRecipient is false.
                    if(!holderData.hasAllRecipient) {
                        if(holderData.entityItems.size() > 2) {
                            EntityListDialog dialog = new EntityListDialog(mContext, "Shared with", holderData.entityItems);
                            dialog.show();
                        }
                    }
                }
            });
        }
        else {
            mSubtitleText.setVisibility(View.GONE);
        }
        setOnItemClickListener(mItemClickListener);
        mViewRoot.setTag(holderData);

    }

    /**
     * Counts entries with isUploaded and divides in double before truncating: 1 of 3 gives 33.33,
     * cast to 33, and 999 of 1000 gives 99.9, cast to 99, so one pending entry keeps the result
     * below 100. onBind never passes an empty list.
     */
    private int getProgressStatus(List<HolderSchema.FeedItemData> holderData) {
        int total=holderData.size(), uploaded=0;
        for(HolderSchema.FeedItemData item: holderData) {
            if(item.isUploaded) {
                uploaded++;
            }
        }
        return (int)(((double)uploaded*100)/total);
    }

    public static class HolderSchema extends ViewHolderBaseSchema {
        /**
         * One media entry of the post: thumbnailUri is loaded whenever itemUri is not a local
         * MediaStore content URI, and isUploaded feeds the progress count.
         */
        public static class FeedItemData {
            public String itemUri;
            public String thumbnailUri;
            public boolean isUploaded;
        }
        public int width = 0;
        public int height = 0;
        public String moreImagesText;
        public MixedDataListSchema imagesData;
        public ArrayList<FeedItemData> itemsList;
        public String previewText;
        public String subTitle;
        public String metaText;
        public String senderIcon;
        public String feedId;
        public String feedType;
        public String state;

        public boolean isFullMode = false;
        public boolean hasAdminAccess = false;
        /**
         * Listed in the subtitle's dialog; hasAllRecipient set to true stops that dialog from
         * opening.
         */
        public List<EntityListDialog.EntitySchema> entityItems;
        public boolean hasAllRecipient;
    }
}
