/*
 * Binds an announcement card: text fields and sender icon, an optional meta line, an admin-only
 * pop-up menu button, and a grid of up to four images. The grid's arrangement depends on how many
 * image URLs the schema holds. The constructor finds every view once. onBind then picks one of
 * four prebuilt layouts (one, two, three, or four-plus images), sizes its image views from the
 * display width and a small margin dimension, and loads each URL with Glide over a light-gray
 * placeholder. createViewHolder inflates the card and attaches the item click listener.
 */
package com.ixrevik.konnect.c1.viewholders;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.Glide;
import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.framework.MixedDataListSchema;
import com.ixrevik.konnect.c1.framework.MixedListAdapter;
import com.ixrevik.konnect.c1.framework.OnItemClickListener;
import com.ixrevik.konnect.c1.util.Utils;

import java.util.ArrayList;

public class AnnouncementPreviewItemViewHolder extends ViewHolderBase
        implements View.OnClickListener, IViewHolder {
    public static final int ViewType = 1049;
    private ImageView mImageView;

    private TextView mTitleText;
    private TextView mPreviewText;
    private TextView mMetaText;
    private TextView mSubjectText;

    /**
     * One set of image views per layout variant; after a bind, only the variant matching the image
     * count is visible.
     */
    private ImageView singleImageView;
    private ImageView doubleImageView1,doubleImageView2;
    private ImageView tripleImageView1,tripleImageView2,tripleImageView3;
    private ImageView multipleImageView1,multipleImageView2,multipleImageView3,multipleImageView4;

    /**
     * Containers for the four variants; onBind switches exactly one of them on, or none when there
     * are no images.
     */
    private LinearLayout singleImageViewLayout,doubleImageViewLayout,tripleImageViewLayout,multipleImageViewLayout;

    /**
     * Shown only when the bound schema has hasAdminAccess set.
     */
    private ImageView mPopUpMenu;

    private MixedListAdapter mListAdapter;

    private StaggeredGridLayoutManager mListLayoutManager;
    /**
     * Looks up every view once so that onBind only has to set data and sizes.
     */
    public AnnouncementPreviewItemViewHolder(Context context, View view) {
        super(context, view);
        itemView.setClickable(true);
        mImageView = (ImageView) itemView.findViewById(R.id.profile_icon);
        mTitleText = (TextView) itemView.findViewById(R.id.title_text);
        mPreviewText = (TextView) itemView.findViewById(R.id.preview_text);
        mMetaText = (TextView) itemView.findViewById(R.id.meta_text);
        mSubjectText = (TextView) itemView.findViewById(R.id.subject_text);

        singleImageView = (ImageView) itemView.findViewById(R.id.singleImageView);
        doubleImageView1 = (ImageView) itemView.findViewById(R.id.doubleImageView1);
        doubleImageView2 = (ImageView) itemView.findViewById(R.id.doubleImageView2);
        tripleImageView1 = (ImageView) itemView.findViewById(R.id.tripleImageView1);
        tripleImageView2 = (ImageView) itemView.findViewById(R.id.tripleImageView2);
        tripleImageView3 = (ImageView) itemView.findViewById(R.id.tripleImageView3);
        multipleImageView1 = (ImageView) itemView.findViewById(R.id.multipleImageView1);
        multipleImageView2 = (ImageView) itemView.findViewById(R.id.multipleImageView2);
        multipleImageView3 = (ImageView) itemView.findViewById(R.id.multipleImageView3);
        multipleImageView4 = (ImageView) itemView.findViewById(R.id.multipleImageView4);

        singleImageViewLayout = (LinearLayout) itemView.findViewById(R.id.singleImageViewLayout);
        doubleImageViewLayout = (LinearLayout) itemView.findViewById(R.id.doubleImageViewLayout);
        tripleImageViewLayout = (LinearLayout) itemView.findViewById(R.id.tripleImageViewLayout);
        multipleImageViewLayout = (LinearLayout) itemView.findViewById(R.id.multipleImageViewLayout);

        mPopUpMenu = (ImageView) itemView.findViewById(R.id.pop_up_menu);

        mListLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        itemView.setOnClickListener(this);
    }

    public static AnnouncementPreviewItemViewHolder createViewHolder(
            Context context,
            ViewGroup parent,
            OnItemClickListener onItemClickListener
    ) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.announcement_preview_item_viewholder, parent, false);
        AnnouncementPreviewItemViewHolder holder = new AnnouncementPreviewItemViewHolder(context, view);
        holder.setOnItemClickListener(onItemClickListener);
        return holder;
    }

    @Override
    public void onBind(final Context context, int type, Object holderSchema) {
        final HolderSchema holderData = (HolderSchema)holderSchema;

        mTitleText.setText(holderData.title);
        mPreviewText.setText(holderData.messageText);
        mSubjectText.setText(holderData.subjectText);
        Utils.loadImage(holderData.senderIcon, mImageView, mImageLoader);

        // The display width in pixels drives every image size below. The margin is the
        // padding_micro dimension converted to pixels and truncated to an int.
        int screenWidth = Utils.getDisplayWidth(mContext);
        int margin = (int) mContext.getResources().getDimension(R.dimen.padding_micro);

        // One gray placeholder drawable is shared by every Glide load in this bind.
        ColorDrawable colorDrawable = new ColorDrawable(context.getResources().getColor(R.color.lighter_gray));

        // A null or empty list hides all four variants in the final else. Otherwise exactly one
        // variant is made visible and the other three are hidden. This matters because a recycled
        // card keeps the visibility left by its previous item.
        if(holderData.imageList != null && holderData.imageList.size() != 0){
            if(holderData.imageList.size() == 1){
                singleImageViewLayout.setVisibility(View.VISIBLE);
                // A single image is a square as wide as the screen, e.g. 1080 x 1080 on a
                // 1080-pixel display.
                singleImageView.getLayoutParams().height = screenWidth;
                singleImageView.getLayoutParams().width  = screenWidth;

                doubleImageViewLayout.setVisibility(View.GONE);
                tripleImageViewLayout.setVisibility(View.GONE);
                multipleImageViewLayout.setVisibility(View.GONE);

                Glide.with(mContext).load(holderData.imageList.get(0))
                        .placeholder(colorDrawable)
                        .centerCrop()
                        .crossFade()
                        .into(singleImageView);
            }else if(holderData.imageList.size() == 2){
                doubleImageViewLayout.setVisibility(View.VISIBLE);

                singleImageViewLayout.setVisibility(View.GONE);
                tripleImageViewLayout.setVisibility(View.GONE);
                multipleImageViewLayout.setVisibility(View.GONE);

                // Both images are full width and half the width minus one margin tall. With width
                // 1080 and margin 8, the height is 540 - 8 = 532; odd widths lose a pixel to
                // integer division.
                int height = (screenWidth/2) - margin;

                doubleImageView1.getLayoutParams().width = screenWidth;
                doubleImageView1.getLayoutParams().height = height;

                doubleImageView2.getLayoutParams().width = screenWidth;
                doubleImageView2.getLayoutParams().height = height;

                Glide.with(mContext).load(holderData.imageList.get(0))
                        .placeholder(colorDrawable)
                        .centerCrop()
                        .crossFade()
                        .into(doubleImageView1);

                Glide.with(mContext).load(holderData.imageList.get(1))
                        .placeholder(colorDrawable)
                        .centerCrop()
                        .crossFade()
                        .into(doubleImageView2);

            }else if(holderData.imageList.size() == 3){
                tripleImageViewLayout.setVisibility(View.VISIBLE);

                multipleImageViewLayout.setVisibility(View.GONE);
                singleImageViewLayout.setVisibility(View.GONE);
                doubleImageViewLayout.setVisibility(View.GONE);

                // The two lower images are squares of this size, and the top image fills the rest
                // of a screen-width square. Width 1080 and margin 8 give 532 x 532 squares and a
                // 1080 x 548 top image.
                int height = (screenWidth/2) - margin;

                tripleImageView1.getLayoutParams().width = screenWidth;
                tripleImageView1.getLayoutParams().height = screenWidth - height;

                tripleImageView2.getLayoutParams().width = height;
                tripleImageView2.getLayoutParams().height = height;

                tripleImageView3.getLayoutParams().width = height;
                tripleImageView3.getLayoutParams().height = height;

                Glide.with(mContext).load(holderData.imageList.get(0))
                        .placeholder(colorDrawable)
                        .centerCrop()
                        .crossFade()
                        .into(tripleImageView1);

                Glide.with(mContext).load(holderData.imageList.get(1))
                        .placeholder(colorDrawable)
                        .centerCrop()
                        .crossFade()
                        .into(tripleImageView2);

                Glide.with(mContext).load(holderData.imageList.get(2))
                        .placeholder(colorDrawable)
                        .centerCrop()
                        .crossFade()
                        .into(tripleImageView3);
            }else if(holderData.imageList.size() > 3){
                multipleImageViewLayout.setVisibility(View.VISIBLE);

                singleImageViewLayout.setVisibility(View.GONE);
                doubleImageViewLayout.setVisibility(View.GONE);
                tripleImageViewLayout.setVisibility(View.GONE);

                // The squares are a third of the width minus two margins, and the top image takes
                // what remains minus one more margin. Width 1080 and margin 8 give 360 - 16 =
                // 344-pixel squares and a 1080 x (1080 - 344 - 8) = 1080 x 728 top image.
                int height = (screenWidth/3) - (margin * 2);

                multipleImageView1.getLayoutParams().width = screenWidth;
                multipleImageView1.getLayoutParams().height = screenWidth - height - margin;

                multipleImageView2.getLayoutParams().width = height;
                multipleImageView2.getLayoutParams().height = height;

                multipleImageView3.getLayoutParams().width = height;
                multipleImageView3.getLayoutParams().height = height;

                multipleImageView4.getLayoutParams().width = height;
                multipleImageView4.getLayoutParams().height = height;

                Glide.with(mContext).load(holderData.imageList.get(0))
                        .placeholder(colorDrawable)
                        .centerCrop()
                        .crossFade()
                        .into(multipleImageView1);

                Glide.with(mContext).load(holderData.imageList.get(1))
                        .placeholder(colorDrawable)
                        .centerCrop()
                        .crossFade()
                        .into(multipleImageView2);

                Glide.with(mContext).load(holderData.imageList.get(2))
                        .placeholder(colorDrawable)
                        .centerCrop()
                        .crossFade()
                        .into(multipleImageView3);

                Glide.with(mContext).load(holderData.imageList.get(3))
                        .placeholder(colorDrawable)
                        .centerCrop()
                        .crossFade()
                        .into(multipleImageView4);

            }
        }else{
            singleImageViewLayout.setVisibility(View.GONE);
            doubleImageViewLayout.setVisibility(View.GONE);
            tripleImageViewLayout.setVisibility(View.GONE);
            multipleImageViewLayout.setVisibility(View.GONE);
        }

        // In full mode, an adapter is built over imagesData with selection turned off and a click
        // listener with an empty body. The adapter is kept in mListAdapter.
        if (holderData.isFullMode && holderData.imagesData != null) {
            mListAdapter = new MixedListAdapter(context, holderData.imagesData);
            mListAdapter.enableSelection(false);
            mListAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position, Object tag, ViewHolderBase.UserActions action) {
                }
            });
        }

        // The meta line is hidden only when metaText is null; an empty string still shows an empty
        // line.
        if(holderData.metaText != null){
            mMetaText.setVisibility(View.VISIBLE);
            mMetaText.setText(holderData.metaText);
        }else{
            mMetaText.setVisibility(View.GONE);
        }

        // With admin access, the menu button carries the bound schema as its tag and opens the
        // menu built by the inherited createPopUpMenu from the tapped view and this holder.
        // Without admin access, the button is hidden, so a recycled card does not keep it.
        if(holderData.hasAdminAccess == true){
            mPopUpMenu.setVisibility(View.VISIBLE);
            // The holder is captured in a local because inside the anonymous listener "this"
            // refers to the listener, not the holder.
            final AnnouncementPreviewItemViewHolder holder = this;
            mPopUpMenu.setTag(holderData);
            mPopUpMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    createPopUpMenu(v,holder).show();
                }
            });
        }else{
            mPopUpMenu.setVisibility(View.GONE);
        }

        // Reapplies the stored item listener and tags the root with the current schema, replacing
        // whatever the previous item left there.
        setOnItemClickListener(mItemClickListener);
        mViewRoot.setTag(holderData);
    }

    /**
     * Width and height default to 0, and isFullMode and hasAdminAccess default to false. A schema
     * that leaves them unset therefore shows no menu button and builds no image adapter.
     */
    public static class HolderSchema extends ViewHolderBaseSchema {
        public String senderIcon, subjectText;
        public String messageText;
        public int width = 0, height = 0;
        public String moreImagesText;
        public boolean isFullMode = false;
        public ArrayList<String> imageList;
        public MixedDataListSchema imagesData;
        public boolean hasAdminAccess = false;
        public String metaText;
    }

    public static ViewHolderBaseSchema getSampleData() {
        ImagesFeedPreviewItemViewHolder.HolderSchema holderData = new ImagesFeedPreviewItemViewHolder.HolderSchema();
        holderData.type = ImagesFeedPreviewItemViewHolder.class.getSimpleName();
        holderData.title = "Sample Singh";
        holderData.backingData = null;

        return holderData;
    }
}
