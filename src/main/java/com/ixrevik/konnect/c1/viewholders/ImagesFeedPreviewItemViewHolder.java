/*
 * Binds one feed post into a card: the sender icon and title, a grid of one to four item images,
 * an upload progress overlay, optional preview, meta and subtitle text, and an admin pop-up menu.
 * onBind reads a HolderSchema and shows at most one of four image layouts (single, double, triple,
 * multiple), chosen by the size of itemsList. It sizes that layout's ImageViews from the display
 * width before Glide loads the images into them. For a single ".mp4" item it reuses a JPEG frame
 * cached on external storage, or extracts one on a background AsyncTask. The extracted frame is
 * loaded only if the root view's tag, set as the last step of onBind, still points to the same
 * data.
 */
package com.ixrevik.konnect.c1.viewholders;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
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

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ImagesFeedPreviewItemViewHolder extends ViewHolderBase implements View.OnClickListener, IViewHolder {

    /**
     * View type id, distinct from the other holders' values shown here (1008, 1021).
     */
    public static final int ViewType = 1032;

    private ImageView mImageView;
    private TextView mTitleText;
    private TextView mPreviewText;
    /**
     * One span with orientation value 1, which is StaggeredGridLayoutManager.VERTICAL.
     */
    private StaggeredGridLayoutManager mListLayoutManager;
    /**
     * Rebuilt on each bind where isFullMode is true and imagesData is set; otherwise the previous
     * adapter is kept.
     */
    private MixedListAdapter mListAdapter;
    private TextView mSubtitleText;
    private TextView mMetaText;

    private ProgressBar mProgressBar;
    /**
     * Shown and hidden together with mProgressBar, while at least one item is not yet uploaded.
     */
    private ImageView mLoadingLayer;
    private ImageView singleImageView;
    private ImageView doubleImageView1;
    private ImageView doubleImageView2;
    private ImageView tripleImageView1;
    private ImageView tripleImageView2;
    private ImageView tripleImageView3;
    private ImageView multipleImageView1;
    private ImageView multipleImageView2;
    private ImageView multipleImageView3;
    private ImageView multipleImageView4;
    /**
     * After a bind with items, only the container matching the item count is visible; with no
     * items all four are hidden.
     */
    private LinearLayout singleImageViewLayout;
    private LinearLayout doubleImageViewLayout;
    private LinearLayout tripleImageViewLayout;
    private LinearLayout multipleImageViewLayout;

    private ImageView mPopUpMenu;

    public ImagesFeedPreviewItemViewHolder(Context context, View itemView) {
        super(context, itemView);
        // Makes the whole card clickable; this holder is registered as its click listener at the
        // end of the constructor.
        itemView.setClickable(true);

        mImageView = (ImageView) itemView.findViewById(R.id.profile_icon);

        mTitleText = (TextView) itemView.findViewById(R.id.title_text);
        mPreviewText = (TextView) itemView.findViewById(R.id.preview_text);
        mSubtitleText = (TextView) itemView.findViewById(R.id.text_subtitle);
        mMetaText = (TextView) itemView.findViewById(R.id.meta_text);
        mProgressBar = (ProgressBar) itemView.findViewById(R.id.progress);
        mLoadingLayer = (ImageView) itemView.findViewById(R.id.loadingLayer);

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

        mListLayoutManager = new StaggeredGridLayoutManager(1, 1);

        itemView.setOnClickListener(this);
    }

    /**
     * Per-post data; the size of itemsList selects the image layout and each item's isUploaded
     * drives the progress overlay.
     */
    public static class HolderSchema extends ViewHolderBaseSchema {
        public static class FeedItemData {
            public String itemUri;
            public String thumbnailUri;
            /**
             * Counted by getProgressStatus; the overlay disappears only when every item has this
             * set.
             */
            public boolean isUploaded;
        }

        public int width = 0;
        public int height = 0;
        public String previewText;
        public String moreImagesText;
        public String senderIcon;
        public ArrayList<FeedItemData> itemsList;
        /**
         * Only together with a non-null imagesData does onBind build mListAdapter.
         */
        public boolean isFullMode = false;
        public MixedDataListSchema imagesData;
        public String subTitle;
        public String metaText;
        /**
         * When true, the pop-up menu icon is shown and wired up.
         */
        public boolean hasAdminAccess = false;
        public String state;
        public String feedType;
        public String feedId;
        /**
         * When true, tapping the subtitle never opens the "Shared with" dialog.
         */
        public boolean hasAllRecipient;
        /**
         * Read when the subtitle is tapped and hasAllRecipient is false, so it needs to be set
         * whenever a subtitle is shown that way.
         */
        public List<EntityListDialog.EntitySchema> entityItems;
    }

    /**
     * Inflates with attachToRoot false because RecyclerView attaches the item view itself.
     */
    public static ImagesFeedPreviewItemViewHolder createViewHolder(Context context, ViewGroup parent, OnItemClickListener listener) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.feed_preview_item_viewholder, parent, false);
        ImagesFeedPreviewItemViewHolder holder = new ImagesFeedPreviewItemViewHolder(context, itemView);
        holder.setOnItemClickListener(listener);
        return holder;
    }

    @Override
    public void onBind(final Context context, int position, Object data) {
        int imageHeight;
        // data has to be this holder's HolderSchema, or the cast throws ClassCastException.
        final HolderSchema holderData = (HolderSchema) data;

        mTitleText.setText(holderData.title);
        Utils.loadImage(holderData.senderIcon, mImageView, mImageLoader);

        // All image sizes below derive from the display width and the micro padding, which
        // getDimension returns in pixels.
        int displayWidth = Utils.getDisplayWidth(mContext);
        int padding = (int) mContext.getResources().getDimension(R.dimen.padding_micro);
        // Light gray placeholder shown in every image slot until Glide finishes loading.
        ColorDrawable mColorDrawable = new ColorDrawable(context.getResources().getColor(R.color.lighter_gray));

        if (holderData.itemsList == null || holderData.itemsList.size() == 0) {
            singleImageViewLayout.setVisibility(View.GONE);
            doubleImageViewLayout.setVisibility(View.GONE);
            tripleImageViewLayout.setVisibility(View.GONE);
            multipleImageViewLayout.setVisibility(View.GONE);
        }
        //1. Configure single image view...
        else if (holderData.itemsList.size() == 1) {
            // A single item fills a square of the display width, for example 1080 by 1080.
            singleImageView.getLayoutParams().height = displayWidth;
            singleImageView.getLayoutParams().width = displayWidth;
            singleImageViewLayout.setVisibility(View.VISIBLE);
            doubleImageViewLayout.setVisibility(View.GONE);
            tripleImageViewLayout.setVisibility(View.GONE);
            multipleImageViewLayout.setVisibility(View.GONE);

            String itemUri = holderData.itemsList.get(0).itemUri;

            // Only a lowercase ".mp4" suffix counts as video; the thumbnail name swaps the
            // extension, so ".../clip.mp4" is cached as "clip.jpg" in the external storage root.
            if (itemUri.endsWith(".mp4")) {
                try {
                    String fileName = new File(itemUri).getName();
                    String thumbnailFileName = fileName.replace(".mp4", ".jpg");
                    File file = new File(Environment.getExternalStorageDirectory() + File.separator + thumbnailFileName);
                    // A thumbnail left by an earlier extraction is reused, so the video is decoded
                    // only once per file name.
                    if(file.exists()) {
                        Glide.with(mContext).load(file).override(displayWidth, displayWidth).centerCrop()
                                .placeholder(mColorDrawable).crossFade().into(singleImageView);
                    } else {
                        // Captured so onPostExecute can compare the root view's tag against this
                        // bind's data.
                        final ImagesFeedPreviewItemViewHolder holder = this;
                        // Extract a video frame and cache it as a JPEG thumbnail on external storage
                        new AsyncTask<String, Integer, File>() {
                            @Override
                            protected File doInBackground(String... params) {
                                String path = params[0];
                                String fileName = new File(path).getName();
                                String thumbnailFileName = fileName.replace(".mp4", ".jpg");

                                File file = new File(Environment.getExternalStorageDirectory() + File.separator + thumbnailFileName);

                                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                                Bitmap image;
                                try {
                                    // Uses the overload that takes request headers, passing none.
                                    retriever.setDataSource(path, new HashMap<String, String>());

                                    // The no-argument call lets the retriever pick the frame
                                    // position.
                                    image = retriever.getFrameAtTime();
                                } catch (RuntimeException e) {
                                    e.printStackTrace();
                                    return null;
                                } finally {
                                    // Release runs in finally, so the retriever is freed on
                                    // success and on failure.
                                    try {
                                        retriever.release();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                if (image == null) {
                                    return null;
                                }

                                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                // JPEG at quality 40 keeps the cached thumbnail small.
                                image.compress(Bitmap.CompressFormat.JPEG, 40, stream);

                                boolean fileCreated = false;
                                try {
                                    // When createNewFile returns false, for example because
                                    // another task already created the file, nothing is written
                                    // but the same File is still returned.
                                    fileCreated = file.createNewFile();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                if (fileCreated) {
                                    FileOutputStream fo = null;
                                    try {
                                        fo = new FileOutputStream(file);
                                    } catch (FileNotFoundException e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        fo.write(stream.toByteArray());
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                        // A failed write deletes the partial file, so a later bind
                                        // extracts the frame again.
                                        file.delete();
                                    }
                                    try {
                                        fo.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                                return file;
                            }

                            @Override
                            protected void onProgressUpdate(Integer... values) {

                            }

                            @Override
                            protected void onPostExecute(File thumbFile) {
                                // If the holder was recycled and rebound, its tag now points to
                                // other data and the late thumbnail is dropped; the comparison is
                                // by reference.
                                if (thumbFile != null && holder.mViewRoot.getTag() == holderData) {
                                    // Unlike the cached path, no override size, centerCrop or
                                    // placeholder is applied here.
                                    Glide.with(mContext).load(thumbFile).into(holder.singleImageView);
                                }
                            }
                        }.execute(itemUri);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (itemUri.endsWith(".pdf")) {
                // PDFs show a static icon instead of their content.
                Glide.with(mContext).load(R.drawable.feed_pdf_icon).override(displayWidth, displayWidth).centerCrop().placeholder(mColorDrawable).crossFade().into(singleImageView);
            } else if ("pdf".equals(Utils.getFileExtension(context, Uri.parse(itemUri)))) {
                // When the URI string lacks the ".pdf" suffix, the extension that
                // Utils.getFileExtension resolves from the parsed URI decides.
                Glide.with(mContext).load(R.drawable.feed_pdf_icon).override(displayWidth, displayWidth).centerCrop().placeholder(mColorDrawable).crossFade().into(singleImageView);
            } else {
                // Any other single item is loaded straight from its URI.
                Glide.with(mContext).load(holderData.itemsList.get(0).itemUri).override(displayWidth, displayWidth).centerCrop().placeholder(mColorDrawable).crossFade().into(singleImageView);
            }
        }
        //2. Configure double image view...
        else if (holderData.itemsList.size() == 2) {
            doubleImageViewLayout.setVisibility(View.VISIBLE);
            singleImageViewLayout.setVisibility(View.GONE);
            tripleImageViewLayout.setVisibility(View.GONE);
            multipleImageViewLayout.setVisibility(View.GONE);

            // Two items stack full width; with displayWidth 1080 and padding 4 each is 1080 wide
            // and 540 - 4 = 536 tall.
            imageHeight = (displayWidth / 2) - padding;

            doubleImageView1.getLayoutParams().width = displayWidth;
            doubleImageView1.getLayoutParams().height = imageHeight;
            doubleImageView2.getLayoutParams().width = displayWidth;
            doubleImageView2.getLayoutParams().height = imageHeight;

            Glide.with(mContext).load(holderData.itemsList.get(0).itemUri).override(displayWidth, imageHeight).centerCrop().placeholder(mColorDrawable).crossFade().into(doubleImageView1);
            Glide.with(mContext).load(holderData.itemsList.get(1).itemUri).override(displayWidth, imageHeight).centerCrop().placeholder(mColorDrawable).crossFade().into(doubleImageView2);
        }
        //3. Configure three image view...
        else if (holderData.itemsList.size() == 3) {
            tripleImageViewLayout.setVisibility(View.VISIBLE);
            multipleImageViewLayout.setVisibility(View.GONE);
            singleImageViewLayout.setVisibility(View.GONE);
            doubleImageViewLayout.setVisibility(View.GONE);

            // With displayWidth 1080 and padding 4, imageHeight is 536 and imageWidth1 is 1080 -
            // 536 - 4 = 540: the first image is 1080 by 540 and the other two are 536-pixel
            // squares.
            imageHeight = (displayWidth / 2) - padding;
            int imageWidth1 = displayWidth - imageHeight - padding;

            tripleImageView1.getLayoutParams().width = displayWidth;
            tripleImageView1.getLayoutParams().height = imageWidth1;
            tripleImageView2.getLayoutParams().width = imageHeight;
            tripleImageView2.getLayoutParams().height = imageHeight;
            tripleImageView3.getLayoutParams().width = imageHeight;
            tripleImageView3.getLayoutParams().height = imageHeight;

            Glide.with(mContext).load(holderData.itemsList.get(0).itemUri).override(displayWidth, imageWidth1).centerCrop().placeholder(mColorDrawable).crossFade().into(tripleImageView1);
            Glide.with(mContext).load(holderData.itemsList.get(1).itemUri).override(imageHeight, imageHeight).centerCrop().placeholder(mColorDrawable).crossFade().into(tripleImageView2);
            Glide.with(mContext).load(holderData.itemsList.get(2).itemUri).override(imageHeight, imageHeight).centerCrop().placeholder(mColorDrawable).crossFade().into(tripleImageView3);
        }
        //4. Configure multiple image view...
        else if (holderData.itemsList.size() > 3) {
            multipleImageViewLayout.setVisibility(View.VISIBLE);
            singleImageViewLayout.setVisibility(View.GONE);
            doubleImageViewLayout.setVisibility(View.GONE);
            tripleImageViewLayout.setVisibility(View.GONE);

            // With displayWidth 1080 and padding 4, imageHeight is 360 - 8 = 352 and imageWidth1
            // is 1080 - 352 - 4 = 724: the first image is 1080 by 724 and the other three are
            // 352-pixel squares.
            imageHeight = (displayWidth / 3) - (2 * padding);
            int imageWidth1 = displayWidth - imageHeight - padding;

            multipleImageView1.getLayoutParams().width = displayWidth;
            multipleImageView1.getLayoutParams().height = imageWidth1;
            multipleImageView2.getLayoutParams().width = imageHeight;
            multipleImageView2.getLayoutParams().height = imageHeight;
            multipleImageView3.getLayoutParams().width = imageHeight;
            multipleImageView3.getLayoutParams().height = imageHeight;
            multipleImageView4.getLayoutParams().width = imageHeight;
            multipleImageView4.getLayoutParams().height = imageHeight;

            Glide.with(mContext).load(holderData.itemsList.get(0).itemUri).override(displayWidth, imageWidth1).centerCrop().placeholder(mColorDrawable).crossFade().into(multipleImageView1);
            Glide.with(mContext).load(holderData.itemsList.get(1).itemUri).override(imageHeight, imageHeight).centerCrop().placeholder(mColorDrawable).crossFade().into(multipleImageView2);
            Glide.with(mContext).load(holderData.itemsList.get(2).itemUri).override(imageHeight, imageHeight).centerCrop().placeholder(mColorDrawable).crossFade().into(multipleImageView3);
            Glide.with(mContext).load(holderData.itemsList.get(3).itemUri).override(imageHeight, imageHeight).centerCrop().placeholder(mColorDrawable).crossFade().into(multipleImageView4);
        }

        // No items counts as complete, which hides the overlay and keeps getProgressStatus from
        // dividing by zero.
        int progress;
        if (holderData.itemsList == null || holderData.itemsList.size() == 0)
            progress = 100;
        else
            progress = getProgressStatus(holderData.itemsList);

        if (progress < 100) {
            mProgressBar.setVisibility(View.VISIBLE);
            // Scaling the height to a quarter draws the bar as a thin strip.
            mProgressBar.setScaleY(0.25f);
            // Update the progress bar and display the current value
            mProgressBar.setProgress(progress);
            mLoadingLayer.setVisibility(View.VISIBLE);
        } else {
            mProgressBar.setVisibility(View.GONE);
            mLoadingLayer.setVisibility(View.GONE);
        }

        if (holderData.isFullMode && (holderData.imagesData != null)) {
            mListAdapter = new MixedListAdapter(context, holderData.imagesData);
            mListAdapter.enableSelection(false);
            // Installs a listener that does nothing, so taps on single images in the list have no
            // effect.
            mListAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position, Object data, UserActions actionType) {
                    // Clicks on individual images are ignored
                }
            });
        }

        // A null or empty preview hides the view.
        if (holderData.previewText != null && !holderData.previewText.isEmpty()) {
            mPreviewText.setVisibility(View.VISIBLE);
            mPreviewText.setText(holderData.previewText);
        } else {
            mPreviewText.setVisibility(View.GONE);
        }


        // Only null hides the meta text; an empty string still leaves the view visible.
        if (holderData.metaText != null) {
            mMetaText.setVisibility(View.VISIBLE);
            mMetaText.setText(holderData.metaText);
        } else
            mMetaText.setVisibility(View.GONE);

        if (holderData.hasAdminAccess) {
            mPopUpMenu.setVisibility(View.VISIBLE);
            // The menu icon's tag carries this post's data; on each tap the menu is built from the
            // tapped view and this holder.
            mPopUpMenu.setTag(holderData);

            final ImagesFeedPreviewItemViewHolder holder = this;

            mPopUpMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    createPopUpMenu(view, holder).show();
                }
            });
        } else {
            mPopUpMenu.setVisibility(View.GONE);
        }

        if (holderData.subTitle != null && !holderData.subTitle.isEmpty()) {
            mSubtitleText.setVisibility(View.VISIBLE);
            // The subtitle is rendered as HTML markup.
            mSubtitleText.setText(Html.fromHtml(holderData.subTitle));

            mSubtitleText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog opens only for more than two recipients: three entities open it,
                    // two do nothing.
                    if (!holderData.hasAllRecipient && (holderData.entityItems.size() > 2)) {
                        EntityListDialog dialog = new EntityListDialog(mContext, "Shared with", holderData.entityItems);
                        dialog.show();
                    }
                }
            });
        } else {
            mSubtitleText.setVisibility(View.GONE);
        }
        // Registers the listener already stored in mItemClickListener again on each bind.
        setOnItemClickListener(mItemClickListener);
        // Set last; the thumbnail task's onPostExecute compares against this tag.
        mViewRoot.setTag(holderData);
    }

    /**
     * Returns the uploaded share as a truncated percentage: 2 of 3 uploaded gives 66. The list
     * must not be empty; onBind checks this before calling.
     */
    private int getProgressStatus(List<ImagesFeedPreviewItemViewHolder.HolderSchema.FeedItemData> imageUrls) {
        int progress = 0;
        int counts = imageUrls.size();

        for (ImagesFeedPreviewItemViewHolder.HolderSchema.FeedItemData item : imageUrls) {
            if (item.isUploaded)
                progress++;
        }
        return ((int) (((double) progress * 100d) / (double) counts));
    }

}
