/*
 * Renders one chat message row as text, an image or an mp4 video, aligned right for the user's own
 * messages and left for everyone else's. onBind picks the branch from messageType, shows the
 * matching wrapper and sets the progress bars from the state string ("pending" or "final"). It
 * then loads the sender icon and rebuilds the bubble's layout params. The video download button
 * calls beginDownload, which fetches the file through the AWS TransferUtility into a subfolder of
 * the public DCIM directory and reports progress through a TransferListener. A holder can be
 * rebound to another row while a transfer runs, so every callback first checks isShowing, which
 * compares the tag set in onBind with the file being downloaded.
 */
package com.ixrevik.konnect.c1.viewholders;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.bumptech.glide.Glide;
import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.activities.image_viewer.ImageViewerActivity;
import com.ixrevik.konnect.c1.framework.OnItemClickListener;
import com.ixrevik.konnect.c1.util.AWSUtils;
import com.ixrevik.konnect.c1.util.Utils;

import java.io.File;
import java.io.IOException;

public class MessageListItemViewHolder extends ViewHolderBase implements View.OnClickListener, IViewHolder {

    public static final int ViewType = 1026;

    private ImageView mImageView;
    private TextView mTitleText;
    private TextView mMessageText;
    private ImageView mMessageImage;
    private ImageView mMessageVideo;
    private ImageView mVideoPlay;
    private TextView mTimeText;
    private ProgressBar mDownloadingProgressBar;
    private ProgressBar mUploadingProgressBar;
    private ProgressBar mVideoProgressBar;
    private ImageView mVideoDownload;

    private FrameLayout mImageMessageWrapper;
    private FrameLayout mVideoMessageWrapper;

    private LinearLayout mContentWrapper;
    private MediaController mMediaController;

    /**
     * Side margin in pixels (64 dp), kept on the side opposite the bubble's alignment, so a bubble
     * never spans the full row width.
     */
    private int mMessageMargin;

    /**
     * state is compared against "pending" and "final" for image and mp4 messages, and any other
     * value leaves the progress views as they were. isMyMessage picks the alignment, the bubble
     * drawable, whether the title shows and whether the download bar shows.
     */
    public static class HolderSchema extends ViewHolderBaseSchema {
        public String imageUri;
        public String time;
        public String message;
        public String messageType;
        public String messageImageUri;
        public String thumbnailUri;
        public String fileUri;
        public String fileName;
        public int width;
        public int height;
        public int orientation;
        public String state;
        public boolean isMyMessage;
        public int uploadPercentage;
        public int downloadPercentage;
    }

    public MessageListItemViewHolder(Context context, View view) {
        super(context, view);

        itemView.setClickable(true);

        // Icon UI
        mImageView = (ImageView) itemView.findViewById(R.id.profile_icon);
        mTitleText = (TextView) itemView.findViewById(R.id.title_text);
        mMessageText = (TextView) itemView.findViewById(R.id.message_text);
        mMessageImage = (ImageView) itemView.findViewById(R.id.message_image);
        mMessageVideo = (ImageView) itemView.findViewById(R.id.message_video);
        mVideoPlay = (ImageView) itemView.findViewById(R.id.video_play);
        mTimeText = (TextView) itemView.findViewById(R.id.time_text);
        mDownloadingProgressBar = (ProgressBar) itemView.findViewById(R.id.progress_download);
        mUploadingProgressBar = (ProgressBar) itemView.findViewById(R.id.progress_upload);
        mVideoProgressBar = (ProgressBar) itemView.findViewById(R.id.video_progress);
        mVideoDownload = (ImageView) itemView.findViewById(R.id.video_download);
        mImageMessageWrapper = (FrameLayout) itemView.findViewById(R.id.image_message_wrapper);
        mVideoMessageWrapper = (FrameLayout) itemView.findViewById(R.id.video_message_wrapper);
        mContentWrapper = (LinearLayout) itemView.findViewById(R.id.content_wrapper);

        mMediaController = new MediaController(context);

        // This class never assigns mContext itself, so the base constructor must have set it
        // before dpToPx runs.
        mMessageMargin = Utils.dpToPx(mContext, 64);


        // The holder acts as the click listener for the whole row.
        itemView.setOnClickListener(this);
    }

    public static MessageListItemViewHolder createViewHolder(Context context, ViewGroup parent,
                                                             OnItemClickListener listener) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_listview_item, parent, false);
        MessageListItemViewHolder holder = new MessageListItemViewHolder(context, view);
        holder.setOnItemClickListener(listener);

        return holder;
    }

    @Override
    public void onBind(Context context, int position, Object object) {
        final HolderSchema holderData = (HolderSchema)object;
        String msg = holderData.message;
        // Short texts are right-padded with spaces to 20 characters, which widens their bubble.
        // For example, "Hi" becomes "Hi" followed by 18 spaces. Only the plain-text branch uses
        // msg.
        if (msg != null && msg.length() < 20) {
            msg = String.format("%1$-20s", holderData.message);
        }

        mTitleText.setText(holderData.title);
        mTimeText.setText(holderData.time);

        // A messageType that is null or anything other than "image" or "mp4" falls through to the
        // plain-text branch.
        if (holderData.messageType != null && holderData.messageType.equals("image")) {
            mMessageText.setVisibility(View.GONE);
            mImageMessageWrapper.setVisibility(View.VISIBLE);
            mVideoMessageWrapper.setVisibility(View.GONE);

            // Glide loads messageImageUri asynchronously into mMessageImage and cross-fades it in.
            Glide.with(mContext)
                    .load(holderData.messageImageUri)
                    .crossFade()
                    .into(mMessageImage);

            // state must be non-null here because equals is called on it. For a "final" message
            // only other users' messages keep the download bar visible.
            if (holderData.state.equals("pending")) {
                mDownloadingProgressBar.setVisibility(View.GONE);
                mUploadingProgressBar.setVisibility(View.VISIBLE);
            } else if (holderData.state.equals("final")) {
                mUploadingProgressBar.setVisibility(View.GONE);
                if (holderData.isMyMessage) {
                    mDownloadingProgressBar.setVisibility(View.GONE);
                } else {
                    mDownloadingProgressBar.setVisibility(View.VISIBLE);
                }
            }

            // The listener is replaced on every bind and captures this bind's holderData, so a
            // recycled row opens the image it shows now; the URI is passed as the "itemUri" extra.
            mMessageImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, ImageViewerActivity.class);
                    intent.putExtra("itemUri", holderData.messageImageUri);
                    mContext.startActivity(intent);
                }
            });
        } else if (holderData.messageType != null && holderData.messageType.equals("mp4")){
            mImageMessageWrapper.setVisibility(View.GONE);
            mMessageText.setVisibility(View.GONE);
            mVideoMessageWrapper.setVisibility(View.VISIBLE);

            // While pending, the bar shows uploadPercentage, and the thumbnail is built as a
            // MINI_KIND frame from the local file that fileUri points to, resolved to a path by
            // Utils.getAbsoluteFilePath.
            if (holderData.state.equals("pending")) {
                mVideoPlay.setVisibility(View.GONE);
                mVideoDownload.setVisibility(View.GONE);
                mVideoProgressBar.setVisibility(View.VISIBLE);

                mVideoProgressBar.setProgress(holderData.uploadPercentage);

                String pathToVideo = Utils.getAbsoluteFilePath(Uri.parse(holderData.fileUri), mContext);
                Bitmap thumbnail = ThumbnailUtils.createVideoThumbnail(pathToVideo, MediaStore.Video.Thumbnails.MINI_KIND);
                mMessageVideo.setImageBitmap(thumbnail);
            } else if (holderData.state.equals("final")) {
                mVideoPlay.setVisibility(View.VISIBLE);
                mVideoDownload.setVisibility(View.VISIBLE);
                mVideoProgressBar.setVisibility(View.GONE);

                // With no thumbnailUri, Glide.clear cancels any load still aimed at this recycled
                // view and the image is emptied, so a previous row's thumbnail does not stay on
                // screen.
                if (holderData.thumbnailUri != null && !holderData.thumbnailUri.isEmpty()) {
                    Glide.with(mContext)
                            .load(holderData.thumbnailUri)
                            .crossFade()
                            .into(mMessageVideo);
                } else {
                    Glide.clear(mMessageVideo);
                    mMessageVideo.setImageDrawable(null);
                }

                // Play hands fileUri, typed as "video/mp4", to an ACTION_VIEW intent, leaving
                // playback to whichever app handles it.
                mVideoPlay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.parse(holderData.fileUri), "video/mp4");
                        mContext.startActivity(intent);
                    }
                });

                // Captures this instance for the anonymous listener, where this would refer to the
                // listener itself.
                final MessageListItemViewHolder holder = this;

                mVideoDownload.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // An empty fileName skips the download; fileName must be non-null for
                        // isEmpty to run.
                        if (!holderData.fileName.isEmpty()) {
                            beginDownload(holderData.fileName, holder);
                        }
                    }
                });
            }
        } else {
            mVideoMessageWrapper.setVisibility(View.GONE);
            mImageMessageWrapper.setVisibility(View.GONE);
            // A null or empty message hides the text view instead of showing an empty bubble.
            if (holderData.message != null && !holderData.message.isEmpty()) {
                mMessageText.setVisibility(View.VISIBLE);
                mMessageText.setText(msg);
            } else {
                mMessageText.setVisibility(View.GONE);
            }
        }


        Utils.loadImage(holderData.imageUri, mImageView, mImageLoader);
        setOnItemClickListener(mItemClickListener);
        // isShowing later reads this tag, so it must describe the message that is bound now for
        // download callbacks to update the right row.
        mViewRoot.setTag(holderData);

        // Set alignment for message
        RelativeLayout.LayoutParams presentContentWrapperLayoutParams = (RelativeLayout.LayoutParams)mContentWrapper.getLayoutParams();
        // A fresh LayoutParams per bind drops the previous bind's alignment rule, which would
        // otherwise leave both ALIGN_PARENT_RIGHT and ALIGN_PARENT_LEFT set on a recycled row. The
        // top and bottom margins are copied from the current params so the layout's vertical
        // spacing survives.
        RelativeLayout.LayoutParams contentWrapperLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        // The user's own messages hide the sender title, sit at the right with mMessageMargin on
        // the left and use chat_bubble_b. Other messages do the mirror image and use
        // chat_bubble_a.
        if (holderData.isMyMessage) {
            mTitleText.setVisibility(View.GONE);
            contentWrapperLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            contentWrapperLayoutParams.setMargins(mMessageMargin, presentContentWrapperLayoutParams.topMargin, 0, presentContentWrapperLayoutParams.bottomMargin);
            mContentWrapper.setBackground(mContext.getResources().getDrawable(R.drawable.chat_bubble_b));
        } else {
            mTitleText.setVisibility(View.VISIBLE);
            contentWrapperLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            contentWrapperLayoutParams.setMargins(0, presentContentWrapperLayoutParams.topMargin, mMessageMargin, presentContentWrapperLayoutParams.bottomMargin);
            mContentWrapper.setBackground(mContext.getResources().getDrawable(R.drawable.chat_bubble_a));
        }
        mContentWrapper.setLayoutParams(contentWrapperLayoutParams);
    }

    /**
     * Downloads the object whose key is doc into a file of the same name inside the DCIM
     * subfolder, after checking that the resolved path stays inside that folder.
     */
    private void beginDownload(final String doc, final MessageListItemViewHolder holder) {
        File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File dir = new File(path, "Umbli");

        final File file = new File(dir, doc);
        // Canonical paths resolve ".." segments, so a name such as "../x" ends up outside dir and
        // is refused with a toast before any view or transfer changes.
        if (!isInsideFolder(dir, file)) {
            Toast
                    .makeText(
                            mContext,
                            "Download failed.",
                            Toast.LENGTH_LONG).show();
            return;
        }

        // The controls swap to the progress bar before the transfer starts; each callback below
        // restores them only while the holder still shows this file.
        holder.mVideoPlay.setVisibility(View.GONE);
        holder.mVideoDownload.setVisibility(View.GONE);
        holder.mVideoProgressBar.setVisibility(View.VISIBLE);

        TransferUtility transferUtility = AWSUtils.getTransferUtility(mContext);

        // The object key is the same doc string used for the local file name.
        TransferObserver transferObserver = transferUtility.download(
                "kidsconnect",     /* The bucket to download from */
                doc,    /* The key for the object to download */
                file /* The file to download the object to */
        );
        transferObserver.setTransferListener(new TransferListener() {

            @Override
            public void onStateChanged(int id, TransferState state) {
                // Only the COMPLETED state does any work in this callback.
                if (TransferState.COMPLETED.equals(state)) {

                    // Broadcasting the file's URI asks the media scanner to index the downloaded
                    // video so that gallery apps can list it.
                    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    Uri contentUri = Uri.fromFile(file);
                    mediaScanIntent.setData(contentUri);
                    mContext.sendBroadcast(mediaScanIntent);

                    if (isShowing(holder, doc)) {
                        holder.mVideoPlay.setVisibility(View.VISIBLE);
                        holder.mVideoDownload.setVisibility(View.VISIBLE);
                        holder.mVideoProgressBar.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                // For example, 512 of 2048 bytes gives 0.25 × 100 = 25. If both counts are 0, the
                // float division yields NaN and Math.round returns 0.
                int progress = Math.round((float)bytesCurrent / (float)bytesTotal * 100);
                if (isShowing(holder, doc)) {
                    holder.mVideoProgressBar.setProgress(progress);
                }
            }

            @Override
            public void onError(int id, Exception ex) {
                // Errors show a toast and bring the controls back.
                Toast
                        .makeText(
                                mContext,
                                "Download failed.",
                                Toast.LENGTH_LONG).show();
                if (isShowing(holder, doc)) {
                    holder.mVideoPlay.setVisibility(View.VISIBLE);
                    holder.mVideoDownload.setVisibility(View.VISIBLE);
                    holder.mVideoProgressBar.setVisibility(View.GONE);
                }
            }
        });


    }

    /**
     * Returns true only when the holder's root tag is a HolderSchema whose fileName equals doc. A
     * holder rebound to another message, or to one with a null fileName, returns false, so stale
     * callbacks leave its views alone.
     */
    private static boolean isShowing(MessageListItemViewHolder holder, String doc) {
        Object tag = holder.mViewRoot.getTag();
        return tag instanceof HolderSchema && doc.equals(((HolderSchema) tag).fileName);
    }

    private static boolean isInsideFolder(File dir, File file) {
        try {
            // The trailing separator makes a sibling folder whose name merely starts with dir's
            // name fail the prefix test; an IOException while resolving counts as outside.
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

}
