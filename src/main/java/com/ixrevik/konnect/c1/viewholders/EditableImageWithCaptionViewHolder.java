/*
 * Shows one image item with an optional caption field, progress bar, remove button and edit
 * button, all driven by a HolderSchema stored as the tag of the root and caption views. onBind
 * sizes the image view from the schema's dimensions and orientation. It then picks a loader by
 * source: a local itemUri is rendered from PDF or loaded by Glide, otherwise serverImageUri is
 * loaded. The remove and edit buttons report REMOVE and EDIT through the item listener, and a
 * caption watcher copies edits back into captionData so the text survives recycling.
 */
package com.ixrevik.konnect.c1.viewholders;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.framework.CustomTextWatcher;
import com.ixrevik.konnect.c1.framework.OnItemClickListener;
import com.ixrevik.konnect.c1.util.Utils;

public class EditableImageWithCaptionViewHolder extends ViewHolderBase implements
        View.OnClickListener,
        IViewHolder {
    public static final int ViewType = 0x40B;

    public ImageView mImageView, mCrossButton;
    public EditText mCaptionText;
    public ProgressBar mProgressBar;
    public Button mEditImageButton;
    private CustomTextWatcher mCaptionWatcher;

    /**
     * Makes the whole row clickable with this holder as its listener, independently of binding.
     */
    public EditableImageWithCaptionViewHolder(Context context, View view) {
        super(context,view);
        view.setClickable(true);
        view.setOnClickListener(this);
        mImageView = view.findViewById(R.id.image);
        mCaptionText = view.findViewById(R.id.caption_text);
        mCrossButton = view.findViewById(R.id.button_cross);
        mProgressBar = view.findViewById(R.id.progress);
        mEditImageButton = view.findViewById(R.id.edit_image_button);
    }


    public static EditableImageWithCaptionViewHolder createViewHolder(final Context context, ViewGroup parent, OnItemClickListener itemClickListener) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.editable_image_with_caption_view_holder, parent, false);
        EditableImageWithCaptionViewHolder holder = new EditableImageWithCaptionViewHolder(context, view);
        return holder;
    }

    @Override
    public void onBind(final Context context, int position, final Object data) {
        HolderSchema holderData = (HolderSchema) data;
        mViewRoot.setTag(holderData);
        int displayWidth = holderData.imageWidth;
        int displayHeight = holderData.imageHeight;
        // Orientations 90 and 270 swap width and height, so a 4000x3000 image at orientation 90 is
        // sized as 3000x4000.
        if(holderData.imageOrientation == 90 ||
            holderData.imageOrientation == 270){
            displayWidth = holderData.imageHeight;
            displayHeight = holderData.imageWidth;
        }
        // Any local itemUri, or a missing dimension, switches to the display width with a 0.5625
        // height; 1080 wide gives 607 high after truncation. The schema's own dimensions are
        // therefore used only when there is no itemUri.
        if((holderData.itemUri != null && !holderData.itemUri.isEmpty())
                || displayHeight == 0 || displayWidth == 0){
            //show 16:9 ratio more or less
            displayWidth = Utils.getDisplayWidth(mContext);
            displayHeight = (int)(displayWidth * 0.5625f);
        }
        float scale = Utils.getScaleForFullWidth(context, displayWidth);
        // The compound assignment truncates the float products back to int.
        displayWidth *= scale;
        displayHeight *= scale;

        mImageView.getLayoutParams().width = displayWidth;
        mImageView.getLayoutParams().height = displayHeight;

        if(holderData.itemUri !=null && !holderData.itemUri.isEmpty()) {
            String extension = Utils.getFileExtension(context, Uri.parse(holderData.itemUri));
            // MP4 and PDF items lose the edit button, and the flag is written into the schema, so
            // it stays off on later binds. PDFs are rendered by Utils.generateImageFromPdfAsync,
            // while MP4s still go through Glide.
            if(extension.equals("mp4")) {
                holderData.hasEditButton = false;
            }
             if(extension.equals("pdf")) {
                 holderData.hasEditButton = false;
                 Utils.generateImageFromPdfAsync(holderData.itemUri, mImageView);

             } else if ((holderData.imageOrientation == 90 || holderData.imageOrientation == 270)
                     ? holderData.imageWidth > holderData.imageHeight
                     : holderData.imageHeight > holderData.imageWidth) {
                // Images that are portrait after rotation (height greater than width, e.g.
                // 3000x4000 at orientation 0) are fit inside the box; landscape and square ones
                // are centre-cropped to fill it.
                Glide.with(mContext)
                        .load(holderData.itemUri)
                        .override(displayWidth, displayHeight)
                        .fitCenter()
                        .into(mImageView);
            } else {
                Glide.with(mContext)
                        .load(holderData.itemUri)
                        .override(displayWidth, displayHeight)
                        .centerCrop()
                        .into(mImageView);
            }
        }else if(holderData.serverImageUri !=null && !holderData.serverImageUri.isEmpty()) {
            Glide.with(mContext)
                    .load(holderData.serverImageUri)
                    .crossFade()
                    .into(mImageView);
        }

        setOnItemClickListener(mItemClickListener);

        // Both button listeners read the row tag and layout position when clicked, not at bind
        // time, so they report whatever is bound then; with no item listener a tap does nothing.
        mCrossButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = getLayoutPosition();
                if(mItemClickListener != null)
                {
                    HolderSchema data = (HolderSchema)(itemView).getTag();
                    mItemClickListener.onItemClick(itemView, position, data, ViewHolderBase.UserActions.REMOVE);
                }
            }
        });

        mEditImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = getLayoutPosition();
                if(mItemClickListener != null)
                {
                    HolderSchema data = (HolderSchema)(itemView).getTag();
                    mItemClickListener.onItemClick(itemView, position, data, ViewHolderBase.UserActions.EDIT);
                }
            }
        });

        if(holderData.isUploading) {
            mProgressBar.setVisibility(View.VISIBLE);
        }
        else{
            mProgressBar.setVisibility(View.GONE);
        }
        if(holderData.hasCrossButton) {
            mCrossButton.setVisibility(View.VISIBLE);
        }
        else{
            mCrossButton.setVisibility(View.GONE);
        }
        if(holderData.hasEditButton) {
            mEditImageButton.setVisibility(View.VISIBLE);
        }
        else{
            mEditImageButton.setVisibility(View.GONE);
        }
        if(holderData.hasCaptionText) {
            mCaptionText.setVisibility(View.VISIBLE);
        }
        else{
            mCaptionText.setVisibility(View.GONE);
        }
        // Must be set before the watcher is added and before setText, since the watcher looks the
        // schema up through this tag.
        mCaptionText.setTag(holderData);
        // The previous bind's watcher is removed first; otherwise each rebind of a recycled holder
        // would add another.
        if (mCaptionWatcher != null) {
            mCaptionText.removeTextChangedListener(mCaptionWatcher);
        }
        mCaptionWatcher = new CustomTextWatcher(mCaptionText) {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                HolderSchema data = (HolderSchema)getEditText().getTag();
                data.captionData = s.toString();
            }
        };
        mCaptionText.addTextChangedListener(mCaptionWatcher);

        // Runs after the watcher is attached, so the watcher writes the text straight back into
        // captionData; a null caption becomes "".
        mCaptionText.setText(holderData.captionData);
    }


    public static class HolderSchema extends ViewHolderBaseSchema {
        public String captionData = "";
        public String absImageUri;
        public String uploadedImageUri;
        public String thumbUri;
        public String itemUri;
        public String serverImageUri = null;
        public int imageHeight;
        public int imageWidth;
        /**
         * Rotation in degrees; only 90 and 270 change the sizing in onBind.
         */
        public int imageOrientation = 0;
        /**
         * Shows the progress bar while true.
         */
        public boolean isUploading = false;
        public boolean hasCrossButton = true;
        public boolean hasCaptionText = true;
        /**
         * onBind may force this false for MP4 and PDF items.
         */
        public boolean hasEditButton = true;
        public Bitmap bitmap;
        public Bitmap.CompressFormat format;
    }

}
