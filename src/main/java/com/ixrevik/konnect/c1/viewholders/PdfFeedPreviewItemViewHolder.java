/*
 * Shows a feed card for a shared PDF, with the sender icon and title, a square preview sized to
 * the display width, and optional preview, meta and HTML subtitle texts. The preview uses the
 * first item's thumbnail when it has one and a generic PDF icon otherwise. Upload state comes from
 * the items' isUploaded flags: the uploaded share, as a whole percentage, drives a thin progress
 * bar and a loading overlay, and both disappear once every item is uploaded. Admins get a pop-up
 * menu. Tapping the subtitle lists the recipients when there are more than two and the item is not
 * shared with all of them.
 */
package com.ixrevik.konnect.c1.viewholders;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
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

public class PdfFeedPreviewItemViewHolder  extends ViewHolderBase implements View.OnClickListener, IViewHolder {

    static public final int ViewType = 1120;

    private TextView mTitleText;
    private TextView mPreviewText;
    private TextView mSubtitleText;
    private TextView mMetaText;
    /**
     * Overlay covering the card while the upload percentage is below 100.
     */
    private ImageView mLoadingLayer;
    private ProgressBar mProgressBar;
    private ImageView mImageView;

    private ImageView pdfThumbnailImageView;
    private LinearLayout pdfThumbnailViewLayout;
    private ImageView mPopUpMenu;



    public static class HolderSchema extends ViewHolderBaseSchema {
        public String feedId;
        public String feedType;
        public String previewText;
        public boolean hasAdminAccess = false;
        public String metaText;
        /**
         * Must not be null, since onBind calls isEmpty and size on it. Its first element supplies
         * the preview, and all elements count toward upload progress.
         */
        public ArrayList<FeedItemData> itemsList;
        public String subTitle;
        public String senderIcon;
        /**
         * Recipients listed by the subtitle's dialog. They are read only when hasAllRecipient is
         * false.
         */
        public List<EntityListDialog.EntitySchema> entityItems;
        public boolean hasAllRecipient;
        public String state;
        public MixedDataListSchema imagesData;
        public String moreImagesText;

        public int width = 0;
        public int height = 0;

        public boolean isFullMode = false;

        public static class FeedItemData {
            public String itemUri;
            public String thumbnailUri;
            /**
             * Counted by getProgressStatus. The card's overlay stays until every item has this
             * flag set.
             */
            public boolean isUploaded;
        }
    }
    /**
     * The constructor is private, so holders come from createViewHolder, which also sets the click
     * listener.
     */
    private PdfFeedPreviewItemViewHolder(Context context, View root) {
        super(context,root);
        itemView.setClickable(true);

        mImageView = (ImageView) itemView.findViewById(R.id.profile_icon);
        mTitleText = (TextView) itemView.findViewById(R.id.title_text);
        mPreviewText = (TextView) itemView.findViewById(R.id.preview_text);
        mSubtitleText = (TextView) itemView.findViewById(R.id.text_subtitle);
        mMetaText = (TextView) itemView.findViewById(R.id.meta_text);
        mProgressBar = (ProgressBar) itemView.findViewById(R.id.progress);
        mLoadingLayer = (ImageView) itemView.findViewById(R.id.loadingLayer);
        pdfThumbnailImageView = (ImageView) itemView.findViewById(R.id.pdfThumbnailImageView);
        pdfThumbnailViewLayout = (LinearLayout) itemView.findViewById(R.id.pdfThumbnailViewLayout);
        mPopUpMenu= (ImageView) itemView.findViewById(R.id.pop_up_menu);
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);

        itemView.setOnClickListener(this);
    }

    public static PdfFeedPreviewItemViewHolder createViewHolder(Context context, ViewGroup parent, OnItemClickListener itemClickListener) {
        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.pdf_feed_preview_item_viewholder, parent, false);
        PdfFeedPreviewItemViewHolder viewHolder = new PdfFeedPreviewItemViewHolder(context, root);
        viewHolder.setOnItemClickListener(itemClickListener);
        return viewHolder;
    }


    @Override
    public void onBind(final Context context, int position, Object item) {


        final HolderSchema holderData = (HolderSchema) item;
        mTitleText.setText(holderData.title) ;
        Utils.loadImage(holderData.senderIcon,mImageView,mImageLoader);
        // The preview is a square as wide as the display. On a 1080-pixel-wide screen it is 1080
        // by 1080, and Glide is asked for that size with a center crop.
        int width = Utils.getDisplayWidth(mContext);
        int height = width;


        // Light gray placeholder shown in the preview while Glide loads either image.
        ColorDrawable colorDrawable = new ColorDrawable(context.getResources().getColor(R.color.lighter_gray));
        // The image's existing layout params object is resized in place.
        ViewGroup.LayoutParams params = pdfThumbnailImageView.getLayoutParams();
        params.width = width;
        params.height = height;

        pdfThumbnailViewLayout.setVisibility(View.VISIBLE);

        // An empty list gives null here, which falls through to the generic icon.
        HolderSchema.FeedItemData pdfItemData = holderData.itemsList.isEmpty() ? null : holderData.itemsList.get(0);
        if (pdfItemData != null && pdfItemData.thumbnailUri != null && pdfItemData.thumbnailUri.length() > 0) {
            Glide.with(mContext)
                    .load(pdfItemData.thumbnailUri)
                    .override(width, height)
                    .centerCrop()
                    .placeholder(colorDrawable)
                    .into(pdfThumbnailImageView);
        } else {
            // Fallback when there is no item or its thumbnail uri is null or empty. Only this
            // branch fades the image in.
            Glide.with(mContext)
                    .load(R.drawable.feed_pdf_icon)
                    .override(width,height)
                    .centerCrop()
                    .placeholder(colorDrawable)
                    .crossFade()
                    .into(pdfThumbnailImageView);
        }
        // An empty list counts as fully uploaded, which also keeps getProgressStatus from dividing
        // by zero.
        int progress = 0;
        if (holderData.itemsList.size() == 0) {
            progress = 100;
        } else {
            progress = getProgressStatus(holderData.itemsList);
        }

        if (progress < 100) {
            mProgressBar.setVisibility(View.VISIBLE);
            // Squashes the bar to a quarter of its height.
            mProgressBar.setScaleY(0.25f);
            mProgressBar.setProgress(progress);

            mLoadingLayer.setVisibility(View.VISIBLE);
        } else {
            mProgressBar.setVisibility(View.GONE);
            mLoadingLayer.setVisibility(View.GONE);
        }

        if (holderData.isFullMode && holderData.imagesData != null) {
            MixedListAdapter adapter = new MixedListAdapter(context, holderData.imagesData);
            adapter.enableSelection(false);

            adapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(View v, int position, Object item, UserActions action) {

                }
            });
        }

        // The preview text is hidden when it is null or empty.
        if (holderData.previewText != null && !holderData.previewText.isEmpty()) {
            mPreviewText.setVisibility(View.VISIBLE);
            mPreviewText.setText(holderData.previewText);
        } else {
            mPreviewText.setVisibility(View.GONE);
        }

        // Unlike the preview text, only null hides the meta text, so an empty string still leaves
        // the view visible.
        if(holderData.metaText != null) {
            mMetaText.setVisibility(View.VISIBLE);
            mMetaText.setText(holderData.metaText);
        } else {
            mMetaText.setVisibility(View.GONE);
        }
        if(holderData.hasAdminAccess) {
            mPopUpMenu.setVisibility(View.VISIBLE);
            // The item rides on the menu view's tag for the pop-up menu built on tap.
            mPopUpMenu.setTag(holderData);
            mPopUpMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    createPopUpMenu(v,PdfFeedPreviewItemViewHolder.this).show();
                }
            });
        } else {
            mPopUpMenu.setVisibility(View.GONE);
        }
        if (holderData.subTitle != null && !holderData.subTitle.isEmpty()) {
            mSubtitleText.setVisibility(View.VISIBLE);
            // The subtitle is interpreted as HTML, so markup in it is rendered rather than shown.
            mSubtitleText.setText(Html.fromHtml(holderData.subTitle));
            mSubtitleText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog opens only for a partial recipient list of three or more. For
                    // example, with hasAllRecipient false, 3 entities open it and 2 do nothing.
                    if ((holderData.hasAllRecipient) || holderData.entityItems.size() <= 2)
                        return;
                    EntityListDialog entitiesDialog = new EntityListDialog(mContext, "Shared with", holderData.entityItems);
                    entitiesDialog.show();
                }
            });
        }
        else	{
            mSubtitleText.setVisibility(View.GONE);
        }

        setOnItemClickListener(mItemClickListener);

        // Keeps the bound item on the root view, set after every child view has been filled.
        mViewRoot.setTag(holderData);
    }
    /**
     * Returns the uploaded share as a percentage truncated toward zero. For example, 2 of 3
     * uploaded gives 66.66 and so 66, and only all items uploaded give 100. An empty list would
     * give 0/0 as NaN, which the int cast turns into 0, but onBind never makes that call.
     */
    private int getProgressStatus(List<HolderSchema.FeedItemData> itemsList) {
        int totalItems = itemsList.size();
        int totalUloadedItems = 0;
        for (HolderSchema.FeedItemData itemData : itemsList) {
            if (itemData.isUploaded)
                totalUloadedItems += 1;
        }
        return (int) ((double) totalUloadedItems * 100 / (double) totalItems);
    }
}
