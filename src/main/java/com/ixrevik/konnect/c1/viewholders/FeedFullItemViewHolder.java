/*
 * Binds one full-width feed post, showing a video, a PDF icon or an image chosen by the ending of
 * the item's URI, along with its like count, like and download buttons and an upload or download
 * indicator. onBind copies the like and download state from the HolderSchema into the holder's
 * fields. The like and download click handlers then change those fields, retint the icons, and
 * write the new state back into the schema stored as the root view's tag before passing it to the
 * item click listener. Each bind resets media visibility, tints, title and indicators, so a
 * recycled holder reflects the newest schema.
 */
package com.ixrevik.konnect.c1.viewholders;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.activities.image_viewer.ImageViewerActivity;
import com.ixrevik.konnect.c1.framework.OnItemClickListener;
import com.ixrevik.konnect.c1.util.Utils;

public class FeedFullItemViewHolder extends ViewHolderBase implements View.OnClickListener, IViewHolder {

    public static final int ViewType = 1047; // any unique number

    private View mRoot;
    private VideoView mVideoView;
    private FrameLayout mDownloadView;
    private FrameLayout mLikeView;
    private ImageView mLikeImageView;
    private ImageView mDownloadImageView;
    private TextView mTitleView;
    private ImageView mImageView;
    private TextView mTotalLikeTextView;
    /**
     * Working copies of the schema's like and download state, refreshed by onBind and changed by
     * the button handlers between binds.
     */
    private boolean mIsLiked;
    private boolean mIsDownloaded;
    private int mTotalLikeCount;
    private LinearLayout mTopView;
    private MediaController mediaControls;
    private ProgressBar mDownloadingProgressBar;
    private ProgressBar mUploadingProgressBar;
    private ImageView mUploadingDoneImageView;

    private int position = 0;

    /**
     * Looks up each child view once, so later binds only update them; findViewById returns null
     * for an id missing from the layout, and onBind would then fail on that field.
     */
    public FeedFullItemViewHolder(Context context, View root) {
        super(context, root);
        mContext = context;
        mRoot = root;
        mIsLiked = false;
        mTotalLikeCount = 0;
        mIsDownloaded = false;
        mTopView = (LinearLayout) itemView.findViewById(R.id.top_view);
        mTitleView = (TextView) itemView.findViewById(R.id.title_view);
        mImageView = (ImageView) itemView.findViewById(R.id.icon_view);
        mVideoView = (VideoView) itemView.findViewById(R.id.video_view);
        mDownloadView = (FrameLayout) itemView.findViewById(R.id.download_button);
        mLikeView = (FrameLayout) itemView.findViewById(R.id.like_button);
        mTotalLikeTextView = (TextView) itemView.findViewById(R.id.total_like_count);
        mLikeImageView = (ImageView) itemView.findViewById(R.id.likeImageView);
        mDownloadImageView = (ImageView) itemView.findViewById(R.id.downloadImageView);
        mDownloadingProgressBar = (ProgressBar) itemView.findViewById(R.id.progress_download);
        mUploadingProgressBar = (ProgressBar) itemView.findViewById(R.id.progress_upload);
        mUploadingDoneImageView = (ImageView) itemView.findViewById(R.id.upload_done);

        mediaControls = new MediaController(context);
        mRoot.setOnClickListener(this);
    }

    /**
     * attachToRoot is false because the parent adds the row itself, while parent still supplies
     * the layout params used during inflation.
     */
    public static FeedFullItemViewHolder createViewHolder(Context context, ViewGroup parent,
                                                          OnItemClickListener listener) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.feed_full_image_view_container, parent, false);
        FeedFullItemViewHolder viewHolder = new FeedFullItemViewHolder(context, view);

        return viewHolder;
    }

    @Override
    public void onBind(final Context context, final int position, Object data) {

        final HolderSchema holderData = (HolderSchema) data;

        // Both media views get the source dimensions times one factor, which keeps the aspect
        // ratio; the casts truncate, so imageW 1000, imageH 750 and a factor of 1.0799 give 1079
        // by 809.
        float scale = Utils.getScaleForFullWidth(mContext, holderData.imageW);
        int imageViewWidth = (int) (holderData.imageW * scale);
        int imageViewHeight = (int) (holderData.imageH * scale);
        mTotalLikeCount = holderData.likeCount;
        mIsLiked = holderData.isLiked;
        mIsDownloaded = holderData.isDownloaded;

        // The label is the count followed by the word Likes, for example 3 becomes "3 Likes".
        String totalLikeCountTxt = Integer.toString(mTotalLikeCount) +  " Likes";;

        mImageView.getLayoutParams().height = imageViewHeight;
        mImageView.getLayoutParams().width = imageViewWidth;
        // Both media views start hidden on every bind, and only the branch chosen by the URI
        // ending makes one visible, so a recycled row does not keep the previous item's media
        // showing.
        mImageView.setVisibility(View.GONE);

        mVideoView.getLayoutParams().height = imageViewHeight;
        mVideoView.getLayoutParams().width = imageViewWidth;
        mVideoView.setVisibility(View.GONE);

        mTotalLikeTextView.setText(totalLikeCountTxt);
        ColorDrawable placeholder = new ColorDrawable(context.getResources().getColor(R.color.lighter_gray));

        // itemUri must be non-null because endsWith is called on it; the checks are
        // case-sensitive, so a URI ending in .MP4 is not played here and goes to the image branch
        // below.
        if (holderData.itemUri.endsWith(".mp4")) {
            //Add Video View
            mVideoView.setVisibility(View.VISIBLE);
            Uri uri = Uri.parse(holderData.itemUri);
            mVideoView.setVideoURI(uri);
            mVideoView.setMediaController(mediaControls);
            mVideoView.requestFocus();

            // When the video file ready for playback.
            mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                public void onPrepared(MediaPlayer mediaPlayer) {

                    // We can manage the buttons (pause/restart) at the video here
                    //Seek to desired position
                    mVideoView.seekTo(position);
                    System.out.println("video is ready for playing");
                    if (position == 0) {
                        mVideoView.start();
                    } else {
                        mVideoView.pause();
                    }
                }
            });
        }

        // Every item that is neither a PDF nor a video goes to the else branch and is loaded
        // into the image view.
        if (holderData.itemUri.endsWith(".pdf")) {

            mImageView.setVisibility(View.VISIBLE);

            // A PDF row shows a fixed icon instead of its content: the view is made three times
            // the drawable's intrinsic size, so a 48 by 48 icon gives a 144 by 144 view, while
            // Glide is asked only for the intrinsic 48 by 48.
            Drawable d = mContext.getDrawable(R.drawable.feed_pdf_icon);
            int pdfIconWidth = d.getIntrinsicWidth();
            int pdfIconHeight = d.getIntrinsicHeight();

            // Scale and set ImageView.
            mImageView.getLayoutParams().height = pdfIconHeight*3;
            mImageView.getLayoutParams().width = pdfIconWidth*3;
            Glide
                    .with(mContext)
                    .load(R.drawable.feed_pdf_icon)
                    .override(pdfIconWidth, pdfIconHeight)
                    .crossFade()
                    .into(mImageView);

        } else if (!holderData.itemUri.endsWith(".mp4")) {
            // Any ending other than .pdf and .mp4 is treated as an image and loaded from the URI
            // with the computed view size as Glide's target size.
            mImageView.setVisibility(View.VISIBLE);
            Glide
                    .with(mContext)
                    .load(holderData.itemUri)
                    .override(imageViewWidth, imageViewHeight)
                    .crossFade()
                    .into(mImageView);
        }

        // mutate gives this view's drawable its own state, so the tint does not spread to other
        // rows' icons loaded from the same resource; these tints match the ones the click handlers
        // apply.
        if(mIsDownloaded) {
            mDownloadImageView.getDrawable().mutate().setColorFilter(Color.parseColor("#00BCD4"), PorterDuff.Mode.MULTIPLY);
        } else {
            mDownloadImageView.getDrawable().mutate().setColorFilter(Color.parseColor("#bdbdbd"), PorterDuff.Mode.MULTIPLY);
        }
        if (mIsLiked) {
            mLikeImageView.getDrawable().mutate().setColorFilter(Color.parseColor("#ff5252"), PorterDuff.Mode.MULTIPLY);
        } else {
            mLikeImageView.getDrawable().mutate().setColorFilter(Color.parseColor("#bdbdbd"), PorterDuff.Mode.MULTIPLY);
        }

        // Only .jpg and .png items open the in-app viewer, and only .pdf items open an external
        // viewer; videos and other endings get no image click listener from this bind.
        if(holderData.itemUri.endsWith(".jpg") || holderData.itemUri.endsWith(".png")) {
            mImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, ImageViewerActivity.class);
                    intent.putExtra("itemUri", holderData.itemUri);
                    mContext.startActivity(intent);
                }
            });
        } else if(holderData.itemUri.endsWith(".pdf")) {
            mImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Hands the PDF URI to whichever installed app handles ACTION_VIEW;
                    // startActivity throws ActivityNotFoundException if no app does.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(holderData.itemUri));
                    intent.putExtra("itemUri", holderData.itemUri);
                    mContext.startActivity(intent);
                }
            });
        }


        if(holderData.title != null && !holderData.title.isEmpty()) {
            mTitleView.setVisibility(View.VISIBLE);
            mTitleView.setText(holderData.title);
        } else {
            mTitleView.setVisibility(View.GONE);
        }

        // The schema is stored on the root view so both button handlers can read it back at click
        // time and write the changed state into it.
        mRoot.setTag(holderData);
        setOnItemClickListener(mItemClickListener);

        // Set on click listener for download
        final FeedFullItemViewHolder holder = this;
        mDownloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getLayoutPosition is read at click time, so the reported position follows the
                // row if the list has shifted since this bind.
                final int position = getLayoutPosition();
                // Without a listener the tap does nothing, not even the icon update.
                if (mItemClickListener != null) {
                    HolderSchema tagData = (HolderSchema) itemView.getTag();

                    // Updating the UI Download Icon or download status.
                    if(!holder.mIsDownloaded) {
                        // Download only moves from not downloaded to downloaded; a later tap keeps
                        // that state and still notifies the listener with DOWNLOAD.
                        holder.mIsDownloaded = true;
                        holder.mDownloadImageView.getDrawable().setColorFilter(Color.parseColor("#00BCD4"), PorterDuff.Mode.MULTIPLY);
                    }

                    tagData.isDownloaded = holder.mIsDownloaded;
                    mItemClickListener.onItemClick(itemView, position, tagData, UserActions.DOWNLOAD);
                }
            }
        });

        // Set on click listener for like
        mLikeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final int position = getLayoutPosition();
                if (mItemClickListener != null) {
                    // Like toggles: with 5 likes and not liked, a tap gives 6 and the liked tint,
                    // and a second tap goes back to 5 and the neutral tint; the label and schema
                    // are updated before the listener is told.
                    HolderSchema tagData = (HolderSchema) itemView.getTag();

                    // Updating the UI like Icon.
                    if(holder.mIsLiked) {
                        // Dislike
                        holder.mLikeImageView.getDrawable().mutate().setColorFilter(Color.parseColor("#bdbdbd"), PorterDuff.Mode.MULTIPLY);
                        holder.mIsLiked = false;
                        holder.mTotalLikeCount = holder.mTotalLikeCount-1;
                    } else {
                        holder.mLikeImageView.getDrawable().mutate().setColorFilter(Color.parseColor("#ff5252"), PorterDuff.Mode.MULTIPLY);
                        holder.mIsLiked = true;
                        holder.mTotalLikeCount = holder.mTotalLikeCount + 1;
                    }

                    String totalLikeCountTxt = Integer.toString(holder.mTotalLikeCount) + " Likes";
                    holder.mTotalLikeTextView.setText(totalLikeCountTxt);

                    // Writing back into the tagged schema keeps the new like state when this row
                    // is bound again from the same schema.
                    tagData.likeCount = holder.mTotalLikeCount;
                    tagData.isLiked = holder.mIsLiked;
                    mItemClickListener.onItemClick(itemView, position, tagData, UserActions.LIKE);
                }

            }
        });

        // Show the upload progress, upload done or download progress indicator.
        if (holderData.isPendingFeed && holderData.hasPendingUpload) {
            // Exactly one indicator ends up visible: upload progress while a pending post still
            // uploads, the done mark once its upload finished, and the download progress bar for
            // any post that is not pending.
            mDownloadingProgressBar.setVisibility(View.GONE);
            mUploadingDoneImageView.setVisibility(View.GONE);
            mUploadingProgressBar.setVisibility(View.VISIBLE);
        } else if (holderData.isPendingFeed && !holderData.hasPendingUpload) {
            mDownloadingProgressBar.setVisibility(View.GONE);
            mUploadingDoneImageView.setVisibility(View.VISIBLE);
            mUploadingProgressBar.setVisibility(View.GONE);
        } else {
            mDownloadingProgressBar.setVisibility(View.VISIBLE);
            mUploadingDoneImageView.setVisibility(View.GONE);
            mUploadingProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Data for one full feed row; imageW and imageH are the source dimensions used for scaling,
     * and the click handlers change likeCount, isLiked and isDownloaded in place. The three flags
     * default to false, so a plain post shows the download progress bar.
     */
    public static class HolderSchema extends ViewHolderBaseSchema {
        public String itemUri;
        public int imageW;
        public int imageH;
        public int likeCount;
        public boolean isLiked;
        public boolean hasPendingUpload = false;
        public boolean isPendingFeed = false;
        public boolean isDownloaded = false;
    }
}
